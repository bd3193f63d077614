package com.solbetro.roprocam;

import camera.CameraStandIn;
import server.PushServerStandIn;

import com.solbetro.roprocam.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: one camera stand-in for the whole run, on the address the tests give the app. */
public final class StandIns {
	private static CameraStandIn camera;
	private static File card;
	private static PushServerStandIn server;
	private static File firmware;

	private StandIns() {
	}

	/** The running camera stand-in, reset, with an empty card. */
	public static synchronized CameraStandIn camera() throws IOException {
		if (camera == null) {
			card = Files.createTempDirectory("card").toFile();
			// Only the part after ':' is parsed: "host:8080" gives 8080, and without a ':' the
			// whole value must be a number.
			String address = System.getProperty("trendvision.camera");
			camera = new CameraStandIn(card, Integer.parseInt(address.substring(address.indexOf(':') + 1)), 3333);
			camera.start();
		}
		// Started once per run and cleared on each call, so tests share the server but not the
		// card's files.
		deleteUnder(card);
		camera.reset();
		return camera;
	}

	/**
	 * The app's folders, empty, as the main menu makes them when it starts. FileUtil keeps the
	 * external storage folder of the first test of the run, so each test gets that one too.
	 */
	public static void appFolders() {
		File root = new File(FileUtil.IMAGE_FILE_PATH).getParentFile();
		// Points external storage at the folder above the app root, so FileUtil's folders lie
		// under it.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
		// Clears what earlier tests left before the folders are made again.
		deleteUnder(root);
		for (String dir : new String[] {FileUtil.IMAGE_FILE_PATH, FileUtil.VIDEO_FILE_PATH,
				FileUtil.LOCAL_FILE_PATH, FileUtil.THUMB_FILE_PATH,
				FileUtil.GPS_FILE_PATH, FileUtil.TRADE_GPS_PATH}) {
			new File(dir).mkdirs();
		}
	}

	/** The running push/update server stand-in, with no users and no firmware. */
	public static synchronized PushServerStandIn server() throws IOException {
		if (server == null) {
			firmware = Files.createTempDirectory("firmware").toFile();
			String address = System.getProperty("trendvision.server");
			server = new PushServerStandIn(firmware, Integer.parseInt(address.substring(address.indexOf(':') + 1)));
			server.start();
		}
		// The same server for the whole run; each call removes the firmware and users of earlier
		// tests.
		deleteUnder(firmware);
		server.users.clear();
		return server;
	}

	/** Puts a firmware file in the server stand-in's folder. */
	public static File firmwareFile(String name, byte[] data) throws IOException {
		// firmware is set only once server() has run, so call that first.
		File f = new File(firmware, name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Writes a file on the stand-in's card, at a path such as "CARDV/MOVIE/a.MP4". */
	public static File cardFile(String path, byte[] data) throws IOException {
		File f = new File(card, path);
		// Creates the subfolders that the path names, such as CARDV/MOVIE.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	private static void deleteUnder(File dir) {
		// listFiles gives null for a plain file or a missing folder, which ends the recursion; dir
		// itself is kept.
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				deleteUnder(f);
				f.delete();
			}
		}
	}

	/** Runs the main looper until the condition holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		return waitFor(condition, 10000);
	}

	/** Runs the main looper until the condition holds or the time (ms) passes. */
	public static boolean waitFor(BooleanSupplier condition, int millis) throws InterruptedException {
		// Steps of 10 ms, so 10000 ms allows 1000 checks; only sleep time counts, so the real wait
		// can be longer.
		for (int i = 0; i < millis / 10; i++) {
			// Runs work posted to the main looper before each check, since that work can change
			// the condition.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
