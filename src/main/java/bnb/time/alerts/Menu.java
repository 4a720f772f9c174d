package bnb.time.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import bnb.Time_alerts.R;

import common.Dialog_Review;

/**
 * The menu Setting's btn_menu opens. Setting finishes itself then, so going back to it opens a new
 * Setting and closes this screen.
 */
public class Menu extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu);
	}

	private void open(Intent intent)
	{
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	public void btn_setting(View v)
	{
		open(new Intent(this, Setting.class));
		finish();
	}

	public void btn_sound_select(View v)
	{
		open(new Intent(this, Sound_Select.class));
	}

	public void btn_shop(View v)
	{
		open(new Intent(this, Point_Shop.class));
	}

	public void btn_working_type(View v)
	{
		open(new Intent(this, Working_Type_Select.class));
	}

	// Agree with is_regist false only shows the terms.
	public void btn_terms(View v)
	{
		open(new Intent(this, Agree.class).putExtra("is_regist", false));
	}

	public void btn_review(View v)
	{
		new Dialog_Review(this).show();
	}

	public void btn_menu(View v)
	{
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
