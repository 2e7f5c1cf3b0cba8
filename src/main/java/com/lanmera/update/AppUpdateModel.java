/*
 * Holds the update data from the server: latest and minimum versions, the refresh period in days,
 * the store link and the package size, with toString for logging.
 */
package com.lanmera.update;

import com.lanmera.base.api.DataProtocol;

public class AppUpdateModel implements DataProtocol {

    public String latestVersion;
    /**
     * Days a dismissal hides the dialog for the same latestVersion.
     */
    public int refreshTime;
    public String googlePlayTargetUrl;
    public String minVersion;
    public String packageSize;

    @Override
    public String toString() {
        return "AppUpdateModel{" +
                "latestVersion='" + latestVersion + '\'' +
                ", refreshTime='" + refreshTime + '\'' +
                ", targetUrl='" + googlePlayTargetUrl + '\'' +
                ", minVersion='" + minVersion + '\'' +
                ", packageSize='" + packageSize + '\'' +
                '}';
    }
}
