/*
 * Lists either saved angle measurements or saved colours in a RecyclerView, chosen by an integer
 * extra in the launching intent, and lets the user delete entries or export them. The type picked
 * in onCreate decides four things: which list is loaded from the database, which adapter setViews
 * attaches, what the clear-all dialog deletes and what the export task receives. Each deletion
 * goes to the database first and then to the in-memory list and adapter. Export needs write access
 * to external storage and asks for it when it is missing. Colour rows can open a web search for
 * the colour name.
 */
package com.zalbetia.travelerscampro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalbetia.adapters.ColorListAdapter;
import com.zalbetia.adapters.MeasureListAdapter;
import com.zalbetia.admob.AdMobApcompatActivity;
import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.AyncDBExportXLSTask;
import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.permissions.PermissionsUtils;

import java.util.List;

public class ActivityMeasurementList extends AdMobApcompatActivity implements MeasureListAdapter.OnRecyclerViewMeasureClickListener, ColorListAdapter.OnRecyclerViewColorClickListener {

    private SharedPreferences mSharedPrefrences;
    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private RelativeLayout layoutMainMeasure;
    private List<Measure> listMeasure;
    private MeasureListAdapter mAdapter;
    private List<ColorItem> colorItemList;
    private ColorListAdapter mColorListAdapter;
    private DatabaseManager mDBManager;
    private FloatingActionButton fabLog;
    private FloatingActionButton fabClearDB;
    /**
     * Number of accuracy digits passed to the export task. It is loaded from preferences only for
     * the angle list, so a colour export receives the default "1".
     */
    private String angleAccuracyDigits = "1";
    //   Pass type. 0 for Angle Measurement List, 1 for Color Measurement list
    private int type = -1;

    /**
     * Holds the launching intent, which is read once in onCreate.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prev_measures);

        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        mDBManager.openDatabase();

        intent = getIntent();
        if(intent != null) {
            // A missing "data intent" extra reads as 0, the angle list. The type stays -1 only
            // when there is no intent, which leads to the default case.
            type = intent.getExtras().getInt("data intent", 0);
        }

        switch(type){
            case 0:
                listMeasure = mDBManager.getMeasureListAnglePhoto();
                setTitle(R.string.records);
                mSharedPrefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                angleAccuracyDigits = mSharedPrefrences.getString(getResources().getString(R.string.key_accuracy_digits), "1");
                break;
            case 1:
                colorItemList = mDBManager.getColorList();
                setTitle(R.string.colors);
                break;
            default:
                // finish does not stop onCreate, so setViews and setButtonListeners still run;
                // with type -1, setViews attaches no adapter.
                finish();
                break;
        }

        setViews();
        setButtonListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDBManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mDBManager.closeDatabase();
    }

    private void setViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbarPrevMeasure);
        setSupportActionBar(toolbar);
        // Enables the toolbar's up arrow, which arrives as android.R.id.home in
        // onOptionsItemSelected and finishes the activity.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewPrevMeasure);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        switch(type){
            case 0:
                mAdapter = new MeasureListAdapter(this, listMeasure, 0);
                // Rows report clicks to itemMeasureClicked on this activity.
                mAdapter.setClickListener(this);
                mRecyclerView.setAdapter(mAdapter);
                break;
            case 1:
                mColorListAdapter = new ColorListAdapter(this, colorItemList);
                // Colour rows report info and delete clicks to itemInfoColorClicked and
                // itemDeleteColorClicked.
                mColorListAdapter.setClickListener(this);
                mRecyclerView.setAdapter(mColorListAdapter);
                break;
            default:
                break;
        }

        fabLog = (FloatingActionButton) findViewById(R.id.fabLog);
        fabClearDB = (FloatingActionButton) findViewById(R.id.fabClearDB);
    }

    private void setButtonListeners(){
        fabClearDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertBuild = new AlertDialog.Builder(ActivityMeasurementList.this);

                // setCancelable(false) means tapping outside or pressing back does not dismiss the
                // dialog, so only Yes or No closes it.
                alertBuild.setTitle(getString(R.string.delete_data)).setCancelable(false)
                        .setMessage(getString(R.string.clear_database_all))
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The database is emptied before the in-memory list. The adapter
                                // is then told the whole data set changed, so the list redraws
                                // empty; for any other type nothing is deleted.
                                switch (type) {
                                    case 0:
                                        mDBManager.deleteAllMeasuresPhoto();
                                        listMeasure.clear();
                                        mAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        mDBManager.deleteAllColors();
                                        colorItemList.clear();
                                        mColorListAdapter.notifyDataSetChanged();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = alertBuild.create();
                alert.show();
            }
        });

        fabLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission the click only requests it and does not export, so the
                // user must tap again after granting.
                if (ActivityCompat.checkSelfPermission(ActivityMeasurementList.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    PermissionsUtils.requestWriteExternalPermission(ActivityMeasurementList.this);
                } else {
                    // A new task is built on each click because an AsyncTask instance can execute
                    // only once; the list type is passed as its parameter.
                    new AyncDBExportXLSTask(
                            ActivityMeasurementList.this,
                            angleAccuracyDigits).execute(type)
                    ;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                // Other items go to the superclass so its own menu handling still runs.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Tapping an angle row does nothing.
     */
    @Override
    public void itemMeasureClicked(View view, int position) {

    }

    @Override
    public void itemInfoColorClicked(View view, int position) {
        // The colour name is appended to a search URL and opened with ACTION_VIEW, which hands it
        // to whichever app handles web links.
        Uri uri = Uri.parse("http://www.google.com/#q=" + colorItemList.get(position).getColorNameString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void itemDeleteColorClicked(View view, int position) {

        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);

        alertBuild.setTitle(R.string.delete_data).setCancelable(false)
                .setMessage(R.string.delete_database_item)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The database id is read from the item at this position before the
                        // adapter deletes the row there.
                        mDBManager.deleteColor(colorItemList.get(position).getId());
                        mColorListAdapter.delete(position);
                        // notifyItemRemoved animates the removal, and notifyDataSetChanged then
                        // rebinds every row so the remaining positions are current.
                        mColorListAdapter.notifyItemRemoved(position);
                        mColorListAdapter.notifyDataSetChanged();


                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only dismisses the dialog; nothing is deleted.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertBuild.create();
        alert.show();
    }
}
