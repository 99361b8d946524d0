/* Stand-in for the Ezviz (videogo) open SDK: the paging of a camera list request. */
package com.videogo.openapi.bean.req;

public class GetCameraInfoList {

    private int pageStart;
    private int pageSize;

    /** The 0-based page index. */
    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public int getPageStart() {
        return pageStart;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }
}
