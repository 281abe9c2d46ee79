/*
 * Carries a title, link, content, image and url for web content as plain strings; toString prints
 * all five fields.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4Webview implements Serializable {
	public String title;
	public String link;
	public String content;
	public String image;
	public String url;

	public Bean4Webview() {
	}

	@Override
	public String toString() {
		return "Bean4Webview [title=" + title + ", link=" + link + ", content="
				+ content + ", image=" + image + ", url=" + url + "]";
	}

}
