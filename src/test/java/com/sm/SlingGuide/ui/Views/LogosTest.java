/*
 * Robolectric tests for program logos loaded through SGImageController and SGImageStore from the
 * data server that JobTestSupport starts. newProcess clears both singletons by reflection, so the
 * next getInstance builds them again, as a new process would. The first test loads a logo, exits
 * so the cache is written to imageCacheFile.dat, and restarts to check that the logo comes from
 * that file without a new request. The second test sends requests straight to the controller and
 * checks that missing images fail without delaying the one that exists.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.ListingsTest.clickRow;
import static com.sm.SlingGuide.ui.Views.ListingsTest.open;
import static com.sm.SlingGuide.ui.Views.ListingsTest.row;
import static com.sm.SlingGuide.ui.Views.ListingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.ImageCache.ISGImageListener;
import com.sm.SlingGuide.ui.ImageCache.SGImageController;
import com.sm.SlingGuide.ui.ImageCache.SGImageStore;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** Program logos: from the data server stand-in, through the image cache and its file. */
@RunWith(RobolectricTestRunner.class)
public class LogosTest {

	/** The image cache's singletons, as a new process starts them. */
	private static void newProcess() throws Exception {
		new ListingsTest().newProcess();
		// The static fields that hold the singletons are private, so they are made accessible and
		// set to null.
		for (Field f : new Field[] {SGImageStore.class.getDeclaredField("_thisObj"), SGImageController.class.getDeclaredField("_thisObject")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Throws ClassCastException or NullPointerException if the icon has no BitmapDrawable yet, so
	 * callers poll through logo only while the row's icon holds one.
	 */
	private static Bitmap logo(View view) {
		return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.dvr_prg_icon)).getDrawable()).getBitmap();
	}

	private static long getImages(StubServer server) {
		// Counts only image requests, so the test can tell whether a start asked the server again.
		return server.requests().stream().filter(r -> r.equals("GET /getimage.php")).count();
	}

	@Test
	public void logosComeFromTheDataServerAndOutliveARestart() throws Exception {
		newProcess();
		StubServer server = JobTestSupport.startServer();
		try {
			// As the login sets it: the data server's host:port.
			URI config = new URI(SlingGuideApp.GetInstance().getConfigServicesURL());
			// The data server URL is host:port without a scheme, taken from the config services
			// URL.
			SlingGuideApp.GetInstance().setDataServerUrl(config.getHost() + ":" + config.getPort());

			JobTestSupport.setClockToNow();
			ActivityController<SGSlingGuide> main = Robolectric.buildActivity(SGSlingGuide.class).setup();
			View frame = open(main.get(), SGSlingGuide.NOW_MENU);
			ListView list = (ListView) frame.findViewById(R.id.schedulelist);
			View row = row(list, "The Long Heist");
			// Images load on another thread. The loop polls for up to 500 times 10 ms, about five
			// seconds, and idles each time so main-thread callbacks can set the icon.
			for (int i = 0; i < 500 && logo(row) == null; i++) {
				Thread.sleep(10);
				JobTestSupport.idle();
			}
			Bitmap movies = logo(row);
			assertNotNull("the row's logo", movies);
			assertTrue(getImages(server) > 0);
			clickRow(list, "The Long Heist");
			// The details view shows the same bitmap content as the row, without loading it again.
			assertTrue(logo(top(frame)).sameAs(movies));

			// Exit: the cache is stored, the image thread stops.
			JobTestSupport.selectMenu(main.get(), SGSlingGuide.EXIT_MENU);
			assertTrue(main.get().isFinishing());
			// Drives the rest of the lifecycle so the exit path can write the cache file.
			main.pause().stop().destroy();
			assertTrue(new File(main.get().getFilesDir(), "imageCacheFile.dat").length() > 0);

			// A new start reads the file: the rows show the logo without asking the server again.
			newProcess();
			long asked = getImages(server);
			ActivityController<SGSlingGuide> again = Robolectric.buildActivity(SGSlingGuide.class).setup();
			ListView rows = (ListView) open(again.get(), SGSlingGuide.NOW_MENU).findViewById(R.id.schedulelist);
			Bitmap cached = logo(row(rows, "The Long Heist"));
			assertNotNull("the logo from the cache file", cached);
			assertTrue(cached.sameAs(movies));
			// The request count is unchanged, so the logo came only from the file.
			assertEquals(asked, getImages(server));
		} finally {
			server.stop();
		}
	}

	@Test
	public void logosTheServerLacksDoNotHoldUpTheOthers() throws Exception {
		newProcess();
		StubServer server = JobTestSupport.startServer();
		try {
			URI config = new URI(SlingGuideApp.GetInstance().getConfigServicesURL());
			SlingGuideApp.GetInstance().setDataServerUrl(config.getHost() + ":" + config.getPort());
			// Synchronized because the listener is called from the image thread while the test
			// thread reads the list.
			final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
			ISGImageListener listener = new ISGImageListener() {
				public void handleImageData(String imageName, Bitmap data) {
					answers.add(imageName);
				}

				public void handleImageError(String imageName, int errCode) {
					answers.add(imageName + " " + errCode);
				}
			};
			for (String name : new String[] {"lost1", "lost2", "lost3", "movies"}) {
				SGImageController.getInstance().getImage(listener, name);
			}
			// No idling is needed here: the listener appends directly, without going through the
			// main looper.
			for (int i = 0; i < 500 && answers.size() < 4; i++) {
				Thread.sleep(10);
			}
			// The answers come in request order: each missing image reports error 404, and the
			// existing one still arrives after them.
			assertEquals(Arrays.asList("lost1 404", "lost2 404", "lost3 404", "movies"), answers);
		} finally {
			server.stop();
		}
	}
}
