/*
 * Shows a five-star rating dialog and sends the chosen grade, any typed text and a block of device
 * details as feedback. show() builds the dialog from the dialog_review layout and fills its texts
 * from string resources. It routes every star and button tap through one shared click listener. A
 * star tap records select_grade and switches the view to a low-grade branch (text box plus middle
 * button) or a high-grade branch (message plus left button). Those two buttons call send_feedback,
 * and a successful reply opens a thanks dialog.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bnb.Time_alerts.R;

import java.util.Locale;

public class Dialog_Review
{
    /**
     * cancel_able is passed to setCancelable in show(); is_vertical picks the orientation of the
     * li_menu button row.
     */
    public boolean cancel_able, is_vertical;
    /**
     * show() overwrites these labels from string resources each time it runs, so values a caller
     * assigns beforehand do not reach the screen.
     */
    public String title, sub_title, message;
    public String left, middle, right;

    Context context;
    Dialog dialog;
    /**
     * Grade from the last star tap, 1 to 5. It stays 0 until a star is tapped and keeps its value
     * across show() calls because it lives on the instance.
     */
    int select_grade = 0;

    public Dialog_Review(Context context)
    {
        this.context = context;
        dialog = null;
        title = null;
        message = null;
        left = null;
        middle = null;
        right = null;
        sub_title = null;
        cancel_able = false;
        is_vertical = true;
    }

    /**
     * Nulling the field after dismissing lets a later show() build a fresh dialog; with no dialog
     * this does nothing.
     */
    public void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show()
    {
        // Returns early only while a dialog is on screen. A dialog closed from inside the click
        // listener keeps its reference but is no longer showing, so the next call replaces it.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(context, R.style.Theme_TransparentBackground);

        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.dialog_review, null);
        final Button btn_left = layout.findViewById(R.id.btn_left);
        final Button btn_middle = layout.findViewById(R.id.btn_middle);
        final Button btn_right = layout.findViewById(R.id.btn_right);
        final Button btn_exit = layout.findViewById(R.id.btn_exit);
        final TextView tv_title = layout.findViewById(R.id.tv_title);
        final TextView tv_subtitle = layout.findViewById(R.id.tv_subtitle);
        final TextView tv_message = layout.findViewById(R.id.tv_message);
        final LinearLayout li_menu = layout.findViewById(R.id.li_menu);
        final EditText et_text = layout.findViewById(R.id.et_text);

        final ImageView img_star1 = layout.findViewById(R.id.img_star1);
        final ImageView img_star2 = layout.findViewById(R.id.img_star2);
        final ImageView img_star3 = layout.findViewById(R.id.img_star3);
        final ImageView img_star4 = layout.findViewById(R.id.img_star4);
        final ImageView img_star5 = layout.findViewById(R.id.img_star5);

        if (is_vertical == true) li_menu.setOrientation(LinearLayout.VERTICAL);
        else li_menu.setOrientation(LinearLayout.HORIZONTAL);


        title = context.getString(R.string.app_name);
        sub_title = context.getString(R.string.str106);
        message = context.getString(R.string.str107);
        left = context.getString(R.string.str109);
        middle = context.getString(R.string.str110);
        right = context.getString(R.string.str108);

        btn_left.setText(left);
        tv_title.setText(title);
        tv_message.setText(message);

        // The left and middle buttons get their labels but stay GONE here; the star handler
        // reveals one of them depending on the grade. Only the right button starts visible, and
        // only when its label is non-empty.
        if(BB.isEmpty(left)) btn_left.setVisibility(View.GONE);
        else
        {
            btn_left.setText(left);
            btn_left.setVisibility(View.GONE);
        }

        if(BB.isEmpty(right)) btn_right.setVisibility(View.GONE);
        else
        {
            btn_right.setText(right);
            btn_right.setVisibility(View.VISIBLE);
        }

        if(BB.isEmpty(middle)) btn_middle.setVisibility(View.GONE);
        else
        {
            btn_middle.setText(middle);
            btn_middle.setVisibility(View.GONE);
        }

        // The subtitle is filled and shown only when sub_title has text; otherwise it keeps the
        // layout's own visibility.
        if(!BB.isEmpty(sub_title))
        {
            tv_subtitle.setText(sub_title);
            tv_subtitle.setVisibility(View.VISIBLE);
        }

        View.OnClickListener btn_event = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap first switches all five stars off, and the matching star case then
                // lights stars 1 through n, so the images match select_grade after any star tap.
                img_star1.setImageResource(R.drawable.star_off);
                img_star2.setImageResource(R.drawable.star_off);
                img_star3.setImageResource(R.drawable.star_off);
                img_star4.setImageResource(R.drawable.star_off);
                img_star5.setImageResource(R.drawable.star_off);

                switch (view.getId())
                {
                    // Grades 1 to 3 take the low branch: the text box and middle button appear,
                    // the message and left button hide, and the subtitle switches to str112.
                    case R.id.img_star1 :

                        select_grade = 1;
                        img_star1.setImageResource(R.drawable.star_on);
                        btn_left.setVisibility(View.GONE);
                        btn_middle.setVisibility(View.VISIBLE);
                        et_text.setVisibility(View.VISIBLE);
                        tv_message.setVisibility(View.GONE);
                        tv_subtitle.setText(R.string.str112);

                        break;

                    case R.id.img_star2 :

                        select_grade = 2;
                        img_star1.setImageResource(R.drawable.star_on);
                        img_star2.setImageResource(R.drawable.star_on);
                        btn_left.setVisibility(View.GONE);
                        btn_middle.setVisibility(View.VISIBLE);
                        et_text.setVisibility(View.VISIBLE);
                        tv_message.setVisibility(View.GONE);
                        tv_subtitle.setText(R.string.str112);

                        break;

                    case R.id.img_star3 :

                        select_grade = 3;
                        img_star1.setImageResource(R.drawable.star_on);
                        img_star2.setImageResource(R.drawable.star_on);
                        img_star3.setImageResource(R.drawable.star_on);
                        btn_left.setVisibility(View.GONE);
                        btn_middle.setVisibility(View.VISIBLE);
                        et_text.setVisibility(View.VISIBLE);
                        tv_message.setVisibility(View.GONE);
                        tv_subtitle.setText(R.string.str112);
                        break;

                    // Grades 4 and 5 take the high branch: the left button and the str114 message
                    // appear, and the text box and middle button hide. For example, tapping star4
                    // sets select_grade to 4 and lights stars 1 to 4.
                    case R.id.img_star4 :

                        select_grade = 4;
                        img_star1.setImageResource(R.drawable.star_on);
                        img_star2.setImageResource(R.drawable.star_on);
                        img_star3.setImageResource(R.drawable.star_on);
                        img_star4.setImageResource(R.drawable.star_on);
                        btn_left.setVisibility(View.VISIBLE);
                        btn_middle.setVisibility(View.GONE);
                        et_text.setVisibility(View.GONE);
                        tv_message.setVisibility(View.VISIBLE);

                        tv_subtitle.setText(R.string.str113);
                        tv_message.setText(R.string.str114);

                        break;

                    case R.id.img_star5:

                        select_grade = 5;
                        img_star1.setImageResource(R.drawable.star_on);
                        img_star2.setImageResource(R.drawable.star_on);
                        img_star3.setImageResource(R.drawable.star_on);
                        img_star4.setImageResource(R.drawable.star_on);
                        img_star5.setImageResource(R.drawable.star_on);
                        btn_left.setVisibility(View.VISIBLE);
                        btn_middle.setVisibility(View.GONE);
                        et_text.setVisibility(View.GONE);
                        tv_message.setVisibility(View.VISIBLE);

                        tv_subtitle.setText(R.string.str113);
                        tv_message.setText(R.string.str114);

                        break;

                    // Opens the store through Call_Appstore and also sends feedback with the text
                    // box contents, which are hidden in this branch and may be empty.
                    case R.id.btn_left :

                        Call_Appstore.call(context);
                        send_feedback(et_text.getText().toString());

                        dialog.dismiss();

                        break;

                    // Sends the typed text together with the low grade, then closes the dialog.
                    case R.id.btn_middle :

                        send_feedback(et_text.getText().toString());
                        dialog.dismiss();

                        break;
                    // Right and exit close the dialog without sending anything.
                    case R.id.btn_right :
                    case R.id.btn_exit :

                        dialog.dismiss();

                        break;
                }
            }
        };

        btn_left.setOnClickListener(btn_event);
        btn_middle.setOnClickListener(btn_event);
        btn_right.setOnClickListener(btn_event);
        btn_exit.setOnClickListener(btn_event);

        img_star1.setOnClickListener(btn_event);
        img_star2.setOnClickListener(btn_event);
        img_star3.setOnClickListener(btn_event);
        img_star4.setOnClickListener(btn_event);
        img_star5.setOnClickListener(btn_event);

        dialog.setCancelable(cancel_able);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Collects locale, network operator, device model, version codes and the stored account into a
     * multi-line etc_data string. It then adds that string, the grade and the feedback text to a
     * WW object built with a result handler and the send_feedback string, marks the object daemon
     * and starts it.
     */
    public void send_feedback(String feedback)
    {
        SharedPreferences pref = context.getSharedPreferences("bnb", Context.MODE_PRIVATE);
        // account falls back to an empty string when none is stored.
        String account = pref.getString("account",  "");

        // version_code stays 0 if the package lookup throws.
        int version_code = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version_code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Locale locale = context.getResources().getConfiguration().locale;
        TelephonyManager manager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String etc_data = "";
        etc_data += "Location:"+locale.getCountry()+"-"+locale.getLanguage();
        etc_data += "\nNetwork Operator:"+manager.getNetworkOperatorName();
        etc_data += "\nModel:"+Build.BRAND+" "+Build.MODEL;
        // App Version is a fixed 56, while Apk Version comes from the installed package's
        // versionCode.
        etc_data += "\nApp Version:56";
        etc_data += "\nApk Version:"+version_code;
        etc_data += "\nBuild Version:"+android.os.Build.VERSION.RELEASE;
        etc_data += "\nSDK Version:"+android.os.Build.VERSION.SDK_INT;
        etc_data += "\nAccount Index:"+account;
        etc_data += "\nDown Market: Play store";

        // The handler ignores any message whose what differs from WW.SUCCESE and reports every
        // message as handled.
        Handler ok_process = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if(msg.what == WW.SUCCESE)
                {
                    show_thanks_dialog();
                }

                return true;
            }

        });

        WW ww = new WW(ok_process, context.getString(R.string.send_feedback));

        ww.add("app_name", "BNB 정각알림");
        ww.add("account", account);
        // select_grade is read at send time, so it carries the grade of the last star tapped.
        ww.add("grade", select_grade);
        ww.add("feedback", BB.app2db(feedback));
        ww.add("etc_data", BB.app2db(etc_data));

        ww.setDaemon(true);
        ww.start();
    }

    /**
     * Builds a Dialog_Custom with one ok button whose click only dismisses it.
     */
    private void show_thanks_dialog(){
        final Dialog_Custom dialog = new Dialog_Custom(context);
        dialog.title = context.getString(R.string.app_name);
        dialog.sub_title = context.getString(R.string.string34);
        dialog.message = context.getString(R.string.str115);
        dialog.left = context.getString(R.string.ok);
        dialog.cancel_able = true;
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
