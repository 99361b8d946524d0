/* Stand-in for the Ezviz (videogo) open SDK: one camera of the cloud's list. Parcelable so it can
 * travel in an Intent. */
package com.videogo.openapi.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraInfo implements Parcelable {

    private final String cameraId;
    private final String cameraName;
    private final String picUrl;
    private final int status;

    public CameraInfo(String cameraId, String cameraName, String picUrl, int status) {
        this.cameraId = cameraId;
        this.cameraName = cameraName;
        this.picUrl = picUrl;
        this.status = status;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /** 1 online, 0 offline. */
    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cameraId);
        dest.writeString(cameraName);
        dest.writeString(picUrl);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<CameraInfo> CREATOR = new Parcelable.Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(Parcel in) {
            return new CameraInfo(in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };
}
