/*
 * A screen that collects an e-mail address and passes it to Newsletter.subscribe. onCreate
 * inflates the ms_subscribe resource into a Layout, then init adds an image, a text, an input
 * field and a tappable text to the R.id.mail container, all sized as fractions of MSGUI.width. The
 * input turns red while it fails the same pattern Newsletter uses. A tap on a valid address
 * subscribes it, shows a welcome message and leaves the screen. Back first clears any typed text.
 */
package belnetro.mobileservices.main.newletter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belnetro.mobileservices.R;
import belnetro.mobileservices.basic.classes.fragment.MSLeftFragment;
import belnetro.mobileservices.basic.helper.MSGUI;
import belnetro.mobileservices.basic.helper.MSHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscribeNewsletter extends MSLeftFragment {
    private Layout layout;
    /**
     * Static, so it is shared by all instances and replaced by each init.
     */
    private static EditText mail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new Layout(this, null);
        setContentView(layout);
        // Must follow setContentView, since init looks up R.id.mail in the inflated content.
        init();
    }

    public class Layout extends RelativeLayout {
        ArrayList<View> list = new ArrayList<View>();
        public Layout(Context context, AttributeSet set) {
            super(context, set);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ms_subscribe, this);
        }
        public void addHideableView(View view) {
            if (view != null) {
                list.add(view);
            }
        }
        // Hide the hideable views when the layout is squeezed (e.g. by the keyboard).
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: with MSGUI.height 1920 the threshold is 1440, so a measured height of 1000
            // hides the views and 1600 shows them.
            int H = MeasureSpec.getSize(heightMeasureSpec);
            for (View view : list) {
                if (H < MSGUI.height * .75) {
                    view.setVisibility(GONE);
                }
                else {
                    view.setVisibility(VISIBLE);
                }
            }
            // Visibility is set before measuring, so hidden views take no space in this same pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press clears typed text; only a press on an empty field leaves the screen.
        if (mail.getText().length() != 0) {
            mail.setText("");
        }
        else {
            super.onBackPressed();
        }
    }

    void init() {
        int w = MSGUI.width;
        LinearLayout main = (LinearLayout) findViewById(R.id.mail);
        // The image is half the screen width wide and a third of it high.
        ImageView image = MSGUI.createImageView(R.drawable.ms_belnetro_subscribe, w / 2, w / 3, w / 40);
        layout.addHideableView(image);
        main.addView(image);
        main.addView(MSGUI.createSpace(w, w / 50));
        TextView titleview = MSGUI.createTextView(R.string.ms_subscribe_text, .0525, 0xffcbdae0, w * 8 / 10, MSGUI.wrap, MSGUI.yekan, Gravity.CENTER);
        titleview.setLineSpacing(.85f, .85f);
        main.addView(titleview);
        main.addView(MSGUI.createSpace(w, w / 15));

        mail = new EditText(this);
        main.addView(mail);
        // Layout params exist only after addView has given the view defaults, hence this order.
        mail.getLayoutParams().height = w / 9;
        mail.getLayoutParams().width = w * 7 / 10;
        mail.setPadding(w / 50, 0, w / 50, 0);
        mail.setBackgroundColor(0xffffffff);
        mail.setGravity(Gravity.CENTER);
        mail.setMaxLines(1);
        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mail.setTextSize(MSHelper.PTD(w / 20));
        mail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every change: red while invalid, dark grey once valid.
                if (!checkMail(mail.getText().toString())) {
                    mail.setTextColor(0xffdd0000);
                }
                else {
                    mail.setTextColor(0xff484848);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mail.setBackgroundResource(R.drawable.ms_round);
        // Stays black until the first edit, because the listener fires only on changes.
        mail.setTextColor(Color.BLACK);

        main.addView(MSGUI.createSpace(w, w / 30));
        TextView ok = MSGUI.createTextView(R.string.ms_subscribe_title, .0525, 0xffffffff, w * 8 / 10, MSGUI.wrap, MSGUI.yekan, Gravity.CENTER);
        main.addView(ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMail(mail.getText().toString())) {
                    // Newsletter validates again and sends on its own thread, so the welcome
                    // message appears before the server answers.
                    Newsletter.subscribe(mail.getText().toString());
                    MSHelper.showMessage(R.string.ms_welcome_belnetro);
                    // Clearing first makes the overridden onBackPressed fall through to super and
                    // leave the screen instead of only clearing.
                    mail.setText("");
                    onBackPressed();
                }
                else {
                    MSHelper.showMessage(R.string.ms_subscribe_error);
                }
            }
        });
    }

    boolean checkMail(String mailString) {
        // Same pattern as Newsletter.checkMail, so the field's colour agrees with what Newsletter
        // will accept.
        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = emailPattern.matcher(mailString);
        return matcher.matches();
    }
}
