/*
 * Runs the shared helpers from ActivityLiveFacePuppetTest against the mask screen. It passes the
 * mask thumbnail strip, the "masks" asset folder, the SetMask engine call and the mask help flag
 * and string.
 */
package com.brirato.face28;

import com.facefunny.facefilter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static com.brirato.face28.ActivityLiveFacePuppetTest.*;

@RunWith(RobolectricTestRunner.class)
public class ActivityLiveFaceMaskTest {
    @Before
    public void phone() {
        Phone.install(true, true);
    }

    @Test
    public void thumbnailsTapsAndSwipesPickTheMask() throws Exception {
        // Thumbnail count, the image copied out for each frame, and tap and swipe selection, all
        // checked with the mask values.
        picks(ActivityLiveFaceMask.class, R.id.layout_maskthumbs, "masks", "SetMask");
    }

    @Test
    public void hideTogglesStripAndHelpShowsOnce() {
        hideAndHelpOnce(ActivityLiveFaceMask.class, R.id.layout_maskthumbs, "facemask_helpshown", R.string.help_maskswipe);
    }

    @Test
    public void cameraSwitchHandsMaskAgain() {
        // The back camera size is stored as 1280 x 720 before the screen opens.
        switchHandsAgain(ActivityLiveFaceMask.class, "SetMask", 1280, 720);
    }

    @Test
    public void shortLandmarksKeepMask() throws Exception {
        shortLandmarksKeep(ActivityLiveFaceMask.class, R.id.layout_maskthumbs, "masks", "SetMask");
    }
}
