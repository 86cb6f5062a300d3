/*
 * Launches the app's launcher activity under Robolectric and then sends it the camera surface
 * callbacks a device surface would, so the activity ends up with an open camera preview.
 * InternationalMainActivityTest starts each test from launch. The start test only prints the
 * activity's class and whether its preview runs.
 */
package com.alrarix.stylish.jackets.editor;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device does: the launcher intent from the manifest, then the camera
 * surface's callbacks. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        // The camera is read by reflection and checked for null, so the report still prints if no
        // camera was opened.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        System.out.println("Started " + activity.getClass().getName()
                + ", camera preview running: " + (camera != null && shadowOf(camera).isPreviewing()));
    }

    /** The launcher activity, started and with its camera surface created and changed. */
    static ActivityController<? extends Activity> launch() throws Exception {
        // The launcher intent resolves the manifest's main activity, so the test starts whatever
        // the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.cameraview);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's surface sends no callbacks of its own, so each registered callback is
        // called by hand. surfaceCreated comes first, as on a device, and surfaceChanged follows
        // with the view's size.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
        }
        return controller;
    }
}
