/*
 * Plain holder pairing a parameter id with a paper type and its rate, all as unchecked strings, so
 * any numeric use of the rate needs parsing by the caller.
 */
package com.obletix.eprint.entity;

public class ParamList {

	private String paramId;
	private String paperType;
	private String printRate;
	public String getParamId() {
		return paramId;
	}
	public void setParamId(String paramId) {
		this.paramId = paramId;
	}
	public String getPaperType() {
		return paperType;
	}
	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}
	public String getPrintRate() {
		return printRate;
	}
	public void setPrintRate(String printRate) {
		this.printRate = printRate;
	}
	
}
