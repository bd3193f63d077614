/*
 * Exercises PlayerActivity against the camera returned by StandIns.camera(), with
 * Utils.g_deviceType set to the NVT value. Most tests open the activity, which returns once the
 * camera holds a date. They then click controls or inject socket events and poll with
 * StandIns.waitFor on the camera's fields, the latest toast, or view state. Every activity built
 * through the controller is paused, stopped and destroyed in leave.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.CameraStandIn;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.util.Utils;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	private CameraStandIn camera;
	/**
	 * Kept so that leave can drive the activity through pause, stop and destroy. It stays null
	 * when a test builds no activity.
	 */
	private ActivityController<PlayerActivity> controller;
	private PlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		camera = StandIns.camera();
		StandIns.appFolders();
		// This field is static, so it is set again before every test rather than carried over from
		// an earlier one.
		Utils.g_deviceType = Utils.LuDeviceType_nvt;
	}

	@After
	public void leave() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Builds and resumes the activity, and returns only once the camera has recorded a date.
	 */
	private void open() throws Exception {
		controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		activity = controller.get();
		// the first record status query has been answered
		assertTrue(StandIns.waitFor(() -> camera.date != null));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The badge counts as shown only while record_flag_2 is VISIBLE; INVISIBLE and GONE both read
	 * as hidden.
	 */
	private boolean recordBadgeShown() {
		return activity.findViewById(R.id.record_flag_2).getVisibility() == View.VISIBLE;
	}

	@Test
	public void liveViewStopsAtTheKitsDeviceCheck() throws Exception {
		// Captured before opening, so the test can show the URL was left unchanged.
		String link = Util.movie_url;
		open();
		// Gives background work half a second, then runs whatever it left on the main looper.
		Thread.sleep(500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// AnwVerifier cannot load its library here, so the kit asks the camera nothing
		assertEquals(link, Util.movie_url);
		// The spinner still showing means live view never began.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_pb).getVisibility());
	}

	@Test
	public void theKitsPlayerCallsBeforeAnyVideoDoNothing() {
		// These calls come before any video has been set up and must not throw; the playing query
		// reports false.
		NVTKitModel.videoPause();
		assertFalse(NVTKitModel.videoQryisPlaying());
		NVTKitModel.videoSetPosition(0);
		NVTKitModel.videoSetSpeed(1);
	}

	@Test
	public void showsTheRecordingBadgeAndTimer() throws Exception {
		// Recording is already running and started five seconds earlier, so the timer should soon
		// reach 00:00:06. The string compare works because the text is zero-padded to a fixed
		// HH:MM:SS width.
		camera.setRecording(true);
		camera.recordStartMillis -= 5000;
		open();
		assertTrue(StandIns.waitFor(this::recordBadgeShown));
		final TextView timer = (TextView) activity.findViewById(R.id.player_luxiang_time);
		assertTrue(StandIns.waitFor(() -> timer.getText().toString().compareTo("00:00:06") >= 0));

		// after a pause and a resume the timer still counts one second a second
		controller.pause().resume();
		// A condition that never holds makes waitFor run out its full timeout, so here it acts as
		// a sleep of the given milliseconds.
		StandIns.waitFor(() -> false, 1500);
		int start = seconds(timer);
		StandIns.waitFor(() -> false, 3000);
		// Over the 3-second wait, one running timer adds about 3, and the bound of 4 leaves a
		// second of slack. A timer counting twice per second would add about 6 and fail.
		assertTrue(seconds(timer) - start <= 4);
	}

	/**
	 * Converts HH:MM:SS to seconds; for example, 01:02:03 gives 3600 + 120 + 3 = 3723. It expects
	 * exactly three colon-separated numeric parts.
	 */
	private static int seconds(TextView timer) {
		String[] hms = timer.getText().toString().split(":");
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	@Test
	public void aCameraThatDoesNotAnswerIsAskedForItsRecordingStateOnceASecond() throws Exception {
		// With no answers, the date is never set. That is why this test builds the activity itself
		// instead of calling open, which would wait for the date.
		camera.answering = false;
		controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		activity = controller.get();
		int before = camera.requests.get();
		StandIns.waitFor(() -> false, 2000);
		// Fewer than 20 requests in 2 seconds: querying once a second gives about 2, so only a
		// rapid retry loop breaks the bound.
		assertTrue(camera.requests.get() - before < 20);
	}

	@Test
	public void recordButtonStartsAndStopsRecording() throws Exception {
		open();
		activity.findViewById(R.id.player_luxiang).performClick();
		// The same button toggles recording, and each step checks the camera flag and the toast
		// together.
		assertTrue(StandIns.waitFor(() -> camera.recording && "Recording started".equals(toast())));
		assertTrue(StandIns.waitFor(this::recordBadgeShown));
		activity.findViewById(R.id.player_luxiang).performClick();
		assertTrue(StandIns.waitFor(() -> !camera.recording && "Recording stopped".equals(toast())));
	}

	@Test
	public void captureTakesAPhotoOrReportsTheCard() throws Exception {
		open();
		activity.findViewById(R.id.player_capture).performClick();
		assertTrue(StandIns.waitFor(() -> "Photo taken".equals(toast())));
		// One capture leaves exactly one photo on the card and leaves the camera in mode 1.
		assertEquals(1, new File(camera.cardFolder(), "CARDV/PHOTO").list().length);
		assertEquals(1, camera.mode);

		camera.setRecording(true);
		activity.findViewById(R.id.player_capture).performClick();
		// Cleared after the click, so the wait below can pass only on a toast shown for this
		// capture.
		ShadowToast.reset();
		assertTrue(StandIns.waitFor(() -> "Photo taken".equals(toast())));
		camera.setRecording(false);

		// With no card, the capture is refused with its own toast.
		camera.cardInserted = false;
		activity.findViewById(R.id.player_capture).performClick();
		assertTrue(StandIns.waitFor(() -> "No memory card in the camera".equals(toast())));
	}

	@Test
	public void micButtonSwitchesTheCameraMic() throws Exception {
		open();
		final ImageView mic = (ImageView) activity.findViewById(R.id.menu_luyin_image);
		// The mic icon starts as play_audio_press and turns to play_audio once setting 2007 has
		// been set to 0.
		assertTrue(StandIns.waitFor(() -> shadowOf(mic.getDrawable()).getCreatedFromResId() == R.mipmap.play_audio_press));
		activity.findViewById(R.id.menu_luyin).performClick();
		assertTrue(StandIns.waitFor(() -> camera.settings.get(2007) == 0 && "Setting saved".equals(toast())));
		assertEquals(R.mipmap.play_audio, shadowOf(mic.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void switchesTheCameraView() throws Exception {
		open();
		activity.findViewById(R.id.menu_file).performClick();
		// menu_file acts as the view switch here and sets setting 3028 to 1.
		assertTrue(StandIns.waitFor(() -> camera.settings.get(3028) == 1 && "Setting saved".equals(toast())));
	}

	@Test
	public void setsTheCameraClockAndShowsTheBattery() throws Exception {
		// Battery level 3 is expected to show the battery_1 icon.
		camera.batteryLevel = 3;
		open();
		// Opening sets the camera clock, so its date equals today in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), camera.date);
		final ImageView battery = (ImageView) activity.findViewById(R.id.player_battery);
		assertTrue(StandIns.waitFor(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.mipmap.battery_1));
	}

	@Test
	public void filesAndSettingsOpenOnlyWhileNotRecording() throws Exception {
		open();
		// While not recording, the file button opens DownLoadFileActivity and the settings button
		// opens DeviceSettingActivity.
		activity.findViewById(R.id.player_file).performClick();
		Intent files = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadFileActivity.class.getName(), files.getComponent().getClassName());
		activity.findViewById(R.id.menu_setting).performClick();
		assertEquals(DeviceSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.player_luxiang).performClick();
		assertTrue(StandIns.waitFor(() -> camera.recording && recordBadgeShown()));
		activity.findViewById(R.id.player_file).performClick();
		activity.findViewById(R.id.menu_setting).performClick();
		// getNextStartedActivity consumed the two earlier intents, so null here means neither
		// click made after recording started anything.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Stop recording first", toast());
	}

	@Test
	public void actsOnTheCamerasNotifyEvents() throws Exception {
		open();
		// The camera's recording flag is set to match each event before the event is sent. Status
		// 1 shows the badge, 2 hides it, -11 gives the full-card toast and 6 closes the screen.
		camera.setRecording(true);
		notify(1);
		assertTrue(StandIns.waitFor(this::recordBadgeShown));
		camera.setRecording(false);
		notify(2);
		assertTrue(StandIns.waitFor(() -> !recordBadgeShown()));
		notify(-11);
		assertTrue(StandIns.waitFor(() -> "The memory card is full, recording stopped".equals(toast())));
		notify(6);
		assertTrue(StandIns.waitFor(activity::isFinishing));
	}

	@Test
	public void aCameraThatDoesNotAnswerFailsTheCapture() throws Exception {
		open();
		// The camera stops answering after open, so the capture gets no reply and ends with the
		// failure toast.
		camera.answering = false;
		activity.findViewById(R.id.player_capture).performClick();
		assertTrue(StandIns.waitFor(() -> "Setting failed".equals(toast())));
	}

	/**
	 * Sends a camera event in the shape that CameraProtocolTest receives from SocketService: a
	 * SOCKER_RCV broadcast with action RcvStr and a Function reply carrying Cmd 3020 and the given
	 * status.
	 */
	private static void notify(int status) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PlayerActivity.SOCKER_RCV).putExtra("action", "RcvStr")
				.putExtra("content", "<Function><Cmd>3020</Cmd><Status>" + status + "</Status></Function>"));
	}
}
