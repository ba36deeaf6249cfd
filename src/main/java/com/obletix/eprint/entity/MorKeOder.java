/*
 * Plain holder of five string values and one boolean flag, read and written through paired
 * accessors with no checks or conversion, so each string stays null until its setter runs.
 */
package com.obletix.eprint.entity;

public class MorKeOder {

	private String coude;
	private String dos;
	private String time;
	private String pice;
	private String state;

	/**
	 * Primitive boolean, so it reads false until setTruefalse is called, unlike the string fields
	 * which start null.
	 */
	private boolean truefalse;

	public String getCoude() {
		return coude;
	}

	public void setCoude(String coude) {
		this.coude = coude;
	}

	public String getDos() {
		return dos;
	}

	public void setDos(String dos) {
		this.dos = dos;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPice() {
		return pice;
	}

	public void setPice(String pice) {
		this.pice = pice;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isTruefalse() {
		return truefalse;
	}

	public void setTruefalse(boolean truefalse) {
		this.truefalse = truefalse;
	}

}
