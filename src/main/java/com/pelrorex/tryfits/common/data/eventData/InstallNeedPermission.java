package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when a downloaded update needs the install permission before it can be installed.
 */
public class InstallNeedPermission {
    private String filePath;
    private String appId;

    public InstallNeedPermission(String filePath, String appId) {
        this.filePath = filePath;
        this.appId = appId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAppId() {
        return appId;
    }
}
