/*
 * Shows the splash logo sized to the screen, initialises both GUI helpers, and after 900 ms starts
 * Main and closes itself. Back is ignored until Main has been started, and both starting Main and
 * closing retry every 50 ms if they throw.
 */
package com.example.qibla.hrm.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.example.qibla.hrm.R;
import com.example.qibla.hrm.helper.GUI;

import belnetro.mobileservices.basic.classes.fragment.MSBasicFragment;
import belnetro.mobileservices.basic.helper.MSGUI;
import belnetro.mobileservices.basic.helper.MSHelper;

public class Splash extends MSBasicFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_splash);        
		        
        init();
	    GUI.init(this, R.drawable.icon);
	    MSGUI.init(this,R.drawable.icon);
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				startActivity();
			}
		}, 900);
	}
	// a splash destroyed within the 900 ms starts no Main; its new instance does
	private final Handler handler = new Handler();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onBackPressed() {
		if(closeAble){
			finish();
			super.onBackPressed();
			overridePendingTransition(R.anim.ms_slide_in_left,R.anim.ms_slide_out_left);
		}
	}

	private void init() {
		int width=MSHelper.getWidth(this);
		int height=MSHelper.getHeight(this);		
		ImageView belnetroLogo=(ImageView)findViewById(R.id.belnetroLogo);
		// For screens up to 320 px wide the logo is half the height tall and a quarter wide;
		// otherwise a third and a sixth, e.g. height 800 gives 266 by 133.
		belnetroLogo.getLayoutParams().height=height/(width<=320?2:3);
		belnetroLogo.getLayoutParams().width=height/(width<=320?4:6);
		
		closeAble=false;
	}
	/**
	 * Static and reset by init; it becomes true only after Main is started, so earlier back
	 * presses do nothing.
	 */
	private static boolean closeAble=false;
	private void close(){
		try{
			onBackPressed();
		}catch(Exception e){
			// If the back path throws, it tries again every 50 ms until it succeeds.
			new Handler().postDelayed(new Runnable() {			
				@Override
				public void run() {
					close();
				}
			}, 50);
		}
	}
	private void startActivity(){
		try{
			startActivity(new Intent(this, Main.class));
			closeAble=true;
			close();
		}catch(Exception e){
			new Handler().postDelayed(new Runnable() {			
				@Override
				public void run() {
					startActivity();
				}
			}, 50);
		}
	}
}
