/*
 * Holds one SMIL clip: its audio file, the element id and text fragment it covers, and begin and
 * end offsets converted by TimeParser.parseClockTime.
 */
package com.mellerix.reader.epub;

public class SmilClip
{
	int beginMs;
	int endMs;
	String audioPath;
	String elementId;
	String textFragment;
	

	public SmilClip(String audioPath, String elementId, String beginMs, String endMs, String textFragment)
	{
		this.audioPath = audioPath;
		this.elementId = elementId;
		this.beginMs = TimeParser.parseClockTime(beginMs);
		this.endMs = TimeParser.parseClockTime(endMs);
		this.textFragment = textFragment;
	}
	
}
