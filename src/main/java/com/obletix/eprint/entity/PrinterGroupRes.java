/*
 * Paged response extending PageBaseRes that carries a list of PrinterGroup entries, null until
 * setGroupList stores the caller's list.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;
import java.util.List;

public class PrinterGroupRes extends PageBaseRes implements Serializable {
    private static final long serialVersionUID = 1669759581848046518L;
    private List<PrinterGroup> groupList;

    public List<PrinterGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<PrinterGroup> groupList) {
        this.groupList = groupList;
    }

}
