/*
 * Reads the installed package's version name from the package manager once in onCreate and fills
 * it into the about_us_version text on the about-us screen.
 */
package com.lanmera.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmera.migo.R;

/**
 * The about-us page of the settings: the app's name and its version.
 */
public class AboutUsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitleRes(R.string.setting_item_about_us);

        TextView versionView = (TextView) findViewById(R.id.tv_version);
        // The version name is passed as the format argument, so the text shows whatever
        // getVersionName returns.
        versionView.setText(getString(R.string.about_us_version, getVersionName()));
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version, so the text still shows with nothing
            // filled in.
            return "";
        }
    }
}
