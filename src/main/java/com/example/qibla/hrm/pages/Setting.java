/*
 * Settings page for the list city, language and GPS use. City names and coordinates are loaded
 * once from the locations.json asset into static lists. A 300 ms loop takes what the user types
 * and picks the stored name with the longest common subsequence, ties going to the shorter name;
 * it shows that name and its coordinates and saves them straight away. The language and GPS
 * choices only set fields, and onBackPressed writes and applies them when leaving the page.
 */
package com.example.qibla.hrm.pages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.qibla.hrm.R;
import com.example.qibla.hrm.helper.GUI;
import com.example.qibla.hrm.helper.Helper;
import com.example.qibla.hrm.helper.Tag;
import com.example.qibla.hrm.helper.activity.Animated;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting extends Animated{
	
	SharedPreferences prefrences ;
	int width;
	private LinearLayout main;
	/**
	 * Two floats per city: latitude at index 2i and longitude at 2i+1 for names[i].
	 */
	private static ArrayList<Float> locations;
	private static ArrayList<String>names;
	/**
	 * 0 means the first NameLan entry; passed on as Helper.setLanguage(language==0) when leaving.
	 */
	int language=0;
	/**
	 * 1 means GPS on (first GpsState entry), 0 off.
	 */
	int gps=0;
	private EditText cityEdit;
	private TextView cityView;
	private TextView cityLoc;
	private String endText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page);
		initGUI();
	}

	@Override
	public void onBackPressed() {
		SharedPreferences.Editor editor=prefrences.edit();
		
		if(gps==0){
			editor.putBoolean(Tag.GPS_STATE,false);
		}else{
			// When GPS is on, Helper.checkGPSState(true) runs 1 s after leaving, while the flag is
			// committed now.
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					Helper.checkGPSState(true);	
				}
			}, 1000);
			editor.putBoolean(Tag.GPS_STATE,true);
		}
		editor.commit();
		
		Helper.setLanguage(language==0);		
		super.onBackPressed();
	}
	
	private void initGUI(){		
				
		prefrences = PreferenceManager.getDefaultSharedPreferences(this);		
		
		// Must run before the loop starts, since the loop reads names and locations.
		createLocationList();
		width = GUI.initScrollBackground(this);
	    
	    main=(LinearLayout)findViewById(R.id.main);
	    main.removeAllViews();
	    
	    addCity();
	    addLanguage();
	    addGPS();
	    addGPSSetting();
	    
	    loopHandler.post(loopUpdateUI);
	}
	
	private void addGPS(){
		main.addView(GUI.createTitle(R.string.title_gpsstate, width));
		RadioGroup group=new RadioGroup(this);
		group.setGravity(Gravity.CENTER);
		main.addView(group);
		String[]List=getResources().getStringArray(R.array.GpsState);
		for(int i=0;i<List.length;i++){
			 RadioButton rb=GUI.createRadio(List[i],width);
			 group.addView(rb);
			 if(Helper.getGPSState() && i==0) {rb.setChecked(true);gps=1;}
			 if(!Helper.getGPSState() && i==1) {rb.setChecked(true);gps=0;}
			 final int temp=i;			 
			 rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Maps radio index to flag: index 0 gives 1 and index 1 gives 0. The listener
					// fires on both buttons, but only the newly checked one writes.
					if(buttonView.isChecked())gps=1-temp;						
				}
			});
		}
	}
	private void addCity(){
		main.addView(GUI.createTitle(R.string.title_citys, width));
		final EditText name=new EditText(this);
	    name.setLayoutParams(new FrameLayout.LayoutParams((int)(width*0.85),(int)(width/6.2)));
	    name.setBackgroundColor(GUI.greenColor);
	    name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    name.setTextColor(0xFFFFFFFF);
	    name.setTextSize(Helper.PTD((int)(GUI.width*0.05)));
	    name.setPadding((int)(width*0.045) , (int)(width*0.003), (int)(width*0.045), 0);
	    name.setText(prefrences.getString(Tag.LIST_CITY_NAME,""));
	    name.setSingleLine();
	    name.setTypeface(GUI.yekan);
	    main.addView(name);
	    cityEdit=name;
	    
	    
	    LinearLayout layout=GUI.createHLayout(width*85/100, width/6);
	    layout.setBackgroundColor(0xFFEDE1BB);
	    main.addView(layout);
	    cityView=GUI.createTextView("", 0.052, 0xFF362902, 0xFFEDE1BB, GUI.wrap, width/6,Gravity.CENTER, width/25, false);
	    cityView.setTypeface(GUI.yekan);
	    cityView.setText(prefrences.getString(Tag.LIST_CITY_NAME, ""));
	    cityLoc=GUI.createTextView("", 0.049, 0xFF362902, 0xFFEDE1BB, GUI.wrap, width/6,Gravity.CENTER, width/25, false);
	    cityLoc.setTypeface(GUI.roboto);
	    cityLoc.setText(getLocation( prefrences.getFloat(Tag.LIST_LATITUDE,1), prefrences.getFloat(Tag.LIST_LONGITUDE, 1)));
	    layout.addView(cityLoc);
	    layout.addView(cityView);
	    
	    TextView help=GUI.createTextView(R.string.help_city, 0.048, 0xFF362902, 0xFFEDE1BB, width*85/100, GUI.wrap,-1, width/25, false);
	    main.addView(help);
	    
	    // Starting value for comparison: the loop matches again only while the typed text differs
	    // from this saved name.
	    endText= prefrences.getString(Tag.LIST_CITY_NAME,"");
	    
	    new Handler().postDelayed(new Runnable() {				
			@Override
			public void run() {
				// Delayed so the cursor lands after the prefilled name once the field is laid out.
				name.setSelection(name.getText().length());
			}
		}, 500);
	}
	
	private void addLanguage(){
		main.addView(GUI.createTitle(R.string.title_langs, width));
		
		RadioGroup group=new RadioGroup(this);
		group.setGravity(Gravity.CENTER);
		main.addView(group);
		String[]List=getResources().getStringArray(R.array.NameLan);
		for(int i=0;i<List.length;i++){
			 RadioButton rb=GUI.createRadio(List[i],width);
			 group.addView(rb);
			 if(Helper.getLanguage() && i==0) {rb.setChecked(true);language=0; }
			 if(!Helper.getLanguage() && i==1) {rb.setChecked(true);language=1;}
			 
			 final int temp=i;			 
			 rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
				 @Override
				 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(buttonView.isChecked())language=temp;
				}			 
			});
		}
	}
	
	private void addGPSSetting(){
		View LocationButton=GUI.createTitle(R.string.title_location_setting, width);
		LocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		main.addView(LocationButton);
	}
	
	/**
	 * Reads the asset into one buffer sized by available() and decodes it as UTF-8; returns null
	 * if opening or reading throws IOException.
	 */
	public String loadJsonFile(String URL){
		String json=null;
        try {
            InputStream is = getAssets().open(URL);
            int size = is.available();
            byte[] buffer = new byte[size];
		    is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            return json;            
        }
        return json;
	}
	
	public void createLocationList() {
		// Skips reloading when the static lists already hold data; an empty list after a failed
		// parse is loaded again.
		if(locations!=null)if(locations.size()!=0)return;
		
		locations = new ArrayList<Float>();
		names = new ArrayList<String>();
		JSONArray jarray = null;		
		try {
			JSONObject jobject = new JSONObject(loadJsonFile("locations.json"));
			jarray = jobject.getJSONArray("data");
			JSONObject block;
			for (int i = 0; i < jarray.length(); i++) {
				block = jarray.getJSONObject(i);				
				// Each array element gives a name under "n", and the strings under "a" and "g" are
				// parsed as the latitude/longitude pair.
				names.add(block.getString("n"));
				locations.add(Float.parseFloat(block.getString("a")));
				locations.add(Float.parseFloat(block.getString("g")));
				
			}
		} catch (Exception e) {
			Log.d("myLog",e.toString());
		}
	}
	
	// Length of the longest common subsequence of the two strings.
	private int getEqual(String first, String second) {
		int[][] Dyn = new int[first.length() + 1][];
		for (int i = 0; i < first.length() + 1; i++) {
			Dyn[i] = new int[second.length() + 1];
			for (int j = 0; j < second.length() + 1; j++)
				Dyn[i][j] = 0;
		}
		// Dyn[i][j] holds the result for the first i chars of first and first j of second; e.g.
		// "tehr" against "tehran" gives 4.
		for (int i = 1; i <= first.length(); i++)
			for (int j = 1; j <= second.length(); j++)
				if (first.charAt(i - 1) == second.charAt(j - 1))
					Dyn[i][j] = Dyn[i - 1][j - 1] + 1;
				else
					Dyn[i][j] = Math.max(Dyn[i][j - 1], Dyn[i - 1][j]);
		return Dyn[first.length()][second.length()];
	}
	
	private String getLocation(double latitude , double longitude){		
		// Truncates each value to two decimals, toward zero: 35.756 and 51.375 show as
		// "[35.75,51.37]".
		return "["+(int)(latitude*100)/100.0+","+(int)(longitude*100)/100.0+"]";
	}
	
	private Handler loopHandler = new Handler();
	private Runnable loopUpdateUI = new Runnable() {		
		int max, maxi;
		@Override
		public void run() {			
			if(!endText.equals(cityEdit.getText().toString())){
				max=-1000;maxi=-1;
				for(int i=0;i<names.size();i++){
					int tmp=getEqual(cityEdit.getText().toString(),names.get(i));
					// max starts at -1000, so the first name always wins before the tie check can
					// read names.get(maxi) with maxi at -1. A tie keeps the shorter name.
					if(tmp>max || (tmp==max && names.get(i).length()<names.get(maxi).length())){
						max=tmp;maxi=i;
					}
				}
				cityView.setText(names.get(maxi));
				cityLoc.setText(getLocation(locations.get(maxi*2), locations.get(maxi*2+1)));
				// Saves the best match on every pass, so a typed change takes effect without going
				// back.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GUI.context).edit();
				editor.putString(Tag.LIST_CITY_NAME,names.get(maxi));
				editor.putFloat(Tag.LIST_LATITUDE,locations.get(maxi*2));
				editor.putFloat(Tag.LIST_LONGITUDE,locations.get(maxi*2+1));
				editor.commit();					
			}
			// Keeps polling every 300 ms while isOpen is true.
			if(isOpen)loopHandler.postDelayed(loopUpdateUI, 300);
		}
	};
}
