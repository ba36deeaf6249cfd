/*
 * Plain holder of seven string values with a getter and setter each. Nothing is parsed, converted
 * or validated, so every field stays null until its setter runs, and any numeric use of a value
 * needs parsing by the caller.
 */
package com.obletix.eprint.entity;

public class PiceNewM {

	private String recharge;
	private String give;
	private String actaul;
	private String time;
	private String theway;
	private String vipcade;
	private String vipstate;

	public String getVipcade() {
		return vipcade;
	}

	public void setVipcade(String vipcade) {
		this.vipcade = vipcade;
	}

	public String getVipstate() {
		return vipstate;
	}

	public void setVipstate(String vipstate) {
		this.vipstate = vipstate;
	}

	public String getTheway() {
		return theway;
	}

	public void setTheway(String theway) {
		this.theway = theway;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRecharge() {
		return recharge;
	}

	public void setRecharge(String recharge) {
		this.recharge = recharge;
	}

	public String getGive() {
		return give;
	}

	public void setGive(String give) {
		this.give = give;
	}

	public String getActaul() {
		return actaul;
	}

	public void setActaul(String actaul) {
		this.actaul = actaul;
	}

}
