/*
 * Runs one server request off the UI thread and passes the parsed result to the subclass through
 * onLoadComplete. onPreExecute sends a logged-out user to login when login is required, otherwise
 * it may show a loading dialog whose cancel listener sets the canceled flag. doInBackground checks
 * connectivity and calls DataLoader.requestData with the first argument as the relative path.
 * onPostExecute then delivers the result unless the dialog was cancelled or the activity is
 * finishing. The shorter constructors fill in defaults: GET, token header on and invalid-response
 * handling on.
 */
package com.torvilin.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.interfaces.CustomActivity;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * This AsyncTask is used to load data from server. Subclasses must implement the {@link AsyncDataLoader#onLoadComplete(JSONObject)} method to
 * get the data received from the server
 */
public abstract class AsyncDataLoader extends AsyncTask<String, Void, JSONObject> {

	private Context context;
	private RequestMethod requestMethod = RequestMethod.GET;
	private APIVersion apiVersion = APIVersion.VERSION_1;
	private boolean showLoading = false;
	private boolean loginRequired = false;
	private Map<String, Object> postParams;
	private boolean addToken = true;
	/**
	 * Set on the UI thread by the loading dialog's cancel listener and read in onPostExecute,
	 * where a true value drops the result.
	 */
	private boolean canceled = false;
	/**
	 * Passed through to DataLoader, where it decides whether errors and non-zero server status
	 * codes produce alerts or a login redirect.
	 */
	private boolean checkInvalid = true;

	/**
	 * Full constructor; every other constructor ends up delegating here.
	 */
	public AsyncDataLoader(Context context, boolean showLoading, boolean loginRequired, RequestMethod requestMethod, APIVersion apiVersion,
			Map<String, Object> postParams, boolean addToken, boolean checkInvalid) {
		this.context = context;
		this.requestMethod = requestMethod;
		this.apiVersion = apiVersion;
		this.loginRequired = loginRequired;
		this.showLoading = showLoading;
		this.postParams = postParams;
		this.addToken = addToken;
		this.checkInvalid = checkInvalid;
	}

	protected abstract void onLoadComplete(JSONObject outputJson);

	protected void onComplete(JSONObject jsonObject) {
	}

	/**
	 * @param context
	 * @param showLoading
	 *            Loading dialog will be shown if this is true
	 * @param loginRequired
	 *            If user is not logged in, this will redirect to LoginActivity
	 * @param apiVersion
	 */
	public AsyncDataLoader(Context context, boolean showLoading, boolean loginRequired, APIVersion apiVersion) {
		// Delegates through the six-argument constructor, so the result is GET, null post
		// parameters, token added and checkInvalid true.
		this(context, showLoading, loginRequired, RequestMethod.GET, apiVersion, true);
	}

	public AsyncDataLoader(Context context, boolean showLoading, boolean loginRequired, APIVersion apiVersion, boolean addToken) {
		this(context, showLoading, loginRequired, RequestMethod.GET, apiVersion, addToken);
	}

	public AsyncDataLoader(Context context, boolean showLoading, boolean loginRequired, RequestMethod requestMethod, APIVersion apiVersion) {
		this(context, showLoading, loginRequired, requestMethod, apiVersion, null, true, true);
	}

	public AsyncDataLoader(Context context, boolean showLoading, boolean loginRequired, RequestMethod requestMethod, APIVersion apiVersion, boolean addToken) {
		this(context, showLoading, loginRequired, requestMethod, apiVersion, null, addToken, true);
	}

	public AsyncDataLoader(Context context, boolean showLoading, boolean loginRequired, RequestMethod requestMethod, APIVersion apiVersion,
			boolean addToken, boolean checkInvalid) {
		this(context, showLoading, loginRequired, requestMethod, apiVersion, null, addToken, checkInvalid);
	}

	public AsyncDataLoader(Context context, boolean showLoading, boolean loginRequired, RequestMethod requestMethod, APIVersion apiVersion,
			Map<String, Object> postParams) {
		this(context, showLoading, loginRequired, requestMethod, apiVersion, postParams, true, true);
	}

	@Override
	protected void onPreExecute() {
		try {
			// Cancelling here stops doInBackground from running, so no request is made without a
			// token.
			if (loginRequired && Application.getScToken() == null) {
				cancel(true);
				// The subclass is told synchronously with null before the login screen is started,
				// so it must accept a null result.
				onLoadComplete(null);
				if (context instanceof CustomActivity) {
					((CustomActivity) context).startLoginActivity();
				}
			} else {
				// The dialog is shown only when online; when offline, doInBackground shows a
				// no-connection alert instead.
				if (isNetworkAvailable(context) && showLoading) {
					Application.showLoadingDialog(context, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							canceled = true;
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected JSONObject doInBackground(String... args) {
		try {
			if (isNetworkAvailable(context)) {
				// Only args[0] is used, as the path appended to the API version URL; requestData
				// itself returns null on any failure.
				return DataLoader.requestData(requestMethod, args[0], apiVersion, postParams, context, checkInvalid, addToken, false);
			} else if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					public void run() {
						Application.showAlertDialog(context.getResources().getString(R.string.error_generic_msg),
								context.getResources().getString(R.string.error_no_connection), context);
					}
				});
			}
		} catch (Exception e) {
		}
		// Reached when offline or after a caught exception, so onLoadComplete receives null.
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Skips delivery if the user cancelled the dialog, the context is null, or the activity is
		// finishing, so no UI work runs on a closing activity.
		if (!canceled && context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
			try {
				onLoadComplete(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even if onLoadComplete threw, because that exception is caught above.
			if (showLoading) {
				Application.hideLoadingDialog();
			}
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

}
