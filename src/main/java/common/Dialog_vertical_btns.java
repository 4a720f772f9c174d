/*
 * Shows a dialog with a title, subtitle, message and up to four buttons. The caller assigns their
 * texts to the public fields before calling show(listener). Each text view or button is filled and
 * made visible only when its field is not empty according to BB.isEmpty; the rest keep the
 * layout's default visibility. All six buttons, including both exit buttons, share the caller's
 * single listener. That listener must therefore tell the buttons apart by view id and call
 * dismiss() itself.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bnb.Time_alerts.R;

public class Dialog_vertical_btns
{
    public boolean cancel_able, is_vertical;
    public String title, sub_title, message;
    public String btn1, btn2, btn3, btn4;

    Context context;
    Dialog dialog;

    /**
     * All labels start null, so a caller that sets nothing sees only what the layout shows by
     * default.
     */
    public Dialog_vertical_btns(Context context)
    {
        this.context = context;
        dialog = null;
        title = null;
        message = null;
        btn1 = null;
        btn2 = null;
        btn3 = null;
        btn4 = null;
        sub_title = null;
        cancel_able = false;
        is_vertical = false;
    }

    /**
     * Nulling the field lets the next show() create a new dialog; without a dialog this is a
     * no-op.
     */
    public void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(View.OnClickListener listener)
    {
        // Returns only while the current dialog is showing; otherwise a new dialog replaces the
        // old reference.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(context, R.style.Theme_TransparentBackground);

        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.dialog_vertical_btns, null);
        final Button btn_one = layout.findViewById(R.id.btn_1);
        final Button btn_two = layout.findViewById(R.id.btn_2);
        final Button btn_three = layout.findViewById(R.id.btn_3);
        final Button btn_four = layout.findViewById(R.id.btn_4);
        final Button btn_exit = layout.findViewById(R.id.btn_exit);
        final Button btn_exit2 = layout.findViewById(R.id.btn_exit2);
        final TextView tv_title = layout.findViewById(R.id.tv_title);
        final TextView tv_subtitle = layout.findViewById(R.id.tv_subtitle);
        final TextView tv_message = layout.findViewById(R.id.tv_message);

        if(!BB.isEmpty(title))
        {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }

        if(!BB.isEmpty(message))
        {
            tv_message.setText(message);
            tv_message.setVisibility(View.VISIBLE);
        }

        if(!BB.isEmpty(sub_title))
        {
            tv_subtitle.setText(sub_title);
            tv_subtitle.setVisibility(View.VISIBLE);
        }

        if(!BB.isEmpty(btn1))
        {
            btn_one.setText(btn1);
            btn_one.setVisibility(View.VISIBLE);
        }

        if(!BB.isEmpty(btn2))
        {
            btn_two.setText(btn2);
            btn_two.setVisibility(View.VISIBLE);
        }

        if(!BB.isEmpty(btn3))
        {
            btn_three.setText(btn3);
            btn_three.setVisibility(View.VISIBLE);
        }

        if(!BB.isEmpty(btn4))
        {
            btn_four.setText(btn4);
            btn_four.setVisibility(View.VISIBLE);
        }

        // The same listener goes to every button, so its view id is the only way to know which one
        // was tapped.
        btn_one.setOnClickListener(listener);
        btn_two.setOnClickListener(listener);
        btn_three.setOnClickListener(listener);
        btn_four.setOnClickListener(listener);
        btn_exit.setOnClickListener(listener);
        btn_exit2.setOnClickListener(listener);

        dialog.setCancelable(true);
        dialog.setContentView(layout);
        dialog.show();
    }
}
