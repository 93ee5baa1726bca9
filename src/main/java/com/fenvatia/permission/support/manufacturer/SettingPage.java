package com.fenvatia.permission.support.manufacturer;

import android.content.Intent;

/**
 * A phone maker's permission settings page.
 */
public interface SettingPage {
    Intent getSettingIntent();
}
