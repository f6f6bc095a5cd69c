/*
 * Builds a scrolling help page: a title, then one coloured text block per HelpArr entry, with a
 * calibration picture before entry 10. Going back clears Main.runExit.
 */
package com.example.qibla.hrm.pages;

import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qibla.hrm.R;
import com.example.qibla.hrm.helper.GUI;
import com.example.qibla.hrm.helper.activity.Animated;

public class Help extends Animated{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page);
		initGUI();		
	}
	@Override
	public void onBackPressed() {
		// Main opens its Exit page only while runExit is false, so clearing it here lets a later
		// back press there open it again.
		Main.runExit=false;
		try{
			super.onBackPressed();
		}catch(Exception e){
			Log.d("myLog", e.toString());
		}
	}
	public void initGUI(){
		
		LinearLayout main=(LinearLayout)findViewById(R.id.main);
		main.removeAllViews();
		int width = GUI.initScrollBackground(this);
		
		main.addView(GUI.createTitle(R.string.title_help,width));
		
		String []list=getResources().getStringArray(R.array.HelpArr);	
		TextView tv ;
		// Entry 0 is never shown. Odd entries get the beige/dark-brown pair and even ones GUI's
		// light pair: entry 1 is beige, entry 2 light.
		for(int i=1;i<list.length;i++){
			int c1,c2;
			if(i%2==0){
					c1=GUI.lightColor; 
					c2=GUI.lightTextColor;
			}else{
					c1=0xFFEDE1BB;
					c2=0xFF362902;
			}			
			if(i==10)
				main.addView(GUI.createImageView(R.drawable.darkcalibrate, width, width/3, 0));
			tv= GUI.createTextView(list[i],0.048, c2,c1,width,GUI.wrap,-1,width/20,false);			
			main.addView(tv);
		}
	}
}
