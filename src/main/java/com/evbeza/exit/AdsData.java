/*
 * Serializable value holder describing one advertised app: display name, icon link on a server,
 * store link, local path of the downloaded icon and a version number. Plain getters and setters
 * keep no other state and do no validation, so any field may be null, or 0 for the version, until
 * set.
 */
package com.evbeza.exit;

import java.io.Serializable;

public class AdsData implements Serializable{

    private String appName,appIconServerLink,appPlayStoreLink,phonePathForAppIcon;
    private int versionNumber;

    public String getPhonePathForAppIcon() {
        return phonePathForAppIcon;
    }

    public void setPhonePathForAppIcon(String phonePathForAppIcon) {
        this.phonePathForAppIcon = phonePathForAppIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIconServerLink(String appIconServerLink) {
        this.appIconServerLink = appIconServerLink;
    }

    public void setAppPlayStoreLink(String appPlayStoreLink) {this.appPlayStoreLink = appPlayStoreLink;}

    public void setVersionNumber(int versionNumber) {this.versionNumber = versionNumber;}


    public String getAppName() {return appName;}

    public String getAppIconServerLink() { return appIconServerLink; }

    public String getAppPlayStoreLink() {return appPlayStoreLink;}

    public int getVersionNumber() {return versionNumber;}



    /**
     * Returns a new instance built from the argument's five fields, not from this object's, so the
     * receiver is ignored. Strings are shared references. The parameter makes it an overload
     * rather than an override of Object.clone.
     */
    public AdsData clone(AdsData other){
        AdsData adsData = new AdsData();
        adsData.setAppName(other.appName);
        adsData.setAppIconServerLink(other.appIconServerLink);
        adsData.setAppPlayStoreLink(other.appPlayStoreLink);
        adsData.setPhonePathForAppIcon(other.phonePathForAppIcon);
        adsData.setVersionNumber(other.versionNumber);

        return adsData;
    }

}
