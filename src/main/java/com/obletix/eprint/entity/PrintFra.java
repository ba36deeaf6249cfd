/*
 * Serializable holder of nine string fields, including a point id and latitude and longitude kept
 * as text, all with plain getters and setters.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;

public class PrintFra implements Serializable {

	/**
	 * Explicit version id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 2454601789251677810L;

	private String Name1;
	private String Mc;
	private String Adr;
	private String Code;
	private String pice;
	private String Type;
	/**
	 * Coordinates are strings, so code that places or compares points must parse them and handle
	 * null when they are unset.
	 */
	private String lat;
	private String lon;
	private String pointId;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getName1() {
		return Name1;
	}

	public void setName1(String name1) {
		// Capitalized fields are assigned without this, since the lowercase parameter name already
		// differs from the field.
		Name1 = name1;
	}

	public String getMc() {
		return Mc;
	}

	public void setMc(String mc) {
		Mc = mc;
	}

	public String getAdr() {
		return Adr;
	}

	public void setAdr(String adr) {
		Adr = adr;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getPice() {
		return pice;
	}

	public void setPice(String pice) {
		this.pice = pice;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

}
