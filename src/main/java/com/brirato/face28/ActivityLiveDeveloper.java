/*
 * Developer live view that runs each frame through native ProcessFrameDeveloper and reports
 * timing. It shows the native tracking time with the FPS that time implies, and it shows the
 * wall-clock time of each native call, smoothed into an FPS figure. The three TextViews are looked
 * up after super.onCreate, and each is null-checked before use, so a layout without one of them
 * still works.
 */
package com.brirato.face28;

import android.os.Bundle;
import android.view.Surface;
import android.widget.TextView;

import com.facefunny.facefilter.R;

public class ActivityLiveDeveloper extends ActivityLiveBase {
    /**
     * Seed of the moving average; with the 0.01 weight, moving well away from 30 takes hundreds of
     * frames.
     */
    double smoothedFps = 30.0;
    TextView textViewFps;
    TextView textViewNeon;
    TextView textViewActualFps;

    // Implemented in the native library
    private static native int ProcessFrameDeveloper(byte[] data, Surface surface, int whichCamera);
    private static native float GetTrackTime();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        textViewFps = (TextView) findViewById(R.id.textviewFPS);
        textViewNeon = (TextView) findViewById(R.id.textviewNeon);
        textViewActualFps = (TextView) findViewById(R.id.textviewActualFPS);

        if (textViewNeon != null) {
            textViewNeon.setText("Neon Support: " + NeonType());
        }
    }

    @Override
    public final int setcontentviewlayout() {
        return R.layout.activity_live_developer;
    }

    @Override
    public final int processframe(byte[] data, Surface surface, boolean frontCamera) {
        long startTime = System.nanoTime();
        int val = ProcessFrameDeveloper(data, surface, frontCamera ? 1 : 0);
        long nFrameTime = System.nanoTime() - startTime;
        if (textViewFps != null) {
            float trackTime = GetTrackTime();
            // A zero tracking time skips the FPS figure to avoid dividing by zero; 25 ms would
            // show "FPS=40".
            if (trackTime != 0.0f) {
                textViewFps.setText("Tracking Time: " + ((int) trackTime) + "ms (FPS=" + ((int) (1000.0d / ((double) trackTime))) + ")");
            } else {
                textViewFps.setText("Tracking Time: " + trackTime + "ms");
            }
        }
        if (textViewActualFps != null) {
            // A zero duration would divide by zero, so that frame leaves the average unchanged.
            if (nFrameTime != 0) {
                // Exponential moving average of the per-call rate: a 20 ms call (20,000,000 ns)
                // gives 50 FPS, and from 30 the average becomes 0.99*30 + 0.01*50 = 30.2.
                smoothedFps = (0.99d * smoothedFps) + (0.01d * (1000000000.0d / ((double) nFrameTime)));
            }
            textViewActualFps.setText("Actual FPS: " + ((int) smoothedFps));
        }
        return val;
    }

    @Override
    public final int getEffectIndex() {
        return 100;
    }

    @Override
    public final String activityname() {
        return "ActivityLiveDeveloper";
    }
}
