// Stand-in for the Facebook SDK 3 widget.LoginButton: a plain Button whose tap first runs the
// listener given to setOnClickListener and then opens the stand-in Session at once, which reports
// the opened session through the StatusCallbacks registered by UiLifecycleHelper.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
	private List<String> readPermissions;
	private OnClickListener extraListener;

	public LoginButton(Context context) {
		super(context);
		listen();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		listen();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listen();
	}

	private void listen() {
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (extraListener != null) {
					extraListener.onClick(view);
				}
				Session.openActiveSession(getContext(), readPermissions);
			}
		});
	}

	public void setReadPermissions(String... permissions) {
		readPermissions = Arrays.asList(permissions);
	}

	/**
	 * Keeps the listener to run before the session opens; the button's own tap handling stays.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		extraListener = listener;
	}
}
