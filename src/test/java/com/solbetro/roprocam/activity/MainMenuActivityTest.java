/*
 * Tests the splash screen and main menu: the hand-off from splash to menu, the page each menu
 * button opens after probing the camera, the guide shown when the camera does not answer, and the
 * firmware update prompt. setUp prepares the camera, the server and the app folders from StandIns
 * and clears the static Utils.g_bNeedEnterPlayback. open() builds a new menu and drains intents it
 * started. tap() clicks a view and polls for the next started activity, returning null if none
 * arrives in time.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import camera.CameraStandIn;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.ConnectedFailDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
	private CameraStandIn camera;
	private MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		camera = StandIns.camera();
		StandIns.server();
		StandIns.appFolders();
		// Static flag, reset so a value left by an earlier test cannot steer the menu.
		Utils.g_bNeedEnterPlayback = false;
	}

	private void open() throws Exception {
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// the permission request that the menu starts with
		while (shadowOf(menu).getNextStartedActivity() != null) {
		}
	}

	private Intent tap(int id) throws Exception {
		menu.findViewById(id).performClick();
		final Intent[] next = new Intent[1];
		StandIns.waitFor(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null);
		// Returns null if waitFor gave up without an intent, so callers fail on use, not here.
		return next[0];
	}

	@Test
	public void theSplashScreenOpensTheMainMenu() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Network id 7 must be copied into Utils.connectId as the splash is created.
		shadowOf(info).setNetworkId(7);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(7, Utils.connectId);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Nothing is started until the main looper has run 1.5 s ahead; then the menu opens and
		// the splash finishes.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		open();
		assertTrue(new File(FileUtil.FW_UPDATE_PATH).isDirectory());
		// Opening the menu creates the firmware folder and starts SocketService.
		assertEquals(SocketService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void eachButtonProbesTheCameraAndOpensItsPage() throws Exception {
		open();
		assertEquals(LocalFileActivity.class.getName(), tap(R.id.localfileLayout).getComponent().getClassName());
		assertEquals(PlayerActivity.class.getName(), tap(R.id.playimgLayout).getComponent().getClassName());
		assertEquals(CameraStandIn.DEFAULT_VERSION, Utils.getValueFromPrefrence(menu, Utils.curDeviceVersionPrefence));
		// Probing the camera also stores its version and SSID in preferences.
		assertEquals("TVConnect_CAM", Utils.getValueFromPrefrence(menu, Utils.curDeviceSSIDPrefence));
		assertEquals(DeviceFWUpdate.class.getName(), tap(R.id.youjiLayout).getComponent().getClassName());
		Intent settings = tap(R.id.settingLayout);
		assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertFalse(settings.getBooleanExtra("isRecord", false));

		// With the camera recording, opening its files passes isRecord true and the recording
		// ends.
		camera.setRecording(true);
		Intent files = tap(R.id.camerafileLayout);
		assertEquals(DownLoadFileActivity.class.getName(), files.getComponent().getClassName());
		assertTrue(files.getBooleanExtra("isRecord", false));
		assertFalse(camera.recording);
	}

	@Test
	public void withoutACameraTheConnectGuideOpensTheWifiSettings() throws Exception {
		open();
		// The camera stops answering after the menu is open, so the next probe fails and the guide
		// dialog shows.
		camera.answering = false;
		menu.findViewById(R.id.camerafileLayout).performClick();
		assertTrue(StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConnectedFailDialog));
		Dialog guide = ShadowDialog.getLatestDialog();
		guide.findViewById(R.id.confirm_button).performClick();
		// The confirm button opens the system Wi-Fi settings and closes the guide.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
		assertFalse(guide.isShowing());
	}

	@Test
	public void theUpdateCheckTellsOfAFirmwareNewerThanBothStoredVersions() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The stored device version equals the firmware file's, so no prompt may show within 1.5
		// s.
		Utils.setValueToPrefrence(app, Utils.curDeviceVersionPrefence, "TVDASH_1.0");
		StandIns.firmwareFile("TVDASH_1.0.bin", "TVDASH_1.0\n".getBytes());
		open();
		ShadowLooper.idleMainLooper();
		assertFalse(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1500));

		StandIns.firmwareFile("TVDASH_1.1.bin", "TVDASH_1.1\n".getBytes());
		// UPLOADVersion 1.1 matches the newer file, so there is still no prompt.
		Utils.setValueToPrefrence(app, "UPLOADVersion", "1.1");
		open();
		assertFalse(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1500));

		// With UPLOADVersion cleared, 1.1 is newer than both stored versions and the update prompt
		// appears.
		Utils.setValueToPrefrence(app, "UPLOADVersion", "");
		open();
		assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(menu.getString(R.string.new_version_up), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
