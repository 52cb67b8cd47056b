/*
 * Builds and sends one HTTP request to the app's API with Apache HttpClient and unwraps the JSON
 * envelope it returns. requestData joins the server base, the API version prefix and the relative
 * path, adds responseType=2 and headers, and sets a form-encoded or multipart body for POST.
 * readResponse returns the "data" member only for HTTP 200 with statusCode 0. Other status codes
 * can trigger login or alerts when checkInvalid is set. The server base is cached in the static
 * serverUrl, which is read from KeyValueDao once and falls back to a built-in default.
 */
package com.torvilin.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.interfaces.CustomActivity;
import com.torvilin.android.util.Constants;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DataLoader {

	/**
	 * Static cache shared by all callers; once it is non-empty, getServerUrl no longer reads the
	 * stored value.
	 */
	public static String serverUrl;
	private static final String DEFAULT_SERVER_URL = "https://api.example:81/cricket/";

	public static JSONObject requestData(RequestMethod requestMethod, String url, APIVersion apiVersion, Map<String, Object> postParams,
			final Context context, boolean checkInvalid, boolean addToken, boolean pooling) {

		HttpClient httpClient = null;
		try {
			HttpParams params = new BasicHttpParams();
			// The setting is in seconds and converted to milliseconds, e.g. 30 gives 30000 ms for
			// both connecting and reading.
			HttpConnectionParams.setConnectionTimeout(params, Application.serverWaitTimeoutSeconds * 1000);
			HttpConnectionParams.setSoTimeout(params, Application.serverWaitTimeoutSeconds * 1000);
			httpClient = new DefaultHttpClient(params);
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			url = apiVersion.getURL() + url;
			String serverBase = getServerUrl(context);
			// With pooling, the "/cricket/" segment of the base is swapped for "/cricpooling/"; if
			// the base lacks that segment, it is left unchanged.
			url = (pooling ? serverBase.replace("/cricket/", "/cricpooling/") : serverBase) + url;
			url = Util.addArgument(url, "responseType", "2");

			HttpRequestBase request = null;

			// Any method other than GET is sent as an HttpPost, but a body is attached only for
			// RequestMethod.POST.
			if (RequestMethod.GET.equals(requestMethod)) {
				request = new HttpGet(url);
			} else {
				request = new HttpPost(url);
			}
			request.setHeader("accept", "application/json");
			request.setHeader("user-agent", getUserAgent(context));
			// The auth header is sent only when the caller asked for it and a token exists.
			if (addToken && Application.getScToken() != null) {
				request.setHeader("Sc-Auth-Token", Application.getScToken());
			}

			if (RequestMethod.POST.equals(requestMethod)) {
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// A single Bitmap value switches the whole body to multipart; text values are
				// added to both the builder and the form list so either body carries them.
				boolean multipart = false;

				if (postParams != null) {
					for (Entry<String, Object> entry : postParams.entrySet()) {

						Object value = entry.getValue();
						if (value instanceof Bitmap) {
							Bitmap bmp = (Bitmap) value;
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							// Bitmaps are sent as JPEG at quality 70 under a generated file name.
							bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
							builder.addBinaryBody(entry.getKey(), bos.toByteArray(), ContentType.IMAGE_JPEG,
									Util.getUniqueImageFilename());
							multipart = true;
						} else {
							// String.valueOf turns a null value into the text "null".
							urlParameters.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
							builder.addTextBody(entry.getKey(), String.valueOf(entry.getValue()), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
						}
					}
				}

				if (multipart) {
					((HttpPost) request).setEntity(builder.build());
				} else {
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
					// Marks the form body as UTF-8 to match the encoding used for the entity.
					request.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.withCharset("UTF-8").toString());
				}
			}
			HttpResponse response = httpClient.execute(request);
			return readResponse(response, context, checkInvalid);
		} catch (final Exception e) {
			// Timeouts and I/O errors show the exception message in an alert only when
			// checkInvalid is set and the context is an Activity; the method then returns null.
			if (checkInvalid && context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					public void run() {
						Application.showAlertDialog(context.getResources().getString(R.string.error_generic_msg), e.getMessage(), context);
					}
				});
			}
		} finally {
			if (httpClient != null)
				try {
					// A new client is created for every call, so its connections are released here
					// whether the request succeeded or failed.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
				}
		}
		return null;
	}

	/**
	 * Produces e.g. "AppName/1.2 (Android 9; Model: Maker Model)"; the "/version" part is left out
	 * if the package lookup fails.
	 */
	private static String getUserAgent(Context context) {
		String userAgent = context.getResources().getString(R.string.app_name);
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			userAgent += "/" + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		userAgent += " (" + "Android " + Build.VERSION.RELEASE + "; " + "Model: " + Build.MANUFACTURER + " " + Build.MODEL + ")";
		return userAgent;
	}

	private static JSONObject readResponse(HttpResponse response, final Context context, boolean checkInvalid) {
		try {
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200 returns null without an alert.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");

				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					// getInt throws when statusCode is missing; the catch below logs it and null
					// is returned.
					final int statusCode = jsonObject.getInt("statusCode");
					final String statusMessage = jsonObject.has("statusMessage") ? jsonObject.getString("statusMessage") : null;

					// Success needs both statusCode 0 and a "data" member; 0 without "data" yields
					// null.
					if (statusCode == 0 && jsonObject.has("data")) {
						return jsonObject.getJSONObject("data");

					} else if (checkInvalid) {

						// -3 or -4 opens the login screen, -2 starts a login through LoginFragment
						// on the UI thread and -9 shows the server's message; any other code
						// returns null silently.
						if (context instanceof CustomActivity && (statusCode == -3 || statusCode == -4)) {
							((CustomActivity) context).startLoginActivity();
						} else if (context instanceof Activity && statusCode == -2) {
							((Activity) context).runOnUiThread(new Runnable() {

								public void run() {
									LoginFragment.login((FragmentActivity) context, null, null);
								}
							});
						} else if (statusCode == -9) {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									Application.showAlertDialog(statusMessage, "Status Code : " + statusCode, context);
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			// Parse or cast failures are only logged, so the caller just sees null.
			Log.e("AsyncLoader", e.getMessage(), e);
		}
		return null;
	}

	public static String getServerUrl(Context context) {

		// Loaded lazily on first use; the DAO is closed right after the single read.
		if (Util.isNullOrEmpty(serverUrl)) {
			KeyValueDao keyValueDao = new KeyValueDao(context);
			serverUrl = keyValueDao.getValue(Constants.KEY_SERVER_URL);
			keyValueDao.close();
			// A null or empty stored value falls back to DEFAULT_SERVER_URL.
			if (Util.isNullOrEmpty(serverUrl))
				serverUrl = DEFAULT_SERVER_URL;
		}

		return serverUrl;
	}
}
