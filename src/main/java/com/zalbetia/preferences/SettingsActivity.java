/*
 * Builds the preference screen from the preferences XML resource, and the values chosen there are
 * stored in the default shared preferences for other screens to read.
 */
package com.zalbetia.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalbetia.travelerscampro.R;

/**
 * The settings screen. It writes the keys that the camera, drawing, list and ruler screens read.
 */
public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
