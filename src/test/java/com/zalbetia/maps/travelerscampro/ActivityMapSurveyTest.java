/*
 * Saves measures through the survey screen and straight into the database, opens the map from the
 * survey's map menu, and reads the map's camera and marker list by reflection. The quick save
 * stores the current fix. That fix sets the centre of the map and the first marker. A measure
 * saved without coordinates gets no marker.
 */
package com.zalbetia.maps.travelerscampro;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;
import com.zalbetia.ui.SurveyScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ActivityMapSurveyTest
{
    @Test
    public void mapCentresOnPositionWithAMarkerPerMeasureWithCoordinates()
    {
        // The screen is built with true; the later quick save and the started map activity both
        // come from this same SurveyScreen, so it is closed at the end.
        SurveyScreen s = new SurveyScreen(true);
        s.click(R.id.fabQuickSave); // at the current fix
        Measure tower = new Measure();
        tower.setTitle("Tower");
        tower.setLatitude(42.70);
        tower.setLongitude(23.33);
        DatabaseManager.getDatabaseManager(Host.app()).addMeasureAnglePhoto(tower);
        // A bare Measure has no latitude or longitude, so it should be left off the map; this is
        // what keeps the marker count at 2 rather than 3.
        DatabaseManager.getDatabaseManager(Host.app()).addMeasureAnglePhoto(new Measure()); // saved without a fix
        ViewGroup mapMenu = s.activity.findViewById(R.id.fabMap);
        // Every FloatingActionButton inside the map menu is clicked, so whichever one opens the
        // map fires; s.nextStarted() then hands over the intent it started.
        for (int i = 0; i < mapMenu.getChildCount(); i++)
            if (mapMenu.getChildAt(i) instanceof FloatingActionButton) mapMenu.getChildAt(i).performClick();

        ActivityController<ActivityMapSurvey> map = Robolectric.buildActivity(ActivityMapSurvey.class, s.nextStarted()).setup();
        // "map", "camera" and "target" are private fields read with ReflectionHelpers, so renaming
        // any of them breaks this test at run time, not at compile time.
        Object googleMap = ReflectionHelpers.getField(map.get().findViewById(R.id.map_view), "map");
        LatLng centre = ReflectionHelpers.getField(ReflectionHelpers.getField(googleMap, "camera"), "target");
        // A tolerance of 1e-9 means the centre must equal the fix exactly, not merely lie near it.
        assertEquals(42.6977, centre.latitude, 1e-9);
        assertEquals(23.3219, centre.longitude, 1e-9);
        List<MarkerOptions> markers = ReflectionHelpers.getField(googleMap, "markers");
        // Markers follow save order: the quick-saved measure first, then Tower.
        assertEquals(2, markers.size());
        assertEquals("Title", markers.get(0).getTitle());
        assertEquals(42.6977, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Tower", markers.get(1).getTitle());
        assertEquals(23.33, markers.get(1).getPosition().longitude, 1e-9);
        map.pause().stop().destroy();
        s.close();
    }
}
