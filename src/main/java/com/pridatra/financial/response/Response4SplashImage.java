/*
 * Adds to the base error code and message a public Bean4SplashImage data field; toString shows
 * data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4SplashImage;

public class Response4SplashImage extends BaseResponseModel {
	public Bean4SplashImage data;

	@Override
	public String toString() {
		return "Response4SplashImage [data=" + data + "]";
	}
}
