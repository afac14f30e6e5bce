package mywifi.android.speed.test.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mywifi.android.speed.test.SpeedTestApplication;

public class ScreenshotSaver {
    /**
     * Writes the bitmap as a JPEG into the app's files folder (shared through the FileProvider)
     * and returns its path, or null when it cannot be written.
     */
    public static String saveScreenshot(Bitmap bitmap) {
        // The millisecond timestamp gives each save its own file. Earlier screenshots are left in
        // place.
        File file = new File(SpeedTestApplication.getAppContext().getFilesDir(), "screenshot_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
