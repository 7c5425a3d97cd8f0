// Stand-in for B4A's BA: only the annotations and fields that miscUtil uses.
package anywheresoftware.b4a;

import android.app.Activity;
import android.content.Context;

public class BA {
	public @interface ShortName { String value(); }
	public @interface Author { String value(); }
	public @interface ActivityObject {}

	public Context context;

	public BA(Activity activity) {
		this.context = activity;
	}
}
