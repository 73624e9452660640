// The start: does the host's part (Host), launches the app's launcher activity as the phone's
// launcher does, lets its background work finish and prints what the screen shows, then each
// screen that the app opened.
package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.up();
		try {
			show(Host.launch());
			for (Intent intent : Host.started()) {
				show(Host.start(intent));
			}
		} finally {
			Host.down();
		}
	}

	static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		show(activity.getWindow().getDecorView(), "");
	}

	static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				show(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
	}
}
