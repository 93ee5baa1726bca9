/*
 * Builds the intent for the system's details screen of this app, addressed by a package URI that
 * carries the context's own package name.
 */
package com.fenvatia.permission.support.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Other makers: the system's details page of this app.
 */
public class AppDetail implements SettingPage {

    /**
     * Used only to read the package name when the intent is built.
     */
    private Context mContext;

    public AppDetail(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Intent getSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        return intent;
    }
}
