/*
 * Holds shared integer codes for point states and image-cropping cases; the private constructor
 * prevents instances.
 */
package com.pridatra.financial.utils;

public class Constants {
	public static final int POINT_STATE_NORMAL = 0;
	public static final int POINT_STATE_SELECTED = 1;
	public static final int POINT_STATE_WRONG = 2;

	public static final int INTENT_CROP = 7;//图像的裁剪相关
	public static final int KITKAT_ABOVE = 8;//图像的裁剪相关
	public static final int KITKAT_LESS = 9;//图像的裁剪相关
	private static final String TOKEN = "token";

	private Constants() {
	}
}
