package belnetro.mobileservices.basic.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belnetro.mobileservices.basic.classes.MSReshape;

/**
 * Builds views in code, sized in pixels and relative to the screen width captured by init.
 */
public class MSGUI {

	public static final int wrap = LayoutParams.WRAP_CONTENT;
	public final static int centerRight = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

	// helper
	public static Context context;
	public static Typeface yekan;
	public static int width;
	public static int height;
	public static int applicationIcon;

	/**
	 * this function inject important data to ms library helper
	 * 
	 * @param con
	 *            activity context
	 * @param appIcon
	 *            icon of application
	 */
	public static void init(Activity con, int appIcon) {
		// Must run before any create method: they all use context, and width drives line spaces
		// and text sizes. yekan stays null until this has run.
		context = con;
		applicationIcon = appIcon;
		MSHelper.initTools(context);
		width = MSHelper.getWidth(con);
		height = MSHelper.getHeight(con);
		yekan = Typeface.createFromAsset(context.getAssets(), "products/fonts/yekan.otf");
	}

	/**
	 * create a line space layout
	 * @return
	 */
	public static LinearLayout createLineSpace(int y) {
		// The line is a tenth of the screen width: 72 px on a 720 px screen.
		return createSpace(width / 10, y);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// create non focusable space////////////////////////////////

	/**
	 * this class create a space
	 * 
	 * @param x
	 *            width
	 * @param y
	 *            height
	 * @return createted space
	 */
	public static LinearLayout createSpace(int x, int y) {
		// 0x00000000 has zero alpha, so the space is invisible.
		return createSpace(x, y, 0x00000000);
	}

	/**
	 * this class create a space
	 * 
	 * @param x
	 *            width
	 * @param y
	 *            height
	 * @param color
	 *            background color
	 * @return createted space
	 */
	public static LinearLayout createSpace(int x, int y, int color) {
		LinearLayout ln = createLayout(LinearLayout.VERTICAL, x, y, Gravity.CENTER);
		ln.setBackgroundColor(color);
		return ln;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// create text view /////////////////////////////////////////

	/**
	 * this files create text view
	 * 
	 * @param stringID
	 *            - string id which store text of textview and used for localization
	 * @param scale
	 *            - scale of text for example 0.2 means 20% of actual size
	 * @param color
	 *            - color of text
	 * @param width
	 *            - text width pixel
	 * @param height
	 *            - text height pixel
	 * @param font
	 *            - font of text
	 * @param gravity
	 *            - gravity of text in it square
	 * @return created text view
	 */
	public static TextView createTextView(int stringID, double scale, int color, int width, int height, Typeface font,
			int gravity) {
		// The string is resolved through the shared context, so localization follows that
		// context's configuration.
		return createTextView(context.getString(stringID), scale, color, width, height, font, gravity);
	}

	/**
	 * this files create text view
	 * 
	 * @param text
	 *            text of text-view
	 * @param scale
	 *            - scale of text for example 0.2 means 20% of actual size
	 * @param color
	 *            - color of text
	 * @param width
	 *            - text width pixel
	 * @param height
	 *            - text height pixel
	 * @param font
	 *            - font of text
	 * @param gravity
	 *            - gravity of text in it square
	 * @return created text view
	 */
	public static TextView createTextView(String text, double scale, int color, int width, int height, Typeface font,
			int gravity) {

		TextView tv = new TextView(context);
		// The text passes through MSReshape.reshape before it is shown.
		tv.setText(MSReshape.reshape(text));
		tv.setTextColor(color);
		tv.setTypeface(font);
		// A parent of another layout type converts these params and keeps width and height.
		tv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		// scale is a fraction of the screen width: 0.05 on a 720 px screen gives 36, which is
		// passed through MSHelper.PTD before setTextSize.
		tv.setTextSize(MSHelper.PTD((int) (MSGUI.width * scale)));
		tv.setGravity(gravity);
		// Adds 0.9 px and multiplies the line height by 0.9, so lines sit slightly tighter than
		// the default.
		tv.setLineSpacing(.9f, .9f);
		tv.setBackgroundColor(Color.TRANSPARENT);
		return tv;
	}

	/**
	 * this files create image-view
	 * 
	 * @param image
	 *            resource id of image
	 * @param width
	 *            - image width pixel
	 * @param height
	 *            - image height pixel
	 * @param padding
	 *            - image padding size px
	 * @return created image view
	 */
	public static ImageView createImageView(int image, int width, int height, int padding) {
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		iv.setPadding(padding, padding, padding, padding);
		// A resource id of 0 means no image, and the view stays empty.
		if (image != 0)
			iv.setImageResource(image);
		iv.setScaleType(ScaleType.FIT_CENTER);
		return iv;
	}
	public static ImageView createImageView(Bitmap img, int width, int height, int padding) {
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		iv.setPadding(padding, padding, padding, padding);
		// A null bitmap, as createBitmap returns while a download is queued, leaves the view empty
		// until it is filled later.
		if (img != null)
			iv.setImageBitmap(img);
		iv.setScaleType(ScaleType.FIT_CENTER);
		return iv;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// create scroll view /////////////////////////////////////////

	/**
	 * this function init scroll view
	 * remove scroll bars from scroll view
	 * @param view scroll that should init
	 */
	public static void initScroll(View view) {
		// Only the bars are hidden; scrolling itself still works.
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// create layouts /////////////////////////////////////////

	/**
	 * this class create horizontal linear layout 
	 * @param x
	 * 			width
	 * @param y
	 * 			height
	 * @return
	 * 		createdLayout
	 */
	public static LinearLayout createHLayout(int x, int y) {
		return createLayout(LinearLayout.HORIZONTAL, x, y, Gravity.CENTER);
	}
	
	/**
	 * this class create vertical linear layout 
	 * @param x
	 * 			width
	 * @param y
	 * 			height
	 * @return
	 * 		createdLayout
	 */
	public static LinearLayout createVLayout(int x, int y) {
		return createLayout(LinearLayout.VERTICAL, x, y, Gravity.CENTER);
	}

	/**
	 * create relative layout 
	 * @param x
	 * 			width
	 * @param y
	 * 			height
	 * @return createdLayout
	 */
	public static RelativeLayout createRelative(int x, int y) {
		RelativeLayout relative = new RelativeLayout(context);
		relative.setLayoutParams(new FrameLayout.LayoutParams(x, y));
		relative.setBackgroundColor(Color.TRANSPARENT);
		return relative;
	}

	/**
	 * create a layout 
	 * @param oriantation
	 * 				layout oriantation {vertical, horizontal}
	 * @param x
	 * 			width
	 * @param y
	 * 			height
	 * @return
	 * 		createdLayout
	 */
	public static LinearLayout createLayout(int oriantation, int x, int y) {
		// This overload keeps LinearLayout's default gravity; the four-argument version sets it.
		LinearLayout ln = new LinearLayout(context);
		ln.setLayoutParams(new FrameLayout.LayoutParams(x, y));
		ln.setOrientation(oriantation);
		return ln;
	}

	/**
	 * create layout 
	 * @param oriantation
	 * 				layout oriantation 
	 * @param x
	 * 			width
	 * @param y
	 * 			height
	 * @param gravity
	 * 			layout gravity
	 * @return
	 * 		createdLayout
	 */
	public static LinearLayout createLayout(int oriantation, int x, int y, int gravity) {
		LinearLayout ln = createLayout(oriantation, x, y);
		ln.setGravity(gravity);
		return ln;
	}

}
