/*
 * Runs a live camera effect in which a puppet image from the "puppets" assets drives a native
 * renderer. onCreate lists the .jpg assets, builds a tappable thumbnail strip and installs swipe
 * handlers; taps and swipes only change currentPuppet and raise puppetChanged. processframe,
 * called per frame, checks that flag together with view size, preview width and rotation, and on
 * any change copies the chosen image and its .pts landmark file into an app folder. It then reads
 * the landmarks and passes bitmap plus landmarks to SetPuppet before rendering. Help toasts appear
 * once, tracked in shared preferences.
 */
package com.brirato.face28;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.tablayoutwithgridlayoutmanager.util.BitmapLoader;
import com.example.tablayoutwithgridlayoutmanager.util.AssetFiles;
import com.example.tablayoutwithgridlayoutmanager.util.AppFolders;
import com.example.tablayoutwithgridlayoutmanager.util.BitmapResult;
import com.example.tablayoutwithgridlayoutmanager.util.UiUtils;
import com.example.tablayoutwithgridlayoutmanager.faces.SwipeListener;
import com.facefunny.facefilter.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ActivityLiveFacePuppet extends ActivityLiveBase {
	@SuppressWarnings("JniMissingFunction")
	private static native int ProcessFrameFacePuppet(byte[] data, Surface parentsurface, int viewmode);
	@SuppressWarnings("JniMissingFunction")
	private static native int SetPuppet(Bitmap bmp, float[] landmarks);

	public String[] puppetFiles = null;
	public boolean puppetChanged = false;
	private boolean firstFrame = true;
	public int currentPuppet = 0;
	private int lastViewWidth = 0;
	private int lastViewHeight = 0;
	private int lastPreviewWidth = 0;
	private int lastFrameRotation = -1;


	@Override
	public final int getEffectIndex() { return 2; }
	@Override
	public final String activityname() { return "ActivityLiveFacePuppet"; }
	@Override
	public final int setcontentviewlayout() { return R.layout.activity_live_facepuppet; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		surfaceViewO.setOnTouchListener(new SwipeListener(this) {
			@Override
			public final void onSwipeNext() {
				// The guard keeps an empty or missing list from producing an index; without it a
				// previous-swipe on zero files would set currentPuppet to -1.
				if(puppetFiles != null && puppetFiles.length > 0 ) {
					currentPuppet = currentPuppet + 1;
					// Wraps forward, e.g. with 3 puppets the index goes 2 to 3, then resets to 0.
					if (currentPuppet >= puppetFiles.length) { currentPuppet = 0; }
					puppetChanged = true;
				}
			}
			@Override
			public final void onSwipePrevious() {
				if(puppetFiles != null && puppetFiles.length > 0 ) {
					currentPuppet = currentPuppet - 1;
					// Wraps backward, e.g. with 3 puppets the index goes 0 to -1, then becomes 2.
					if (currentPuppet < 0) { currentPuppet = puppetFiles.length - 1; }
					puppetChanged = true;
				}
			}
		});

		puppetFiles= AssetFiles.listAssetFiles( "puppets", ".jpg", this);
		int nThumbs=puppetFiles.length;
		// Thumbnails are 72dp squares, converted to pixels for the current screen density.
		int thumbsize= (int) UiUtils.dpToPx(72f,getResources());
		int thumbMarginFromLeft= (int) UiUtils.dpToPx(4f,getResources());
		int thumbMarginFromRight = (int) UiUtils.dpToPx(4f,getResources());
		int thumbMarginFromTop = (int) UiUtils.dpToPx(0f,getResources());
		int thumbMarginFromBottom = (int) UiUtils.dpToPx(8f,getResources());
		LinearLayout linearLayoutthumbs = findViewById(R.id.layout_puppetthumbs);
		for (int i=0; i<nThumbs; i++) {
			ImageView imageView;
			imageView = new ImageView(this);
			// The view id is set to the list index so the click handler can recover which puppet
			// was tapped from view.getId().
			imageView.setId(i);
			LinearLayout.LayoutParams faceParams=new LinearLayout.LayoutParams(thumbsize,thumbsize);
			faceParams.setMargins(thumbMarginFromLeft, thumbMarginFromTop, thumbMarginFromRight, thumbMarginFromBottom);
			imageView.setLayoutParams(faceParams);
			// Each thumbnail is decoded at thumbnail size in RGB_565, not at full resolution.
			imageView.setImageBitmap(BitmapLoader.loadBitmapFromAsset(ActivityLiveFacePuppet.this,puppetFiles[i], thumbsize,thumbsize, Bitmap.Config.RGB_565));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					currentPuppet = view.getId();
					puppetChanged = true;
				}
			});
			linearLayoutthumbs.addView(imageView);
		}
		currentPuppet =0;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences("f28prefs", MODE_PRIVATE);
		boolean firstrun = settings.getBoolean("facepuppet_helpshown", false);
		// Help shows only while the flag is absent or false; each message is queued twice, two
		// short mouth hints followed by two long swipe hints.
		if(!firstrun) {
			for (int repeat = 0; repeat < 2; repeat++) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.help_puppetmouth), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, (int)UiUtils.dpToPx(58f,getResources()));
				toast.show();
			}
			for (int repeat = 0; repeat < 2; repeat++) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.help_puppetswipe), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, (int)UiUtils.dpToPx(58f,getResources()));
				toast.show();
			}
			// The flag is stored after the toasts are queued, so later resumes skip the help.
			SharedPreferences.Editor editor = getSharedPreferences("f28prefs", MODE_PRIVATE).edit();
			editor.putBoolean("facepuppet_helpshown", true);
			editor.apply();
		}
	}

	@Override
	public final int processframe(byte[] data, Surface parentsurface, boolean mirror) throws Throwable {
		// The native puppet is reloaded only when something it depends on changes: first frame, a
		// new puppet choice, or a change in view size, preview width or rotation. lastFrameRotation
		// starts at -1 so the first comparison differs from any real rotation.
		if (firstFrame || puppetChanged || lastViewWidth!=surfaceViewO.getWidth() || lastViewHeight!=surfaceViewO.getHeight() || lastPreviewWidth!=previewWidth || lastFrameRotation!=frameRotation) {
			firstFrame=false;
			puppetChanged=false;
			lastViewWidth=surfaceViewO.getWidth();
			lastViewHeight=surfaceViewO.getHeight();
			lastPreviewWidth=previewWidth;
			lastFrameRotation=frameRotation;
			// Every reload overwrites the same two fixed files, puppet0.jpg and puppet0.pts, so
			// only the current puppet is kept on disk.
			File outputdir = AppFolders.getAppDir("puppets",this);
			File destfile = new File(outputdir, "puppet0.jpg");
			File landmarksfile = new File(outputdir, "puppet0.pts");
			// The landmark asset name comes from the image name, e.g. "puppets/cat.jpg" becomes
			// "puppets/cat.pts"; replace changes every ".jpg" in the string.
			String landmarkfile = puppetFiles[currentPuppet].replace(".jpg", ".pts");
			AssetFiles.copyAssetToFile(puppetFiles[currentPuppet],destfile.getAbsolutePath(),this);
			AssetFiles.copyAssetToFile(landmarkfile,landmarksfile.getAbsolutePath(),this);
			float[] landmarks=readLandmarks(landmarksfile.getAbsolutePath());
			// If landmarks can't be read, SetPuppet is skipped and the native side keeps its
			// previous puppet; the change flags are already reset, so no retry happens until the
			// next change.
			if(landmarks!=null) {
				BitmapResult puppetBmpDat=BitmapLoader.loadBitmapFromFile(destfile.getAbsolutePath(), -1,true, Bitmap.Config.ARGB_8888);
				// After a successful load the bitmap reference is dropped so the Java side no
				// longer holds the full ARGB_8888 image.
				if (puppetBmpDat.status == BitmapResult.LOADED) { SetPuppet(puppetBmpDat.bitmap,landmarks); puppetBmpDat.bitmap = null; }
			}
		}
		// Runs on every frame whether or not a reload happened; mirror is passed as 1 or 0.
		return ProcessFrameFacePuppet(data, parentsurface,mirror?1:0);
	}

	// Reads 136 landmark values, one per line
	private float[] readLandmarks(String filepath) {
		// The file must hold at least 136 lines, each a float; any lines after the 136th are
		// ignored.
		float[] landmarks=new float[136];
		try (BufferedReader buffreader = new BufferedReader(new FileReader(filepath))) {
			int ptsread = 0;
			while(ptsread<136) {
				// A short file makes readLine return null, and parseFloat then throws; that and
				// any unparsable line end in the Exception branch, which returns null.
				landmarks[ptsread++] = Float.parseFloat(buffreader.readLine());
			}
			return landmarks;
		} catch (Exception ex) {
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
			return landmarks;
		}
	}

	/**
	 * Toggles the thumbnail strip: a visible strip becomes GONE, which frees its space, and any
	 * other state becomes VISIBLE.
	 */
	public void buttonHideThumbs(View view) {
		LinearLayout linearLayout = findViewById(R.id.layout_puppetthumbs);
		if(linearLayout!= null) {
			if(!(linearLayout.getVisibility()==View.VISIBLE)) {
				linearLayout.setVisibility(View.VISIBLE);
			}
			else {
				linearLayout.setVisibility(View.GONE);
			}
		}
	}
}
