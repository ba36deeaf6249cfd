/*
 * Response object extending BaseRes that carries one print order's number together with an auth
 * code and a member code as strings, each with a plain getter and setter.
 */
package com.obletix.eprint.entity;

public class PrintApplyRes extends BaseRes  {

    private static final long serialVersionUID = 5072544994292584924L;
    private String authCode;
    private String memberCode;
    private String printOrderNo;
	
    public String getPrintOrderNo() {
		return printOrderNo;
	}
	public void setPrintOrderNo(String printOrderNo) {
		this.printOrderNo = printOrderNo;
	}
	public String getAuthCode() {
        return authCode;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    public String getMemberCode() {
        return memberCode;
    }
    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }
}
