/*
 * Creates Android views in code from static state that init fills from an Activity: the context,
 * the screen width, the height less the status bar, the smaller of the two as size, and the yekan
 * and roboto asset typefaces. Text views pick font, alignment and spacing by whether
 * Helper.isEnglish accepts the text, and scale their text with screen width. The two background
 * initializers pad a dialog layout and return the panel width that pages size their children by.
 */
package com.example.qibla.hrm.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.qibla.hrm.R;

public class GUI {

    public static final int lightTextColor = 0xff1e1701;
    public static final int lightColor = 0xfff4edd0;
    public static final int greenColor = 0xff00516c;
    public static final int wrap = FrameLayout.LayoutParams.WRAP_CONTENT;

    public static final int centerLeft = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    public static final int centerRight = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

    public static Context context;

    public static int applicationIcon;

    public static int width, height, size;

    public static Typeface yekan, roboto;

    /**
     * Must run before any factory method, because each one builds views from the static context
     * and reads the metrics and typefaces set here; the activity also becomes Helper's context.
     */
    public static void init(Activity context, int applicationIcon) {
        GUI.context = Helper.context = context;
        GUI.applicationIcon = applicationIcon;
        GUI.width = Helper.getWidth(context);
        GUI.height = Helper.getHeight(context) - Helper.getStatusBarHeight();
        GUI.size = Math.min(width, height);
        GUI.yekan = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        GUI.roboto = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
    }

    public static LinearLayout createSpace(int width, int height, int color) {
        LinearLayout ln = createLayout(LinearLayout.VERTICAL, width,
                height, Gravity.CENTER);
        ln.setBackgroundColor(color);
        return ln;
    }

    public static TextView createTextView(int textId, double size, int color, int backColor, int width, int height, int gravity, boolean singleline) {
        String text = context.getString(textId);
        return createTextView(text, size, color, backColor, width, height, gravity, singleline);
    }

    public static TextView createTextView(String text, double size, int color, int backColor, int width, int height, int gravity, boolean singleline) {
        TextView tv = new TextView(context);

        // Text that Helper.isEnglish accepts is left-aligned in roboto with 1.3 spacing and a 10
        // percent larger size; any other text is right-aligned in yekan with tighter 0.85 spacing.
        if (Helper.isEnglish(text)) {
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setLineSpacing(1.3f, 1.3f);
            size *= 1.1;
        } else {
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            tv.setLineSpacing(.85f, .85f);
        }

        // Single-line mode resets line spacing to add 1 and multiply 1, overriding whichever
        // spacing the language branch chose.
        if (singleline) {
            tv.setLineSpacing(1, 1);
            tv.setSingleLine();
        }

        tv.setText(text);
        tv.setTypeface(Helper.isEnglish(text) ? roboto : yekan);
        tv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // size is a fraction of screen width: on a 720 px wide screen, 0.05 gives 36, or 39 for
        // English text after the 1.1 factor, and that int goes through Helper.PTD before
        // setTextSize.
        tv.setTextSize(Helper.PTD((int)(GUI.width * size)));

        // Passing -1 keeps the language-based alignment; any other value replaces it.
        if (gravity != -1)
            tv.setGravity(gravity);

        tv.setTextColor(color);
        tv.setBackgroundColor(backColor);
        return tv;

    }

    public static TextView createTextView(int textId, double size, int color, int backColor, int width, int height, int gravity, int padding, boolean singleline) {
        TextView textView = createTextView(textId, size, color, backColor, width, height, gravity, singleline);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    public static TextView createTextView(String text, double size, int color, int backColor, int width, int height, int gravity, int padding, boolean singleline) {
        TextView textView = createTextView(text, size, color, backColor, width, height, gravity, singleline);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    public static ImageView createImageView(int image, int width, int height, int padding) {
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        iv.setPadding(padding, padding, padding, padding);
        // An image id of 0 leaves the view without a picture, though it is still sized and padded.
        if (image != 0)
            iv.setImageResource(image);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return iv;
    }

    public static void initScroll(View scroll) {
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setHorizontalScrollBarEnabled(false);
    }

    public static LinearLayout createHLayout(int width, int height) {
        return createLayout(LinearLayout.HORIZONTAL, width, height, Gravity.CENTER);
    }

    public static LinearLayout createLayout(int oriantation, int width, int height) {
        LinearLayout ln = new LinearLayout(context);
        ln.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        ln.setOrientation(oriantation);
        return ln;
    }

    public static LinearLayout createLayout(int oriantation, int width, int height, int gravity) {
        LinearLayout ln = createLayout(oriantation, width, height);
        ln.setGravity(gravity);
        return ln;
    }

    /**
     * Pads R.id.background horizontally by size/25 and R.id.main by size/12, and splits the
     * leftover height evenly above and below a panel of width*10/12*1.48; returns the panel width
     * size*5/6.
     */
    public static int initMenuBackground(Activity activity) {
        ImageView background = (ImageView) activity.findViewById(R.id.background);
        background.setPadding(size / 25, 0, size / 25, 0);

        LinearLayout main = (LinearLayout) activity.findViewById(R.id.main);

        // width*10/12 is int arithmetic before the 1.48 factor: for 720 by 1200, 720*10/12 is 600,
        // times 1.48 is 888, so each vertical pad is (1200-888)/2 = 156 and the method returns
        // 600.
        int tmp = (height - (int) (width * 10 / 12 * 1.48)) / 2;
        main.setPadding(size / 12, tmp, size / 12, tmp);

        return size * 5 / 6;
    }

    /**
     * Same layout for pages whose content sits in R.id.scroll, with its scroll bars hidden and the
     * padding applied to R.id.top.
     */
    public static int initScrollBackground(Activity activity) {
        ImageView background = (ImageView) activity.findViewById(R.id.background);
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scroll);
        initScroll(scroll);

        background.setPadding(size / 25, 0, size / 25, 0);

        int tmp = (height - (int) (width * 10 / 12 * 1.48)) / 2;
        LinearLayout top = (LinearLayout) activity.findViewById(R.id.top);
        top.setPadding(size / 12, tmp, size / 12, tmp);

        return size * 5 / 6;
    }

    /**
     * For size 600 the bar is 600 by 108 on the button drawable and holds a centered white label
     * 100 high at 0.052 of screen width.
     */
    public static View createTitle(int titleId, int size) {
        LinearLayout main = GUI.createHLayout(size, size * 13 / 72);
        main.setBackgroundResource(R.drawable.button);
        main.addView(GUI.createTextView(titleId, 0.052, Color.WHITE, Color.TRANSPARENT, size, size / 6, Gravity.CENTER, true));

        return main;
    }

    public static RadioButton createRadio(String text, int size) {

        // The radio takes 85 percent of the given width: 600 becomes 510, giving a height of 85
        // and right padding of 25.
        size = size * 85 / 100;
        RadioButton rb = new RadioButton(context);
        rb.setText(text);
        rb.setLayoutParams(new FrameLayout.LayoutParams(size, size / 6));
        rb.setPadding(0, 0, size / 20, 0);
        if (Helper.isEnglish(text)) {
            rb.setTypeface(roboto);
            rb.setTextSize(Helper.PTD(((int) (width * 0.052))));
        } else {
            rb.setTypeface(yekan);
            rb.setTextSize(Helper.PTD(((int) (width * 0.047))));
        }
        rb.setBackgroundColor(greenColor);
        rb.setTextColor(Color.WHITE);
        rb.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The custom check drawable is applied only when Helper.getSDK reports a level below 21.
        if (Helper.getSDK() < 21)
            rb.setButtonDrawable(R.drawable.radiobtn);
        return rb;
    }
}
