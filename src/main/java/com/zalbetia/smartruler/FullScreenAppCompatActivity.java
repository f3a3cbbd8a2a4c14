/*
 * Base activity that hides the status bar through the window's fullscreen flag and hides the
 * support action bar when there is one. Subclasses get this only by calling super.onCreate.
 */
package com.zalbetia.smartruler;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * An AppCompatActivity shown full screen, without the status bar and action bar.
 */
public class FullScreenAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }
}
