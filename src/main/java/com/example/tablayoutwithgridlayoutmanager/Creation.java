/*
 * Activity that only shows the activity_creation layout and does no other setup.
 */
package com.example.tablayoutwithgridlayoutmanager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Creation extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
    }
}
