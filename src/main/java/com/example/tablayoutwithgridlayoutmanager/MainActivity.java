package com.example.tablayoutwithgridlayoutmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: one button per screen; each button's tag names the activity it starts.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void open(View button) {
        // The tag must be a String holding the full class name of an activity in this app. A tag
        // of any other type throws ClassCastException.
        startActivity(new Intent().setClassName(this, (String) button.getTag()));
    }
}
