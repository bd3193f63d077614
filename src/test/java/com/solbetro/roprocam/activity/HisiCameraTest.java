/*
 * Runs the app's hisi camera code under Robolectric against the camera object from
 * StandIns.camera(), with Utils.g_deviceType switched to hisi before each test. Most tests change
 * the camera's fields (settings, card size, battery level, recording) or its card files, then
 * build a page and poll through StandIns.waitFor until the page shows the matching text or state.
 * Other tests click views and poll until the camera's fields change. Device type, OEM and
 * LuHisiDataCenter.DEFAULTE_IP are static, so setUp and tearDown reset them around every test.
 * SurfaceViewWithSurface gives every SurfaceView a holder that returns a real Surface.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import camera.CameraStandIn;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.service.LuHisiMessageService;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.util.hisi.LuHisiStringParser;
import com.solbetro.roprocam.view.MyViewPager;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Listing the shadow here makes every SurfaceView built in these tests use SurfaceViewWithSurface
 * in place of Robolectric's default shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HisiCameraTest.SurfaceViewWithSurface.class)
public class HisiCameraTest {
	/** A device's SurfaceView hands LibVLC a Surface; Robolectric's holder has none. */
	@Implements(SurfaceView.class)
	public static class SurfaceViewWithSurface extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view, made with the shadow, so repeated getHolder calls on a
		 * view return the same holder.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			// The Surface is built once per holder, so every getSurface call on that holder
			// returns the same object.
			private final Surface surface = new Surface(new SurfaceTexture(0));

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * Replaced in setUp for each test; tests write its fields to shape what the app reads and read
	 * them back to see what the app changed.
	 */
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = StandIns.camera();
		StandIns.appFolders();
		// Set before any activity is built, so every page this class opens starts on the hisi
		// device type.
		Utils.g_deviceType = Utils.LuDeviceType_hisi;
		// Reset from the system property because the webvision probe test expects the value to be
		// rewritten to 127.0.0.1.
		LuHisiDataCenter.DEFAULTE_IP = System.getProperty("trendvision.camera");
	}

	@After
	public void tearDown() {
		// These are static and outlive the test instance, so the next test starts from the nvt
		// type and trendvision OEM rather than whatever this test left behind.
		Utils.g_deviceType = Utils.LuDeviceType_nvt;
		Utils.g_current_oem = Utils.g_oem_trendvision;
		LuHisiDataCenter.DEFAULTE_IP = System.getProperty("trendvision.camera");
	}

	/**
	 * Casts to TextView, so it throws ClassCastException if the id names another kind of view.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theParserTakesPairsAndSkipsTheRest() {
		Map<String, String> map = new TreeMap<>();
		// Worked case: a="1" and var c="" have their quotes stripped, b=2 after a CRLF is still
		// read, "=3" has no key and "broken" has no '=', so both are skipped, leaving 3 pairs.
		assertEquals(3, LuHisiStringParser.getKeyValueMap("var a=\"1\";\r\nb=2;\n\n=3;broken;var c=\"\";", map));
		assertEquals("1", map.get("a"));
		assertEquals("2", map.get("b"));
		assertEquals("", map.get("c"));
		// A body with no key=value pairs yields 0, and null yields 0 as well instead of throwing.
		assertEquals(0, LuHisiStringParser.getKeyValueMap("<html>404</html>", new TreeMap<>()));
		assertEquals(0, LuHisiStringParser.getKeyValueMap(null, new TreeMap<>()));
	}

	@Test
	public void theWebvisionProbeFindsAHisiCamera() throws Exception {
		// The OEM and the stored last device type are set before the menu is built, so the probe
		// runs with the webvision OEM and a stored value of "2".
		Utils.g_current_oem = Utils.g_oem_webvision;
		Utils.setValueToPrefrence(RuntimeEnvironment.getApplication(), Utils.lastDeviceTypePrefence, "2");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.9"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Drains the intents the menu started during setup, so the next intent read is the one the
		// tap starts.
		while (shadowOf(menu).getNextStartedActivity() != null) {
		}
		// Cleared to none so the tap has to detect the camera; the assertion below then shows the
		// probe set hisi.
		Utils.g_deviceType = Utils.LuDeviceType_none;
		menu.findViewById(R.id.devFileView).findViewById(R.id.titleTextView).performClick();
		// A one-slot array lets the lambda keep the intent it polled, since a lambda can only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		assertTrue(StandIns.waitFor(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null));
		assertEquals(DownLoadFileActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(Utils.LuDeviceType_hisi, Utils.g_deviceType);
		assertEquals(CameraStandIn.DEFAULT_VERSION, Utils.getValueFromPrefrence(menu, Utils.curDeviceVersionPrefence));
		assertEquals("127.0.0.1", LuHisiDataCenter.DEFAULTE_IP);
	}

	@Test
	public void settingsAreReadAndChanged() throws Exception {
		// Key 2011 is the setting the G-sensor list writes later (item 3 stores 3); seeding it
		// with 2 should show as Medium.
		camera.settings.put(2011, 2);
		final DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
		// Waits until the version field has text, taking that as the sign the settings reply was
		// applied, before it reads the other fields.
		assertTrue(StandIns.waitFor(() -> text(settings, R.id.versionid_des_text).length() > 0));
		assertEquals("Medium", text(settings, R.id.gsensor_text));
		assertEquals("3 min", text(settings, R.id.xunhuanluying_text));
		assertTrue(((CheckBox) settings.findViewById(R.id.wdr_CheckSwith)).isChecked());
		assertEquals(View.GONE, settings.findViewById(R.id.yidongzence_layout).getVisibility());

		((CheckBox) settings.findViewById(R.id.wdr_CheckSwith)).performClick();
		// Clicking toggles the checked WDR box off; one poll requires both setting 2004 to become
		// 0 and the saved toast.
		assertTrue(StandIns.waitFor(() -> camera.settings.get(2004) == 0 && "Setting saved".equals(ShadowToast.getTextOfLatestToast())));

		settings.findViewById(R.id.gsensor_layout).performClick();
		// The intent the settings page started is fed into a newly built activity, because
		// Robolectric does not launch started activities by itself.
		final DeviceHighSettingGsensor gsensor = Robolectric.buildActivity(DeviceHighSettingGsensor.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView options = (ListView) gsensor.findViewById(R.id.option_list);
		shadowOf(options).populateItems();
		// Four options; clicking position 3 must store 3 under key 2011 and finish the page.
		assertEquals(4, options.getAdapter().getCount());
		shadowOf(options).performItemClick(3);
		assertTrue(StandIns.waitFor(() -> camera.settings.get(2011) == 3 && gsensor.isFinishing()));
	}

	@Test
	public void theCardStateIsShownAndFormatted() throws Exception {
		// 4096L << 20 is 4096 MiB; with one 1 << 20 byte file on the card, total shows 4096.0 MB
		// and free 4095.0 MB.
		camera.totalBytes = 4096L << 20;
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.MP4", new byte[1 << 20]);
		final DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
		assertTrue(StandIns.waitFor(() -> "4096.0 MB".equals(text(settings, R.id.tf_card_total_text))));
		assertEquals("4095.0 MB", text(settings, R.id.tf_card_free_text));
		settings.findViewById(R.id.geshihua_layout).performClick();
		// The negative button is the one that runs the format here; afterwards free space is back
		// to 4096.0 MB and the camera counts 0 bytes used.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(StandIns.waitFor(() -> "4096.0 MB".equals(text(settings, R.id.tf_card_free_text))));
		assertEquals(0, camera.usedBytes());
	}

	@Test
	public void filesAreListedDownloadedAndDeleted() throws Exception {
		// One normal video, one under RO and one photo, so each of the first three list fragments
		// should show exactly one row.
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.MP4", new byte[3000]);
		StandIns.cardFile("CARDV/MOVIE/RO/2024_0101_120100_002.MP4", new byte[2000]);
		File photo = StandIns.cardFile("CARDV/PHOTO/2024_0101_120200_003.JPG", DownLoadFileActivityTest.jpeg());
		final DownLoadFileActivity files = Robolectric.buildActivity(DownLoadFileActivity.class).setup().get();
		assertTrue(StandIns.waitFor(() -> files.getSupportFragmentManager().getFragments().size() == 4));
		ListView videos = (ListView) files.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.downloadlistview);
		ListView locked = (ListView) files.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.downloadlistview);
		final ListView photos = (ListView) files.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.downloadlistview);
		assertEquals(1, videos.getAdapter().getCount());
		assertEquals(1, locked.getAdapter().getCount());
		assertEquals(1, photos.getAdapter().getCount());

		shadowOf(videos).populateItems();
		final SDCardFileEntity video = (SDCardFileEntity) videos.getAdapter().getItem(0);
		// populateItems binds the row, and the row's attributes arrive later; the download button
		// is pressed only after the state reaches 2.
		assertTrue(StandIns.waitFor(() -> video.getAttributesState() == 2));
		videos.getChildAt(0).findViewById(R.id.download_btn_img).performClick();
		final File local = new File(FileUtil.VIDEO_FILE_PATH, "2024_0101_120000_001.MP4");
		// The download is taken as complete once the local copy has the card file's 3000 bytes.
		assertTrue(StandIns.waitFor(() -> local.length() == 3000));

		((MyViewPager) files.findViewById(R.id.viewpage)).setCurrentItem(2);
		// With page 2 (photos) current, the right title button turns on batch mode and shows the
		// batch menu.
		files.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> files.findViewById(R.id.file_batch_menu).getVisibility() == View.VISIBLE));
		shadowOf(photos).populateItems();
		photos.getChildAt(0).findViewById(R.id.select_tag_img).performClick();
		// Runs what the selection click posted to the main looper before Delete is pressed.
		ShadowLooper.idleMainLooper();
		files.findViewById(R.id.batchDelete_btn).performClick();
		// btn_pos on the latest dialog confirms; the card file and then the photo row must both
		// disappear.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(StandIns.waitFor(() -> !photo.exists()));
		assertTrue(StandIns.waitFor(() -> photos.getAdapter().getCount() == 0));
	}

	@Test
	public void rowsOfFilesWhoseAttributesDoNotComeStopNothing() throws Exception {
		File video = StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.MP4", new byte[3000]);
		File locked = StandIns.cardFile("CARDV/MOVIE/RO/2024_0101_120100_002.MP4", new byte[2000]);
		// Only create() runs here, so no rows are bound until start, resume and visible further
		// down.
		org.robolectric.android.controller.ActivityController<DownLoadFileActivity> controller = Robolectric.buildActivity(DownLoadFileActivity.class).create();
		// the files leave the card after the camera listed them and before their rows ask for them
		Thread.sleep(1500);
		video.delete();
		locked.delete();
		final List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions left uncaught on any thread are collected here, so a crash on a worker thread
		// fails the check below instead of ending the run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			final DownLoadFileActivity files = controller.start().resume().visible().get();
			assertTrue(StandIns.waitFor(() -> files.getSupportFragmentManager().getFragments().size() == 4));
			for (int tab = 0; tab < 2; tab++) {
				ListView rows = (ListView) files.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.downloadlistview);
				shadowOf(rows).populateItems();
				// State 1 is what a row keeps when its attributes never arrive; the row must stay
				// in the list.
				assertEquals(1, ((SDCardFileEntity) rows.getAdapter().getItem(0)).getAttributesState());
			}
			// Waits a full second on a condition that never holds, giving late worker threads time
			// to throw.
			StandIns.waitFor(() -> false, 1000);
			assertEquals("[]", crashes.toString());
		} finally {
			// The default handler is global, so the previous one is put back even when an
			// assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void callsOnTwoThreadsEachGetTheirOwnReply() throws Exception {
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.MP4", new byte[10]);
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120100_002.MP4", new byte[10]);
		StandIns.cardFile("CARDV/PHOTO/2024_0101_120200_003.JPG", new byte[10]);
		final List<Integer> wrong = new CopyOnWriteArrayList<>();
		// The photo count must be 1 while the main thread expects 2 for norm, so a reply handed to
		// the wrong thread shows up as a stray 2 or 1 in wrong.
		Thread photos = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				int count = LuHisiDataCenter.getFileCountForDir(null, "photo");
				if (count != 1) {
					wrong.add(count);
				}
			}
		});
		photos.start();
		for (int i = 0; i < 200; i++) {
			int count = LuHisiDataCenter.getFileCountForDir(null, "norm");
			if (count != 2) {
				wrong.add(count);
			}
		}
		// Joined before asserting, so every wrong count from the photo thread is already in the
		// list.
		photos.join();
		assertEquals("[]", wrong.toString());
	}

	/**
	 * Builds a PlayerActivity through create, start, resume and visible and returns it.
	 */
	private PlayerActivity player() throws Exception {
		return Robolectric.buildActivity(PlayerActivity.class).setup().get();
	}

	@Test
	public void liveViewPlaysTheCamerasStream() throws Exception {
		org.robolectric.android.controller.ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		final PlayerActivity player = controller.get();
		// Both the player and its media must exist before the stream URI can be read.
		assertTrue(StandIns.waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.getMedia() != null));
		assertEquals("rtsp://127.0.0.1:554/livestream/0", player.mediaPlayer.getMedia().getUri().toString());

		// the stream's restart on resume releases the player it replaces
		final org.videolan.libvlc.MediaPlayer first = player.mediaPlayer;
		// Pausing and resuming restarts the stream; the player must be replaced and the old one
		// released.
		controller.pause().resume();
		assertTrue(StandIns.waitFor(() -> player.mediaPlayer != first));
		assertTrue(first.isReleased());
	}

	@Test
	public void recordButtonStartsAndStopsRecording() throws Exception {
		final PlayerActivity player = player();
		// Runs work the player posted to the main looper during setup before the record button is
		// pressed.
		ShadowLooper.idleMainLooper();
		player.findViewById(R.id.player_luxiang).performClick();
		assertTrue(StandIns.waitFor(() -> camera.recording && "Recording started".equals(ShadowToast.getTextOfLatestToast())));
		player.findViewById(R.id.player_luxiang).performClick();
		assertTrue(StandIns.waitFor(() -> !camera.recording && "Recording stopped".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void showsTheBatteryCapacity() throws Exception {
		// Battery level 1 must map to the battery_3 image.
		camera.batteryLevel = 1;
		final ImageView battery = (ImageView) player().findViewById(R.id.player_battery);
		// getCreatedFromResId tells which resource the shown drawable was loaded from.
		assertTrue(StandIns.waitFor(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.mipmap.battery_3));
	}

	@Test
	public void aRecordingEventFromTheCameraReachesLiveView() throws Exception {
		// Robolectric does not run services on its own, so the message service is created and
		// started by hand and destroyed in finally even if an assertion fails.
		ServiceController<LuHisiMessageService> service = Robolectric.buildService(LuHisiMessageService.class).create().startCommand(0, 1);
		try {
			final PlayerActivity player = player();
			// Gives the service and player 300 ms to start before the camera changes recording
			// state.
			Thread.sleep(300);
			camera.setRecording(true);
			assertTrue(StandIns.waitFor(() -> player.findViewById(R.id.record_flag_2).getVisibility() == View.VISIBLE));
			camera.setRecording(false);
			assertTrue(StandIns.waitFor(() -> player.findViewById(R.id.record_flag_2).getVisibility() == View.GONE));

			// a peer that keeps the connection open past the read timeout still gets its message through
			try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), CameraStandIn.HISI_MESSAGE_PORT)) {
				// The event is written while the socket is still open, so the record flag must
				// appear before the peer closes.
				peer.getOutputStream().write("{\"arg1\":\"0\",\"arg2\":\"NORM_REC\",\"eventid\":\"STATEMNG_START\"}".getBytes("UTF-8"));
				assertTrue(StandIns.waitFor(() -> player.findViewById(R.id.record_flag_2).getVisibility() == View.VISIBLE));
			}
		} finally {
			service.destroy();
		}
		// The socket message reached only the app, and the camera's own recording was switched off
		// above, so its flag stays false.
		assertFalse(camera.recording);
	}
}
