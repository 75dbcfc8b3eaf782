/* Stand-in for the BadgeView widget (com.jauker.widget): a small red text badge drawn over a target view. */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setPadding(8, 0, 8, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(30);
		setBackground(bg);
		setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT | Gravity.TOP));
	}

	/** Puts the target into a FrameLayout at its place in the parent and the badge on top of it. */
	public void setTargetView(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame = new FrameLayout(getContext());
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeViewAt(index);
		parent.addView(frame, index, lp);
		frame.addView(target, new FrameLayout.LayoutParams(-1, -1));
		frame.addView(this);
	}

	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = gravity;
		setLayoutParams(lp);
	}
}
