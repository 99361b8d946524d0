/*
 * Serializable holder for one conversation message: who sent it, its text, its time and its
 * diologId, with plain getters and setters.
 */
package com.seltatro.xiancaoyuan.bean;

import java.io.Serializable;

/** A message under a question; sign 0 is the asker's, 1 a doctor's. */
public class WenzhenListInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * WenzhenBaseListAdapter treats 0 as the asker and any other value as the doctor.
	 */
	private int sign;
	private String content;
	private String time;
	private String diologId;

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDiologId() {
		return diologId;
	}

	public void setDiologId(String diologId) {
		this.diologId = diologId;
	}
}
