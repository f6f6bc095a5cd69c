/*
 * Mirror of the left variant: opens with the ms_slide_*_right pair and closes with the left pair
 * after super.onBackPressed; state and analytics come from MSBasicFragment.
 */
package belnetro.mobileservices.basic.classes.fragment;

import android.os.Bundle;

import belnetro.mobileservices.R;

public class MSRightFragment extends MSBasicFragment {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.ms_slide_in_right, R.anim.ms_slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.ms_slide_in_left, R.anim.ms_slide_out_left);
	}

}
