/*
 * Lets the user pick one of four working types with radio buttons and keeps the choice in the
 * private "bnb" shared preferences under "working_type". onCreate checks the button that matches
 * the stored value, which defaults to 0. onPause writes back whichever button is checked, so the
 * choice is saved every time the screen leaves the foreground, including when btn_menu closes it.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import bnb.Time_alerts.R;

public class Working_Type_Select extends Activity
{
    Vibrator vibrator;
    RadioButton radio0;
    RadioButton radio1;
    RadioButton radio2;
    RadioButton radio3;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.working_type_select);

        radio0 = findViewById(R.id.radio0);
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        radio3 = findViewById(R.id.radio3);

        SharedPreferences pref = getSharedPreferences("bnb", Activity.MODE_PRIVATE);

        // A stored value outside 0 to 3 matches no case, so the screen opens with no button
        // checked.
        int working_type = pref.getInt("working_type", 0);
        switch (working_type)
        {
            case 0: { radio0.setChecked(true); break; }
            case 1: { radio1.setChecked(true); break; }
            case 2: { radio2.setChecked(true); break; }
            case 3: { radio3.setChecked(true); break; }

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        SharedPreferences pref = getSharedPreferences("bnb", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // With no button checked the stored value stays as it was.
        if (radio0.isChecked()) { edit.putInt("working_type", 0); }
        if (radio1.isChecked()) { edit.putInt("working_type", 1); }
        if (radio2.isChecked()) { edit.putInt("working_type", 2); }
        if (radio3.isChecked()) { edit.putInt("working_type", 3); }

        // commit writes synchronously before onPause returns, so code that reads "working_type"
        // right after this screen closes sees the new value.
        edit.commit();
    }

    /**
     * Closes the screen with a fade; finish leads to onPause, which is where the selection gets
     * stored.
     */
    public void btn_menu(View v)
    {
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

}
