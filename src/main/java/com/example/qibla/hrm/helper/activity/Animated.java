package com.example.qibla.hrm.helper.activity;

import android.os.Bundle;

import com.example.qibla.hrm.R;

/**
 * A Basic page that slides in from the side, as Main does.
 */
public class Animated extends Basic {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default opening animation with a slide from the left.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
