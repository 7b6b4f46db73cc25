/*
 * Runs a live face-warp filter in native code, driven by an effect index and a strength from 0 to
 * 1. onCreate restores both from preferences and wires swipes, a list dialog and a 0–100 slider to
 * change them. processframe reads the current values on each frame, and onStop writes them back,
 * so the next onCreate resumes where the user left off.
 */
package com.brirato.face28;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.tablayoutwithgridlayoutmanager.util.UiUtils;
import com.example.tablayoutwithgridlayoutmanager.faces.SwipeListener;
import com.facefunny.facefilter.R;

public class ActivityLiveFaceWarp extends ActivityLiveBase {
	@SuppressWarnings("JniMissingFunction")
	private static native int ProcessFrameFaceWarp(byte[] data, Surface parentsurface, int viewmode,int effect, float effectsize);
	private AlertDialog alertDialog = null;

	@Override
	public final int getEffectIndex() { return 0; }
	@Override
	public final String activityname() { return "ActivityLiveFaceWarp"; }
	@Override
	public final int setcontentviewlayout() { return R.layout.activity_live_facewarp; }

	static { System.loadLibrary("face28"); }

	public float effectsize = 0.5f;
	public int effectindex = 0;
	public int sliderprogress = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences(getPrefsName(), MODE_PRIVATE);
		// These settings live under getPrefsName(), separate from the "f28prefs" file that holds
		// the help flag.
		effectindex = settings.getInt("warpfx", 0);
		effectsize = settings.getFloat("fxsize", 0.5f);

		surfaceViewO.setOnTouchListener(new SwipeListener(this) {
			@Override
			public final void onSwipeNext() {
				effectindex=effectindex+1;
				// Swipes cycle through indices 0–6, e.g. 6 wraps to 0 forward and 0 to 6 backward.
				if(effectindex>6){effectindex=0;}
			}
			@Override
			public final void onSwipePrevious() {
				effectindex=effectindex-1;
				if(effectindex<0){effectindex=6;}
			}
		});
		SeekBar seekBarSize = findViewById(R.id.seekbar_size);
		seekBarSize.setMax(100);
		float fxvalue_in = effectsize;
		float fxvalue_min = 0.0f;
		float fxvalue_max = 1.0f;
		// Maps the stored 0–1 strength onto the 0–100 slider, e.g. 0.5 gives 50; the int cast
		// truncates, so 0.257 gives 25.
		sliderprogress = (int) ( ((fxvalue_in-fxvalue_min)/(fxvalue_max-fxvalue_min))*100 );
		seekBarSize.setProgress(sliderprogress);
		seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sliderprogress=progress;
				float fxvalue_min = 0.0f;
				float fxvalue_max = 1.0f;
				// Progress is divided by 100, e.g. 73 gives 0.73; with min 0 and max 1 the next
				// line leaves that value unchanged.
				float fxvalue_c = (float) (sliderprogress)/100;
				float fxvalue_out = fxvalue_min+( fxvalue_c * (fxvalue_max-fxvalue_min) );
				effectsize=fxvalue_out;
			}
			@Override
			public final void onStartTrackingTouch(SeekBar seekBar) { }
			@Override
			public final void onStopTrackingTouch(SeekBar seekBar) { }
		});
		// The slider panel starts out visible.
		effectsbtnvisibility(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences("f28prefs", MODE_PRIVATE);
		boolean firstrun = settings.getBoolean("facewarp_helpshown", false);
		if(!firstrun){
			// Unlike the puppet screen, the flag is saved before the toasts are queued; the swipe
			// hint is queued twice so it stays up longer.
			SharedPreferences.Editor editor = getSharedPreferences("f28prefs", MODE_PRIVATE).edit();
			editor.putBoolean("facewarp_helpshown", true);
			editor.apply();

			for (int repeat = 0; repeat < 2; repeat++) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.help_warpswipe), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, (int)UiUtils.dpToPx(58f,getResources()));
				toast.show();
			}
		}
	}

	/**
	 * true shows the slider panel and false sets it to GONE; nothing happens if the layout has no
	 * such panel.
	 */
	private void effectsbtnvisibility(boolean set) {
		LinearLayout linearLayout = findViewById(R.id.linearlayoutSliders);
		int btnsvisibility=View.GONE; if(set) { btnsvisibility=View.VISIBLE; }
		if(linearLayout!= null) { linearLayout.setVisibility(btnsvisibility); }
	}

	@Override
	public final int processframe(byte[] data, Surface parentsurface, boolean mirror) {
		return ProcessFrameFaceWarp(data, parentsurface,mirror?1:0,effectindex,effectsize);
	}

	@Override
	public void onStop()
	{
		// Saving here is what lets onCreate restore the last effect and strength.
		SharedPreferences.Editor editor = getSharedPreferences(getPrefsName(), MODE_PRIVATE).edit();
		editor.putInt("warpfx", effectindex);
		editor.putFloat("fxsize", effectsize);
		editor.apply();
		// The dialog is dismissed so it doesn't stay showing over the stopped activity.
		if(alertDialog!=null){alertDialog.dismiss();}
		super.onStop();
	}

	public void buttonFXOnClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_warplist_title);
		builder.setItems(R.array.dialog_warplist_items, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// The tapped position in the item array is used directly as the effect index.
				effectindex=which;
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Toggles the slider panel: visible becomes GONE, and any other state becomes visible.
	 */
	public void buttonSlidersOnClick(View view) {
		LinearLayout linearLayout = findViewById(R.id.linearlayoutSliders);
		if(linearLayout!= null) {
			if(linearLayout.getVisibility()==View.VISIBLE) {
				effectsbtnvisibility(false);
			}
			else {
				effectsbtnvisibility(true);
			}
		}
	}
}
