/*
 * Plain holder for update metadata filled by UpdateInfoParser: version code, version name,
 * download address and log text, all as Strings.
 */
package com.sellerio.shop.home.model;

/**
 * 更新信息
 */
public class UpdateInfo {
    private String versionCode;
    /**
     * Has a setter but no getter, so code outside this class cannot read the value back.
     */
    private String versionName;
    private String downloadUrl;
    private String updateLog;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }


    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
