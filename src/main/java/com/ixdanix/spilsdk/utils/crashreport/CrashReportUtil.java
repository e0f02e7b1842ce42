/*
 * Forwards crash reports collected by ACRA to the SDK's event tracking: send turns the whole
 * report into one string with toString and sends it as the "report" custom field of a
 * "crashReport" event through the SpilSdk singleton.
 */
package com.ixdanix.spilsdk.utils.crashreport;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Custom reporter
 * 
 */
public class CrashReportUtil implements ReportSender {


	/*
	 * 
	 * Send the received report to the ixdanix server.
	 * 
	 * @see
	 * org.acra.sender.ReportSender#send(android.content.Context,
	 * org.acra.collector.CrashReportData)
	 */
	@Override
	public void send(Context context, CrashReportData report)
			throws ReportSenderException {
		LoggingUtil.v("Called CrashReportUtil.send(Context context, CrashReportData report)");
		Event event = new Event();
		event.setName("crashReport");
		// The report travels as a single string, not as separate fields.
		event.addCustomData("report", report.toString());
		SpilSdk.getInstance(context).trackEvent(event, null);
	}
}
