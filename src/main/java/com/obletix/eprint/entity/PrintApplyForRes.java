/*
 * Response object extending BaseRes for a batch print request. It carries a list of per-order
 * PrintApplyRes entries plus a batch order number and an auth code, all exposed through plain
 * accessors.
 */
package com.obletix.eprint.entity;

import java.util.List;

public class PrintApplyForRes extends BaseRes {

    private static final long serialVersionUID = 5072544994292584924L;
    /**
     * Null until set; the setter keeps the caller's list rather than copying it.
     */
    private List<PrintApplyRes> printOrderDetails;
    private String batchPrintOrderNo;
    private String authCode;
    public List<PrintApplyRes> getPrintOrderDetails() {
        return printOrderDetails;
    }
    public void setPrintOrderDetails(List<PrintApplyRes> printOrderDetails) {
        this.printOrderDetails = printOrderDetails;
    }
    public String getBatchPrintOrderNo() {
        return batchPrintOrderNo;
    }
    public void setBatchPrintOrderNo(String batchPrintOrderNo) {
        this.batchPrintOrderNo = batchPrintOrderNo;
    }
    public String getAuthCode() {
        return authCode;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    
}
