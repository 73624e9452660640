// The host's part, for the start and the tests, of what a phone and the network give the app:
// the app's servers (Services, reached as the JVM's HTTP proxy), the phone's media store
// (PhoneMediaStore) and its decoder (Robolectric's ShadowMediaPlayer, given media info for any
// source), the system starting the activities that the app asks for, and waiting for the app's
// background work.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Host {

	public static Services services;

	/** The app's background tasks, each run on a worker thread of its own when the host settles. */
	private static final List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());

	public static void up() throws Exception {
		services = new Services();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(services.port()));
		Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
		// Any source decodes as ten minutes long, ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		tasks.clear();
		// Unlike a phone, background tasks wait in the list until settle runs them.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	public static void down() {
		services.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the app's background tasks one by one, and what each hands to the main thread. */
	public static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		while (!tasks.isEmpty()) {
			Thread worker = new Thread(tasks.remove(0));
			worker.start();
			worker.join();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Launches the app as the phone's launcher does, and settles it. */
	public static Activity launch() throws Exception {
		Context phone = RuntimeEnvironment.getApplication();
		return start(phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName()));
	}

	/** Starts the activity that the intent names, as the system does, and settles it. */
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// Unlike the system, the activity is created, started and resumed within this call.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The activities that the app has asked for since the last call, oldest first. */
	public static List<Intent> started() {
		List<Intent> intents = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			intents.add(0, intent);
		}
		return intents;
	}
}
