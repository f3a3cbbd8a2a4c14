/*
 * Displays one stored picture, sampled down when large, and lets the user delete it. The file is
 * decoded twice: first only its bounds, to choose a sample size, then its pixels at that size. The
 * delete button removes the file, reports RESULT_OK to the caller and closes the screen.
 */
package com.zalbetia.photography.gallery;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zalbetia.travelerscampro.R;

import java.io.File;

/**
 * Shows the picture at extra "photo_path". Deleting it removes the file and returns RESULT_OK.
 */
public class ActivityPhotoView extends AppCompatActivity
{
    // Larger pictures are sampled down to fit a texture.
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        final String path = getIntent().getStringExtra("photo_path");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Integer division of the longer side by MAX_SIDE gives the step, never below 1. A
        // 4096-pixel side gives 2 and is decoded at 2048, while a 1500-pixel side gives 1 and
        // keeps its full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        ((ImageView) findViewById(R.id.ivPhotoView)).setImageBitmap(BitmapFactory.decodeFile(path, options));

        findViewById(R.id.btnDeletePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                new File(path).delete();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
