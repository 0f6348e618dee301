/*
 * Builds the browser layout in code with fixed ids: a vertical split whose heights come from
 * weights over a base height of zero, chosen by the orientation at construction. In portrait the
 * web area gets 640 of 725 parts, about 88 percent; in landscape it gets 80 of 100.
 */
package com.zenretec.ads.implementation.browser;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * <p> The content view of PAAdBrowser: the webview area (id 1) holding the progress bar (id 11)
 * above a tool bar (id 2) with the done (2111), back (2121), forward (2131) and reload (2141)
 * buttons. The two areas share the height by weight, as PAAdBrowser.onConfigurationChanged
 * sets them. </p>
 */
public class PAAdBrowserView extends LinearLayout {

	public PAAdBrowserView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		float webviewWeight = 640, toolBarWeight = 85;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			webviewWeight = 80;
			toolBarWeight = 20;
		}
		// The sum equals the two weights, so no height is left over.
		setWeightSum(webviewWeight + toolBarWeight);

		RelativeLayout webviewLayout = new RelativeLayout(context);
		webviewLayout.setId(1);
		// Height 0 with a weight, so each area's height is its share of the weight sum alone.
		addView(webviewLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, webviewWeight));

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setId(11);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		webviewLayout.addView(progressBar, params);

		RelativeLayout toolBar = new RelativeLayout(context);
		toolBar.setId(2);
		addView(toolBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, toolBarWeight));

		// Back is pinned to the left, forward and reload are chained to its right by id, and done
		// is pinned to the right.
		addButton(toolBar, 2121, "<", RelativeLayout.ALIGN_PARENT_LEFT, 0);
		addButton(toolBar, 2131, ">", RelativeLayout.RIGHT_OF, 2121);
		addButton(toolBar, 2141, "Reload", RelativeLayout.RIGHT_OF, 2131);
		addButton(toolBar, 2111, "Done", RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	}

	private void addButton(RelativeLayout toolBar, int id, String text, int rule, int anchor) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Every button is centred vertically in the tool bar.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// Anchor 0 stands for a parent rule such as ALIGN_PARENT_LEFT, which takes no subject; any
		// other anchor ties the rule to that view id.
		if (anchor != 0) {
			params.addRule(rule, anchor);
		} else {
			params.addRule(rule);
		}
		toolBar.addView(button, params);
	}
}
