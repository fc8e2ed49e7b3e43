package abs.ra.activity;

import android.app.Activity;

/** The invoice line adjustment screen; InvoiceLineAdjustmentProcess logs under its name. */
public class InvoiceLineAdjustmentActivity extends Activity {
}
