/*
 * An untitled dialog showing the image-interval layout; its pickers and switch are looked up by id
 * after construction.
 */
package com.zalbetia.selftimertimelapse;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zalbetia.travelerscampro.R;

public class SelfTimerAndTimeLapseDialog extends Dialog{
    public SelfTimerAndTimeLapseDialog(Context context){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_interval);
    }
}
