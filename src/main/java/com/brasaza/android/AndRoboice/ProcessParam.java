/*
 * Plain holder for pitch, type, quality and sample-rate settings.
 */
package com.brasaza.android.AndRoboice;

public class ProcessParam {
	public float pitch; 
	public int   type;
	public int	 quality;
	public float samplerate;
}
