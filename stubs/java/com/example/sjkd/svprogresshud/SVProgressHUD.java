// Stand-in for the SVProgressHUD library (not served here): a small dark rounded status box over the activity, built in code.
package com.example.sjkd.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SVProgressHUD {
	private static final long AUTO_DISMISS_MS = 1500;
	private final Context context;
	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable dismissTask = this::dismiss;
	private FrameLayout overlay;
	private TextView status;

	public SVProgressHUD(Context ctx) {
		context = ctx;
		Context c = ctx;
		while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
		activity = c instanceof Activity ? (Activity) c : null;
	}

	/**
	 * Each show method draws the same plain text box, without the spinner or the success, error
	 * and info icons SVProgressHUD draws.
	 */
	public void showWithStatus(String s) {
		show(s, true);
	}

	public void showSuccessWithStatus(String s) {
		show(s, false);
	}

	public void showErrorWithStatus(String s) {
		show(s, false);
	}

	public void showInfoWithStatus(String s) {
		show(s, false);
	}

	public boolean isShowing() {
		return overlay != null && overlay.getParent() != null;
	}

	public void dismiss() {
		handler.removeCallbacks(dismissTask);
		if (isShowing()) ((ViewGroup) overlay.getParent()).removeView(overlay);
	}

	private void show(String s, boolean loading) {
		handler.removeCallbacks(dismissTask);
		if (activity == null) {
			Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			return;
		}
		if (overlay == null) build();
		status.setText(s);
		overlay.setClickable(loading);
		if (!isShowing()) {
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		overlay.bringToFront();
		if (!loading) handler.postDelayed(dismissTask, AUTO_DISMISS_MS);
	}

	private void build() {
		float dp = activity.getResources().getDisplayMetrics().density;
		overlay = new FrameLayout(activity);
		status = new TextView(activity);
		status.setTextColor(Color.WHITE);
		status.setTextSize(15);
		status.setGravity(Gravity.CENTER);
		status.setMinWidth((int) (100 * dp));
		int pad = (int) (16 * dp);
		status.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * dp);
		status.setBackground(bg);
		overlay.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
