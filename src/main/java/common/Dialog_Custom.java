/*
 * Callers set the dialog's texts and flags in public fields, then call show. show inflates
 * dialog_custom into a transparent-themed Dialog, fills it and sends clicks from all four buttons
 * to one listener, which must tell them apart by view id. Only one dialog is kept at a time, and
 * dismiss closes it and drops it.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bnb.Time_alerts.R;

public class Dialog_Custom {

	Context m_context;
	Dialog m_dialog;
	/**
	 * left, title and message are always set; right, middle and sub_title are shown only when
	 * non-empty.
	 */
	public String title,message,left,right,middle,sub_title;
	public boolean is_vertical , cancel_able;
	
	public Dialog_Custom(Context context) {
		this.m_context = context;
		m_dialog = null;
		title = null;
		message = null;
		left = null;
		right = null;
		middle = null;
		sub_title = null;
		cancel_able = false;
		is_vertical = false;
	}
	
	public void dismiss()	{
		if(m_dialog!=null)	{
			m_dialog.dismiss();
			m_dialog = null;
		}
		return;
	}
	
	public void show(View.OnClickListener listener)	{
		// A call while a dialog is showing is ignored, so field changes made meanwhile don't
		// apply.
		if(m_dialog!=null && m_dialog.isShowing())		return;
		
		m_dialog = new Dialog(m_context, R.style.Theme_TransparentBackground);
		
		LinearLayout j_request_box = (LinearLayout) View.inflate(m_context, R.layout.dialog_custom, null);
		
		Button j_bt_left = (Button) j_request_box.findViewById(R.id.btn_left);
		Button j_bt_middle = (Button) j_request_box.findViewById(R.id.btn_middle);
		Button j_bt_right = (Button) j_request_box.findViewById(R.id.btn_right);
		Button j_bt_exit = (Button) j_request_box.findViewById(R.id.btn_exit);
		TextView j_tv_title = (TextView) j_request_box.findViewById(R.id.tv_title);
		TextView j_tv_sub_title= (TextView) j_request_box.findViewById(R.id.tv_subtitle);
		TextView j_tv_message  = (TextView) j_request_box.findViewById(R.id.tv_message);
		LinearLayout j_button_box  = (LinearLayout) j_request_box.findViewById(R.id.li_menu);
		
		if(is_vertical)	j_button_box.setOrientation(LinearLayout.VERTICAL);
		else			j_button_box.setOrientation(LinearLayout.HORIZONTAL);
		
		
		j_bt_left.setText(left);
		j_tv_title.setText(title);
		j_tv_message.setText(message);
		
		// These lines only ever make views visible; an empty field leaves the layout's own
		// visibility in place.
		if(!BB.isEmpty(right))	{	j_bt_right.setText(right);	j_bt_right.setVisibility(View.VISIBLE);}
		if(!BB.isEmpty(middle))	{	j_bt_middle.setText(middle);j_bt_middle.setVisibility(View.VISIBLE);}
		if(!BB.isEmpty(sub_title))	{	j_tv_sub_title.setText(sub_title);j_tv_sub_title.setVisibility(View.VISIBLE);}
		
		j_bt_left.setOnClickListener(listener); 
		j_bt_middle.setOnClickListener(listener); 
		j_bt_right.setOnClickListener(listener); 
		j_bt_exit.setOnClickListener(listener); 
		
		// With cancel_able false, back and outside touches don't cancel, so the dialog closes only
		// through dismiss.
		m_dialog.setCancelable(cancel_able); 
		m_dialog.setContentView(j_request_box);
		m_dialog.show();
	}
}
