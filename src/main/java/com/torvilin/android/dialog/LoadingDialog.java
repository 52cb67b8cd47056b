/*
 * Progress dialog in the TransparentProgressDialog style that tracks whether it is showing and
 * handles the back key itself. The shown flag is set by show and cleared by dismiss. setCancelable
 * and setOnCancelListener keep copies of their arguments so that onBackPressed can call the
 * listener even when the dialog is not cancelable.
 */
package com.torvilin.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.talrimex.cricket.R;

public class LoadingDialog extends ProgressDialog{
	
	/**
	 * True between show and dismiss. setShown can overwrite it without showing or hiding anything.
	 */
	private boolean shown = false;
	private OnCancelListener onCancelListener;
	private boolean cancelable = true;

	public LoadingDialog(Context context) {
		super(context, R.style.TransparentProgressDialog);
	}

	public boolean isShown(){
		return shown;
	}
	
	public void setShown(boolean shown){
		this.shown = shown;
	}
	
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		// Local copy read by onBackPressed to choose who calls the cancel listener.
		cancelable = flag;
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		super.setOnCancelListener(listener);
		this.onCancelListener = listener;
	}
	
	@Override
	public void dismiss() {
		shown = false;
		super.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// A cancelable dialog notifies the listener through the parent's cancel; any other is
		// notified here, before it is dismissed.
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
}
