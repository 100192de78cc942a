/*
 * Plain data holder for one upgrade-chain entry: a timestamp, an upgrade type kept in link, and an
 * app version string. Gson serializes and parses these entries, and toString renders one entry as
 * a single space-separated line.
 */
package com.weldevia.android.versionlink;

public class VersionLink {
    private String time;
    private String link;
    private String version;

    /**
     * No-argument constructor that gives Gson a way to instantiate entries when it parses the
     * stored list.
     */
    public VersionLink() {
    }

    public String getVersion() {
        return version;
    }

    public String getTime() {
        return time;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        // Because time is a String, adding the char gives string concatenation. For example, time
        // "T", link "install" and version "2.3.2_51" give "T install 2.3.2_51", and a null field
        // prints as "null".
        return time + ' ' + link + ' ' + version;
    }

    public VersionLink(String time, String link, String version) {
        this.time = time;
        this.link = link;
        this.version = version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
