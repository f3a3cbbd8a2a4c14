package com.zalbetia.dialogedittext;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalbetia.drawsurface.DrawSurfaceView;
import com.zalbetia.travelerscampro.R;

public class AlertEditText {

    private static EditText input;

    /**
     * Width and height dialogs share these fields. A failed parse or a cancel falls back to the
     * value the dialog was opened with, so each measurement keeps its own.
     */
    public static Float result = 1f;//width or height
    public static Float resultPrev = 1f;

    public static void crateDialogEdittext(Activity activity, final DrawSurfaceView surfaceView, final boolean isWidthMeasure, float prevVal) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        if (isWidthMeasure) {
            alertDialog.setTitle(R.string.target_width);
            alertDialog.setMessage(R.string.enter_target_s_width_m_);
        } else {
            alertDialog.setTitle(R.string.target_height);
            alertDialog.setMessage(R.string.enter_target_s_height_m_);
        }

        final EditText input = new EditText(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        // Only the keyboard is limited to digits and a decimal point. The text can still be empty,
        // and the parse below handles that.
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Prefills the last value, so confirming without edits keeps it, e.g. 1.5 stays 1.5.
        input.setText("" + prevVal);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // An empty or unparseable entry throws NumberFormatException and
                            // keeps the value the dialog was opened with instead.
                            result = Float.parseFloat(input.getText().toString());
                        }catch (NumberFormatException e){
                            result = prevVal;
                        }
                        //set previous value
                        resultPrev = result;
                        // set object width or height based on boolean
                        if (isWidthMeasure) {
                            surfaceView.objectWidth = result;
                        } else {
                            surfaceView.objectHeight = result;
                        }
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling writes back the value the dialog was opened with, so the
                        // surface view's width or height stays as it was.
                        dialog.cancel();

                        //set previous value on cancel
                        result = prevVal;

                        if (isWidthMeasure) {
                            surfaceView.objectWidth = result;
                        } else {
                            surfaceView.objectHeight = result;
                        }
                    }
                });

        alertDialog.show();
    }

}
