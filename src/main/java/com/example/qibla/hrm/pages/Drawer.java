/*
 * Draws a qibla compass as a custom view that redraws every frame, since onDraw ends by calling
 * invalidate. onSizeChanged lays out the icon and dial rectangles and scales the needle bitmaps;
 * onDraw then, while isOn is 0, eases the shown heading me toward deg, draws dial, icons, city
 * name and bottomText, and rotates both needles, the qibla one offset by getDegree. City
 * coordinates come from default SharedPreferences through setCity, with a fixed fallback. Other
 * isOn values show only the nocom text.
 */
package com.example.qibla.hrm.pages;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.example.qibla.hrm.R;
import com.example.qibla.hrm.helper.GUI;
import com.example.qibla.hrm.helper.Helper;
import com.example.qibla.hrm.helper.Tag;

public class Drawer extends View {
    /**
     * Static, so each new Drawer reloads them for every instance; onSizeChanged later replaces
     * both needles with scaled copies.
     */
    private static Bitmap background, needleqibla, needlecompass, setting, help, info ;

    boolean setGps = false;

    /**
     * 0 draws the compass and any other value draws the nocom message; Basic switches it between 0
     * and 1 and never overwrites -1.
     */
    public static int isOn = 0;

    int menuopen = 0;
    String CityName = "";
    String bottomText = "";
    String nocom = "";

    /**
     * deg is the heading to show, set from outside this file; me is the heading actually drawn,
     * moved toward deg by setMe.
     */
    public double deg = 0, me = 0;
    Matrix mat = new Matrix();
    Rect Up = new Rect();
    Rect Set = new Rect();
    Rect Help = new Rect();
    Rect Info = new Rect();
    Rect Back = new Rect();
    Paint paint = new Paint();

    SharedPreferences prefrences;
    int width, height;
    public static boolean isTab=false;
    int centerx, centery;

    int[] Loc;

    public Drawer(Context context) {
        super(context);

        help=BitmapFactory.decodeResource(getResources(), R.drawable.help);
        info=BitmapFactory.decodeResource(getResources(), R.drawable.info);
        setting=  BitmapFactory.decodeResource(getResources(), R.drawable.setting);

        Drawer.background = BitmapFactory.decodeResource(getResources(), R.drawable.back);
        needlecompass = BitmapFactory.decodeResource(getResources(), R.drawable.mile);
        needleqibla = BitmapFactory.decodeResource(getResources(), R.drawable.indicator);

        prefrences = PreferenceManager.getDefaultSharedPreferences(context);

        Loc = new int[2];

        setCity();
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap tmp;

        // Unless setGps is set, the city is re-read from preferences every frame, so a newly saved
        // location appears without rebuilding the view.
        if (isOn == 0) {
            if (!setGps)
                setCity();

            paint.setColor(Color.WHITE);
            canvas.drawBitmap(background, null, Back, paint);
            canvas.drawBitmap(setting, null, Set, paint);
            canvas.drawBitmap(help, null, Help, paint);
            canvas.drawBitmap(info, null, Info, paint);

            setMe();

            paint.setTextAlign(Paint.Align.CENTER);

            paint.setTextSize(width / 15);

            if (Helper.isEnglish(CityName))
                paint.setTypeface(GUI.roboto);
            else
                paint.setTypeface(GUI.yekan);

            // The baseline sits width/10 above the dial's top edge: for 720 by 1200 it is 600 -
            // 360 + 10 - 72 = 178.
            canvas.drawText(CityName, centerx, height / 2 - width / 2 + 10 - width / 10, paint);

            paint.setTypeface(GUI.roboto);

            if (height <= 320)
                canvas.drawText(bottomText, centerx, height / 2 + width / 2 + width / 14, paint);
            else
                canvas.drawText(bottomText, centerx, height / 2 + width / 2 + 10 + width / 8, paint);

            // A matrix rotation yields a new, larger bitmap each frame, so it is centered by its
            // own size to keep the pivot at the view center; the qibla needle turns by the qibla
            // angle minus the shown heading.
            mat.setRotate((float)(-me) + getDegree());
            tmp = Bitmap.createBitmap(needleqibla
                    , 0, 0, needleqibla.getWidth(), needleqibla.getHeight(),
                    mat, false);
            canvas.drawBitmap(tmp, width / 2 - tmp.getWidth() / 2,
                    height / 2 - tmp.getHeight() / 2, paint);

            mat.setRotate((float) (-me));
            tmp = Bitmap.createBitmap(needlecompass
                    , 0, 0, needlecompass.getWidth(), needlecompass.getHeight(),
                    mat, false);
            canvas.drawBitmap(tmp, width / 2 - tmp.getWidth() / 2,
                    height / 2 - tmp.getHeight() / 2, paint);
        } else {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(width / 10);
            if(Helper.getLanguage())
                paint.setTypeface(GUI.roboto);
            else
                paint.setTypeface(GUI.yekan);
            canvas.drawText(nocom, centerx, centery, paint);
        }
        invalidate();
    }


    /**
     * Taps with x >= 0.88w - 5 pick a row 0.12w high: for width 720, x >= 628 with y <= 91 sets
     * menuopen to 1, y <= 177 to 2, y <= 264 to 3; other taps leave it unchanged.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        Set.set((int) (width * (0.88) - 5), 5, width - 5, (int) (width * (.12) + 5));

        if (x >= (int) (width * (0.88) - 5) && y <= (int) (width * (.12)+ 5))
            menuopen = 1;
        else if (x >= (int) (width * (0.88) - 5) && y <= (int) (width * (.24)+ 5))
            menuopen = 2;
        else if (x >= (int) (width * (0.88) - 5) && y <= (int) (width * (.36) + 5))
            menuopen = 3;

        invalidate();
        return super.onTouchEvent(event);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        int temp;
		if(isTab)
			temp = width/6;
		else
			temp = width/80;
        // Back is a square inset by temp and centered vertically: a 720 by 1200 phone gives temp 9
        // and (9, 249, 711, 951).
        Back.set(temp, height / 2 - width / 2 + temp
                , width - temp, height / 2 + width / 2 - temp );

        Set.set((int)(width * (0.88) - 5),5, width - 5, (int)(5 + width * (0.12)));
        Help.set((int)(width * (0.88) - 5), (int)(5 +  (.12) * width), width - 5, (int)(5 + width * (.24)));
        Info.set((int)(width * (0.88) - 5), (int)(5 +  (.24) * width), width - 5, (int)(5 + width * (.36)));
        centerx = width / 2;
        centery = height / 2;

        int needleHeight;
        int needleWidth;

		// Needle height is width/2.6 - 10 on tablets, width/1.6 - 10 when the smaller side is at
		// most 480, otherwise width/1.7 - 10 (413 for width 720); the width keeps each bitmap's
		// aspect ratio.
		if(isTab) {
			needleHeight = (int) ((float) width / 2.6f - 10);
			needleWidth = (int) (((float) needlecompass.getWidth() / (float) needlecompass.getHeight()) * needleHeight);
		}
		else if (Math.min(width, height) <= 480){
			needleHeight = (int) ((float) width / 1.6f - 10);
			needleWidth = (int) (((float) needlecompass.getWidth() / (float) needlecompass.getHeight()) * needleHeight);
		}else{
			needleHeight = (int) ((float) width / 1.7f - 10);
			needleWidth = (int) (((float) needlecompass.getWidth() / (float) needlecompass.getHeight()) * needleHeight);
		}

        needlecompass = Bitmap.createScaledBitmap(needlecompass, needleWidth, needleHeight,false);

        needleWidth = (int) (((float) needleqibla.getWidth() / (float) needleqibla.getHeight()) * needleHeight);
        needleqibla = Bitmap.createScaledBitmap(needleqibla, needleWidth, needleHeight, false);
    }

    /**
     * Moves me a sixth of the way toward deg along the shorter arc, then wraps into 0 to 360: with
     * me 350 and deg 10 the short way is +20, so me becomes about 353.3.
     */
    void setMe() {
        double delta;
        if (deg > me) {
            if ((deg - me) < (me + (360 - deg)))
                delta = (deg - me);
            else
                delta = (-1) * (me + (360 - deg));
        } else {
            if ((me - deg) < (deg + (360 - me)))
                delta = (-1) * (me - deg);
            else
                delta = (deg + (360 - me));
        }

        me += delta / 6;

        if (me < 0)
            me += 360;
        if (me >= 360)
            me -= 360;
    }

    /**
     * Uses the great-circle initial-bearing formula on radians converted from thousandths of a
     * degree, with longitudes negated, and returns the bearing to the R.array.Makkeh point
     * measured from the bearing to the R.array.MagneticNorth point.
     */
    float getDegree() {

        int arz = Loc[0];
        int tool = Loc[1];

        float FD = (float) (((float) arz / (float) 1000) * 2 * Math.PI / 360);
        float LD = (float) (((float) tool / (float) 1000) * 2 * Math.PI / 360);
        LD *= -1;

        int[] Makka = getResources().getIntArray(R.array.Makkeh);

        float FM = (float) (((float) Makka[0] / (float) 1000) * 2 * Math.PI / 360);
        float LM = (float) (((float) Makka[1] / (float) 1000) * 2 * Math.PI / 360);
        LM *= -1;

        // atan2 keeps the quadrant of the bearing, which is then brought into 0 to 360.
        float MakkaDeg = (float) Math.atan2(Math.sin(LD - LM),
                (Math.cos(FD) * Math.tan(FM)) - (Math.sin(FD) * Math.cos(LD - LM)));

        MakkaDeg *= 360 / (2 * Math.PI);


        if (MakkaDeg < 0)
            MakkaDeg += 360;


        int[] Magnet = getResources().getIntArray(R.array.MagneticNorth);

        FM = (float) (((float) Magnet[0] / (float) 1000) * 2 * Math.PI / 360);
        LM = (float) (((float) Magnet[1] / (float) 1000) * 2 * Math.PI / 360);
        LM *= -1;

        float MagneticDeg = (float) Math.atan2(Math.sin(LD - LM),
                (Math.cos(FD) * Math.tan(FM)) - (Math.sin(FD) * Math.cos(LD - LM)));

        MagneticDeg *= 360 / (2 * Math.PI);


        if (MagneticDeg < 0)
            MagneticDeg += 360;

        // Both bearings lie in 0 to 360, so Deg lies strictly between 0 and 720 and one
        // subtraction suffices: Makka 100 and Magnetic 10 give 450, then 90.
        float Deg = 360 - MagneticDeg + MakkaDeg;

        if (Deg >= 360) {
            Deg -= 360;
        }
        return Deg;

    }

    public void setCity() {
        // A latitude below -900 means none was saved, since -1000 is the default; that or an empty
        // city name selects the built-in Tehran location.
        if (prefrences.getFloat(Tag.LIST_LATITUDE, -1000) < -900 ||
                prefrences.getString(Tag.LIST_CITY_NAME, "").equals("")) {

            Loc[0] = 35750; // lat
            Loc[1] = 51375; // long

            CityName = getResources().getString(R.string.tehran);
        } else {

            Loc[0] = (int) (prefrences.getFloat(Tag.LIST_LATITUDE, -1000) * 1000);
            Loc[1] = (int) (prefrences.getFloat(Tag.LIST_LONGITUDE, -1000) * 1000);

            CityName = prefrences.getString(Tag.LIST_CITY_NAME, "");
        }
    }
}
