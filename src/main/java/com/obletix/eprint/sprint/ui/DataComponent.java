/*
 * Holds static values shared across screens: the font scale (starting at 1), the window size (null
 * until set), an error number, an error code and a texture size, each with a plain getter and
 * setter. Values persist until overwritten, and the window Point is kept by reference, not copied.
 */
package com.obletix.eprint.sprint.ui;

import android.graphics.Point;

public class DataComponent {
	private static float mFontScale = 1;
	private static Point windowSize = null;
	
	public static  int errorNo = 0;
	public static  int errorCode = 0;
	public static int texturesize = 0;
	
	public static void setFontScale(float scale)
	{
		mFontScale = scale;
	}
	
	public static float getFontScale()
	{
		return mFontScale;
	}

	public static void setWindowSize(Point size)
	{
		windowSize = size;
	}
	
	public static Point getWindowSize() 
	{
		return windowSize;
	}

	public static void setErrorNo(int errno) {
		errorNo = errno;
	}

	public static int getErrorNo()
	{
		return errorNo;
	}
	
	public static void setErrorCode(int errcode)
	{
		errorCode = errcode;
	}
	
	public static int getErrorCode()
	{
		return errorCode;
	}
	
	public static void setTexturesize(int size) {
		texturesize = size;
	}
	
	public static int getTexturesize() {
		return texturesize;
	}
	
}
