/*
 * Requests the app's www host and hands the response headers to DateHeaderCallback, which parses
 * the Date header and posts a DateCheckTask to the AppContext handler. That task then calls the
 * Function1 given to the TimeSyncTask with true or false, so the result arrives after the request,
 * not as a return value of run.
 */
package net.selrelix;

import app.lifecycle.AppContext;
import app.net.request.HttpRequest;
import app.net.request.HttpClient;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Reads the Date header of a request to compare the server time with the device clock.
public final class TimeSyncTask implements Runnable {
	public final Function1 callback;

	@Override
	public final void run() {
	      HttpClient requestManager = HttpClient.INSTANCE;
	      // The body is requested as bytes, but only the headers reach the validator below.
	      HttpRequest<byte[]> request = new HttpRequest(byte[].class);
	      // The app's own www host, reached through the server domain setting.
	      request.url = AppContext.scheme + "://www." + AppContext.domain;
	      request.validator = new DateHeaderCallback(this);
	      requestManager.execute(request);
	   }


	public TimeSyncTask(Function1 callback) {
		this.callback = callback;
	}

	final class DateHeaderCallback extends Lambda implements Function2 {
		final TimeSyncTask timeSyncTask;

		@Override
		public Object invoke(Object connectionObject, Object headersObject) {
			try {
				HttpURLConnection connection = (HttpURLConnection) connectionObject;
				Map headers = (Map) headersObject;
				Intrinsics.checkParameterIsNotNull(connection, "<anonymous parameter 0>");
				Intrinsics.checkParameterIsNotNull(headers, "headers");
				// With Locale.US the pattern reads English day and month abbreviations whatever
				// the device locale is.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

				Date date;
				String dateStr = (String) headers.get("Date");
				// A missing header becomes an empty string, which SimpleDateFormat.parse rejects
				// with a ParseException that rethrow passes up unchanged.
				if (dateStr == null) {
					dateStr = "";
				}
				date = sdf.parse(dateStr);

				long time;
				if (date != null) {
					time = date.getTime();
				} else {
					time = 0L;
				}
				AppContext.Companion.getHandler().post(new DateCheckTask(this, time));

				return true;
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}

		public DateHeaderCallback(TimeSyncTask timeSyncTask) {
			// The 2 marks a two-argument function: the connection, which is only null-checked, and
			// the header map.
			super(2);
			this.timeSyncTask = timeSyncTask;
		}

		// Rethrows checked exceptions such as ParseException without wrapping them.
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

}
