/*
 * Application object that publishes itself in the static instance field and, on the first
 * initialize call with an open Camera, sets up the size list and the image memory pools.
 * initialize builds the list of allowed preview sizes, picks the capture size from the saved
 * preference, then creates a one-set BufferManager and fills a ByteArrayManager for that size.
 * getBm and getBam throw IllegalStateException until that has happened, while the info box and
 * toString fall back to placeholders. The chosen size is also kept in a static field for
 * getResolution, and under low memory the process exits.
 */
package com.dravania.ultraburstcamera.platform;

import android.app.Application;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravania.ultraburstcamera.core.Util;
import com.dravania.ultraburstcamera.memory.BufferManager;
import com.dravania.ultraburstcamera.memory.ByteArrayManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FastBurstCameraApplication extends Application {

    /**
     * Set to true only at the end of initialize, after both pools exist, so the getters see either
     * no pools or finished ones.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private int width;
    private int height;
    public static FastBurstCameraApplication instance;
    private long initTime;
    /**
     * Written by getSelectedSize and null until that runs; getResolution returns it statically.
     */
    private static Camera.Size selectedSize;
    private ByteArrayManager bam;
    private BufferManager bm;

    public FastBurstCameraApplication() {
        log("constructed application");
        instance = this;
    }

    public BufferManager getBm() {
        if (!initialized.get()) {
            throw new IllegalStateException("can not get buffer manager - initialize not yet called");
        }
        return bm;
    }

    public ByteArrayManager getBam() {
        if (!initialized.get()) {
            throw new IllegalStateException("can not get byte array manager - initialize not yet called");
        }
        return bam;
    }

    private String[] resolutions;

    public String[] getResolutions() {
        return resolutions;
    }

    public void initialize(Camera c) {
        if (!initialized.get()) {
            List<Camera.Size> pvs = c.getParameters().getSupportedPreviewSizes();

            List<String> res = new ArrayList<String>();
            // Builds one "WxH" string per supported preview size, in the camera's own order.
            for (Camera.Size s : pvs) {
                // avoid too large images on androids lower than 3.0
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && s.width * s.height > 500000) {
                    // For example, 800x600 is 480,000 pixels and is kept, while 1024x768 is
                    // 786,432 pixels and is skipped.
                    log("skipping " + s.width + "x" + s.height);
                    continue;
                }
                res.add(s.width + "x" + s.height);
            }
            // Copied into an array for getResolutions, which returns null before initialize has
            // run.
            resolutions = new String[res.size()];
            int counter = 0;
            for (String r : res) {
                resolutions[counter++] = r;
            }

            Camera.Size selected = getSelectedSize(c);
            height = selected.height;
            width = selected.width;
            // A single BufferSet of width*height*4 bytes.
            bm = new BufferManager(1, width, height);
            bam = new ByteArrayManager();
            // isUltraVersion selects the 1-byte, cap-50 mode instead of 3 bytes and cap 20; the
            // returned count is ignored and read later through getMax.
            bam.allocateArrays(width, height, isUltraVersion());
            initialized.set(true);
            log("initialized " + bam.getMax() + " images");
            initTime = System.currentTimeMillis();
        }
    }

    public static Camera.Size getResolution() {
        return selectedSize;
    }

    public Camera.Size getSelectedSize(Camera c) {
        try {
            // The preference holds a "WxH" string, and an empty value means no size has been
            // chosen.
            String res = PreferenceManager.getDefaultSharedPreferences(this).getString("resolutionPref", "");
            if (res.equals("")) {
                selectedSize = Util.getLargestPreviewSize(c);
            }

            else {
                // For example, "640x480" gives 640 and 480; that size is used only if
                // Util.isValidPreviewSize accepts it for this camera.
                String w = res.split("x")[0];
                String h = res.split("x")[1];
                if (!Util.isValidPreviewSize(c, Integer.parseInt(w), Integer.parseInt(h))) {
                    selectedSize = Util.getLargestPreviewSize(c);
                } else {
                    // Camera.Size is an inner class, so it has to be built through the camera
                    // instance.
                    selectedSize = c.new Size(Integer.parseInt(w), Integer.parseInt(h));
                }
            }
        } catch (Exception e) {
            // Any parse failure, such as a value without an "x" or with non-numeric parts, falls
            // back to the largest preview size.
            selectedSize = Util.getLargestPreviewSize(c);
        }
        return selectedSize;
    }

    public String getInfoBoxString() {
        String s;
        if (initialized.get()) {
            s = "Ultra Burst Camera\n\n";
            s += "Buffers :\t " + bam.getMax() + "\n";
            s += "Resolution :\t " + width + " x " + height + "\n";
            s += "Save location :\t " + getSaveLocation() + "\n\n";
            s += "Developed by : Example Studio inc.\n";
            s += "Logo by : Alex R.";
        } else
            s = "Not yet initialized";
        return s;
    }

    public static final String DIRECTORY_NAME = "FastBurstCamera";
    public static final String DIRECTORY_NAME_ULTRA = "UltraBurstCamera";


    public String getSaveLocation() {
        File sdcard = Environment.getExternalStorageDirectory();

        // The ultra build saves under a different folder name on external storage.
        return sdcard.getAbsolutePath() + File.separator + (isUltraVersion() ? DIRECTORY_NAME_ULTRA : DIRECTORY_NAME);
    }

    @Override
    public String toString() {
        // Before initialize it prints "null" instead of touching bam, which does not exist yet.
        return "FastBurstCameraApplication - init time = " + initTime + " BAM : " + (!initialized.get() ? "null" : bam.getStats());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate application");
        // Replaces the handler for every thread that has none of its own.
        Thread.setDefaultUncaughtExceptionHandler(new BurstUncaughtExceptionHandler());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        log("System low memory. Suicide!");
        // Ends the whole process, so the allocated pools and all in-memory state are lost.
        System.exit(0);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        log("onTerminate application");
    }

    private void log(String msg) {
        Log.i("insta", "*****************************************");
        Log.i("insta", "** BURST - " + msg);
        Log.i("insta", "*****************************************");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log("config changed : orient = " + newConfig.orientation);
    }

    public boolean isLiteVersion() {
        // Package.toString starts with "package " followed by the name; for the package shown
        // above this check is false.
        return getClass().getPackage().toString().contains("lite");
    }

    public boolean isUltraVersion() {
        // For the package shown above, "ultraburstcamera" contains "ultra", so this returns true.
        return getClass().getPackage().toString().contains("ultra");
    }
}
