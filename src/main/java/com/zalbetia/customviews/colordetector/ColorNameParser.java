/*
 * Names an RGB color by finding the nearest entry in a color list loaded from the app's assets.
 * The constructor reads color_dataset.json, a JSON array whose objects give red, green and blue as
 * x, y, z plus a label. It stores each entry as a ColorListItem whose id equals its list index.
 * Lookups scan the whole list for the smallest Euclidean distance in RGB space. They keep the
 * running minimum and the winner in instance fields that each search resets at its end, so
 * concurrent lookups on one instance would share that state.
 */
package com.zalbetia.customviews.colordetector;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorNameParser {

    private Context mContext;
    private List<ColorListItem> colorList;
    /**
     * sqrt(16581375) is about 4072, above the largest distance between two colors with channels in
     * 0..255 (about 441.7), so the first item compared becomes the minimum.
     */
    private double distance = 0.0, distanceMin = Math.sqrt(16581375), distanceMinNeighbor = Math.sqrt(16581375);
    private int selectedColorId = 0;
    private String colorSelected, colorNeighbor;
    private int selectedColorNeighborId;

    public ColorNameParser(Context context) {
        this.mContext = context;
        colorList = new ArrayList<>();
        this.getColorListFromAssets();
    }

    private void getColorListFromAssets() {

        InputStream is = null;
        String json = null;

        try {
            is = this.mContext.getAssets().open("color_dataset.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // A JSONException is only printed, so entries before the bad one stay in colorList and the
        // rest are dropped.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ColorListItem item = new ColorListItem(object.getInt("x"), object.getInt("y"), object.getInt("z"));
                item.colorNameString = object.getString("label");
                // The id must equal the list position, because lookups return
                // colorList.get(selectedColorId).
                item.id = i;
                this.colorList.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the nearest list item; on equal distances the later item wins because the comparison
     * uses >=. For example, input (10, 20, 30) against an item (13, 24, 30) gives sqrt(9 + 16 + 0)
     * = 5. An empty list makes get(selectedColorId) throw.
     */
    public ColorListItem matchColorFromRGB(int r, int g, int b) {
        //Searching All Color List
        for (ColorListItem listItem : this.colorList) {
            //Finding Distance of Similarity
            this.distance = Math.sqrt(
                    (listItem.red - r) * (listItem.red - r) +
                            (listItem.green - g) * (listItem.green - g) +
                            (listItem.blue - b) * (listItem.blue - b)
            );
            if (this.distanceMin >= this.distance) {
                this.distanceMin = this.distance;
                this.selectedColorId = listItem.id;
            }
        }
        // Resetting here lets the next search start from the large initial minimum instead of this
        // result.
        this.distance = 0;
        this.distanceMin = Math.sqrt(16581375);
        //Getting The Matching Color
        return this.colorList.get(this.selectedColorId);
    }

    public List<ColorListItem> matchColorNameFromRGBNeighbor(int r, int g, int b) {
        List<ColorListItem> neighborColors = new ArrayList<>(2);
        //Searching All Color List
        for (ColorListItem listItem : this.colorList) {
            //Finding Distance of Similarity
            this.distance = Math.sqrt(
                    (listItem.red - r) * (listItem.red - r) +
                            (listItem.green - g) * (listItem.green - g) +
                            (listItem.blue - b) * (listItem.blue - b)
            );
            if (this.distanceMin >= this.distance) {
                this.distanceMin = this.distance;
                this.selectedColorId = listItem.id;
            }
        }
        this.distance = 0;
        this.distanceMin = Math.sqrt(16581375);

        return neighborColors;
    }

    /**
     * Runs the same nearest-match scan as matchColorFromRGB but returns only the label;
     * CameraColorDetector calls it once per processed frame.
     */
    public String getColorNameFromRGB(int r, int g, int b) {
        //Searching All Color List
        for (ColorListItem listItem : this.colorList) {
            //Finding Distance of Similarity
            this.distance = Math.sqrt(
                    (listItem.red - r) * (listItem.red - r) +
                            (listItem.green - g) * (listItem.green - g) +
                            (listItem.blue - b) * (listItem.blue - b)
            );
            if (this.distanceMin >= this.distance) {
                this.distanceMin = this.distance;
                this.selectedColorId = listItem.id;
            }
        }
        this.distance = 0;
        this.distanceMin = Math.sqrt(16581375);
        //Getting Color Name of The Matching Color
        return this.colorList.get(this.selectedColorId).colorNameString;
    }


    public String getColorNameFromRGBAsync(int r, int g, int b) {
        new ColorDetectAsyncTask().execute();
        return null;
    }

    public class ColorDetectAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String selectedColorNameString) {
            super.onPostExecute(selectedColorNameString);
        }
    }
}
