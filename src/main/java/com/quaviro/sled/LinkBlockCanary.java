package com.quaviro.sled;

import android.os.Looper;
import android.util.Printer;

import com.quaviro.sled.util.LogPrint;

/**
 * Watches the main thread while switched on: a message that keeps it busy longer than
 * BLOCK_THRESHOLD_MILLIS is logged with the main thread's stack.
 */
public class LinkBlockCanary {
	public static final long BLOCK_THRESHOLD_MILLIS = 1000;
	private static final String TAG = "LinkBlockCanary";
	private static final LinkBlockCanary instance = new LinkBlockCanary();

	protected long dispatchStart;

	protected final Printer printer = new Printer() {
		@Override
		public void println(String x) {
			if(x.startsWith(">>>>>")) {
				dispatchStart = System.currentTimeMillis();
			} else if(x.startsWith("<<<<<") && dispatchStart > 0) {
				long cost = System.currentTimeMillis() - dispatchStart;
				dispatchStart = 0;
				if(cost > BLOCK_THRESHOLD_MILLIS)
					LogPrint.warning(TAG, "main thread blocked " + cost + "ms: " + x);
			}
		}
	};

	public static LinkBlockCanary getInstance() {
		return instance;
	}

	public void start() {
		Looper.getMainLooper().setMessageLogging(printer);
	}

	public void stop() {
		Looper.getMainLooper().setMessageLogging(null);
		dispatchStart = 0;
	}
}
