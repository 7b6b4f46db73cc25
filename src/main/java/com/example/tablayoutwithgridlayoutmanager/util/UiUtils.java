package com.example.tablayoutwithgridlayoutmanager.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * User messages and unit conversion.
 */
public final class UiUtils {

    // kind: 1 = refusal/error, 2 = failure/warning, 3 = success. Success messages carry the saved
    // path, so they stay longer.
    public static void showMessage(String text, int kind, Context context) {
        // Any kind other than 3, unknown values included, gets the short duration.
        int duration = kind == 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context, text, duration).show();
    }

    public static float dpToPx(float dp, Resources resources) {
        // Example: 8 dp at density 2.0 gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static void showSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }
}
