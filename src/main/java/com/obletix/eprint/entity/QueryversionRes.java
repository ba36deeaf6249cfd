/*
 * Holds the reply to a version query: a result with error code and message, the version's
 * identity, type, description, status and download addresses, plus a forced-update flag and an
 * upgrade address. It implements Serializable with a fixed serialVersionUID, so serialized
 * instances keep a stable class version. No field is derived from another, and each setter stores
 * its value as given.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;

public class QueryversionRes implements Serializable
{

    /**
     * Changing this value makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4715376035728199990L;
    private String result;
    private String errorCode;
    private String errorMsg;
    private String versionId;
    private String newVersion;
    private String versionType;
    private String versionDes;
    private String versionStatus;
    /**
     * The current and new version addresses and upgradeUrl are independent Strings, and the class
     * does not choose between them.
     */
    private String versionUrlAddress;
    private String newVersionUrlAddress;
    
    /**
     * This is a primitive boolean, so it reads false unless set. Its getter uses the is prefix
     * that JavaBeans tooling expects for boolean properties.
     */
    private boolean forceUpdate;
    
    private String upgradeUrl;

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }

    public String getVersionId()
    {
        return versionId;
    }

    public void setVersionId(String versionId)
    {
        this.versionId = versionId;
    }

    public String getNewVersion()
    {
        return newVersion;
    }

    public void setNewVersion(String newVersion)
    {
        this.newVersion = newVersion;
    }

    public String getVersionType()
    {
        return versionType;
    }

    public void setVersionType(String versionType)
    {
        this.versionType = versionType;
    }

    public String getVersionDes()
    {
        return versionDes;
    }

    public void setVersionDes(String versionDes)
    {
        this.versionDes = versionDes;
    }

    public String getVersionStatus()
    {
        return versionStatus;
    }

    public void setVersionStatus(String versionStatus)
    {
        this.versionStatus = versionStatus;
    }

    public String getVersionUrlAddress()
    {
        return versionUrlAddress;
    }

    public void setVersionUrlAddress(String versionUrlAddress)
    {
        this.versionUrlAddress = versionUrlAddress;
    }

    public String getNewVersionUrlAddress()
    {
        return newVersionUrlAddress;
    }

    public void setNewVersionUrlAddress(String newVersionUrlAddress)
    {
        this.newVersionUrlAddress = newVersionUrlAddress;
    }

    public boolean isForceUpdate()
    {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate)
    {
        this.forceUpdate = forceUpdate;
    }

    public String getUpgradeUrl()
    {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl)
    {
        this.upgradeUrl = upgradeUrl;
    }

}
