/*
 * Shows and hides a full-screen loading dialog built from the loading_dialog layout, with
 * cancel_able deciding whether back can close it.
 */
package common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import bnb.Time_alerts.R;

public class Loading_Dialog 
{
	public boolean cancel_able;
	Context context;
	private ProgressDialog loading_dialog = null;
	Dialog dialog = null;
	
	public Loading_Dialog(Context context)
	{
		this.context = context;
		cancel_able = false;
	}

	public void showDialog()
	{
		// Guards on the reference rather than isShowing, so repeated calls show one dialog until
		// dismiss() or closeDialog() clears the field.
		if (dialog != null) return;
        dialog = new Dialog(context, R.style.Theme_TransparentBackground);

        RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.loading_dialog, null);

        dialog.setCancelable(cancel_able);
        dialog.setContentView(layout);
        dialog.show();
	}
	
	public void closeDialog()
	{
		dismiss();
	}
	
	public void dismiss()
	{
		if(dialog == null) return;
		if(dialog.isShowing()) dialog.dismiss();
		dialog = null;
	}
}
