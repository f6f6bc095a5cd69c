/*
 * Hosts the Drawer compass view and feeds it from three sources: the orientation sensor sets
 * draw.deg, GPS fixes set draw.Loc, and a 100 ms loop opens pages chosen from the Drawer menu.
 * onCreate runs init first, because initOriantation writes to draw and checkApplicationAd reads
 * prefrences. A stored launch counter chooses which pages open on top at startup. The static flags
 * exitOk and runExit are shared with other pages to control how a back press ends the app.
 */
package com.example.qibla.hrm.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.example.qibla.hrm.R;
import com.example.qibla.hrm.helper.Helper;
import com.example.qibla.hrm.helper.Tag;
import com.google.analytics.tracking.android.EasyTracker;

import belnetro.mobileservices.main.MobileService;
import belnetro.mobileservices.main.ProductList;
import belnetro.mobileservices.main.newletter.Newsletter;
import belnetro.mobileservices.main.newletter.SubscribeNewsletter;

public class Main extends Activity{
	/**
	 * Static so the static setLocationText and both listeners reach the same view; a new Drawer
	 * replaces it on each onCreate.
	 */
	private static Drawer draw=null;
	private static SharedPreferences prefrences=null;
	/**
	 * Reset to false by init; once true, a back press really finishes, and the UI loop calls
	 * onBackPressed itself on its next tick.
	 */
	public static boolean exitOk=false;
	public static boolean runExit=false;	
	LocationManager locationManager;
	LocationListener locationListener;
	SensorManager mSensorManager;
	Sensor magnet;
	SensorEventListener magnetlistener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
		init();
		initOriantation();
		checkApplicationAd();
		checkGPSState();
		
		loopHandler.post(loopUpdateUI);
		
		initGPS();
		
	}
	
	@Override
	public void onBackPressed() {
		if(exitOk){
			try{				
				Helper.cancelMessage();
				super.onBackPressed();
			}catch(Exception e){
				Log.d("myLog",e.toString());
			}
		}else{
			// runExit stops repeated back presses from stacking several Exit pages.
			if(!runExit){runExit=true;
				startActivity(new Intent(this,Exit.class));
			}
		}
	}
	/**
	 * The analytics start here pairs with the stop in onStop.
	 */
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);  
    }
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);  
        // the compass listens only while Main shows; onRestart listens again
        mSensorManager.unregisterListener(magnetlistener);
    }
    @Override
    public void onRestart() {
        super.onRestart();
        mSensorManager.registerListener(magnetlistener, magnet,SensorManager.SENSOR_DELAY_FASTEST);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops GPS delivery and the 100 ms loop, the two things onCreate started that outlive the
        // view.
        locationManager.removeUpdates(locationListener);
        loopHandler.removeCallbacks(loopUpdateUI);
    }
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean toReturn=true;
        // The menu key opens Setting and returns true, consuming the event; any other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	startActivity(new Intent(this,Setting.class));
        }else{
        	toReturn= super.onKeyUp(keyCode, event);
        }
        return toReturn;
	}
	
	void init(){		
		   
		initData();
		Helper.setLanguage();
		MobileService.update();
		// isTab is set before the Drawer is built, so the new view can use it.
		Drawer.isTab=Helper.isTablet();
		draw=new Drawer(Main.this);
		setContentView(draw);		
		exitOk=false;
		prefrences = PreferenceManager.getDefaultSharedPreferences(this);
	}
	void initData(){		
		SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(this);
		// Runs once, on the first launch: it seeds Tehran (35.75, 51.375) as the list city and
		// sets IS_STARTED so this never repeats.
		if(!pref.getBoolean(Tag.IS_STARTED, false)){
			  SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();			  
			  editor.putBoolean(Tag.IS_STARTED, true);
			  editor.putFloat(Tag.LIST_LATITUDE,(float)35.75);
			  editor.putFloat(Tag.LIST_LONGITUDE,(float)51.375);
			  editor.putString(Tag.LIST_CITY_NAME, getResources().getString(R.string.tehran));
			  editor.commit();
		}
	}
	void initOriantation(){
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        magnet   = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                
        magnetlistener=new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {				
        		// Azimuth in degrees, shifted by 90 per quarter turn of the screen; e.g. 300 with
        		// rotation 1 gives 390, wrapped to 30.
        		draw.deg    = event.values[0];	
        		int rotation= getWindowManager().getDefaultDisplay().getRotation();
        		if(rotation==1){
        			draw.deg+=90;
        		}else if(rotation==2){
        			draw.deg+=180;
        		}else if(rotation==3){
        			draw.deg+=270;
        		}
        		if(draw.deg>360){
        			draw.deg-=360;
        		}
        		setLocationText();	
			}			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		};
        // If registering fails, the Drawer shows the no-compass text and isOn is set to -1.
        if(!mSensorManager.registerListener(magnetlistener, magnet,SensorManager.SENSOR_DELAY_FASTEST)){
        	draw.nocom=getString(R.string.nocompass);
            Drawer.isOn=-1;
        }		 
	}
	
	/**
	 * TIME_START counts launches. At -1 (first run) Help opens and the counter is stored as 5.
	 * Each later launch opens Calibrate and stores one less: 5, 4, … 0. At 0 it also offers the
	 * newsletter if not subscribed, and stores 5 again. So the offer comes on launch 7, then every
	 * sixth launch after that.
	 */
	void checkApplicationAd(){
		
		int Time=prefrences.getInt(Tag.TIME_START, -1);
		if(Time!=-1){
			startActivity(new Intent(this,Calibrate.class));
		}
		if(Time==0){
			if(!Newsletter.isSubscribed()){
				startActivity(new Intent(this,SubscribeNewsletter.class));
			}
		}
		if(Time==-1){
			Helper.setLanguage(false);
			startActivity(new Intent(this, Help.class));			
		}
		if(Time==0 || Time==-1)Time=  6;
		Time--;
		SharedPreferences.Editor editor=prefrences.edit();
		editor.putInt(Tag.TIME_START, Time);
		editor.commit();		
	}
	
	  void checkGPSState(){
		// After 5 s, Helper.checkGPSState(false) runs only when Helper.getGPSState() is true.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(Helper.getGPSState())Helper.checkGPSState(false);
			}
		}, 5000);	
	}
	  
	 private static void setLocationText(){		 
	     // Loc holds thousandths of a degree; zero counts as S or W. E.g. 35750 prints "35.7°N"
	     // and -51375 prints "51.3°W": one decimal, truncated.
	     String a  =draw.Loc[0]>0?"°N":"°S";
	     String b  =draw.Loc[1]>0?"°E":"°W";
	     draw.bottomText=Math.abs(draw.Loc[0]/1000)+"."+Math.abs((draw.Loc[0]/100)%10)+a+
	    	        		" , "+
	    	        		Math.abs(draw.Loc[1]/1000)+"."+Math.abs((draw.Loc[1]/100)%10)+b;	    
	}
	 
	 private void backgroundTask(){
		// Drawer menu codes: 2 opens Help, 1 Setting, 3 the product list. Reset to 0 so each
		// choice opens one page only.
		if(draw.menuopen==2){
			startActivity(new Intent(this,Help.class));
		}
		if(draw.menuopen==1){
			startActivity(new Intent(this,Setting.class));	
		}
		if(draw.menuopen==3){
			startActivity(new Intent(this, ProductList.class));
		}
		draw.menuopen=0;
		// When GPS is off in preferences, setGps is cleared so the Drawer stops marking the
		// location as GPS.
		if(!prefrences.getBoolean(Tag.GPS_STATE, false)){
			draw.setGps=false;
		}
	}
	 
	private final Handler loopHandler = new Handler();
	private final Runnable loopUpdateUI = new Runnable() {
		@Override
		public void run() {
			// Runs every 100 ms until exit is confirmed, then takes the back path once and stops
			// rescheduling; onDestroy stops it too.
			if(exitOk){
				onBackPressed();
			}else{
				backgroundTask();
				loopHandler.postDelayed(loopUpdateUI, 100);
			}
		}
	};
	private void initGPS(){
		locationManager = (LocationManager)Main.this.getSystemService(Context.LOCATION_SERVICE);		
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
    			try{
    				if(Helper.getGPSState()){
    					// Stored as truncated thousandths, e.g. 35.7567 becomes 35756, the unit
    					// setLocationText expects.
    					draw.Loc[0]=(int)(location.getLatitude()*1000);
    					draw.Loc[1]=(int)(location.getLongitude()*1000);
    					draw.CityName="GPS";
    					draw.setGps=true;
    					setLocationText();
    				}else{
    					draw.setGps=false;
    				}
    			}catch(Exception e){
    				Log.d("myLog", e.toString());
    			}
            }

            @Override
            public void onProviderDisabled(String provider) {				
            }

            @Override
            public void onProviderEnabled(String provider) {				
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {			
            }
        };
        // A minimum time and distance of 0 ask for every GPS fix the provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}
}
