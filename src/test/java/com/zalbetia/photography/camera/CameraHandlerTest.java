/*
 * Takes pictures through the Host.JpegCamera shadow with native graphics, so the written files can
 * be decoded as real images. The capture helper presses the button and answers the autofocus. Then
 * answerFocus picks the newest file in the picture folder. The tests check the write-permission
 * gate, the file name, the size, the thumbnail, the format switch and the EXIF geotag.
 */
package com.zalbetia.photography.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.zalbetia.travelerscampro.CameraActivity;
import com.zalbetia.travelerscampro.Host;
import com.zalbetia.travelerscampro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.JpegCamera.class)
public class CameraHandlerTest
{
    /** Presses the capture button; focus before capture is on in auto mode, so the camera's focus answer takes the shot. */
    public static File capture(CameraActivity activity)
    {
        activity.findViewById(R.id.ibCapture).performClick();
        return answerFocus();
    }

    /** Answers a pending autofocus with success; returns the last picture written, if any. */
    public static File answerFocus()
    {
        // Autofocus is answered only if one is pending; without a pending request the helper just
        // reports the folder's newest file.
        if (shadowOf(Host.JpegCamera.current).hasRequestedAutoFocus())
            shadowOf(Host.JpegCamera.current).invokeAutoFocusCallback(true, Host.JpegCamera.current);
        File[] files = new File(Environment.getExternalStorageDirectory(), "Example Studio/Travelers Cam").listFiles();
        // listFiles gives null when the folder does not exist yet, for example before the first
        // save.
        if (files == null || files.length == 0) return null;
        File last = files[0];
        // Strict greater-than keeps the earlier listed file when two share a modification time.
        for (File file : files) if (file.lastModified() > last.lastModified()) last = file;
        return last;
    }

    @Test
    public void captureWritesTheNamedPictureOfPictureSizeAsJpgOrPngOnlyWithWritePermission() throws Exception
    {
        ActivityController<CameraActivity> controller = Host.startCamera();
        CameraActivity activity = controller.get();
        // Write access is revoked after start-up, so the capture must stop before writing and ask
        // for it.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(capture(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Codes 0 to 2 are taken by the camera and location requests, so the write request must
        // use a higher one.
        assertTrue(request.requestCode > 2);
        assertEquals(activity.getString(R.string.application_needs_write_permission_to_save_captured_image), ShadowToast.getTextOfLatestToast());

        Host.grantAll();
        // Truncated to the whole second because the file name only has seconds: taken at
        // 12:00:05.700, the name reads 120005, which is 12:00:05.000 and still not before this
        // bound.
        long before = System.currentTimeMillis() / 1000 * 1000;
        File file = capture(activity);
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // Characters 4 to 18 are the yyyyMMdd_HHmmss part after "IMG_", for example
        // "20240101_120005".
        long taken = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(file.getName().substring(4, 19)).getTime();
        assertTrue(taken >= before && taken <= System.currentTimeMillis());
        Camera.Size size = Host.JpegCamera.current.getParameters().getPictureSize();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Compared as "WxH" strings so a failure shows both sizes at once.
        assertEquals(size.width + "x" + size.height, bitmap.getWidth() + "x" + bitmap.getHeight());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.civGallery)).getDrawable()).getBitmap();
        assertEquals(100, thumbnail.getWidth());

        // Back from the settings with png chosen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("key_image_format", "png").commit();
        // Pausing and resuming makes the activity read the new image format again.
        controller.pause().resume();
        // Deleting the JPEG leaves the folder empty, so the next newest file can only be the PNG.
        file.delete();
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(capture(activity))) { in.read(head); }
        // A PNG file starts with byte 0x89 followed by "PNG", so bytes 1 to 3 identify the format.
        assertEquals("PNG", new String(head, 1, 3));
        controller.pause().stop().destroy();
    }

    @Test
    public void geoTaggingWritesTheFixIntoTheJpegExif() throws Exception
    {
        ActivityController<CameraActivity> controller = Host.startCamera();
        Host.feedLocation(Host.location(-33.8688, 151.2093, 58));
        float[] latLong = new float[2];
        // getLatLong returns false when the file has no GPS tags, so this fails if geotagging was
        // skipped.
        assertTrue(new ExifInterface(capture(controller.get()).getPath()).getLatLong(latLong));
        // EXIF stores degrees, minutes and seconds as rationals, so the read-back value is only
        // checked to 1e-4.
        assertEquals(-33.8688, latLong[0], 1e-4);
        assertEquals(151.2093, latLong[1], 1e-4);
        controller.pause().stop().destroy();
    }
}
