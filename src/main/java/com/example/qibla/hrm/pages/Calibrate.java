/*
 * Calibration help page in the shared dialog layout, whose OK button leaves through onBackPressed
 * so Basic resets Drawer.isOn and plays the slide-out animation.
 */
package com.example.qibla.hrm.pages;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qibla.hrm.R;
import com.example.qibla.hrm.helper.GUI;
import com.example.qibla.hrm.helper.activity.Basic;

public class Calibrate extends Basic {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        initGUI();
    }
    /**
     * Clears R.id.main so the page can be rebuilt, then sizes every child by the panel width: for
     * 600 the text is 480 high with 30 padding, the spacers 40, the image 120 and the button 100.
     */
    public void initGUI() {
        LinearLayout main = (LinearLayout) findViewById(R.id.main);
        main.removeAllViews();

        int width = GUI.initMenuBackground(this);

        main.addView(GUI.createTitle(R.string.calibrate_title, width));

        main.addView(GUI.createTextView(R.string.calibrate, 0.048,
                GUI.lightTextColor,GUI.lightColor, width, width*4/5, Gravity.CENTER, width/20, false));
        main.addView(GUI.createSpace(width, width/15, GUI.lightColor));
        main.addView(GUI.createImageView(R.drawable.lightcalibrate, width, width/5, 0));
        main.addView(GUI.createSpace(width, width/15, GUI.lightColor));

        TextView ok=GUI.createTextView(R.string.title_ok, 0.055,
                Color.WHITE, GUI.greenColor, width, width/6, Gravity.CENTER, true);
        main.addView(ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
