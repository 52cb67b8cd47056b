// Stand-in for the Facebook SDK 3 widget.WebDialog: a plain dialog with OK and Cancel instead of
// the web page. OK completes with a made id ("post_id" for a feed; "request" and "to[0]".. the
// ids of the "to" comma list for apprequests); Cancel or Back completes with
// FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends AlertDialog {
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session is dropped in this stub, whereas the SDK builder uses it to authorize the
		 * dialog's request.
		 */
		public Builder(Context context, Session session, String action, Bundle parameters) {
			this(context, action, parameters);
		}

		Builder(Context context, String action, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "feed", parameters);
		}

		/**
		 * The applicationId is ignored here, unlike the SDK, which opens the feed dialog for that
		 * app.
		 */
		public FeedDialogBuilder(Context context, String applicationId, Bundle parameters) {
			super(context, "feed", parameters);
		}

		@Override
		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			super.setOnCompleteListener(listener);
			return this;
		}
	}

	private WebDialog(Context context, final String action, final Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
		setTitle(action);
		// The dialog shows the message parameter, or name when there is no message, with the
		// action as its title.
		setMessage(parameters.getString(parameters.containsKey("message") ? "message" : "name"));
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				complete(result(action, parameters), null);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException());
			}
		});
	}

	private void complete(Bundle values, FacebookException error) {
		listener.onComplete(values, error);
	}

	private static Bundle result(String action, Bundle parameters) {
		Bundle values = new Bundle();
		String id = UUID.randomUUID().toString();
		if ("apprequests".equals(action)) {
			values.putString("request", id);
			String to = parameters.getString("to");
			int index = 0;
			if (to != null) {
				for (String friendId : to.split(",")) {
					if (friendId.length() > 0) {
						values.putString("to[" + index++ + "]", friendId);
					}
				}
			}
		} else {
			values.putString("post_id", id);
		}
		return values;
	}
}
