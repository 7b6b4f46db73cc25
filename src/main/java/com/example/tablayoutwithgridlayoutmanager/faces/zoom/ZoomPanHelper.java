package com.example.tablayoutwithgridlayoutmanager.faces.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.example.tablayoutwithgridlayoutmanager.faces.zoom.gestures.GestureListener;
import com.example.tablayoutwithgridlayoutmanager.faces.zoom.gestures.ScaleDragGestureDetector;
import com.example.tablayoutwithgridlayoutmanager.faces.zoom.scrollers.FlingScroller;
import com.example.tablayoutwithgridlayoutmanager.faces.zoom.scrollers.OverScrollerCompat;
import com.example.tablayoutwithgridlayoutmanager.faces.zoom.scrollers.OverScrollerImpl;
import com.example.tablayoutwithgridlayoutmanager.faces.zoom.scrollers.ScrollerImpl;
import com.example.tablayoutwithgridlayoutmanager.faces.zoom.logging.LoggerProvider;

/**
 * Zoom and pan for an ImageView. The base matrix fits the drawable per scaleType; the supp matrix
 * holds the user's zoom and pan on top of it, in view coordinates.
 */
public class ZoomPanHelper {
    private static final String TAG = "ZoomPanHelper";
    /**
     * Limits on the supp matrix scale, on top of the base fit: 1 is the fitted size, 3 is three
     * times it.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /**
     * update() uses this as the fitting rule and falls back to FIT_CENTER when
     * isSupportedScaleType rejects it, while boundsShift reads it as it is. A change shows at the
     * next update().
     */
    public ScaleType scaleType = ScaleType.FIT_CENTER;

    private final ImageView imageView;
    private final ScaleDragGestureDetector detector;
    private final FlingScroller scroller;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * displayRect() returns this same object, so the next call overwrites its result.
     */
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer for suppScale, reused rather than allocated on each call.
     */
    private final float[] values = new float[9];
    // Scroller position at the previous fling step.
    private int flingX, flingY;

    /**
     * Runs once per frame while the fling lasts. Each step moves the image only by the change
     * since the previous step.
     */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset() is false once the fling ended or was force-finished.
            if (!scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            // Negated: the scroller counts how far the view scrolled, the image moves the other way.
            suppMatrix.postTranslate(flingX - x, flingY - y);
            flingX = x;
            flingY = y;
            checkBoundsAndApply();
            // Posting stops once the last position has been applied.
            if (!scroller.isFinished()) {
                postStep();
            }
        }
    };

    /**
     * setOnTouchListener replaces any touch listener already on the view. No fit is made here: the
     * first layout changes the size from zero and calls update(), and a new drawable at the same
     * size needs update() called directly.
     */
    public ZoomPanHelper(ImageView imageView) {
        this.imageView = imageView;
        Context context = imageView.getContext();
        imageView.setScaleType(ScaleType.MATRIX);
        scroller = createScroller(context);
        detector = new ScaleDragGestureDetector(context);
        detector.setListener(new GestureListener() {
            @Override
            public void onDrag(float dx, float dy) {
                drag(dx, dy);
            }

            @Override
            public void onFling(float startX, float startY, float velocityX, float velocityY) {
                fling(velocityX, velocityY);
            }

            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {
                scale(scaleFactor, focusX, focusY);
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // A new touch stops the image where the fling has brought it.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    cancelFling();
                }
                return detector.onTouchEvent(ev);
            }
        });
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Re-fit only when the size changed, so a plain relayout keeps the user's zoom.
                if (r - l != or - ol || b - t != ob - ot) {
                    update();
                }
            }
        });
    }

    public static boolean isSupportedScaleType(ScaleType scaleType) {
        // MATRIX is what the helper itself sets on the view, so it cannot be a fitting rule.
        return scaleType != null && scaleType != ScaleType.MATRIX;
    }

    /**
     * Drops any zoom, pan and running fling, and fits the drawable afresh.
     */
    public void update() {
        cancelFling();
        baseMatrix.reset();
        suppMatrix.reset();
        // With both matrices reset this is the drawable's own size. Null means nothing to fit yet;
        // the layout listener calls update() again once the view has a size.
        RectF bounds = displayRect();
        if (bounds == null) {
            return;
        }
        float dw = bounds.width(), dh = bounds.height(), vw = viewWidth(), vh = viewHeight();
        // Example: view 1080x1920 and drawable 540x960 give ws = hs = 2. CENTER_CROP scales by 2,
        // and CENTER_INSIDE scales by 1 and places it at (270, 480).
        float ws = vw / dw, hs = vh / dh;
        ScaleType type = isSupportedScaleType(scaleType) ? scaleType : ScaleType.FIT_CENTER;
        if (type == ScaleType.CENTER) {
            baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
        } else if (type == ScaleType.CENTER_CROP || type == ScaleType.CENTER_INSIDE) {
            // CENTER_CROP covers the view; CENTER_INSIDE fits inside it but never enlarges.
            float s = type == ScaleType.CENTER_CROP ? Math.max(ws, hs) : Math.min(1f, Math.min(ws, hs));
            baseMatrix.postScale(s, s);
            baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        } else {
            // The FIT_* types and FIT_XY. FIT_CENTER is also the fallback.
            baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), scaleToFit(type));
        }
        // With supp still identity, this only aligns an image smaller than the view, as
        // boundsShift decides.
        checkBoundsAndApply();
    }

    private void drag(float dx, float dy) {
        // During a pinch the first finger's moves are part of the zoom, which keeps its focus.
        if (detector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkBoundsAndApply();
    }

    /**
     * The detector has already negated the velocities, so they arrive in scroller direction.
     */
    private void fling(float velocityX, float velocityY) {
        RectF rect = displayRect();
        if (rect == null) {
            return;
        }
        cancelFling();
        // The scroller works in whole pixels.
        int vw = Math.round(viewWidth()), vh = Math.round(viewHeight());
        // Scroller convention: the position is how far the view has scrolled into the image, so
        // it runs from 0 to the overhang. An axis without overhang keeps min = max = start.
        int x = Math.round(-rect.left), y = Math.round(-rect.top);
        // Example: a 2000-wide image at left -300 in a 1000-wide view starts at x = 300, with a
        // range of 0 to 1000.
        int minX = x, maxX = x, minY = y, maxY = y;
        if (rect.width() > vw) { minX = 0; maxX = Math.round(rect.width() - vw); }
        if (rect.height() > vh) { minY = 0; maxY = Math.round(rect.height() - vh); }
        LoggerProvider.getLogger().debug(TAG, "fling from " + x + "," + y + " velocity " + velocityX + "," + velocityY);
        flingX = x;
        flingY = y;
        scroller.fling(x, y, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
        postStep();
    }

    private void scale(float scaleFactor, float focusX, float focusY) {
        // The factor is cut so that the total zoom stays within MIN_SCALE..MAX_SCALE.
        float scale = suppScale();
        // Example: supp scale 2.5 and factor 1.5 would give 3.75. The target is cut to 3, so the
        // factor applied is 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        float factor = target / scale;
        // Touch coordinates include the padding, the matrix works inside it.
        suppMatrix.postScale(factor, factor, focusX - imageView.getPaddingLeft(), focusY - imageView.getPaddingTop());
        checkBoundsAndApply();
    }

    /**
     * MSCALE_X is the zoom because supp only ever gets uniform scales and translations.
     */
    private float suppScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // Keeps the image in place, then shows base and supp on the view.
    private void checkBoundsAndApply() {
        RectF rect = displayRect();
        if (rect == null) {
            return;
        }
        // Every drag, fling step and zoom ends here, so this shift is taken each time supp
        // changes.
        suppMatrix.postTranslate(boundsShift(rect.left, rect.right, viewWidth()),
                boundsShift(rect.top, rect.bottom, viewHeight()));
        imageView.setImageMatrix(drawMatrix());
    }

    // An image smaller than the view on an axis sits where its scale type puts it (start for
    // FIT_START, end for FIT_END, centred otherwise); a larger one may not leave a gap at an edge.
    private float boundsShift(float start, float end, float viewSize) {
        // Example: a view of 1000 and an image of 600 starting at 100, centred, give a target of
        // 200 and a shift of +100. An image of 1500 starting at 50 gives -50, which closes the
        // left gap.
        float size = end - start;
        if (size <= viewSize) {
            float target = scaleType == ScaleType.FIT_START ? 0 : scaleType == ScaleType.FIT_END ? viewSize - size : (viewSize - size) / 2f;
            return target - start;
        }
        // A gap at the start is closed first. The end is checked only when the start is at 0 or
        // left of it.
        return start > 0 ? -start : end < viewSize ? viewSize - end : 0;
    }

    // The drawable's bounds as shown on the view, or null when there is nothing to show.
    private RectF displayRect() {
        Drawable d = imageView.getDrawable();
        // Also null before layout, when the size inside the padding is zero or less.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth() <= 0 || viewHeight() <= 0) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix().mapRect(displayRect);
        return displayRect;
    }

    // Base first, then the user's zoom and pan.
    private Matrix drawMatrix() {
        // Post-concat applies supp after base, so its translations and pinch focus are in view
        // pixels inside the padding.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private float viewWidth() {
        // Size inside the padding, the area the image matrix maps into. It is zero or less before
        // layout.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void cancelFling() {
        scroller.forceFinished();
        // Drops a step already posted, so two flings never run at once.
        imageView.removeCallbacks(flingStep);
    }

    private void postStep() {
        // postOnAnimation (API 16) runs the step with the next frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) imageView.postOnAnimation(flingStep);
        else imageView.post(flingStep);
    }

    private static FlingScroller createScroller(Context context) {
        // Scroller before API 9, OverScroller before 14, OverScrollerCompat from 14 on.
        int sdk = Build.VERSION.SDK_INT;
        return sdk < Build.VERSION_CODES.GINGERBREAD ? new ScrollerImpl(context) : sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new OverScrollerImpl(context) : new OverScrollerCompat(context);
    }

    private static Matrix.ScaleToFit scaleToFit(ScaleType type) {
        // Only FIT_START, FIT_END, FIT_XY and FIT_CENTER reach here. Any other type maps to
        // CENTER.
        return type == ScaleType.FIT_START ? Matrix.ScaleToFit.START : type == ScaleType.FIT_END ? Matrix.ScaleToFit.END
                : type == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
    }
}
