/*
 * The start: plays the host's part for the app under Robolectric. It starts the server stand-in,
 * creates the manifest's launcher activity, runs the main looper until the config fetch has
 * answered, and saves a picture of the screen as target/start.png.
 * Run it with the README's start command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ca.evtara.android.BellRpvr.R;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.config_services_url));
		try {
			Activity activity = launch();
			runUntilShown(activity, R.id.bell_login_view, 20000);
			System.out.println("start: picture saved as " + savePicture(activity, "start.png"));
		} finally {
			server.stop();
		}
	}

	/** Creates the activity that the manifest names as the launcher. */
	public static Activity launch() throws ClassNotFoundException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until a view with the id shows, or the time runs out. */
	public static boolean runUntilShown(Activity activity, int viewId, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			View view = activity.findViewById(viewId);
			if (view != null && view.isShown()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Draws the window into a bitmap and writes it under target/ as a PNG. */
	public static File savePicture(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
