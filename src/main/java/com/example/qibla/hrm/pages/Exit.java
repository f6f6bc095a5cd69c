/*
 * Exit dialog offering to rate the app, to leave, or to subscribe to a newsletter, built into
 * R.id.main with GUI after clearing hidable ahead of the superclass onCreate. Leaving and pressing
 * back both clear Main.runExit; the leave button also sets Main.exitOk true 300 ms later, after
 * this dialog has started closing.
 */
package com.example.qibla.hrm.pages;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qibla.hrm.R;
import com.example.qibla.hrm.helper.GUI;
import com.example.qibla.hrm.helper.Helper;
import com.example.qibla.hrm.helper.activity.Animated;

import belnetro.mobileservices.main.newletter.SubscribeNewsletter;

public class Exit extends Animated
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		hidable = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		initGUI();
	}

	/**
	 * Any exception from the inherited back handling is logged under myLog and swallowed, so
	 * runExit stays cleared either way.
	 */
	@Override
	public void onBackPressed()
	{
        Main.runExit = false;
		try
		{
			super.onBackPressed();
		} catch (Exception e)
		{
			Log.d("myLog", e.toString());
		}
	}

	public void initGUI()
	{
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.removeAllViews();

		int width = GUI.initMenuBackground(this);

		main.addView(GUI.createTitle(R.string.sendReviewTitle, width));

		main.addView(GUI.createTextView(R.string.Review, 0.055,
                GUI.lightTextColor,GUI.lightColor, width, width*77/80, Gravity.CENTER, width/20, false));

		// Review and leave sit side by side, each half the panel width and a sixth of it high, in
		// two different shades; subscribe spans the full width below them.
		LinearLayout line = GUI.createHLayout(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		main.addView(line);

		TextView review = GUI.createTextView(R.string.sendReview, 0.05,
				Color.WHITE, 0xff01485f, width / 2, width/6, Gravity.CENTER, true);
		review.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // Opens the store intent from Helper for this application's package.
                startActivity(Helper.getBazaarIntent(Helper.getApplicationPackage()));
			}
		});
		line.addView(review);

		TextView exit = GUI.createTextView(R.string.closeYes, 0.05,
				Color.WHITE, 0xff0b6482, width/2, width/6, Gravity.CENTER, true);
        exit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is set on a delay while onBackPressed runs at once, so runExit is
				// cleared before exitOk turns true.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Main.exitOk = true;
					}
				}, 300);

				onBackPressed();
			}
		});
		line.addView(exit);

		TextView subscribe = GUI.createTextView(R.string.NewsTitle, 0.05,
				Color.WHITE, 0xff287b97, width, width/6, Gravity.CENTER, true);
		subscribe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent  i = new Intent(getBaseContext(), SubscribeNewsletter.class);
				startActivity(i);
			}
		});
		main.addView(subscribe);
	}
}
