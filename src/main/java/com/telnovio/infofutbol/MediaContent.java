/*
 * Keeps only the URL of a media element; the type argument is dropped.
 */
package com.telnovio.infofutbol;

/**
 * One media:content element of an item.
 */
public class MediaContent {

	private String imgURL;

	public MediaContent(String imgURL, String type) {
		this.imgURL = imgURL;
	}

	public String getImgURL() {
		return imgURL;
	}
}
