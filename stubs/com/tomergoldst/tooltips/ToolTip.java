// Stand-in for the tooltips library's ToolTip: a message to show inside root beside an anchor view.
package com.tomergoldst.tooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ToolTip {
	final Context context;
	final View anchor;
	final ViewGroup root;
	final String message;
	final int position;   // 0 above the anchor, otherwise below
	final int align;      // 1 left edges line up, 2 right edges line up, otherwise centred
	final int gravity;    // 0 text centred, otherwise from the start

	ToolTip(Builder b) {
		context = b.context;
		anchor = b.anchor;
		root = b.root;
		message = b.message;
		position = b.position;
		align = b.align;
		gravity = b.gravity;
	}

	public static class Builder {
		final Context context;
		final View anchor;
		final ViewGroup root;
		final String message;
		final int position;
		int align;
		int gravity;

		public Builder(Context context, View anchor, ViewGroup root, String message, int position) {
			this.context = context;
			this.anchor = anchor;
			this.root = root;
			this.message = message;
			this.position = position;
		}

		public Builder setAlign(int align) {
			this.align = align;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public ToolTip build() {
			return new ToolTip(this);
		}
	}
}
