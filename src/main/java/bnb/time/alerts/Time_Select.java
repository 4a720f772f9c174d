/*
 * Keeps 31 check boxes in step with boolean preferences in the "bnb" file. onCreate finds each box
 * and sets it from its key or from the default. onPause writes every box back, so the choices are
 * saved however the screen is left, btn_menu included.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import bnb.Time_alerts.R;

/**
 * Picks the days (week1..week7, Sunday first) and hours (am01..am12, pm01..pm12) the announcement
 * plays on, stored under those keys with the defaults BB.isPlayable and Setting read.
 */
public class Time_Select extends Activity
{
	/**
	 * The order fixes the indices that the defaults use: 0–6 are the days, 7–18 are am01..am12 and
	 * 19–30 are pm01..pm12, so pm12 (index 30) starts off.
	 */
	static final String[] keys = {
		"week1", "week2", "week3", "week4", "week5", "week6", "week7",
		"am01", "am02", "am03", "am04", "am05", "am06", "am07", "am08", "am09", "am10", "am11", "am12",
		"pm01", "pm02", "pm03", "pm04", "pm05", "pm06", "pm07", "pm08", "pm09", "pm10", "pm11", "pm12" };
	/**
	 * Runs parallel to keys: ids[i] is the box for keys[i], so both arrays must keep the same
	 * length and order.
	 */
	static final int[] ids = {
		R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6, R.id.week7,
		R.id.am01, R.id.am02, R.id.am03, R.id.am04, R.id.am05, R.id.am06, R.id.am07, R.id.am08, R.id.am09, R.id.am10, R.id.am11, R.id.am12,
		R.id.pm01, R.id.pm02, R.id.pm03, R.id.pm04, R.id.pm05, R.id.pm06, R.id.pm07, R.id.pm08, R.id.pm09, R.id.pm10, R.id.pm11, R.id.pm12 };

	/**
	 * Filled in onCreate and read in onPause, which expects every slot to be set.
	 */
	CheckBox[] boxes = new CheckBox[keys.length];

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_select);

		SharedPreferences pref = getSharedPreferences("bnb", MODE_PRIVATE);
		for (int i = 0; i < keys.length; i++)
		{
			boxes[i] = (CheckBox) findViewById(ids[i]);
			// Every day on; hours on from am08 (index 14) to pm11 (index 29).
			boxes[i].setChecked(pref.getBoolean(keys[i], i < 7 || (i >= 14 && i <= 29)));
		}
	}

	public void onPause()
	{
		super.onPause();

		SharedPreferences.Editor editor = getSharedPreferences("bnb", MODE_PRIVATE).edit();
		for (int i = 0; i < keys.length; i++) editor.putBoolean(keys[i], boxes[i].isChecked());
		// commit writes synchronously, so the values are stored before the next screen reads them.
		editor.commit();
	}

	public void btn_menu(View v)
	{
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
