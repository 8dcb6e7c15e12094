package com.garsavio.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garsavio.android.dom.WebViewMap;
import com.garsavio.android.elementtree.AndroidActivityElement;
import com.garsavio.android.elementtree.AndroidDeviceElement;
import com.garsavio.android.events.ActivitySwitchEvent;
import com.garsavio.android.util.InstrumentationSettings;
import com.garsavio.android.util.Keyboard;
import com.garsavio.communication.CommunicationChannel;
import com.garsavio.proxy.AppProxy;
import com.garsavio.services.deviceservice.methods.ReportApplicationStatusMethod;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.util.GarsavioLog;
import com.garsavio.util.Threading;

import java.util.List;

/**
 * Start of the automation agent inside the app under test: the app calls Start once, from its
 * Application or its first activity. The agent then follows the app's activities, asks the device
 * service for the app's port and serves the protocol on it.
 */
public class GarsavioAndroidAutomation {

	private static ElementMap elementMap;
	private static AndroidSpy spy;
	private static AndroidRecorder recorder;
	private static ActivityCache activityCache;
	private static CommunicationChannel channel;
	private static Application application;
	private static String packageName;
	private static int port = -1;
	private static Activity resumedActivity = null;
	private static boolean webTestingChecked = false;

	/**
	 * Follows the application's activities; the first call also starts the agent.
	 */
	public static synchronized void Start(Application application) {
		if (GarsavioAndroidAutomation.application == application)
			return;
		GarsavioAndroidAutomation.application = application;
		application.registerActivityLifecycleCallbacks(new ActivityWatcher());
		if (spy != null)
			return;
		packageName = application.getPackageName();
		elementMap = new ElementMap();
		activityCache = new ActivityCache();
		spy = new AndroidSpy();
		recorder = new AndroidRecorder((AndroidDeviceElement) spy.GetRoot());
		Threading.AsyncTask.Run(new Runnable() {
			@Override
			public void run() {
				StartChannel();
			}
		});
	}

	/**
	 * Asks the device service on this device for the app's port, serves the protocol there and
	 * reports the app as started.
	 */
	private static void StartChannel() {
		int deviceServicePort = new ServiceSettings().DefaultDevicePort;
		try {
			AppProxy deviceService = new AppProxy(deviceServicePort);
			try {
				port = (Integer) deviceService.Call("GetAssignedPort", packageName);
			} finally {
				deviceService.close();
			}
			channel = new CommunicationChannel(port);
			channel.StartAsync();
			GarsavioLog.log("Automation of " + packageName + " listening on port " + port + ".", 1);
			ReportApplicationStatus(ReportApplicationStatusMethod.STATUS_STARTED);
		} catch (Exception exc) {
			GarsavioLog.error("Automation not started: no device service on port " + deviceServicePort + ".", exc);
		}
	}

	private static void ReportApplicationStatus(String status) {
		try {
			AppProxy deviceService = new AppProxy(new ServiceSettings().DefaultDevicePort);
			try {
				deviceService.Call("ReportApplicationStatus", packageName, port, status);
			} finally {
				deviceService.close();
			}
		} catch (Exception exc) {
			GarsavioLog.error("Could not report the application status.", exc);
		}
	}

	public static ISpy GetSpy() {
		return spy;
	}

	public static AndroidRecorder GetRecorder() {
		return recorder;
	}

	public static ElementMap GetElementMap() {
		return elementMap;
	}

	public static AndroidActivityElement GetActivityElement() {
		return ((AndroidDeviceElement) spy.GetRoot()).GetActiveActivity();
	}

	public static List<Activity> GetAllActiveActivities() {
		return activityCache.GetAllActiveActivities();
	}

	/**
	 * Finishes the app's activities on the main thread and reports the app as closed.
	 */
	public static void CloseAllAutomatedActivities() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activityCache.FinalizeAllActivities();
			}
		});
		Threading.AsyncTask.Run(new Runnable() {
			@Override
			public void run() {
				ReportApplicationStatus(ReportApplicationStatusMethod.STATUS_CLOSED);
			}
		});
	}

	public static boolean IsKeyboardShown() {
		return Keyboard.IsKeyboardShown();
	}

	/**
	 * Registers each resumed activity with the spy; a switch to another activity is recorded.
	 */
	private static class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityResumed(Activity activity) {
			activityCache.Add(activity);
			spy.Register(activity);
			if (!webTestingChecked) {
				webTestingChecked = true;
				if (InstrumentationSettings.IsWebTestingEnabled())
					WebViewMap.Enable();
			}
			if (resumedActivity != null && resumedActivity != activity) {
				// The event reads the whole tree, which waits on the main thread for web views.
				Threading.AsyncTask.Run(new Runnable() {
					@Override
					public void run() {
						recorder.EnqueueEvent(new ActivitySwitchEvent());
					}
				});
			}
			resumedActivity = activity;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			activityCache.Add(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		/**
		 * A destroyed activity leaves the tree, as its windows did.
		 */
		@Override
		public void onActivityDestroyed(Activity activity) {
			((AndroidDeviceElement) spy.GetRoot()).RemoveActivity(activity);
		}
	}
}
