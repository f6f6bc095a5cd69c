/*
 * Base activity that keeps the static Drawer.isOn flag in step with page visibility and reports
 * start and stop to EasyTracker. Opening a page marks it open and schedules the delayed switch to
 * 1; back, finish and destroy each mark it closed and reset the flag to 0, and a flag of -1 is
 * never changed.
 */
package com.example.qibla.hrm.helper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.example.qibla.hrm.R;
import com.example.qibla.hrm.pages.Drawer;
import com.google.analytics.tracking.android.EasyTracker;

public class Basic extends Activity {
	protected boolean isOpen = false;
	/**
	 * Subclasses clear hidable before calling super.onCreate to keep the delayed switch from
	 * firing.
	 */
	protected boolean hidable = true;

	protected void onCreate(Bundle savedInstanceState) {
		isOpen = true;

		// After 750 ms the compass is switched to its message state, unless this page cleared
		// hidable or has already closed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Drawer.isOn != -1 && hidable && isOpen)
					Drawer.isOn = 1;
			}
		}, 750);


		super.onCreate(savedInstanceState);
	}

	public void onBackPressed() {
		isOpen = false;

		if (Drawer.isOn != -1)
			Drawer.isOn = 0;
        super.onBackPressed();

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	protected void onDestroy() {
		isOpen = false;

		if (Drawer.isOn != -1)
			Drawer.isOn = 0;
		super.onDestroy();
	}

	public void finish() {
		isOpen = false;

		if (Drawer.isOn != -1)
			Drawer.isOn = 0;
		super.finish();
	}

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
