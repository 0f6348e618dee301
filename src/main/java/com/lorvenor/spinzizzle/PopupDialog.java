/*
 * Custom dialog that shows a message together with a set of controls chosen by the type passed to
 * the constructor. A purchase dialog has Yes/No buttons and a point counter, an OK dialog has a
 * single OK button, and a none dialog has no buttons and a centered message. Callers attach button
 * listeners through the setters after construction and may register a DialogCancelListener for the
 * back key. show and dismiss catch window exceptions, so calling them after the host has gone only
 * prints a stack trace.
 */
package com.lorvenor.spinzizzle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenretec.ads.R;

public class PopupDialog extends Dialog{
	private RelativeLayout mWholeLayout;
	private TextView mMessageTextView;
	private TextView mPointTextView;
	private Button mYesButton;
	private Button mNoButton;
	private Button mOkButton;
	private DialogCancelListener mCancelListener;
	
	public static final int TYPE_PURCHASE = 100;
	public static final int TYPE_OK = 101;
	public static final int TYPE_NONE = 102;
	
	/**
	 * The layout is inflated and configured in the constructor, so the view setters work right
	 * after construction.
	 */
	public PopupDialog(Context context,int type){
		super(context, R.style.gm_PopupDialog);
		initUI(type);
	}
	/**
	 * Purchase hides only OK; OK hides Yes, No and the point text; an unknown type dismisses the
	 * dialog.
	 */
	public void initUI(int type){
		setContentView(R.layout.popup_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setCancelable(true);
		
		mWholeLayout = (RelativeLayout)findViewById(R.id.gm_wholeLayout);
		mMessageTextView = (TextView)findViewById(R.id.gm_messageTextView);
		mYesButton = (Button)findViewById(R.id.gm_yesButton);
		mNoButton = (Button)findViewById(R.id.gm_noButton);
		mOkButton = (Button)findViewById(R.id.gm_okButton);
		
		mPointTextView = (TextView)findViewById(R.id.point_text);
		
		switch(type){
		case TYPE_PURCHASE:
			mOkButton.setVisibility(View.GONE);
			break;
		case TYPE_OK:
			mYesButton.setVisibility(View.GONE);
			mNoButton.setVisibility(View.GONE);			
			mPointTextView.setVisibility(View.GONE);
			break;
		case TYPE_NONE:
			mYesButton.setVisibility(View.GONE);
			mNoButton.setVisibility(View.GONE);
			mOkButton.setVisibility(View.GONE);			
			mPointTextView.setVisibility(View.GONE);
			// Centering relies on the message view's parent being a RelativeLayout, as the cast
			// requires.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mMessageTextView.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			mMessageTextView.setLayoutParams(param);
			break;
		default:
			dismiss();
			break;
		}
	}
	
	public void setPoint(String point){
		mPointTextView.setText(point);
	}
	/**
	 * For 30 and 50 this shows 30/50 and, because 30 < 50, labels Yes to earn points; at 50/50 or
	 * above it labels Yes to use points.
	 */
	public void setPoint(int frontPoint,int rearPoint){
		setNeedPointMode(frontPoint < rearPoint);
		mPointTextView.setText(String.valueOf(frontPoint)+"/"+String.valueOf(rearPoint));
	}
	public void setDialogCancelListener(DialogCancelListener listener){
		mCancelListener = listener;
	}
	
	@Override
	public void onBackPressed() {
		// With a listener the dialog dismisses before notifying it, and super.onBackPressed still
		// runs afterwards; without one, only the default cancel applies.
		if(mCancelListener!=null){
			dismiss();
			mCancelListener.onDialogCancelled();
		}
		super.onBackPressed();
	}
	
	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setOkButtonClickListener(View.OnClickListener listener){
		mOkButton.setOnClickListener(listener);
	}
	/**
	 * The point listener goes to the Yes button and the cash listener to the No button.
	 */
	public void setPointButtonClickListener(View.OnClickListener listener){
		mYesButton.setOnClickListener(listener);
	}
	public void setCashButtonClickListener(View.OnClickListener listener){
		mNoButton.setOnClickListener(listener);
	}
	public void setMessage(String txt){
		mMessageTextView.setText(txt);
	}
	public void setMessage(int resId){
		mMessageTextView.setText(resId);
	}
	
	private void setNeedPointMode(boolean enable){
		if(enable){
			mYesButton.setText(R.string.earn_point);
		}else{
			mYesButton.setText(R.string.use_point);			
		}
	}
	
	/**
	 * w and h are dimension resource ids, not pixels; the cast requires mWholeLayout's parent to
	 * be a FrameLayout.
	 */
	public void setDialogSize(int w,int h)
	{
		int wPixel = getContext().getResources().getDimensionPixelOffset(w);
		int hPixel = getContext().getResources().getDimensionPixelOffset(h);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mWholeLayout.getLayoutParams();
		params.width = wPixel;
		params.height = hPixel;
		mWholeLayout.setLayoutParams(params);
	}
}
