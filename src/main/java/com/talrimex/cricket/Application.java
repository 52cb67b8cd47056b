package com.talrimex.cricket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.dao.UserDao;
import com.torvilin.android.dialog.SpinningBallProgressDialog;
import com.torvilin.android.enums.ScreenBucket;
import com.torvilin.android.exception.AnalyticsExceptionParser;
import com.torvilin.android.model.User;
import com.torvilin.android.util.ImageCache;
import com.torvilin.android.util.Installation;
import com.torvilin.android.util.Util;
import com.facebook.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds app-wide state in static fields: fonts, screen metrics, the local user and the single
 * alert and loading dialogs. All of them are filled or used only after onCreate has run.
 */
public class Application extends android.app.Application {
	// for font path
	public static Typeface big_noodle_titling_tf = null;
	public static Typeface OpenSans_Light_tf = null;
	public static Typeface OpenSans_Regular_tf = null;
	public static Typeface OpenSans_Semibold_tf = null;
	public static Typeface helvetica_tf = null;
	public static int listId = 1;

	/** device density and size related variables */
	public static float density;
	public static int densityDpi;
	public static ScreenBucket screenBucket;
	public static int screenHeight;
	public static int screenWidth;

	public static int feedPictureMaxHeight;
	public static int feedTrendingPictureMaxHeight;

	private String big_noodle_titling_path = "fonts/big_noodle_titling.ttf";
	private String OpenSans_Light_path = "fonts/OpenSans_Light.ttf";
	private String OpenSans_Regular_path = "fonts/OpenSans_Regular.ttf";
	private String OpenSans_Semibold_path = "fonts/OpenSans_Semibold.ttf";
	private String helvetica_path = "fonts/helvetica.ttf";

	/**
	 * for dialog
	 */
	private static Dialog alertDialog;
	/**
	 * for spinner
	 */
	private static SpinningBallProgressDialog loadingDialog;

	/**
	 * user object of the application
	 */
	private static User user = null;
	
	/**
	 * server call wait timeout (in seconds). May be used by the application to drop a user
	 * call, if server does not responds with the timeout period. 
	 */
	public static int serverWaitTimeoutSeconds = 30;

	@Override
	public void onCreate() {
		super.onCreate();

		Settings.setPlatformCompatibilityEnabled(true);

		/**
		 * retrieve user from the local database otherwise create a dummy user
		 * and save to the local database.
		 */
		UserDao userDao = new UserDao(this.getApplicationContext());
		// After this block a stored user always exists. When none is found, one is created with id
		// "1" and the installation id as guid, and then saved.
		user = userDao.getUser();
		if (user == null) {
			user = new User();
			user.setId("1");
			Installation.setContext(getApplicationContext());
			user.setGuid(Installation.id());
			userDao.saveUser(user);
		}
		userDao.close();
		
		// for getting the server wait timeout value
		KeyValueDao keyValueDao = new KeyValueDao(getApplicationContext());
		// Falls back to 30 seconds, which is the same as the field's initial value.
		serverWaitTimeoutSeconds = Util.parseInt(keyValueDao.getValue("server_timeout"), 30);
		keyValueDao.close();
		// creating the fonts object from the assets folder
		big_noodle_titling_tf = Typeface.createFromAsset(getApplicationContext().getAssets(), big_noodle_titling_path);
		OpenSans_Light_tf = Typeface.createFromAsset(getApplicationContext().getAssets(), OpenSans_Light_path);
		OpenSans_Regular_tf = Typeface.createFromAsset(getApplicationContext().getAssets(), OpenSans_Regular_path);
		OpenSans_Semibold_tf = Typeface.createFromAsset(getApplicationContext().getAssets(), OpenSans_Semibold_path);
		helvetica_tf = Typeface.createFromAsset(getApplicationContext().getAssets(), helvetica_path);

		// The following section sets the default disc and memory cache and
		// applies it to the config, which is then initialized in
		// ImageLoader.getInstance().
		DisplayImageOptions displayimageOptions = getDisplayImageOptions(R.drawable.image_place_holder);
		// Uses one loader thread and keeps only one decoded size per image in the memory cache.
		// The default options show the placeholder while an image loads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(1)
				.denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(displayimageOptions).build();
		ImageLoader.getInstance().init(config);
		
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		// for getting the screen dimension
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		
		densityDpi = metrics.densityDpi;
		// for getting the screen density
		density = metrics.density;
		
		// setting the screen bucket from the screen density
		screenBucket = Util.getScreenBucket(density);
		
		// Both caps scale with screen width. On a 1080 px wide screen they are 1296 px and 972 px.
		feedPictureMaxHeight = (int) (screenWidth * 1.2f);
		feedTrendingPictureMaxHeight = (int) (screenWidth * 0.9f);
		
		// Wraps the current default handler, so uncaught exceptions are reported to analytics and
		// then handed on to that handler.
		ExceptionReporter mExReporter = new ExceptionReporter(
			      EasyTracker.getInstance(getApplicationContext()), // Currently configured Easy Tracker.
			      GAServiceManager.getInstance(), // GAServiceManager singleton instance.
			      Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
			      getApplicationContext()); // Context of the application.
		mExReporter.setExceptionParser(new AnalyticsExceptionParser());
		// This must come after the reporter has captured the previous handler, otherwise the
		// reporter would wrap itself.
		Thread.setDefaultUncaughtExceptionHandler(mExReporter);
	}

	/**
	 * @return the user
	 */
	public static User getLocalUser() {
		return user;
	}

	public static boolean isLogin() {
		// Logged in means the stored user holds an auth token. Having a user object alone is not
		// enough.
		return user != null && user.getScAuthToken() != null;
	}

	public static String getScToken() {
		return (user != null ? user.getScAuthToken() : null);
	}

	public static String getGuid() {
		return (user != null ? user.getGuid() : null);
	}

	public static String getPushToken() {
		return (user != null ? user.getPushToken() : null);
	}

	/**
	 * displays dialog - used for the alerts, failures, etc
	 * 
	 * @param heading
	 *            - the dialog title
	 * @param explanation
	 *            - the dialog message
	 * @param context
	 *            - current application context
	 */
	public static void showAlertDialog(String heading, String explanation, final Context context) {
		// Nothing is shown for a finishing activity. Contexts that are not activities always pass
		// this check.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			
			// Only one alert dialog is kept, and a new call replaces the one already showing.
			if (alertDialog != null) {
				hideAlertDialog();
			}

			alertDialog = new Dialog(context, R.style.DialogSlideAnim);
			alertDialog.setContentView(R.layout.dialog_layout);
			// Clearing the static on close lets the next call build a fresh dialog.
			alertDialog.findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertDialog != null) {
						alertDialog.dismiss();
						alertDialog = null;
					}
				}
			});

			alertDialog.findViewById(R.id.dialog_more_less_link).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int showHide = alertDialog.findViewById(R.id.dialog_exp).getVisibility();
						if (showHide == View.GONE) {
							alertDialog.findViewById(R.id.dialog_exp).setVisibility(View.VISIBLE);
							((TextView) alertDialog.findViewById(R.id.dialog_more_less_link)).setText(context.getResources().getString(
									R.string.dialog_less_text));
						} else {
							alertDialog.findViewById(R.id.dialog_exp).setVisibility(View.GONE);
							((TextView) alertDialog.findViewById(R.id.dialog_more_less_link)).setText(context.getResources().getString(
									R.string.dialog_more_text));
						}
					} catch (Exception e) {
						// ignore
					}
				}
			});

			if (heading != null) {
				((TextView) alertDialog.findViewById(R.id.dialog_title)).setText(heading);
			} else {
				((TextView) alertDialog.findViewById(R.id.dialog_title)).setText("");
			}

			// With no explanation the more/less link is hidden, since there is nothing to expand.
			if (explanation != null) {
				((TextView) alertDialog.findViewById(R.id.dialog_exp)).setText(explanation);
				alertDialog.findViewById(R.id.dialog_more_less_link).setVisibility(View.VISIBLE);
			} else {
				((TextView) alertDialog.findViewById(R.id.dialog_exp)).setText("");
				alertDialog.findViewById(R.id.dialog_more_less_link).setVisibility(View.GONE);
			}
			alertDialog.show();
		}
	}

	/**
	 * dismisses visible alert dialog
	 */
	public static void hideAlertDialog() {
		try {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = null;
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * displays loading dialog, while api calls are being made.
	 * 
	 * @param context
	 *            - Activity context
	 */
	public static void showLoadingDialog(Context context) {
		showLoadingDialog(context, null, false);
	}

	/**
	 * displays loading dialog, while api calls are being made.
	 * 
	 * @param context
	 *            - Activity context
	 * @param setCancelable
	 *            - 'true' if the user can cancel the loading screen, else 'false'
	 */
	public static void showLoadingDialog(Context context, boolean setCancelable) {
		showLoadingDialog(context, null, setCancelable);
	}

	/**
	 * displays loading dialog, which the user cannot cancel.
	 * 
	 * @param context
	 *            - Activity context
	 * @param listner
	 *            - for getting the callback once user cancels the dialog
	 */
	public static void showLoadingDialog(Context context, DialogInterface.OnCancelListener listner) {
		showLoadingDialog(context, listner, false);
	}

	/**
	 * displays loading dialog, while api calls are being made.
	 * 
	 * @param context
	 *            - Activity context
	 * @param listner
	 *            - for getting the callback once user cancels the dialog
	 * @param setCancelable
	 *            - 'true' if the user can cancel the loading screen, else 'false'
	 */
	public static void showLoadingDialog(Context context, final DialogInterface.OnCancelListener listner, boolean setCancelable) {
		try {
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			// While a loading dialog exists, further calls do nothing, even with another listener
			// or cancelable flag. The first call's settings stay until hide or cancel.
			if (loadingDialog == null) {
				loadingDialog = new SpinningBallProgressDialog(context, R.style.TransparentProgressDialog);
				loadingDialog.setCancelable(setCancelable);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(listner != null)
							listner.onCancel(dialog);
						// The caller's listener runs first. The static is cleared afterwards so a
						// later show creates a new dialog.
						loadingDialog = null;
					}
				});
				loadingDialog.setIndeterminate(true);
				loadingDialog.show();
			}
		} catch(Exception e) {
			// A dialog that failed to show is dropped, so a later call can show a new one.
			loadingDialog = null;
			e.printStackTrace();
		}
	}

	/**
	 * dismisses visible loading dialog
	 */
	public static void hideLoadingDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			// A dialog whose window is already gone is dropped all the same.
			loadingDialog = null;
		}
	}

	/**
	 * Memory and disc caching are on, and the given drawable is shown while loading. The overload
	 * below sets no placeholder.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int placeholderResId) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(placeholderResId).build();
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// clear any cached, non-visual resources
		ImageCache.getInstance().clearCache();
	}

	/**
	 * Gives "Android <release>; Model: <manufacturer> <model>".
	 */
	public static String getDeviceInfo() {
		return "Android " + Build.VERSION.RELEASE + "; Model: " + Build.MANUFACTURER + " " + Build.MODEL;
	}
}
