/*
 * Runs the real scan screen against the fixture's data in one test: setup() takes the activity
 * through its lifecycle after the fixture has set the current ids, and each scan waits for the
 * screen before the header, status and list are printed.
 */
package abs.ra;

import abs.ra.activity.returntostock.ScanReturnedItemsActivity;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: puts the fixture's route into the app's database, opens the
 * scan-returned-items screen and scans each code of -Dbarcodes=G1,G2,... as a driver would,
 * printing the screen after each. Run it by name (see README); the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRouteAssistant {
	@Test
	public void start() throws Exception {
		new RouteFixture();
		ScanReturnedItemsActivity screen = Robolectric.buildActivity(ScanReturnedItemsActivity.class).setup().get();
		print(screen, "start");
		// Without the property the default empty string splits into one empty code, so only the
		// start state is printed; empty entries between commas are skipped and spaces around codes
		// are trimmed.
		for (String code : System.getProperty("barcodes", "").split(",")) {
			if (!code.isEmpty()) {
				RouteFixture.scan(screen, code.trim());
				print(screen, code.trim());
			}
		}
	}

	private static void print(ScanReturnedItemsActivity screen, String after) {
		System.out.println("== after " + after);
		System.out.println("header: " + text(screen, R.id.txtWearerName) + " | " + text(screen, R.id.txtScanItemWearerLocker));
		System.out.println("status: " + text(screen, R.id.txtStatus));
		ListView list = screen.findViewById(R.id.lstScannedItems);
		// The adapter is checked every round because a screen with no current wearer has none.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + list.getAdapter().getItem(i));
		}
	}

	private static String text(ScanReturnedItemsActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
