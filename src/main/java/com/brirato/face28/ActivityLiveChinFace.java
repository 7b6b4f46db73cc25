/*
 * Live chin-face effect that gives ActivityLiveBase its layout, name and effect index 1, and
 * passes each camera frame to native ProcessFrameChinFace.
 */
package com.brirato.face28;

import android.view.Surface;

import com.facefunny.facefilter.R;

public class ActivityLiveChinFace extends ActivityLiveBase {
    // Implemented in the native library
    private static native int ProcessFrameChinFace(byte[] data, Surface surface, int whichCamera);

    @Override
    public final int setcontentviewlayout() {
        return R.layout.activity_live_chinface;
    }

    @Override
    public final int processframe(byte[] data, Surface surface, boolean frontCamera) {
        // The camera is passed to native code as 1 for front and 0 for back.
        return ProcessFrameChinFace(data, surface, frontCamera ? 1 : 0);
    }

    @Override
    public final int getEffectIndex() {
        return 1;
    }

    @Override
    public final String activityname() {
        return "ActivityLiveChinFace";
    }
}
