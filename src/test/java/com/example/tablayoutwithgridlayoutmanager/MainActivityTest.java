/*
 * Checks under Robolectric that each launcher button starts its own screen, in a fixed order, and
 * that each started screen stays open through setup. A phone with a back and a front camera is
 * installed before the launcher is built. Each button is clicked, the intent it sent is matched to
 * the expected class, and then that screen is built from the same intent and shut down again.
 */
package com.example.tablayoutwithgridlayoutmanager;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.brirato.face28.ActivityLiveChinFace;
import com.brirato.face28.ActivityLiveDeveloper;
import com.brirato.face28.ActivityLiveFaceMask;
import com.brirato.face28.ActivityLiveFacePuppet;
import com.brirato.face28.ActivityLiveFaceWarp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        Phone.install(true, true);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher's layout is the first child of the content frame; every child of that
        // layout is taken as a Button, in the same order as screens.
        ViewGroup buttons = (ViewGroup) launcher.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        Class<?>[] screens = {ActivityLiveFaceWarp.class, ActivityLiveChinFace.class, ActivityLiveDeveloper.class,
                ActivityLiveFacePuppet.class, ActivityLiveFaceMask.class, Collections.class, Creation.class};
        // Equal counts mean no button goes unchecked and no screen is missing a button.
        assertEquals(screens.length, buttons.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            ((Button) buttons.getChildAt(i)).performClick();
            // Each intent is taken once; a click that starts nothing gives null, and the next line
            // then fails.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Building the screen from the sent intent passes along any extras the launcher added.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
            assertFalse(screen.get().isFinishing());
            // Ends this screen's lifecycle before the next screen is built.
            screen.pause().stop().destroy();
        }
    }
}
