/*
 * Plain holder with four package-visible fields, each null until assigned.
 */
package com.obletix.eprint.sprint.network;

class ElementData {
	RDCContainer container = null;
	Integer num = null;
	String strings = null;
	byte[] bytes = null;

	public ElementData(){
	}
}
