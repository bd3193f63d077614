/*
 * Drives the firmware-update screen under Robolectric against the camera, server and app folders
 * prepared by StandIns, and checks which status line the screen settles on. setUp must run before
 * any activity is built, so that the screen finds a connected camera SSID and the camera's current
 * version in preferences. Each test publishes firmware files on the server before calling open.
 * open builds the screen and polls its status text until it matches, so every later assertion runs
 * against a settled screen.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import camera.CameraStandIn;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceFWUpdateTest {
	private CameraStandIn camera;
	private DeviceFWUpdate activity;

	@Before
	public void setUp() throws Exception {
		camera = StandIns.camera();
		StandIns.server();
		StandIns.appFolders();
		// Both preferences are written before the activity exists, so they are in place when the
		// screen first reads them. The version is DEFAULT_VERSION so that the no-answer test can
		// check the camera kept it.
		Utils.setValueToPrefrence(RuntimeEnvironment.getApplication(), Utils.curDeviceSSIDPrefence, "TVConnect_CAM");
		Utils.setValueToPrefrence(RuntimeEnvironment.getApplication(), Utils.curDeviceVersionPrefence, CameraStandIn.DEFAULT_VERSION);
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.fw_status_text)).getText().toString();
	}

	/**
	 * setup() takes the activity through create, start and resume. The status text may be filled
	 * in later by background work, so it is polled with waitFor rather than read once. assertTrue
	 * fails the test if the wait gives up.
	 */
	private void open(final String expected) throws Exception {
		activity = Robolectric.buildActivity(DeviceFWUpdate.class).setup().get();
		assertTrue(StandIns.waitFor(() -> expected.equals(status())));
	}

	/**
	 * Builds a one-entry archive in memory. close() writes the archive's trailing records, and
	 * only after that does toByteArray hold a complete zip. The content uses the platform charset.
	 */
	private static byte[] zip(String name, String content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry(name));
		out.write(content.getBytes());
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void aCameraWithTheNewestFirmwareIsUpToDate() throws Exception {
		// The expected status shows that neither published version counts as newer than the
		// camera's DEFAULT_VERSION.
		StandIns.firmwareFile("TVDASH_0.9.bin", "TVDASH_0.9\n".getBytes());
		StandIns.firmwareFile("TVDASH_1.0.bin", "TVDASH_1.0\n".getBytes());
		open("The camera's firmware is up to date");
		assertEquals(View.GONE, activity.findViewById(R.id.fw_update_btn).getVisibility());
	}

	@Test
	public void aNewerFirmwareIsDownloadedAndInstalledOnTheCamera() throws Exception {
		// 1.10 has to beat 1.9, which only holds if the version parts are compared as numbers: as
		// text, "1.10" sorts before "1.9". The zipped .bin's first line, TVDASH_1.10, is the value
		// the camera reports after the install.
		StandIns.firmwareFile("TVDASH_1.10.zip", zip("FW96675A.bin", "TVDASH_1.10\nfirmware image"));
		StandIns.firmwareFile("TVDASH_1.9.bin", "TVDASH_1.9\n".getBytes());
		open("A new camera firmware is available");
		assertEquals("1.10", ((TextView) activity.findViewById(R.id.fw_newest_text)).getText().toString());
		activity.findViewById(R.id.fw_update_btn).performClick();
		assertTrue(StandIns.waitFor(() -> "The camera is installing the new firmware".equals(status())));
		assertEquals("TVDASH_1.10", camera.version);
		// After a successful install, the version number without its prefix is stored under
		// "UPLOADVersion".
		assertEquals("1.10", Utils.getValueFromPrefrence(activity, "UPLOADVersion"));
	}

	@Test
	public void saysWhenTheServerOrTheCameraIsMissing() throws Exception {
		// The same server that setUp started. The finally block restarts it so that the rest of
		// this test and later tests can reach it.
		server.PushServerStandIn server = StandIns.server();
		server.stop();
		try {
			open("The update server cannot be reached");
		} finally {
			server.start();
		}

		StandIns.firmwareFile("TVDASH_1.1.bin", "TVDASH_1.1\n".getBytes());
		// The server still answers, so the newer version is offered. The missing camera only shows
		// when the update is tried, and the camera's version stays unchanged.
		camera.answering = false;
		open("A new camera firmware is available");
		activity.findViewById(R.id.fw_update_btn).performClick();
		assertTrue(StandIns.waitFor(() -> "No camera: connect the phone to the camera's Wi-Fi and try again".equals(status())));
		assertEquals(CameraStandIn.DEFAULT_VERSION, camera.version);
	}
}
