/*
 * Screen listing products from a locally stored "products" JSON file. On create it first seeds the
 * local file from bundled assets when the local file is missing or older, starts a background
 * fetch of the server list, and builds the header and cards from the local file. If the fetch
 * succeeds, the cards are rebuilt. A Handler loop reposts itself every 10 ms to fade in the header
 * background as the list scrolls. Each card's overlay routes its click through
 * MobileService.getGeneralIntent.
 */
package belnetro.mobileservices.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import belnetro.mobileservices.R;
import belnetro.mobileservices.basic.classes.fragment.MSRightFragment;
import belnetro.mobileservices.basic.helper.MSFileManager;
import belnetro.mobileservices.basic.helper.MSGUI;
import belnetro.mobileservices.basic.helper.MSHTTP;
import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.basic.helper.MSTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList extends MSRightFragment {
    /**
     * Screen width, the header height `space` and the outer `padding` are set in init() and used
     * by every layout method, so they must be set before any card is built.
     */
    private int width;
    private int space;
    private int padding;
    private Handler handler = new Handler();
    private ScrollView scroll;
    private LinearLayout hide;

    /**
     * Repeats every 10 ms until isClose becomes true, keeping the header opacity in step with the
     * scroll position.
     */
    private Runnable update = new Runnable() {

        @Override
        public void run() {
            if (!isClose) {
                checkHideScroll();

                handler.postDelayed(update, 10);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_productslist);

        // The asset check runs first so that init() always has a local list to read. The
        // AsyncTask's onPostExecute runs on the main thread, so its initGUI cannot run before this
        // onCreate returns and init() has set the sizes.
        checkLocalListVersion();
        getServerListVersion();
        init();
        handler.post(update);
    }

    // fades in the white header background as the list is scrolled
    private void checkHideScroll() {
        // Maps scroll 0..max to alpha 0..255 on white. ii shifted into the top byte by multiplying
        // by 2^24, then added to the white RGB 0xFFFFFF, gives 0xAAFFFFFF. For example, width 1080
        // and space 1080 give max 864. A scroll of 432 gives ii 127, so the header is about
        // half-opaque. For ii 255, the int product wraps to 0xFF000000, which gives opaque white.
        int max = space - width / 5;
        double m = Math.max(0, Math.min(scroll.getScrollY(), max));

        int ii = ((int) (255 * m / max));
        int alpha = 16777216 * ii;
        hide.setBackgroundColor(16777215 + alpha);
    }


    public void getServerListVersion() {
        class Operation extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... param) {
                // Returns false only on a JSONException. In that case the cards are not rebuilt.
                boolean resultRequest = true;
                boolean resultParse = true;

                int localVersion, serverVersion;
                try {

                    JSONObject localJSON = MSFileManager.readJson("products");
                    localVersion = localJSON.getInt(MSTag.VERSION);
                    JSONObject serverJSON = MSHTTP.downlodJsonFile("products.json", false);
                    serverVersion = serverJSON.getInt(MSTag.VERSION);
                    // The server copy replaces the local file only when its version is higher. The
                    // cards are rebuilt whenever parsing succeeded, even when nothing was written.
                    if (serverVersion > localVersion) {
                        MSFileManager.writeJson("products", serverJSON);
                    }
                } catch (JSONException e) {
                    resultParse = false;
                    Log.d(MSTag.Log, e.toString());
                }

                return (resultRequest && resultParse);
            }

            @Override
            protected void onPostExecute(Boolean resultAll) {
                super.onPostExecute(resultAll);
                if (resultAll) {

                    initGUI();
                }

            }
        }
        new Operation().execute();
    }

    private void checkLocalListVersion() {
        try {

            JSONObject localJSON = MSFileManager.readJson("products");
            JSONObject assetJSON = MSFileManager.loadJsonFromAssets("products");
            // A local file without a version, or with a lower version than the bundled asset, is
            // replaced by the asset. Every image that the asset list names is then copied out of
            // assets. Any exception, including a read failure, is only logged.
            if (!localJSON.has(MSTag.VERSION) || localJSON.getInt(MSTag.VERSION) < assetJSON.getInt(MSTag.VERSION)) {
                MSFileManager.writeJson("products", assetJSON);
                JSONArray array = assetJSON.getJSONArray(MSTag.LIST);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String imageName = item.getString(MSTag.IMAGE);
                    MSFileManager.copyProductImageFromAsset(imageName);
                }
            }
        } catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }


    private void init() {

        width = MSHelper.getWidth(this);
        // For example, width 1080 gives padding 30. Screens with getScreenSize below 350 get a
        // shorter header of 42/50 of the width (907 for 1080). Otherwise the header is as tall as
        // the screen is wide.
        padding = width / 35;
        int size = MSHelper.getScreenSize(this);

        if (size < 350) {
            space = width * 42 / 50;
        } else {
            space = width;
        }

        initTopLogo();
        initGUI();

    }

    private void initGUI() {

        MSGUI.initScroll(findViewById(R.id.scroll));
        scroll = (ScrollView) findViewById(R.id.scroll);
        LinearLayout main = (LinearLayout) findViewById(R.id.main);
        main.setPadding(0, 0, 0, padding);
        // Clearing first lets the server task call initGUI again without duplicating cards.
        main.removeAllViews();
        // The first child is a clickable spacer sized from the header height minus half the
        // padding. Tapping it opens the web page.
        LinearLayout line = MSGUI.createLineSpace(space - padding / 2);
        line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(MobileService.getWebIntent("company.example"));

            }
        });
        main.addView(line);
        try {

            JSONObject localJSON = MSFileManager.readJson("products");
            JSONArray array = localJSON.getJSONArray(MSTag.LIST);
            // Cards follow the list order. An exception on one item stops the loop but keeps the
            // cards already added.
            for (int i = 0; i < array.length(); i++) {

                JSONObject item = array.getJSONObject(i);
                String title = item.getString(MSTag.TITLE);
                String url = item.getString(MSTag.URL);
                String target = item.getString(MSTag.TARGET);
                String imageName = item.getString(MSTag.IMAGE);
                Bitmap image = MSFileManager.createBitmap(item.getString(MSTag.IMAGE), item.getString(MSTag.IMAGE_MD5));
                main.addView(createCard(new Pack(title, url, target, image, imageName)));
            }

        } catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }

    }

    private void initTopLogo() {
        LinearLayout top = (LinearLayout) findViewById(R.id.logo);
        LinearLayout layout = MSGUI.createVLayout(width, space);
        layout.setBackgroundColor(Color.TRANSPARENT);
        top.addView(layout);
        // The logo is 38% of the width with a 2:1 aspect ratio, for example 410 by 205 on a
        // 1080-wide screen. A smaller drawable is chosen when getScreenSize is below 500.
        int logoW = (width * 38) / 100;
        int logoH = logoW / 2;
        int screenSize = MSHelper.getScreenSize(this);
        boolean sm = screenSize < 500;
        int logo = sm ? R.drawable.ms_belnetro_small : R.drawable.ms_belnetro;
        layout.addView(MSGUI.createImageView(logo, logoW, logoH, 0));
        layout.addView(MSGUI.createLineSpace(width / 25));
        layout.addView(MSGUI.createTextView(R.string.ms_belnetro_slogan, 0.057, 0xffa1adb2, width * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT, MSGUI.yekan, Gravity.CENTER));
        LinearLayout tmp = (LinearLayout) findViewById(R.id.hide);
        // The view starts transparent. checkHideScroll later recolors it as the list scrolls.
        hide = MSGUI.createSpace(width, MSGUI.height, Color.TRANSPARENT);
        tmp.addView(hide);
    }

    private View createWhiteCard(final Pack pack) {
        // For width 1080 and padding 30: firstWidth is 1020 and innerPadding is 20, so titleWidth
        // is 945 and imageWidth is 180. The title is 765 wide, the gap 35 and the image 180, which
        // with 40 of inner padding fills exactly 1020.
        int firstWidth = width - padding * 2;
        int innerPadding = firstWidth / 50;
        LinearLayout layout = MSGUI.createHLayout(firstWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setBackgroundResource(R.drawable.ms_card);

        layout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        int titleWidth = firstWidth - innerPadding * 15 / 4;
        int imageWidth = width / 6;
        layout.addView(MSGUI.createTextView(pack.getTitle(), 0.052, 0xff455a64, titleWidth - imageWidth, imageWidth, MSGUI.yekan, MSGUI.centerRight));
        layout.addView(MSGUI.createSpace(innerPadding * 7 / 4, innerPadding));
        // With no bitmap decoded, a placeholder image is shown, and the view is passed to
        // MSFileManager.requestImage with the image name.
        if (pack.getBitmap() == null) {
            ImageView imageView = MSGUI.createImageView(R.drawable.ms_empty, imageWidth, imageWidth, 0);
            MSFileManager.requestImage(pack.getImageName(), imageView);
            layout.addView(imageView);
        } else {
            layout.addView(MSGUI.createImageView(pack.getBitmap(), imageWidth, imageWidth, 0));
        }
        return layout;
    }

    private View createCard(final Pack pack) {
        // For width 1080, imageWidth is 180 + 43 = 223 and the card height is 253. The white card
        // sits between two half-padding spacers inside that height.
        int imageWidth = width / 6 + width / 25;
        int cardWidth = width;
        int cardH = imageWidth + padding;
        RelativeLayout main = MSGUI.createRelative(width, cardH);
        LinearLayout layer = MSGUI.createVLayout(width, cardH);
        layer.setBackgroundColor(Color.TRANSPARENT);
        main.addView(layer);
        layer.addView(MSGUI.createLineSpace(padding / 2));
        layer.addView(createWhiteCard(pack));
        layer.addView(MSGUI.createLineSpace(padding / 2));
        // Added after `layer`, so in the RelativeLayout this overlay is drawn on top of the white
        // card and receives the clicks.
        LinearLayout layout = MSGUI.createHLayout(cardWidth, cardH);
        layout.setBackgroundResource(R.drawable.ms_action_card);
        main.addView(layout);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = MobileService.getGeneralIntent(pack.getTarget(), pack.getUrl(), pack.getTitle());
                startActivity(intent);

            }
        });
        return main;
    }

    /**
     * Holds one list entry's title, target and url for the click handler, plus the decoded bitmap
     * (possibly null) and the image name used when the bitmap is missing.
     */
    class Pack {
        String title;
        String url;
        String target;
        Bitmap bitmap;
        String imageName;

        Pack(String title, String url, String target, Bitmap bitmap, String imageName) {
            this.title = title;
            this.url = url;
            this.target = target;
            this.bitmap = bitmap;
            this.imageName = imageName;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getTarget() {
            return target;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImageName() {
            return imageName;
        }
    }


}
