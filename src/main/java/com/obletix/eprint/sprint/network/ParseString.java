/*
 * Holds five field widths taken from single digits at indexes 5, 10, 17, 22 and 29 of a format
 * string. The string therefore needs at least 30 characters, and a non-digit at any of those
 * indexes makes parseInt throw.
 */
package com.obletix.eprint.sprint.network;

class ParseString {
	
	public int p_id;
	public int p_dt;
	public int c_ne;
	public int c_ld;
	public int d_ne;

	public ParseString(){
		
	}
	
	public ParseString(int p_id_, int p_dt_, int c_ne_, int c_ld_, int d_ne_){
		p_id = p_id_;	
		p_dt = p_dt_;	
		c_ne = c_ne_;	
		c_ld = c_ld_;	
		d_ne = d_ne_;	
	}
	
	public void setParseString(String str) 
	{
		p_id = Integer.parseInt(str.substring(5,6));
		p_dt = Integer.parseInt(str.substring(10,11));
		c_ne = Integer.parseInt(str.substring(17,18));
		c_ld = Integer.parseInt(str.substring(22,23));
		d_ne = Integer.parseInt(str.substring(29,30));
	}
	
}
