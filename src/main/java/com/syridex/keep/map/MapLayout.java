/*
 * Holds the image ids and pixel positions for each map's day positions and decorations; the
 * per-type getters take a map type from 1 to 8 and resolve 3 and any unknown number to the desert
 * set. All position, width and height tables are filled once, by the static initializer, which
 * builds dimen resource names from a prefix and a 1-based number, reads each through
 * resourceDimension and truncates it to int. Callers then pick arrays through the type switches,
 * and getLeftMargins and getTopMargins thin a 30-entry day table down to a requested count with
 * sampleMargins. The table getters hand out the stored static arrays themselves, so all callers
 * share them.
 */
package com.syridex.keep.map;

import android.content.res.Resources;

import com.syridex.core2.BaseApplication;
import com.syridex.file.ResourceUtils;
import com.syridex.file.ScreenUtils;
import com.syridex.keep.KeepResources.drawable;

/**
 * 用于记录地图中各个东物相关图片的名称，边距等基本信息
 * 相当于是地图中的素材管理类
 *
 * 地图类型：1 魔法城堡，2 天空部落，3 沙漠（默认），4 太空站，5 快乐牧场，6 冰川世界，7 himipark，8 海底世界
 */
public class MapLayout {

	/**
	 * Length of each per-map day position table. loadMargins reads keys numbered 1 to 30 into
	 * indices 0 to 29, and sampleMargins can return at most this many positions when stepping by
	 * 1, because a 31st would read index 30 and throw ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_COUNT = 30;

	/**冰川世界旗帜左边距数组*/
	public static final int[] iceage_flag_left = new int[4];
	
	/**冰川世界旗帜上边距数组*/
	public static final int[] iceage_flag_top = new int[4];
	
	/**冰川世界旗帜宽度数组*/
	public static final int[] iceage_flag_width = new int[4];
	
	/**冰川世界旗帜高度数组*/
	public static final int[] iceage_flag_height = new int[4];
	
	/**企鹅左边距数组*/
	public static final int[] iceage_penguin_left = new int[15];
	
	/**企鹅上边距数组*/
	public static final int[] iceage_penguin_top = new int[15];
	
	/**企鹅宽度边距数组*/
	public static final int[] iceage_penguin_width = new int[15];
	
	/**企鹅高度边距数组*/
	public static final int[] iceage_penguin_height = new int[15];
	
	
	
	/**魔法南瓜左边距数组*/
	public static final int[] magiccastle_pumpkin_left = new int[7];
	
	/**魔法南瓜上边距数组*/
	public static final int[] magiccastle_pumpkin_top = new int[7];
	
	/**水晶左边距数组*/
	public static final int[] magiccastle_crystle_left = new int[7];
	
	/**水晶上边距数组*/
	public static final int[] magiccastle_crystle_top  = new int[7];
	
	/**水晶宽度边距数组*/
	public static final int[] magiccastle_crystle_width = new int[7];
	
	/**水晶高度边距数组*/
	public static final int[] magiccastle_crystle_height = new int[7];
	
	/**小猫左边距数组*/
	public static final int[] magiccastle_cat1_left = new int[6];
	
	/**小猫上边距数组*/
	public static final int[] magiccastle_cat1_top  = new int[6];
	
	/**小猫左边距数组*/
	public static final int[] magiccastle_cat2_left = new int[4];
	
	/**小猫上边距数组*/
	public static final int[] magiccastle_cat2_top  = new int[4];
	
	/**spring左边距数组*/
	public static final int[] magiccastle_spring_left = new int[3];
	
	/**spring上边距数组*/
	public static final int[] magiccastle_spring_top  = new int[3];
	
	
	
	/**风车*/
	public static final int[] happyranch_windmill_left =new int[3];
	
	/**风车*/
	public static final int[] happyranch_windmill_top =new int[3];
	
	/**风车宽度*/
	public static final int[] happyranch_windmill_width =new int[3];
	
	/**风车高度*/
	public static final int[] happyranch_windmill_height =new int[3];
	
	
	
	/**牛*/
	public static final int[] happyranch_cow_left =new int[5];
	
	/**牛*/
	public static final int[] happyranch_cow_top =new int[5];
	
	/**牛宽度*/
	public static final int[] happyranch_cow_width =new int[5];
	
	/**牛高度*/
	public static final int[] happyranch_cow_height =new int[5];
	
	
	/**羊*/
	public static final int[] happyranch_sheep_left =new int[5];
	
	/**羊*/
	public static final int[] happyranch_sheep_top =new int[5];
	
	/**羊宽度*/
	public static final int[] happyranch_sheep_width =new int[5];
	
	/**羊高度*/
	public static final int[] happyranch_sheep_height =new int[5];
	
	/**鸡*/
	public static final int[] happyranch_chichen_left =new int[8];
	
	/**鸡*/
	public static final int[] happyranch_chichen_top =new int[8];
	
	/**鸡宽度*/
	public static final int[] happyranch_chichen_width =new int[8];
	
	/**鸡高度*/
	public static final int[] happyranch_chichen_height =new int[8];
	
	
	
	
	/**烟*/
	public static final int[] happyranch_smoke_left =new int[3];
	
	/**烟*/
	public static final int[] happyranch_smoke_top =new int[3];
	

	/**天空部落风车*/
	public static final int[] skycity_windmill_left = new int[6] ;
	/**天空部落风车*/
	public static final int[] skycity_windmill_top = new int[6];
	/**天空部落风车*/
	public static final int[] skycity_windmill_width = new int[6];
	/**天空部落风车*/
	public static final int[] skycity_windmill_height = new int[6];
	
	/**天空部落瀑布左边距*/
	public static final int[] skycity_waterfall_left = new int[5];

	/**天空部落瀑布上边距*/
	public static final int[] skycity_waterfall_top = new int[5];
	
	/**天空部落瀑布宽度*/
	public static final int[] skycity_waterfall_width = new int[5];
	
	/**天空部落瀑布长*/
	public static final int[] skycity_waterfall_height = new int[5];
	
	/**天空部落灯左边距*/
	public static final int[] skycity_light_left = new int[9];

	/**天空部落灯上边距*/
	public static final int[] skycity_light_top = new int[9];
	
	/**太空站章鱼左边距*/
	public static final int[] spacestation_octopus_left = new int[5];

	/**太空站章鱼上边距*/
	public static final int[] spacestation_octopus_top = new int[5];
	
	/**旋转星星平台左边距*/
	public static final int[] spacestation_platformstar_left = new int[6];

	/**旋转星星平台上边距*/
	public static final int[] spacestation_platformstar_top = new int[6];
	
	/**旋转星星平台资源id*/
	public static final int[] spacestation_platformstar_id = new int[]{drawable.spacestation_platformstar_1,drawable.spacestation_platformstar_2,
																drawable.spacestation_platformstar_3,drawable.spacestation_platformstar_4,
																drawable.spacestation_platformstar_2,drawable.spacestation_platformstar_5
																 };
	
	
	/**星星左边距*/
	public static final int[] spacestation_star_left = new int[6];
	
	/**星星上边距*/
	public static final int[] spacestation_star_top  = new int[6];
	
	/**星星资源id*/
	public static final int[] spacestation_star_id = new int[]{drawable.spacestation_star3,drawable.spacestation_star4,
															drawable.spacestation_star2,drawable.spacestation_star4,
														    drawable.spacestation_star1,drawable.spacestation_star4
															 };
	
	/**陨石左边距*/
	public static final int[] spacestation_aerolite_left = new int[9];
	
	/**陨石上边距*/
	public static final int[] spacestation_aerolite_top  = new int[9];
	
	/**陨石宽度边距数组*/
	public static final int[] spacestation_aerolite_width = new int[9];
	
	/**陨石高度边距数组*/
	public static final int[] spacestation_aerolite_height = new int[9];
	
	/**陨石id*/
	public static final int[] spacestation_aerolite_id = new int[]{drawable.spacestation_aerolite1,drawable.spacestation_aerolite2,
																drawable.spacestation_aerolite2,drawable.spacestation_aerolite2,
																drawable.spacestation_aerolite2,drawable.spacestation_aerolite1,
																drawable.spacestation_aerolite2,drawable.spacestation_aerolite1,
																drawable.spacestation_aerolite1
							};
	
	
	/**沙漠树左边距*/
	public static final int[] desert_tree_left = new int[11];

	/**沙漠树上边距*/
	public static final int[] desert_tree_top = new int[11];	
	
	/**沙漠树宽度边距数组*/
	public static final int[] desert_tree_width = new int[11];
	
	/**沙漠树高度边距数组*/
	public static final int[] desert_tree_height = new int[11];
	
	/**沙漠骆驼左边距*/
	public static final int[] desert_luotuo_left = new int[5];
	
	/**沙漠骆驼上边距*/
	public static final int[] desert_luotuo_top  = new int[5];
	
	
	/**沙漠各天数左边距*/
	private static final int[] desertLeftMargins = new int[MAX_COUNT];
	/**沙漠各天数上边距*/
	private static final int[] desertTopMargins = new int[MAX_COUNT];
	/**快乐牧场各天数左边距*/
	private static final int[] craneLeftMargins = new int[MAX_COUNT];
	/**快乐牧场各天数上边距*/
	private static final int[] craneTopMargins = new int[MAX_COUNT];
	/**himipark各天数左边距*/
	private static final int[] himiparkLeftMargins = new int[MAX_COUNT];
	/**himipark各天数上边距*/
	private static final int[] himiparkTopMargins = new int[MAX_COUNT];
	/**冰川世界各天数左边距*/
	private static final int[] iceLeftMargins = new int[MAX_COUNT];
	/**冰川世界各天数上边距*/
	private static final int[] iceTopMargins = new int[MAX_COUNT];
	/**魔法城堡各天数左边距*/
	private static final int[] magicLeftMargins = new int[MAX_COUNT];
	/**魔法城堡各天数上边距*/
	private static final int[] magicTopMargins = new int[MAX_COUNT];
	/**天空部落各天数左边距*/
	private static final int[] skycityLeftMargins = new int[MAX_COUNT];
	/**天空部落各天数上边距*/
	private static final int[] skycityTopMargins = new int[MAX_COUNT];
	/**太空站各天数左边距*/
	private static final int[] spaceLeftMargins = new int[MAX_COUNT];
	/**太空站各天数上边距*/
	private static final int[] spaceTopMargins = new int[MAX_COUNT];
	/**海底世界各天数左边距*/
	private static final int[] underseaLeftMargins = new int[MAX_COUNT];
	/**海底世界各天数上边距*/
	private static final int[] underseaTopMargins = new int[MAX_COUNT];
	
	
	/**沙漠背景*/
	public static final int[] desertBackgrounds = {
		drawable.keep_map_bg_desert_00,
		drawable.keep_map_bg_desert_01,
		drawable.keep_map_bg_desert_02
	};	
	

	/**冰川世界背景*/
	public static final int[] iceBackgrounds = {
		drawable.keep_map_bg_ice_00,
		drawable.keep_map_bg_ice_01,
		drawable.keep_map_bg_ice_02
	};	
	
	/**魔法城堡背景*/
	public static final int[] magicBackgrounds = {
		drawable.keep_map_bg_magic_00,
		drawable.keep_map_bg_magic_01,
		drawable.keep_map_bg_magic_02
	};
	
	/**himipark背景*/
	public static final int[] himiparkBackgrounds = {
		drawable.keep_map_bg_himipark_00,
		drawable.keep_map_bg_himipark_01,
		drawable.keep_map_bg_himipark_02
	};	
	

	/**快乐牧场背景*/
	public static final int[] craneBackgrounds = {
		drawable.keep_map_bg_cranch_00,
		drawable.keep_map_bg_cranch_01,
		drawable.keep_map_bg_cranch_02
	};	
	
	/**天空部落背景*/
	public static final int[] skycityBackgrounds = {
		drawable.keep_map_bg_skycity_00,
		drawable.keep_map_bg_skycity_01,
		drawable.keep_map_bg_skycity_02
	};	
	
	/**太空站背景*/
	public static final int[] spaceBackgrounds = {
		drawable.keep_map_bg_space_00,
		drawable.keep_map_bg_space_01,
		drawable.keep_map_bg_space_02
	};	
	
	/**海底世界背景*/
	public static final int[] underseaBackgrounds = {
		drawable.keep_map_bg_undersea_00,
		drawable.keep_map_bg_undersea_01,
		drawable.keep_map_bg_undersea_02
	};
	
	
	static {
		//初始化各个左边距和上边距数组
		loadMargins(3); // 沙漠
		// Together with the desert call just above, each type from 1 to 8 is loaded exactly once,
		// and each call writes only its own left and top pair, so their order among themselves
		// does not matter. The block must stay below the array field declarations: static fields
		// are initialized in text order, and tables not yet created would still be null here.
		loadMargins(8); // 海底世界
		// An exception thrown by any lookup in this block, such as a missing dimen, leaves the
		// static initializer as ExceptionInInitializerError; the JVM then marks the class as
		// failed, and every later use of it in the same process throws NoClassDefFoundError
		// instead of retrying.
		loadMargins(2); // 天空部落
		// None of this runs until the class is first used, for example by the first
		// getBackgroundIds call, so the resources and package name that resourceDimension reads
		// are the ones in place at that moment.
		loadMargins(7); // himipark
		loadMargins(6); // 冰川世界
		loadMargins(1); // 魔法城堡
		loadMargins(5); // 快乐牧场
		// The decoration loaders below do not read the day tables filled here; they depend only on
		// resourceDimension, so their position relative to these calls does not change any stored
		// value.
		loadMargins(4); // 太空站
		
		//整体加载沙漠的边距
		loadTreeMargins();
		//整体加载冰川世界的边距
		loadIceageMargins();
		//整体加载魔法城堡的边距
		loadMagicMargins();
		//整体加载快乐牧场的边距
		loadHappyranchMargins();
		//整体加载天空部落的边距
		loadSkycityMargins();
		//整体加载太空的边距
		loadSpacestationMargins();
		
	}

	/**通过配置表获取地图相关的背景id*/
	public static int[] getBackgroundIds(int type) {
		// Picks one of eight three-entry id arrays. The final local has to be definitely assigned
		// on every path before the return, so a new case that forgets to set it, or falls through
		// into a second assignment, is rejected by the compiler.
		final int[] ids;
		switch(type) {
		case 3:
		// default labels the same statements as case 3, so 0, negative numbers and anything above
		// 8 all get the desert set; a default may sit anywhere in a switch, so moving these labels
		// does not change which array a type receives.
		default:
			ids = desertBackgrounds;
			break;
		case 1:
			ids = magicBackgrounds;
			break;
		case 6:
			ids = iceBackgrounds;
			break;
		case 7:
			ids = himiparkBackgrounds;
			break;
		case 5:
			ids = craneBackgrounds;
			break;
		case 2:
			ids = skycityBackgrounds;
			break;
		case 4:
			ids = spaceBackgrounds;
			break;
		case 8:
			ids = underseaBackgrounds;
			break;
		}
		// Returns the shared static array, not a copy: setting an element, for example ids[0],
		// changes the backgrounds every later caller receives for that type.
		return ids;
	}
	
	/**通过配置表获取地图相关的已解锁提示label的资源id*/
	public static int getUnlockedLabel(int type) {
		// Uses the same mapping as getBackgroundIds: 1 magic, 2 skycity, 4 space, 5 ranch, 6
		// iceage, 7 himipark, 8 undersea, and 3 or anything else desert, so a type of 9 returns
		// the desert unlocked label id.
		final int res;
		switch(type) {
		case 3:
		default:
			res = drawable.keep_btn_desert_unlocked;
			break;
		case 1:
			res = drawable.keep_btn_magic_unlocked;
			break;
		case 6:
			res = drawable.keep_btn_iceage_unlocked;
			break;
		case 7:
			res = drawable.keep_btn_himipark_unlocked;
			break;
		case 5:
			res = drawable.keep_btn_ranch_unlocked;
			break;
		case 2:
			res = drawable.keep_btn_skycity_unlocked;
			break;
		case 4:
			res = drawable.keep_btn_space_unlocked;
			break;
		case 8:
			res = drawable.keep_btn_undersea_unlocked;
			break;
		}
		return res;
	}
	
	/**通过配置表获取地图相关的解锁继续提示label的资源id*/
	public static int getUnlockingLabel(int type) {
		// Same mapping and desert fallback as getUnlockedLabel, returning the unlocking variant;
		// each of the three label methods keeps its own switch, so adding a map type means adding
		// a case to every one of them.
		final int res;
		switch(type) {
		case 3:
		default:
			res = drawable.keep_btn_desert_unlocking;
			break;
		case 1:
			res = drawable.keep_btn_magic_unlocking;
			break;
		case 6:
			res = drawable.keep_btn_iceage_unlocking;
			break;
		case 7:
			res = drawable.keep_btn_himipark_unlocking;
			break;
		case 5:
			res = drawable.keep_btn_ranch_unlocking;
			break;
		case 2:
			res = drawable.keep_btn_skycity_unlocking;
			break;
		case 4:
			res = drawable.keep_btn_space_unlocking;
			break;
		case 8:
			res = drawable.keep_btn_undersea_unlocking;
			break;
		}
		return res;
	}
		
	/**通过配置表获取地图相关的未解锁提示label的资源id*/
	public static int getLockLabel(int type) {
		// Third label switch, for the locked state; type 6 returns keep_btn_iceage_lock, and type
		// 0 falls to keep_btn_desert_lock.
		final int res;
		switch(type) {
		case 3:
		default:
			res = drawable.keep_btn_desert_lock;
			break;
		case 1:
			res = drawable.keep_btn_magic_lock;
			break;
		case 6:
			res = drawable.keep_btn_iceage_lock;
			break;
		case 7:
			res = drawable.keep_btn_himipark_lock;
			break;
		case 5:
			res = drawable.keep_btn_ranch_lock;
			break;
		case 2:
			res = drawable.keep_btn_skycity_lock;
			break;
		case 4:
			res = drawable.keep_btn_space_lock;
			break;
		case 8:
			res = drawable.keep_btn_undersea_lock;
			break;
		}
		return res;
	}
	
	
	/**通过配置表获取地图相关的位置天数左边距*/
	public static int[] getLeftMarginTable(int type) {
		// Returns the private 30-entry day table for the type itself rather than a copy, so a
		// write into the returned array alters what loadMargins stored and what getLeftMargins
		// samples later. The mapping matches leftMarginKey, including the desert default, which is
		// what lets loadMargins fill each table from the keys of the same map; the case order
		// differs from the other switches but each type still maps the same way.
		final int[] leftMargins;
		
		switch(type) {
		case 3:
		default:
			leftMargins = desertLeftMargins;
			break;
		case 1:
			leftMargins = magicLeftMargins;
			break;			
		case 5:
			leftMargins = craneLeftMargins;
			break;
		case 4:
			leftMargins = spaceLeftMargins;
			break;
		case 8:
			leftMargins = underseaLeftMargins;
			break;
		case 6:
			leftMargins = iceLeftMargins;
			break;
		case 7:
			leftMargins = himiparkLeftMargins;
			break;
		case 2:
			leftMargins = skycityLeftMargins;
			break;
		}

		return leftMargins;
	}
	
	/**通过地图类型和个数获取地图的左边距*/
	public static int[] getLeftMargins(int type, int availableCount) {
		// Samples the type's left table. For example, type 5 with 12 positions steps by 2 and
		// returns happy ranch entries 0, 2, 4 up to 22. Calling getTopMargins with the same type
		// and count picks the same indices, so element i of both results comes from one day
		// number.
		final int[] sourceMargins = getLeftMarginTable(type);
		return sampleMargins(sourceMargins, availableCount);
	}
	
	/**通过地图类型和个数获取地图的上边距*/
	public static int[] getTopMargins(int type, int availableCount) {
		// Top counterpart of getLeftMargins; the step depends only on availableCount, so both
		// sample identical indices for equal arguments.
		final int[] sourceMargins = getTopMarginTable(type);
		return sampleMargins(sourceMargins, availableCount);
	}
	
	/**按个数从边距表中间隔取值：少于10个隔3取，少于15个隔2取，否则逐个取*/
	public static int[] sampleMargins(final int[] sourceMargins, int availableCount) {
		// The step widens as the count falls, so a short list still reaches far into the table: 5
		// positions step by 3 and read indices 0, 3, 6, 9, 12; 9 reach index 24; 14 step by 2 and
		// reach 26; 15 or more step by 1. The largest index read is (availableCount - 1) times the
		// step, so on a 30-entry table any count above 30 throws ArrayIndexOutOfBoundsException.
		final int sampleDistance;
		
		// Both limits are exclusive: 9 steps by 3, 10 and 14 step by 2, and 15 steps by 1.
		if(availableCount < 10) {
			sampleDistance = 3;
		} else if(availableCount < 15) {
			sampleDistance = 2;
		} else {
			sampleDistance = 1;
		}
		
		int start = 0;
		// A count of 0 returns an empty array without reading sourceMargins, so a null source is
		// accepted then; a negative count throws NegativeArraySizeException here, and a positive
		// count with a null source throws NullPointerException in the loop.
		final int[] margins = new int[availableCount];
		for(int i= 0 ;i < availableCount; i++) {
			// Values are copied into the new array, so unlike the table getters the result can be
			// modified without touching the stored table.
			margins[i] = sourceMargins[start];
			// start always equals i times sampleDistance for the next slot; with step 1 the result
			// is simply the first availableCount table entries.
			start += sampleDistance;
		}
		// The result length equals availableCount exactly, never the table length.
		return margins;
	}
	
	/**通过配置表获取地图相关的位置天数上边距*/
	public static int[] getTopMarginTable(int type){
		// Mirrors getLeftMarginTable case for case, returning the shared 30-entry top table with
		// desert as the fallback. The two must send each type to the same map, or loadMargins and
		// the samplers would pair left and top values belonging to different maps.
		final int[] topMargins;
		switch(type) {
		case 3:
		default:
			topMargins = desertTopMargins;
			break;
		case 1:
			topMargins = magicTopMargins;
			break;
		case 5:
			topMargins = craneTopMargins;
			break;
		case 4:
			topMargins = spaceTopMargins;
			break;
		case 8:
			topMargins = underseaTopMargins;
			break;
		case 6:
			topMargins = iceTopMargins;
			break;
		case 7:
			topMargins = himiparkTopMargins;
			break;
		case 2:
			topMargins = skycityTopMargins;
			break;
			
		}		
		return topMargins;
	}
	
	/**
	 * 从配置表中 加载并配置某地图的 各个天数的左上边距
	 * 同 index 的左上边距和天数 编号一致
	 */
	private static void loadMargins(int mapType) {
		// Prefixes come from leftMarginKey and topMarginKey, target tables from the two table
		// getters; all four switches default to desert, so an unknown type would reread the desert
		// keys into the desert tables instead of failing. The static block passes each of 1 to 8
		// once.
		final String leftMarginKey = leftMarginKey(mapType);
		final String topMarginKey =topMarginKey(mapType);
		final int[] leftMargins = getLeftMarginTable(mapType);
		final int[] topMargins = getTopMarginTable(mapType);
		
		// Keys are 1-based while the tables are 0-based: for type 3, index 0 comes from
		// desert_leftmargin_1 and desert_topmargin_1, and index 29 from desert_leftmargin_30 and
		// desert_topmargin_30.
		for(int i = 0 ;i < MAX_COUNT ; i++ ) {
			String nameKeyLeft = leftMarginKey+(i+1);
			String nameKeyTop = topMarginKey+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop = resourceDimension(nameKeyTop);
			// The cast truncates toward zero, so a scaled margin of 30.9 is stored as 30 and one
			// of -0.5 as 0; it never rounds.
			leftMargins[i] = (int)marginLeft;
			// Left and top for the same number go to the same index, so position i is the pair
			// leftMargins[i], topMargins[i].
			topMargins[i] = (int)marginTop;
		}
	}
	
	/**
	 * 通过入参的type 获取不同资源的左边距 key
	 * key 值为一个前缀，还需要加入编号
	 */
	private static String leftMarginKey(int type){
		// The prefix ends in an underscore because the number is appended directly: type 8 with
		// index 4 reads undersea_leftmargin_5. Day keys write leftmargin as one word, while
		// several decoration keys below use left_margin, so the spelling must match each resource
		// name exactly.
		switch(type) {
		case 8:
			return "undersea_leftmargin_";
		case 5:
			return "happyranch_leftmargin_";
		case 1:
			return "magiccastle_leftmargin_";
		case 6:
			return "iceage_leftmargin_";
		case 7:
			return "himipark_leftmargin_";
		case 2:
			return "skycity_leftmargin_";
		case 4:
			return "spacestation_leftmargin_";
		case 3:
		default:
			// Default shares the desert prefix, matching the desert fallback of
			// getLeftMarginTable, so an unknown type's keys and table stay on the same map.
			return "desert_leftmargin_";
		}
	}
	
	/**
	 * 通过入参的type 获取不同资源的上边距 key
	 * key 值为一个前缀，还需要加入编号
	 */
	private static String topMarginKey(int type) {
		// Same mapping as leftMarginKey; for type 2, index 2 is read from skycity_topmargin_3.
		switch(type) {
		case 8:
			return "undersea_topmargin_";
		case 5:
			return "happyranch_topmargin_";
		case 1:
			return "magiccastle_topmargin_";
		case 6:
			return "iceage_topmargin_";
		case 7:
			return "himipark_topmargin_";
		case 2:
			return "skycity_topmargin_";
		case 4:
			return "spacestation_topmargin_";
		case 3:
		default:
			return "desert_topmargin_";
		}
	}

	/**
	 * 加载沙漠树和骆驼的位置
	 */
	private static void loadTreeMargins(){
		//加载沙漠树宽度
		desert_tree_width[0] = (int)resourceDimension("desert_tree_width_1");
		desert_tree_width[1] = (int)resourceDimension("desert_tree_width_2");
		desert_tree_width[2] = (int)resourceDimension("desert_tree_width_3");
		desert_tree_width[3] = (int)resourceDimension("desert_tree_width_4");
		desert_tree_width[4] = (int)resourceDimension("desert_tree_width_5");
		desert_tree_width[5] = (int)resourceDimension("desert_tree_width_6");
		desert_tree_width[6] = (int)resourceDimension("desert_tree_width_7");
		desert_tree_width[7] = (int)resourceDimension("desert_tree_width_8");
		desert_tree_width[8] = (int)resourceDimension("desert_tree_width_9");
		desert_tree_width[9] = (int)resourceDimension("desert_tree_width_10");
		desert_tree_width[10] = (int)resourceDimension("desert_tree_width_11");		
		
		//加载沙漠树高度
		desert_tree_height[0] = (int)resourceDimension("desert_tree_height_1");
		desert_tree_height[1] = (int)resourceDimension("desert_tree_height_2");
		desert_tree_height[2] = (int)resourceDimension("desert_tree_height_3");
		desert_tree_height[3] = (int)resourceDimension("desert_tree_height_4");
		desert_tree_height[4] = (int)resourceDimension("desert_tree_height_5");
		desert_tree_height[5] = (int)resourceDimension("desert_tree_height_6");
		desert_tree_height[6] = (int)resourceDimension("desert_tree_height_7");
		desert_tree_height[7] = (int)resourceDimension("desert_tree_height_8");
		desert_tree_height[8] = (int)resourceDimension("desert_tree_height_9");
		desert_tree_height[9] = (int)resourceDimension("desert_tree_height_10");
		desert_tree_height[10] = (int)resourceDimension("desert_tree_height_11");
		
		// The bound is the height array's length, 11, though the loop fills the left and top
		// arrays; all four tree arrays are declared with 11 entries. Widths and heights above are
		// written entry by entry, so changing the tree count means adding or removing those lines
		// and resizing all four arrays together, or a write runs past an end.
		for(int i = 0 ;i < desert_tree_height.length ; i++ ) {
			String nameKeyLeft = "desert_tree_leftmargin_"+(i+1);
			String nameKeyTop = "desert_tree_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			// Tree 1's values land at index 0, beside width[0] and height[0].
			desert_tree_left[i] = (int)marginLeft;
			desert_tree_top[i] = (int)marginTop;
		}
		
		
		// Camels get left and top only, five of each, from desert_luotuo_leftmargin_1 to _5; the
		// bound comes from the top array, so both camel arrays must keep the same length.
		for(int i = 0 ;i < desert_luotuo_top.length ; i++ ) {
			String nameKeyLeft ="desert_luotuo_leftmargin_"+(i+1);
			String nameKeyTop = "desert_luotuo_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			desert_luotuo_left[i] = (int)marginLeft;
			desert_luotuo_top[i] = (int)marginTop;
		}
	
	}
	
	/**
	 * 加载冰川世界的位置
	 */
	private static void loadIceageMargins(){
		//加载旗帜宽度
		iceage_flag_width[0] = (int)resourceDimension("iceage_flag_width_1");
		iceage_flag_width[1] = (int)resourceDimension("iceage_flag_width_2");
		iceage_flag_width[2] = (int)resourceDimension("iceage_flag_width_3");
		iceage_flag_width[3] = (int)resourceDimension("iceage_flag_width_4");

		
		//加载旗帜高度
		iceage_flag_height[0] = (int)resourceDimension("iceage_flag_height_1");
		iceage_flag_height[1] = (int)resourceDimension("iceage_flag_height_2");
		iceage_flag_height[2] = (int)resourceDimension("iceage_flag_height_3");
		iceage_flag_height[3] = (int)resourceDimension("iceage_flag_height_4");

		
		//加载旗帜左边距和上边距
		for(int i = 0 ;i < iceage_flag_height.length ; i++ ) {
			String nameKeyLeft = "iceage_flag_leftmargin_"+(i+1);
			String nameKeyTop = "iceage_flag_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			iceage_flag_left[i] = (int)marginLeft;
			iceage_flag_top[i] = (int)marginTop;
		}
		
		
		//加载企鹅宽度
		iceage_penguin_width[0] = (int)resourceDimension("iceage_penguin_width_1");
		iceage_penguin_width[1] = (int)resourceDimension("iceage_penguin_width_2");
		iceage_penguin_width[2] = (int)resourceDimension("iceage_penguin_width_3");
		iceage_penguin_width[3] = (int)resourceDimension("iceage_penguin_width_4");
		iceage_penguin_width[4] = (int)resourceDimension("iceage_penguin_width_5");
		iceage_penguin_width[5] = (int)resourceDimension("iceage_penguin_width_6");
		iceage_penguin_width[6] = (int)resourceDimension("iceage_penguin_width_7");
		iceage_penguin_width[7] = (int)resourceDimension("iceage_penguin_width_8");
		iceage_penguin_width[8] = (int)resourceDimension("iceage_penguin_width_9");
		iceage_penguin_width[9] = (int)resourceDimension("iceage_penguin_width_10");
		iceage_penguin_width[10] = (int)resourceDimension("iceage_penguin_width_11");	
		iceage_penguin_width[11] = (int)resourceDimension("iceage_penguin_width_12");
		iceage_penguin_width[12] = (int)resourceDimension("iceage_penguin_width_13");
		iceage_penguin_width[13] = (int)resourceDimension("iceage_penguin_width_14");
		iceage_penguin_width[14] = (int)resourceDimension("iceage_penguin_width_15");	
		
		//加载企鹅高度
		iceage_penguin_height[0] = (int)resourceDimension("iceage_penguin_height_1");
		iceage_penguin_height[1] = (int)resourceDimension("iceage_penguin_height_2");
		iceage_penguin_height[2] = (int)resourceDimension("iceage_penguin_height_3");
		iceage_penguin_height[3] = (int)resourceDimension("iceage_penguin_height_4");
		iceage_penguin_height[4] = (int)resourceDimension("iceage_penguin_height_5");
		iceage_penguin_height[5] = (int)resourceDimension("iceage_penguin_height_6");
		iceage_penguin_height[6] = (int)resourceDimension("iceage_penguin_height_7");
		iceage_penguin_height[7] = (int)resourceDimension("iceage_penguin_height_8");
		iceage_penguin_height[8] = (int)resourceDimension("iceage_penguin_height_9");
		iceage_penguin_height[9] = (int)resourceDimension("iceage_penguin_height_10");
		iceage_penguin_height[10] = (int)resourceDimension("iceage_penguin_height_11");
		iceage_penguin_height[11] = (int)resourceDimension("iceage_penguin_height_12");
		iceage_penguin_height[12] = (int)resourceDimension("iceage_penguin_height_13");
		iceage_penguin_height[13] = (int)resourceDimension("iceage_penguin_height_14");
		iceage_penguin_height[14] = (int)resourceDimension("iceage_penguin_height_15");		
		
		// Fifteen penguins, with leftmargin and topmargin keys numbered 1 to 15, each paired by
		// index with the widths and heights written above.
		for(int i = 0 ;i < iceage_penguin_height.length ; i++ ) {
			String nameKeyLeft = "iceage_penguin_leftmargin_"+(i+1);
			String nameKeyTop = "iceage_penguin_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			iceage_penguin_left[i] = (int)marginLeft;
			iceage_penguin_top[i] = (int)marginTop;
		}
	}
	
	/**
	 * 加载魔法城堡的位置
	 */
	private static void loadMagicMargins(){
		// Pumpkins, cats and springs get positions only, while crystals also get sizes. Each loop
		// is bounded by its top array but also writes the left array, so a left array shorter than
		// its top array would throw ArrayIndexOutOfBoundsException during class initialization.
		for(int i = 0 ;i < magiccastle_pumpkin_top.length ; i++ ) {
			String nameKeyLeft = "magiccastle_pumpkin_leftmargin_"+(i+1);
			String nameKeyTop = "magiccastle_pumpkin_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			magiccastle_pumpkin_left[i] = (int)marginLeft;
			magiccastle_pumpkin_top[i] = (int)marginTop;
		}
		//加载水晶的宽度
		magiccastle_crystle_width[0] = (int)resourceDimension("magiccastle_crystle_width_1");
		magiccastle_crystle_width[1] = (int)resourceDimension("magiccastle_crystle_width_2");
		magiccastle_crystle_width[2] = (int)resourceDimension("magiccastle_crystle_width_3");
		magiccastle_crystle_width[3] = (int)resourceDimension("magiccastle_crystle_width_4");
		magiccastle_crystle_width[4] = (int)resourceDimension("magiccastle_crystle_width_5");
		magiccastle_crystle_width[5] = (int)resourceDimension("magiccastle_crystle_width_6");
		magiccastle_crystle_width[6] = (int)resourceDimension("magiccastle_crystle_width_7");
		//加载水晶的高度
		magiccastle_crystle_height[0] = (int)resourceDimension("magiccastle_crystle_height_1");
		magiccastle_crystle_height[1] = (int)resourceDimension("magiccastle_crystle_height_2");
		magiccastle_crystle_height[2] = (int)resourceDimension("magiccastle_crystle_height_3");
		magiccastle_crystle_height[3] = (int)resourceDimension("magiccastle_crystle_height_4");
		magiccastle_crystle_height[4] = (int)resourceDimension("magiccastle_crystle_height_5");
		magiccastle_crystle_height[5] = (int)resourceDimension("magiccastle_crystle_height_6");
		magiccastle_crystle_height[6] = (int)resourceDimension("magiccastle_crystle_height_7");
		// Seven crystal positions, matching the seven widths and heights set just above.
		for(int i = 0 ;i < magiccastle_crystle_height.length ; i++ ) {
			String nameKeyLeft = "magiccastle_crystle_leftmargin_"+(i+1);
			String nameKeyTop = "magiccastle_crystle_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			magiccastle_crystle_left[i] = (int)marginLeft;
			magiccastle_crystle_top[i] = (int)marginTop;
		}
		// Six cat1 positions; the cat1 and cat2 tables are separate and of different lengths, 6
		// and 4.
		for(int i = 0 ;i < magiccastle_cat1_top.length ; i++ ) {
			String nameKeyLeft = "magiccastle_cat1_leftmargin_"+(i+1);
			String nameKeyTop = "magiccastle_cat1_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			magiccastle_cat1_left[i] = (int)marginLeft;
			magiccastle_cat1_top[i] = (int)marginTop;
		}
		// Four cat2 positions, keys magiccastle_cat2_leftmargin_1 to _4.
		for(int i = 0 ;i < magiccastle_cat2_top.length ; i++ ) {
			String nameKeyLeft = "magiccastle_cat2_leftmargin_"+(i+1);
			String nameKeyTop = "magiccastle_cat2_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			magiccastle_cat2_left[i] = (int)marginLeft;
			magiccastle_cat2_top[i] = (int)marginTop;
		}
		// Three spring positions.
		for(int i = 0 ;i < magiccastle_spring_top.length ; i++ ) {
			String nameKeyLeft = "magiccastle_spring_leftmargin_"+(i+1);
			String nameKeyTop = "magiccastle_spring_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			magiccastle_spring_left[i] = (int)marginLeft;
			magiccastle_spring_top[i] = (int)marginTop;
		}
	}
	
	/**
	 * 加载快乐牧场的位置
	 */
	private static void loadHappyranchMargins(){
		//加载风车宽度
		happyranch_windmill_width[0] = (int)resourceDimension("happyranch_windmill_width_1");
		happyranch_windmill_width[1] = (int)resourceDimension("happyranch_windmill_width_2");
		happyranch_windmill_width[2] = (int)resourceDimension("happyranch_windmill_width_3");
		//加载风车高度
		happyranch_windmill_height[0] = (int)resourceDimension("happyranch_windmill_height_1");
		happyranch_windmill_height[1] = (int)resourceDimension("happyranch_windmill_height_2");
		happyranch_windmill_height[2] = (int)resourceDimension("happyranch_windmill_height_3");
		// Three windmills; keys numbered 1 to 3 feed indices 0 to 2, the same indices as the
		// widths and heights above.
		for(int i = 0 ;i < happyranch_windmill_height.length ; i++ ) {
			String nameKeyLeft = "happyranch_windmill_leftmargin_"+(i+1);
			String nameKeyTop = "happyranch_windmill_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			happyranch_windmill_left[i] = (int)marginLeft;
			happyranch_windmill_top[i] = (int)marginTop;
		}
		
		//加载牛宽度
		happyranch_cow_width[0] = (int)resourceDimension("happyranch_cow_width_1");
		happyranch_cow_width[1] = (int)resourceDimension("happyranch_cow_width_2");
		happyranch_cow_width[2] = (int)resourceDimension("happyranch_cow_width_3");
		happyranch_cow_width[3] = (int)resourceDimension("happyranch_cow_width_4");
		happyranch_cow_width[4] = (int)resourceDimension("happyranch_cow_width_5");

		//加载牛高度
		happyranch_cow_height[0] = (int)resourceDimension("happyranch_cow_height_1");
		happyranch_cow_height[1] = (int)resourceDimension("happyranch_cow_height_2");
		happyranch_cow_height[2] = (int)resourceDimension("happyranch_cow_height_3");
		happyranch_cow_height[3] = (int)resourceDimension("happyranch_cow_height_4");
		happyranch_cow_height[4] = (int)resourceDimension("happyranch_cow_height_5");
		
		// Five cows, positions paired by index with their sizes.
		for(int i = 0 ;i < happyranch_cow_height.length ; i++ ) {
			String nameKeyLeft = "happyranch_cow_leftmargin_"+(i+1);
			String nameKeyTop = "happyranch_cow_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			happyranch_cow_left[i] = (int)marginLeft;
			happyranch_cow_top[i] = (int)marginTop;
		}
		
		
		//加载羊宽度
		happyranch_sheep_width[0] = (int)resourceDimension("happyranch_sheep_width_1");
		happyranch_sheep_width[1] = (int)resourceDimension("happyranch_sheep_width_2");
		happyranch_sheep_width[2] = (int)resourceDimension("happyranch_sheep_width_3");
		happyranch_sheep_width[3] = (int)resourceDimension("happyranch_sheep_width_4");
		happyranch_sheep_width[4] = (int)resourceDimension("happyranch_sheep_width_5");

		//加载羊高度
		happyranch_sheep_height[0] = (int)resourceDimension("happyranch_sheep_height_1");
		happyranch_sheep_height[1] = (int)resourceDimension("happyranch_sheep_height_2");
		happyranch_sheep_height[2] = (int)resourceDimension("happyranch_sheep_height_3");
		happyranch_sheep_height[3] = (int)resourceDimension("happyranch_sheep_height_4");
		happyranch_sheep_height[4] = (int)resourceDimension("happyranch_sheep_height_5");
		
		// Five sheep, same layout as the cows.
		for(int i = 0 ;i < happyranch_sheep_height.length ; i++ ) {
			String nameKeyLeft = "happyranch_sheep_leftmargin_"+(i+1);
			String nameKeyTop = "happyranch_sheep_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			happyranch_sheep_left[i] = (int)marginLeft;
			happyranch_sheep_top[i] = (int)marginTop;
		}
		
		
		//加载鸡宽度
		happyranch_chichen_width[0] = (int)resourceDimension("happyranch_chichen_width_1");
		happyranch_chichen_width[1] = (int)resourceDimension("happyranch_chichen_width_2");
		happyranch_chichen_width[2] = (int)resourceDimension("happyranch_chichen_width_3");
		happyranch_chichen_width[3] = (int)resourceDimension("happyranch_chichen_width_4");
		happyranch_chichen_width[4] = (int)resourceDimension("happyranch_chichen_width_5");
		happyranch_chichen_width[5] = (int)resourceDimension("happyranch_chichen_width_6");
		happyranch_chichen_width[6] = (int)resourceDimension("happyranch_chichen_width_7");
		happyranch_chichen_width[7] = (int)resourceDimension("happyranch_chichen_width_8");
		
		//加载鸡高度
		happyranch_chichen_height[0] = (int)resourceDimension("happyranch_chichen_height_1");
		happyranch_chichen_height[1] = (int)resourceDimension("happyranch_chichen_height_2");
		happyranch_chichen_height[2] = (int)resourceDimension("happyranch_chichen_height_3");
		happyranch_chichen_height[3] = (int)resourceDimension("happyranch_chichen_height_4");
		happyranch_chichen_height[4] = (int)resourceDimension("happyranch_chichen_height_5");
		happyranch_chichen_height[5] = (int)resourceDimension("happyranch_chichen_height_6");
		happyranch_chichen_height[6] = (int)resourceDimension("happyranch_chichen_height_7");
		happyranch_chichen_height[7] = (int)resourceDimension("happyranch_chichen_height_8");
		
		// Eight chickens; the keys use the chichen spelling of the fields, so the dimen resources
		// must be named happyranch_chichen_leftmargin_1 and so on.
		for(int i = 0 ;i < happyranch_chichen_height.length ; i++ ) {
			String nameKeyLeft = "happyranch_chichen_leftmargin_"+(i+1);
			String nameKeyTop = "happyranch_chichen_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			happyranch_chichen_left[i] = (int)marginLeft;
			happyranch_chichen_top[i] = (int)marginTop;
		}
		
		
		// Three smoke positions with no size tables, like the magic castle pumpkins.
		for(int i = 0 ;i < happyranch_smoke_top.length ; i++ ) {
			String nameKeyLeft = "happyranch_smoke_leftmargin_"+(i+1);
			String nameKeyTop = "happyranch_smoke_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			happyranch_smoke_left[i] = (int)marginLeft;
			happyranch_smoke_top[i] = (int)marginTop;
		}
		
	}
	
	/**
	 * 加载天空部落的位置
	 */
	private static void loadSkycityMargins(){
		
		//加载风车宽度
		skycity_windmill_width[0] = (int)resourceDimension("skycity_windmill_width_1");
		skycity_windmill_width[1] = (int)resourceDimension("skycity_windmill_width_2");
		skycity_windmill_width[2] = (int)resourceDimension("skycity_windmill_width_3");
		skycity_windmill_width[3] = (int)resourceDimension("skycity_windmill_width_4");
		skycity_windmill_width[4] = (int)resourceDimension("skycity_windmill_width_5");
		skycity_windmill_width[5] = (int)resourceDimension("skycity_windmill_width_6");

		
		//加载风车高度
		skycity_windmill_height[0] = (int)resourceDimension("skycity_windmill_height_1");
		skycity_windmill_height[1] = (int)resourceDimension("skycity_windmill_height_2");
		skycity_windmill_height[2] = (int)resourceDimension("skycity_windmill_height_3");
		skycity_windmill_height[3] = (int)resourceDimension("skycity_windmill_height_4");
		skycity_windmill_height[4] = (int)resourceDimension("skycity_windmill_height_5");
		skycity_windmill_height[5] = (int)resourceDimension("skycity_windmill_height_6");
		
		// Sky city keys put an underscore inside left_margin and top_margin, as in
		// skycity_windmill_left_margin_1, unlike the leftmargin keys of the other maps; a resource
		// named in the other style would not be found.
		for(int i = 0 ;i < skycity_windmill_height.length ; i++ ) {
			String nameKeyLeft = "skycity_windmill_left_margin_"+(i+1);
			String nameKeyTop = "skycity_windmill_top_margin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			skycity_windmill_left[i] = (int)marginLeft;
			skycity_windmill_top[i] = (int)marginTop;
		}
		
		
		//加载瀑布宽度
		skycity_waterfall_width[0] = (int)resourceDimension("skycity_waterfall_width_1");
		skycity_waterfall_width[1] = (int)resourceDimension("skycity_waterfall_width_2");
		skycity_waterfall_width[2] = (int)resourceDimension("skycity_waterfall_width_3");
		skycity_waterfall_width[3] = (int)resourceDimension("skycity_waterfall_width_4");
		skycity_waterfall_width[4] = (int)resourceDimension("skycity_waterfall_width_5");
		
		//加载瀑布高度
		skycity_waterfall_height[0] = (int)resourceDimension("skycity_waterfall_height_1");
		skycity_waterfall_height[1] = (int)resourceDimension("skycity_waterfall_height_2");
		skycity_waterfall_height[2] = (int)resourceDimension("skycity_waterfall_height_3");
		skycity_waterfall_height[3] = (int)resourceDimension("skycity_waterfall_height_4");
		skycity_waterfall_height[4] = (int)resourceDimension("skycity_waterfall_height_5");
		
		// Five waterfalls, same key style.
		for(int i = 0 ;i < skycity_waterfall_height.length ; i++ ) {
			String nameKeyLeft = "skycity_waterfall_left_margin_"+(i+1);
			String nameKeyTop = "skycity_waterfall_top_margin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			skycity_waterfall_left[i] = (int)marginLeft;
			skycity_waterfall_top[i] = (int)marginTop;
		}
		
		
		
		// Nine lights, positions only, same left_margin key style.
		for(int i = 0 ;i < skycity_light_top.length ; i++ ) {
			String nameKeyLeft = "skycity_light_left_margin_"+(i+1);
			String nameKeyTop = "skycity_light_top_margin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			skycity_light_left[i] = (int)marginLeft;
			skycity_light_top[i] = (int)marginTop;
		}
		
	}

	
	/**
	 * 加载太空站的位置
	 */
	private static void loadSpacestationMargins(){
		
		// Octopus keys use the left_margin style like sky city, while the platform star, star and
		// aerolite keys below use leftmargin.
		for(int i = 0 ;i < spacestation_octopus_top.length ; i++ ) {
			String nameKeyLeft = "spacestation_octopus_left_margin_"+(i+1);
			String nameKeyTop = "spacestation_octopus_top_margin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			spacestation_octopus_left[i] = (int)marginLeft;
			spacestation_octopus_top[i] = (int)marginTop;
		}
		
		// Six platform positions, the same count as spacestation_platformstar_id, so any index
		// valid here is valid there; that id array lists spacestation_platformstar_2 at both index
		// 1 and index 4.
		for(int i = 0 ;i < spacestation_platformstar_top.length ; i++ ) {
			String nameKeyLeft = "spacestation_platformstar_leftmargin_"+(i+1);
			String nameKeyTop = "spacestation_platformstar_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			spacestation_platformstar_left[i] = (int)marginLeft;
			spacestation_platformstar_top[i] = (int)marginTop;
		}
		
		// Six star positions, matching the six entries of spacestation_star_id.
		for(int i = 0 ;i < spacestation_star_top.length ; i++ ) {
			String nameKeyLeft = "spacestation_star_leftmargin_"+(i+1);
			String nameKeyTop = "spacestation_star_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			spacestation_star_left[i] = (int)marginLeft;
			spacestation_star_top[i] = (int)marginTop;
		}
		

		//加载陨石宽度
		spacestation_aerolite_width[0] = (int)resourceDimension("spacestation_aerolite_width_1");
		spacestation_aerolite_width[1] = (int)resourceDimension("spacestation_aerolite_width_2");
		spacestation_aerolite_width[2] = (int)resourceDimension("spacestation_aerolite_width_3");
		spacestation_aerolite_width[3] = (int)resourceDimension("spacestation_aerolite_width_4");
		spacestation_aerolite_width[4] = (int)resourceDimension("spacestation_aerolite_width_5");
		spacestation_aerolite_width[5] = (int)resourceDimension("spacestation_aerolite_width_6");
		spacestation_aerolite_width[6] = (int)resourceDimension("spacestation_aerolite_width_7");
		spacestation_aerolite_width[7] = (int)resourceDimension("spacestation_aerolite_width_8");
		spacestation_aerolite_width[8] = (int)resourceDimension("spacestation_aerolite_width_9");

		//加载陨石高度
		spacestation_aerolite_height[0] = (int)resourceDimension("spacestation_aerolite_height_1");
		spacestation_aerolite_height[1] = (int)resourceDimension("spacestation_aerolite_height_2");
		spacestation_aerolite_height[2] = (int)resourceDimension("spacestation_aerolite_height_3");
		spacestation_aerolite_height[3] = (int)resourceDimension("spacestation_aerolite_height_4");
		spacestation_aerolite_height[4] = (int)resourceDimension("spacestation_aerolite_height_5");
		spacestation_aerolite_height[5] = (int)resourceDimension("spacestation_aerolite_height_6");
		spacestation_aerolite_height[6] = (int)resourceDimension("spacestation_aerolite_height_7");
		spacestation_aerolite_height[7] = (int)resourceDimension("spacestation_aerolite_height_8");
		spacestation_aerolite_height[8] = (int)resourceDimension("spacestation_aerolite_height_9");
		
		// Bounded by the left array's length, 9, unlike the other loops; the aerolite left, top,
		// width, height and id arrays all hold 9 entries.
		for(int i = 0 ;i < spacestation_aerolite_left.length ; i++ ) {
			String nameKeyLeft = "spacestation_aerolite_leftmargin_"+(i+1);
			String nameKeyTop = "spacestation_aerolite_topmargin_"+(i+1);
			final float marginLeft = resourceDimension(nameKeyLeft);
			final float marginTop= resourceDimension(nameKeyTop);
			spacestation_aerolite_left[i] = (int)marginLeft;
			spacestation_aerolite_top[i] = (int)marginTop;
		}
		
	}
	
	
	/**通过key获取对应的资源尺寸，并按比例计入*/
	private static float resourceDimension(String key) {
		// Called once per table entry, 900 times during class initialization, and the Resources
		// object is requested again on each call; the returned float keeps its fraction, which
		// only the (int) casts at the call sites drop.
		Resources r = ResourceUtils.getResources();
		// getIdentifier returns 0 for a name that is not a dimen in BaseApplication.packageName.
		// getDimension(0) then throws Resources.NotFoundException, so every requested key must
		// exist.
		final int keyId = r.getIdentifier(key, "dimen", BaseApplication.packageName);
		// getDimension already converts the dimen to pixels for the current display, and the
		// result is then scaled by ScreenUtils.sizeRatio. For example, 20.0 px with a ratio of
		// 1.5 gives 30.0, and callers truncate it to int. The ratio is read once, when the tables
		// are filled, so later changes to it do not update them.
		return r.getDimension(keyId) * ScreenUtils.sizeRatio;
	}
	
}
