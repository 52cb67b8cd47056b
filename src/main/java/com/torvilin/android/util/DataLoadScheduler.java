/*
 * Repeatedly requests one URL on a background timer and hands each JSON reply to the subclass's
 * processPollingData. The owning activity drives it: onResume schedules a task only when no task
 * is active, and schedule does nothing unless start is true. onPause cancels the task so that the
 * next resume schedules a fresh one, and onDestroy stops the timer for good. Each run skips its
 * work when the activity is finishing or beforeRun returns false, and it can wrap the request in a
 * loading dialog that is shown and hidden on the UI thread.
 */
package com.torvilin.android.util;

import android.app.Activity;

import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.torvilin.android.webservice.DataLoader;
import com.talrimex.cricket.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class DataLoadScheduler {

    /**
     * Runs every task on one background thread. Once onDestroy cancels it, scheduling on it again
     * throws IllegalStateException.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private RequestMethod requestMethod = RequestMethod.GET;
    private APIVersion apiVersion = APIVersion.VERSION_1;
    private String url;
    private Activity context;
    /**
     * Holds values for subclasses through the add, remove and get methods. Nothing in this class
     * reads them during a request.
     */
    private Map<String, Object> callContext = new HashMap<String, Object>();
    private boolean showLoading = false;
    private int delay = 0;
    /**
     * The period between runs, in seconds. It must be positive, because Timer.schedule rejects a
     * period of zero or less with IllegalArgumentException.
     */
    private int runAfter = 0;
    private boolean start = false;
    private boolean poolingServer = false;

    public DataLoadScheduler(
    		Activity context, RequestMethod requestMethod, APIVersion apiVersion, 
    		String url, int delay, int runAfter, boolean start, boolean poolingServer) {
		super();
		this.context = context;
		this.requestMethod = requestMethod;
		this.apiVersion = apiVersion;
		this.url = url;
		this.delay = delay;
		this.runAfter = runAfter;
		this.start = start;
		this.poolingServer = poolingServer;
	}

    public DataLoadScheduler(
    		Activity context, RequestMethod requestMethod, APIVersion apiVersion, 
    		int delay, int runAfter, boolean start) {
    	// Leaves url null until setUrl is called.
    	this(context, requestMethod, apiVersion, null, delay, runAfter, start);
	}

    public DataLoadScheduler(
    		Activity context, RequestMethod requestMethod, APIVersion apiVersion, 
    		String url, int runAfter, boolean start) {
    	this(context, requestMethod, apiVersion, url, 0, runAfter, start);
	}
    
    public DataLoadScheduler(
    		Activity context, RequestMethod requestMethod, APIVersion apiVersion, 
    		String url, int delay, int runAfter, boolean start) {
    	this(context, requestMethod, apiVersion, url, delay, runAfter, start, false);
	}

    private void schedule() {
    	if (start) {
            timerTask = new TimerTask() {
    			@Override
            	public void run() {

            		// The timer thread keeps firing after the activity finishes, so each run
            		// checks first.
            		if (context == null || context.isFinishing()) {
            			return;
            		}
            		
            		if (!beforeRun()) {
            			return;
            		}
            		
            		JSONObject json = null;
            		boolean loadingShown = false;
            		
                    // loadingShown records whether the dialog was actually requested, so the
                    // finally block hides only a dialog this run showed.
                    if (AsyncDataLoader.isNetworkAvailable(context) && showLoading) {
						loadingShown = true;
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Application.showLoadingDialog(context, true);
							}
						});
                    }
                    
                    // Exceptions from the request or from processPollingData are swallowed. An
                    // uncaught exception would end the Timer thread and stop all later polls.
                    try {
	                    json = DataLoader.requestData(
	                    		requestMethod, url, apiVersion , null, context, false, true, poolingServer);
	                    // The activity is checked again because it may have finished while the
	                    // request was running.
	                    if (context == null || context.isFinishing()) {
	                        return;
	                    } else {
	                    	processPollingData(json);
	                    }
					} catch (Exception e) {
					} finally {
	                        if (loadingShown) {
	                        	context.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Application.hideLoadingDialog();
									}
								});
							}
					}
                }
            };
    		// Converts seconds to milliseconds. For example, delay 5 and runAfter 30 give a first
    		// run after 5000 ms and then a run every 30000 ms.
    		timer.schedule(timerTask, delay * 1000, runAfter * 1000);
    		// the initial delay only applies to the first scheduling
    		delay = 0;
		}
    }
    
    /**
     * Called on the timer thread, not the UI thread.
     */
    public abstract void processPollingData(JSONObject json);
    
    public void onResume() {
    	if (timerTask == null) {
    		schedule();
		}
	}
    
    public void onPause() {
    	if (timerTask != null) {
            // cancel stops future runs, but it does not interrupt a run already in progress.
            timerTask.cancel();
            timerTask = null;
		}
    }
    
    public void onDestroy() {
    	timer.cancel();
	}

    public void start() {
    	// Sets the flag first, because schedule does nothing while start is false.
    	this.start = true;
		onResume();
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	public APIVersion getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(APIVersion apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * A hook that runs on the timer thread before each request. Returning false skips that run but
	 * keeps the schedule.
	 */
	public boolean beforeRun() {
		return true;
	}
	
	public void addCallContext(String key, Object value) {
		callContext.put(key, value);
	}
	
	public void removeCallContext(String key) {
		callContext.remove(key);
	}
	
	public void removeAllCallContext() {
		callContext.clear();
	}
	
	public Object getCallContextValue(String key) {
		return callContext.get(key);
	}

	public boolean getShowLoading() {
		return showLoading;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		// Takes effect only if it is set before the next schedule call, because schedule resets
		// delay to 0 after using it.
		this.delay = delay;
	}
	
	public boolean isStart() {
		return start;
	}
}
