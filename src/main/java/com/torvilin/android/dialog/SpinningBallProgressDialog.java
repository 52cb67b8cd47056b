/*
 * Progress dialog whose layout shows an image spinning endlessly. onCreate sets the layout and
 * starts a rotation on the image. The shown flag is set by show and cleared by dismiss.
 * setCancelable and setOnCancelListener keep copies so that onBackPressed can call the listener
 * itself when the dialog is not cancelable.
 */
package com.torvilin.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.talrimex.cricket.R;

public class SpinningBallProgressDialog extends ProgressDialog {
	
	private boolean shown = false;
	private OnCancelListener onCancelListener;
	/**
	 * Mirrors the value given to setCancelable and starts as true.
	 */
	private boolean cancelable = true;

	public SpinningBallProgressDialog(Context context) {
		super(context);
	}
	
	public SpinningBallProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
	       super.onCreate(savedInstanceState);  
	      
	        setContentView(R.layout.spinning_ball_progress_dialog);

	        // The layout must contain a view with id animation. findViewById returns null without
	        // one, and the startAnimation call below would then throw.
	        final ImageView img = (ImageView) findViewById(R.id.animation);

	        // Rotates from 0 to 360 degrees about the image's centre (0.5 of its own width and
	        // height), one turn per 1000 ms at constant speed, repeating until the view stops it.
	        final Animation anim =  new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        anim.setRepeatCount(Animation.INFINITE);
	        anim.setDuration(1000);
	        anim.setInterpolator(new LinearInterpolator());
	        img.startAnimation(anim);
	    }

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		cancelable = flag;
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		super.setOnCancelListener(listener);
		this.onCancelListener = listener;
	}
	
	@Override
	public void dismiss(){
		// shown is cleared before the parent's dismiss, and any exception from that call is
		// swallowed, so the flag reads false even when dismissing fails.
		try{
			shown = false;
			super.dismiss();
		}catch(Exception ex){}
	}
	
	@Override
	public void onBackPressed() {
		// A cancelable dialog runs the listener through the parent's cancel; any other runs the
		// stored listener here, before dismiss.
		if(onCancelListener != null && !cancelable){
			onCancelListener.onCancel(this);
		}
		dismiss();
		super.onBackPressed();
	}
	
	@Override
	public void show() {
		shown = true;
		super.show();
	}
	
	public boolean isShown(){
		return shown;
	}
	
	/**
	 * Overwrites the flag only; the dialog itself is neither shown nor hidden.
	 */
	public void setShown(boolean shown){
		this.shown = shown;
	}
}
