/*
 * Formats a countdown in hours, minutes and seconds and counts whole days between millisecond
 * timestamps, using the second-based constants for the split.
 */
package com.syridex.keep.map;

/**
 * 用于计算时间的工具类
 */
public class TimeUtil {

	public static final int SECOND = 1;
	public static final int MINUTE = 60;
	public static final int HOUR = 60 * 60;
	public static final int DAY = 24 * 60 * 60;
	
	
	/**
	 * Pads only values below 10: 7 gives 07, while 125 stays 125.
	 */
	private static String zeroPad(int n) {
		if(n < 10) {
			return "0" + n;
		}
		return String.valueOf(n);
	}


	// ---------------------------------- 任务的时间计算
	
	/**
	 * 距离该任务的开启还有xx小时，xx分钟，xx秒
	 * @param seconds 剩余的秒数
	 * @return
	 */
	public static String remainingTimeText(long seconds) {
		StringBuilder sb = new StringBuilder("距离该任务的开启还有");
		
		// Hours are not wrapped into days: 90061 seconds gives 25小时01分钟01秒.
		int hour = (int)(seconds/HOUR);
		int min = (int)(seconds % HOUR /MINUTE);
		int sec = (int)(seconds % HOUR % MINUTE);
		
		sb.append(zeroPad(hour)).append("小时").append(zeroPad(min)).append("分钟").append(zeroPad(sec)).append("秒");
		
		sb.append(",一会儿再来吧！");
		
		return sb.toString();
	}
	
	
	
	/** 两个毫秒时间点之间相差的整天数 */
	public static int daysBetween(long endTime, long startTime) {
		// Integer division truncates toward zero: 1.5 days gives 1, and minus 1.5 days gives -1.
		int days = (int)((endTime - startTime) / 86400000L);
		return days;
	}

	
	public static int daysUntil(long endTime) {
		long now = System.currentTimeMillis();
		return daysBetween(endTime,now);
	}
	
}
