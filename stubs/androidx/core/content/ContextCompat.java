// Stands in for androidx.core (not served here): only the member that this app calls.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}
}
