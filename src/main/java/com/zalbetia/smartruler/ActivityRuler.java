/*
 * Hosts a full-screen ruler screen. It loads the ruler preferences and wires a floating action
 * menu whose buttons switch the RulerView between modes 0, 1 and 3, and it shows or hides the
 * confirm, cancel and reset calibration buttons. The activity writes rulerView.mode directly and
 * then calls invalidate so the view redraws in the new mode. Preferences are re-read on every
 * resume, and a hint toast appears once, after which a stored flag turns it off. Touches on the
 * ruler call back into onRulerTouched, which closes the menu if it is open.
 */
package com.zalbetia.smartruler;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zalbetia.smartruler.rulerview.OnRulerTouchListener;
import com.zalbetia.smartruler.rulerview.RulerView;
import com.zalbetia.travelerscampro.R;

public class ActivityRuler extends FullScreenAppCompatActivity implements OnRulerTouchListener {

    private static final String TAG = ActivityRuler.class.getSimpleName();
    private RulerView rulerView;
    private FloatingActionButton fabLength;
    private FloatingActionButton fabArea;
    private FloatingActionButton fabCalibrate;
    private FloatingActionButton fabOk ;
    private FloatingActionButton fabCancel;
    private FloatingActionButton fabReset;
    private FloatingActionMenu fabMenu;
    private RelativeLayout layouButtons;
    private SharedPreferences mSharedPreferences;

    /**
     * Defaults to true so the hint shows when the preference has never been written; getSettings
     * overwrites it from preferences.
     */
    private boolean isRulerFirstStart = true;
    public String rulerTheme = "0";
    public String measureUnit = "cm";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Prevent device sleep
        setContentView(R.layout.activity_smart_ruler);

        // Must run before the RulerView is set up, because mSharedPreferences is created here and
        // handed to the view a few lines below.
        getSettings();

        layouButtons = (RelativeLayout) findViewById(R.id.layoutButtons);

        fabMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);
        fabMenu.setClosedOnTouchOutside(true);

        fabLength = (FloatingActionButton) findViewById(R.id.fabLength);
        fabArea = (FloatingActionButton) findViewById(R.id.fabArea);
        fabCalibrate  = (FloatingActionButton) findViewById(R.id.fabCalibrate);
        fabOk = (FloatingActionButton) findViewById(R.id.fabOk);
        fabCancel = (FloatingActionButton) findViewById(R.id.fabCancel);
        fabReset = (FloatingActionButton) findViewById(R.id.fabReset);

        rulerView = (RulerView) findViewById(R.id.my_scale);
        // With this activity as the touch listener, a touch on the ruler reaches onRulerTouched
        // and can close the floating menu.
        rulerView.setRulerTouchListener(this);
        rulerView.setSharedPrefrences(mSharedPreferences);

        addListeners();
    }

    /**
     * Loads the preference store and three ruler settings, each keyed by a string resource and
     * falling back to true, "0" or "cm" when absent. Both onCreate and onResume call it, so values
     * changed on another screen are picked up when the user comes back.
     */
    private void getSettings(){
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isRulerFirstStart =
                mSharedPreferences.getBoolean(getResources().getString(R.string.key_first_start_ruler), true);
        rulerTheme = mSharedPreferences.getString(getResources().getString(R.string.key_ruler_theme), "0");
        measureUnit = mSharedPreferences.getString(getResources().getString(R.string.key_ruler_unit_measure), "cm");
    }

    private void addListeners(){

        layouButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Touched Layout", Toast.LENGTH_SHORT).show();
            }
        });

        fabLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set on the view and invalidate forces a redraw;
                // hideCalibrationButtons also sets mode 0, so the ruler ends in mode 0 either way.
                rulerView.mode = 0;
                rulerView.invalidate();
                fabMenu.close(true);
                hideCalibrationButtons();
            }
        });

        fabArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideCalibrationButtons resets the mode to 0, so it has to run before the mode is
                // set to 1; swapping these lines would leave the ruler in mode 0.
                fabMenu.close(true);
                hideCalibrationButtons();
                rulerView.mode = 1;
                rulerView.invalidate();
            }
        });

        fabCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showCalibrationButtons sets mode 3 again and makes confirm, cancel and reset
                // visible.
                rulerView.mode = 3;
                showCalibrationButtons();
                rulerView.invalidate();
                fabMenu.close(true);
            }
        });

        fabOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm and cancel both end calibration by hiding the three buttons, which also
                // drops the ruler back to mode 0.
                rulerView.confirmCalibration();
                hideCalibrationButtons();
            }
        });

        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rulerView.cancelCalibration();
                hideCalibrationButtons();
            }
        });

        fabReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset keeps the calibration buttons visible and leaves the mode unchanged, so
                // the user stays in calibration after resetting.
                rulerView.resetCalibration();
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden buttons' space in the layout.
     */
    private void hideCalibrationButtons(){
        rulerView.mode = 0;

        fabOk.setVisibility(View.INVISIBLE);
        fabCancel.setVisibility(View.INVISIBLE);
        fabReset.setVisibility(View.INVISIBLE);
    }

    private void showCalibrationButtons(){
        rulerView.mode = 3;

        fabOk.setVisibility(View.VISIBLE);
        fabCancel.setVisibility(View.VISIBLE);
        fabReset.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        getSettings();

        // The flag is written as false with commit, which writes synchronously, so the hint
        // appears only on the first resume and not on later resumes or launches.
        if (isRulerFirstStart) {
            showToast(getString(R.string.use_one_two_fingers_to_set_measure_position_s_));
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(getResources().getString(R.string.key_first_start_ruler), false);
            editor.commit();
        }
     }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "MainActvitiy onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MainActvitiy onDestroy()");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is consumed by returning true, with no action for any of them.
        return true;
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRulerTouched() {
       // Only a menu that is set and currently opened gets closed, with animation.
       if(fabMenu != null && fabMenu.isOpened()){
           fabMenu.close(true);
       }
    }
}
