/*
 * Holds version strings for one OS: the minimum version, the versions that get a notice and the
 * versions that are forced. clone builds a copy field by field.
 */
package com.dorvavio.droid.models.response.siteSettings;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private String OS;
    private String minVersion;
    /**
     * Stored as a single String, not a list, and never split or parsed in this class.
     */
    private String notifyVersions;
    private String forceVersions;

    /**
     * Builds a new instance and copies all four String references instead of calling
     * super.clone(), which would throw because this class does not implement Cloneable. Strings
     * are immutable, so the copy can be changed through its setters without affecting the source.
     * The body never throws CloneNotSupportedException, but callers still have to handle it
     * because of the throws clause. A field added later must also be copied here, or clones will
     * hold null for it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        VersionInfo copy = new VersionInfo();
        copy.OS = OS;
        copy.minVersion = minVersion;
        copy.notifyVersions = notifyVersions;
        copy.forceVersions = forceVersions;
        return copy;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getNotifyVersions() {
        return notifyVersions;
    }

    public void setNotifyVersions(String notifyVersions) {
        this.notifyVersions = notifyVersions;
    }

    public String getForceVersions() {
        return forceVersions;
    }

    public void setForceVersions(String forceVersions) {
        this.forceVersions = forceVersions;
    }

}
