/*
 * Activity that, when created, only displays the activity_test_error layout.
 */
package com.qualator.megna;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestError extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_error);
    }
}
