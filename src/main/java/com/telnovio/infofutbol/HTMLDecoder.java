/*
 * Flattens feed text into one plain display line.
 */
package com.telnovio.infofutbol;

import android.text.Html;

public class HTMLDecoder {

	/**
	 * Decodes the HTML character references of the text and makes each run of white space one
	 * space, with the ends trimmed.
	 */
	public static String compact(String text) {
		// Escaping < keeps any tags as literal text, so only the references decode.
		String plain = Html.fromHtml(text.replace("<", "&lt;")).toString();
		return plain.replaceAll("\\s+", " ").trim();
	}
}
