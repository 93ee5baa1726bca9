/*
 * Holds one permission's name, whether it is granted and the text shown when it is refused, and
 * flattens these to a Parcel so the object can be passed in an Intent or Bundle.
 */
package com.fenvatia.permission.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One requested permission, whether it is granted, and the message shown when it is refused.
 */
public class PermissionBean implements Parcelable {
    public String permission;
    public boolean hasPermission;
    public String refuseMsg;

    public PermissionBean(String permission, boolean hasPermission, String refuseMsg) {
        this.permission = permission;
        this.hasPermission = hasPermission;
        this.refuseMsg = refuseMsg;
    }

    protected PermissionBean(Parcel in) {
        permission = in.readString();
        // The grant flag travels as a single byte; any nonzero byte reads back as granted.
        hasPermission = in.readByte() != 0;
        refuseMsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor (name, flag, message),
        // or the fields come back assigned to the wrong members.
        dest.writeString(permission);
        dest.writeByte((byte) (hasPermission ? 1 : 0));
        dest.writeString(refuseMsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PermissionBean> CREATOR = new Creator<PermissionBean>() {
        @Override
        public PermissionBean createFromParcel(Parcel in) {
            return new PermissionBean(in);
        }

        @Override
        public PermissionBean[] newArray(int size) {
            return new PermissionBean[size];
        }
    };
}
