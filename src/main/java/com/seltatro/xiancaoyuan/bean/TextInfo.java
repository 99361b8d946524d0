/*
 * Serializable wrapper around a single string, with a fixed serialVersionUID so stored copies read
 * back.
 */
package com.seltatro.xiancaoyuan.bean;

import java.io.Serializable;

/** A cached piece of text. */
public class TextInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
