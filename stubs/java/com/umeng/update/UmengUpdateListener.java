/* Stand-in for the Umeng update SDK (checks a local update service): receives the check result
 * (an UpdateStatus value) on the main thread. */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
