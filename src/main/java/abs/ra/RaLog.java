/*
 * Sends error messages to the Android log together with their throwable, forwarding each call
 * unchanged to Log.e.
 */
package abs.ra;

import android.util.Log;

public class RaLog {
	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
