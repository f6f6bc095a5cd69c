/*
 * A FragmentActivity base that keeps isOpen and isClose opposite: open from onCreate, closed after
 * Back, finish or destroy. It also reports onStart and onStop to EasyTracker analytics.
 */
package belnetro.mobileservices.basic.classes.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;

public class MSBasicFragment extends FragmentActivity {

	/**
	 * Each override changes the flags only after its super call, so they show the state once the
	 * platform step has run.
	 */
	protected boolean isOpen = false;
	protected boolean isClose = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isClose = false;
		isOpen = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isClose = true;
		isOpen = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isClose = true;
		isOpen = false;
	}

	@Override
	public void finish() {
		super.finish();
		isClose = true;
		isOpen = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
