package com.ixdanix.spilsdk;

import android.app.Application;

import com.ixdanix.spilsdk.utils.crashreport.CrashReportUtil;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The SpilSDKApplication sets up crash reporting through ACRA with the CrashReportUtil as sender.
 * <p>
 * To use it, set it as the application in your application's manifest file:
 *
 * <pre>
 * {@code
 * <application
 *      android:name="com.ixdanix.spilsdk.SpilSDKApplication"
 *      android:label="@string/app_name"
 *      ...
 * }
 * </pre>
 */
@ReportsCrashes(
        formUri = ""
)
public class SpilSDKApplication extends Application {

	/**
	 * Runs ACRA setup before super.onCreate(), so crashes raised during the rest of application
	 * start-up are already caught and routed to CrashReportUtil.
	 */
	@Override
	public void onCreate() {
		LoggingUtil.v("Called SpilSDKApplication.onCreate()");

		// Load AsyncTask early, before ACRA.init
		try {
			// The only purpose is to force class loading; a failure is ignored so crash reporting
			// still gets set up.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		// Init ACRA
		ACRA.init(this);

		// Set the CrashReportUtil as the sender
		CrashReportUtil crashReportUtil = new CrashReportUtil();
		// Must follow ACRA.init, since getErrorReporter() is used on the initialized reporter.
		ACRA.getErrorReporter().setReportSender(crashReportUtil);

		super.onCreate();
	}

}
