// Stand-in for the tooltips library's manager: show() adds the message as a view in the tooltip's
// root beside its anchor; findAndDismiss() removes the view it is given.
package com.tomergoldst.tooltips;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ToolTipsManager {
	public View show(ToolTip tip) {
		TextView view = new TextView(tip.context);
		view.setText(tip.message);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xE0303030);
		view.setGravity(tip.gravity == 0 ? Gravity.CENTER : Gravity.START);
		int pad = (int) (8 * tip.context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		tip.root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Place it by the anchor's rectangle in the root's coordinates.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
		Rect r = new Rect();
		tip.anchor.getDrawingRect(r);
		tip.root.offsetDescendantRectToMyCoords(tip.anchor, r);
		view.setX(tip.align == 1 ? r.left : tip.align == 2 ? r.right - w : r.centerX() - w / 2);
		view.setY(tip.position == 0 ? r.top - h : r.bottom);
		return view;
	}

	public void findAndDismiss(View view) {
		if (view != null && view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
