/* Stand-in for the Umeng update SDK (checks a local update service): the newer version found. */
package com.umeng.update;

public class UpdateResponse {

    public boolean hasUpdate;
    public String version;
    public String updateLog;

    public UpdateResponse(String version, String updateLog) {
        this.hasUpdate = true;
        this.version = version;
        this.updateLog = updateLog;
    }
}
