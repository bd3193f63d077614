/*
 * Reads the two ports from system properties and starts both services on them. It then builds
 * SplashScreen, advances the clock so that the splash moves on, and builds MainMenuActivity from
 * the intent the splash started. Each screen is printed, and both services are stopped in finally
 * whether or not the walk succeeds.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import camera.CameraStandIn;

import com.solbetro.roprocam.activity.MainMenuActivity;
import com.solbetro.roprocam.activity.SplashScreen;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.PushServerStandIn;

/**
 * Starts the app as a user does, under Robolectric, its host here: the camera stand-in runs on a
 * card of sample files (and the update server stand-in on an empty folder), the launcher screen
 * starts, the clock runs, and each screen shown is printed with its visible texts.
 * Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		File card = Files.createTempDirectory("card").toFile();
		sample(card, "CARDV/MOVIE/2024_0101_120000_001.MP4", 4096);
		sample(card, "CARDV/MOVIE/RO/2024_0101_120500_002.MP4", 2048);
		sample(card, "CARDV/PHOTO/2024_0101_121000_003.JPG", 1024);
		// Only the text after the first colon is used as the port, so a value ending in :8080
		// gives port 8080.
		String camera = System.getProperty("trendvision.camera");
		String server = System.getProperty("trendvision.server");
		CameraStandIn cameraStandIn = new CameraStandIn(card, Integer.parseInt(camera.substring(camera.indexOf(':') + 1)), 3333);
		PushServerStandIn serverStandIn = new PushServerStandIn(Files.createTempDirectory("firmware").toFile(),
				Integer.parseInt(server.substring(server.indexOf(':') + 1)));
		cameraStandIn.start();
		serverStandIn.start();
		try {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			show(splash);
			// Moves the main looper clock forward 1.5 seconds so that timed work on the splash
			// screen runs and starts the next screen.
			ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
			// Twenty rounds of a 100 ms sleep followed by a looper idle give background replies
			// about two seconds to arrive and reach the main thread before the menu is printed.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			show(menu);
		} finally {
			cameraStandIn.stop();
			serverStandIn.stop();
		}
	}

	/**
	 * Writes a zero-filled file of the given size, creating its folders first.
	 */
	private static void sample(File card, String path, int size) throws Exception {
		File f = new File(card, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		texts(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first walk in which a view that is not VISIBLE hides its whole subtree. Only TextViews
	 * with non-empty text are printed, and buttons count as TextViews.
	 */
	private static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
