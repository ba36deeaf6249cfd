/*
 * Holds a printer's name, IP address and numeric model, set by the three-argument constructor or
 * directly through the public fields.
 */
package com.obletix.eprint.sprint.ui;

public class PrinterNames {
    public String name;
    public String ipAddress;
    public int model;

    /**
     * Leaves name and ipAddress null and model 0.
     */
    public PrinterNames() {
    }

    public PrinterNames(String p_name, String p_ip, int p_model) {
        this.name = p_name;
        this.ipAddress = p_ip;
        this.model = p_model;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }
    public int getModel() { return model;}
}
