/*
 * Exercises the camera settings screen through the CameraStandIn. The tests cover showing the
 * camera's state, sending each switch change, formatting and resetting after a confirm dialog, the
 * loop, name and password sub-screens, what the back key does to recording, and socket events
 * delivered as broadcasts. setUp fixes static Utils flags before any activity is built, because
 * static state outlives a test. open passes the isRecord extra and waits until the version text is
 * filled, which the tests treat as the point where the camera's state has loaded. The camera's
 * numbered settings map is both filled in before open and read back afterwards.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import camera.CameraStandIn;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = StandIns.camera();
		// Static fields shared with other tests, so they are set again each time instead of
		// relying on their defaults.
		Utils.g_deviceType = Utils.LuDeviceType_nvt;
		Utils.g_bNeedEnterPlayback = false;
	}

	/**
	 * isRecord marks the screen as opened while recording. The back-key test shows that leaving
	 * such a screen turns recording back on.
	 */
	private DeviceSettingActivity open(boolean isRecord) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class).putExtra("isRecord", isRecord);
		final DeviceSettingActivity activity = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
		assertTrue(StandIns.waitFor(() -> text(activity, R.id.versionid_des_text).length() > 0));
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCameraState() throws Exception {
		// The numbered keys are written as the camera stores them, with values chosen so that each
		// assertion below expects a different text or switch state.
		camera.settings.put(2002, 1);
		camera.settings.put(2003, 2);
		camera.settings.put(2011, 3);
		camera.settings.put(2004, 0);
		camera.settings.put(2006, 1);
		// 2048 × 1024 × 1024 bytes shows as "2048M". With the one 1 MiB movie on the card, free
		// space is 2048 − 1 = 2047M.
		camera.totalBytes = 2048L * 1024 * 1024;
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.MP4", new byte[1024 * 1024]);
		DeviceSettingActivity activity = open(false);
		assertEquals(CameraStandIn.DEFAULT_VERSION, text(activity, R.id.versionid_des_text));
		assertEquals("720P", text(activity, R.id.luxiang_fenbianlv_text));
		assertEquals("5 min", text(activity, R.id.xunhuanluying_text));
		assertEquals("High", text(activity, R.id.gsensor_text));
		assertTrue(((CheckBox) activity.findViewById(R.id.yinping_CheckSwith)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.wdr_CheckSwith)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.yidongzence_CheckSwith)).isChecked());
		assertEquals("2048M", text(activity, R.id.tf_card_total_text));
		assertEquals("2047M", text(activity, R.id.tf_card_free_text));
	}

	@Test
	public void eachSwitchChangesTheCamera() throws Exception {
		// Starting this key at 0 means the 1 expected below can only come from a click.
		camera.settings.put(2008, 0);
		DeviceSettingActivity activity = open(false);
		((CheckBox) activity.findViewById(R.id.yidongzence_CheckSwith)).performClick();
		((CheckBox) activity.findViewById(R.id.yinping_CheckSwith)).performClick();
		((CheckBox) activity.findViewById(R.id.wdr_CheckSwith)).performClick();
		((CheckBox) activity.findViewById(R.id.shuiying_CheckSwith)).performClick();
		// The clicks send their commands in the background, so the test waits for all four values
		// together instead of checking them one by one.
		assertTrue(StandIns.waitFor(() -> camera.settings.get(2006) == 1 && camera.settings.get(2007) == 0
				&& camera.settings.get(2004) == 0 && camera.settings.get(2008) == 1));
		// each of the three switches sent by command reports, so none reports into a later test
		assertTrue(StandIns.waitFor(() -> ShadowToast.shownToastCount() == 3 && "Setting saved".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void formatAndResetRunAfterConfirmation() throws Exception {
		StandIns.cardFile("CARDV/PHOTO/2024_0101_120000_001.JPG", new byte[1024]);
		camera.settings.put(2011, 0);
		final DeviceSettingActivity activity = open(false);
		activity.findViewById(R.id.geshihua_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the positive button does not format: the card still holds the photo
		// afterwards.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(camera.usedBytes() > 0);
		activity.findViewById(R.id.geshihua_layout).performClick();
		// Here the negative button is the one that runs the format, emptying the card.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(StandIns.waitFor(() -> camera.usedBytes() == 0 && "Setting saved".equals(ShadowToast.getTextOfLatestToast())));

		activity.findViewById(R.id.resumeSetting_layout).performClick();
		// Reset is confirmed with the negative button as well. It brings the setting back to 2,
		// shown as "Medium", and the two toasts are one for the format and one for the reset.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(StandIns.waitFor(() -> camera.settings.get(2011) == 2 && "Medium".equals(text(activity, R.id.gsensor_text))
				&& ShadowToast.shownToastCount() == 2));
	}

	@Test
	public void subScreensSendTheChosenValue() throws Exception {
		DeviceSettingActivity settings = open(false);
		// The started activity is only recorded by Robolectric. Each sub-screen is therefore built
		// here from the recorded intent, and its "fenbianlv" extra carries the value the settings
		// screen currently shows.
		settings.findViewById(R.id.xunhuanluying_layout).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(DeviceRecordCycle.class.getName(), next.getComponent().getClassName());
		assertEquals("3 min", next.getStringExtra("fenbianlv"));
		final DeviceRecordCycle cycle = Robolectric.buildActivity(DeviceRecordCycle.class, next).setup().get();
		ListView list = (ListView) cycle.findViewById(R.id.option_list);
		// Lays out the list rows, so that performItemClick can reach position 0.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// Choosing the first option writes 0 to the camera and closes the sub-screen.
		assertTrue(StandIns.waitFor(() -> camera.settings.get(2003) == 0 && cycle.isFinishing()));

		settings.findViewById(R.id.setting_name_layout).performClick();
		next = shadowOf(settings).getNextStartedActivity();
		// The controller is kept so that the lambda below can reach the same activity after the
		// click.
		ActivityController<DeviceSettingNameActivity> name = Robolectric.buildActivity(DeviceSettingNameActivity.class, next).setup();
		((EditText) name.get().findViewById(R.id.setting_text)).setText("MyDashCam");
		name.get().findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> "MyDashCam".equals(camera.ssid) && name.get().isFinishing()));
		// The result code is checked as a literal value, exactly as the name screen sets it.
		assertEquals(10439581, shadowOf(name.get()).getResultCode());

		settings.findViewById(R.id.setting_password_layout).performClick();
		next = shadowOf(settings).getNextStartedActivity();
		ActivityController<DeviceSettingPwdActivity> pwd = Robolectric.buildActivity(DeviceSettingPwdActivity.class, next).setup();
		((EditText) pwd.get().findViewById(R.id.setting_text)).setText("Blue7 Heron#22");
		pwd.get().findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> "Blue7 Heron#22".equals(camera.password) && pwd.get().isFinishing()));
	}

	@Test
	public void backRestartsRecordingWhenOpenedWhileRecording() throws Exception {
		DeviceSettingActivity activity = open(true);
		// Back on a screen opened with isRecord=true finishes it and, in the background, starts
		// the camera recording again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertTrue(StandIns.waitFor(() -> camera.recording));

		// while a download runs, the title-bar back button leaves recording off, as the back key does
		camera.setRecording(false);
		// A static flag, so it is cleared in finally. Otherwise later tests would run as if a
		// download were still going on.
		DownloadManager1.isDownloading = true;
		try {
			DeviceSettingActivity downloading = open(true);
			downloading.findViewById(R.id.title_btn_left).performClick();
			assertTrue(downloading.isFinishing());
			// waitFor cannot show that something never happens, so the test gives the background
			// work a fixed second before checking that recording stayed off.
			Thread.sleep(1000);
			assertFalse(camera.recording);
		} finally {
			DownloadManager1.isDownloading = false;
		}
	}

	@Test
	public void aCameraThatDoesNotAnswerFailsTheSetting() throws Exception {
		DeviceSettingActivity activity = open(false);
		// The camera stops answering only after open, so loading works and only the switch command
		// fails. The setting keeps its earlier value, 1.
		camera.answering = false;
		((CheckBox) activity.findViewById(R.id.wdr_CheckSwith)).performClick();
		assertTrue(StandIns.waitFor(() -> "Setting failed".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Integer.valueOf(1), camera.settings.get(2004));
	}

	/**
	 * Sends the broadcast the screen receives for socket input, with "RcvStr" as the action extra
	 * and a Cmd 3020 XML body carrying the given status.
	 */
	private static void notify(int status) {
		Intent intent = new Intent(BaseActivity.SOCKER_RCV).putExtra("action", "RcvStr")
				.putExtra("content", "<Function><Cmd>3020</Cmd><Status>" + status + "</Status></Function>");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	@Test
	public void oneKeyPhotoEventDownloadsTheLockedPhotos() throws Exception {
		// One photo under the EMR folder (300 bytes) and one ordinary photo (200 bytes). After the
		// event, one file is saved and it is 300 bytes long, so only the EMR photo was fetched.
		StandIns.cardFile("CARDV/PHOTO/EMR/2024_0101_120000_001.JPG", new byte[300]);
		StandIns.cardFile("CARDV/PHOTO/2024_0101_120100_002.JPG", new byte[200]);
		open(false);
		notify(-34);
		final File dir = new File(FileUtil.IMAGE_FILE_PATH);
		final TableDownloadFileInfoUtil table = new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication());
		// The one-key table is filled once the download is done, so the test waits on it before
		// checking the folder.
		assertTrue(StandIns.waitFor(() -> table.queryOneKey().size() == 1));
		assertEquals(1, dir.listFiles().length);
		assertEquals(300, dir.listFiles()[0].length());
	}

	@Test
	public void disconnectEventClosesTheScreen() throws Exception {
		// Status 6 closes the screen, and the test expects result code 22.
		DeviceSettingActivity activity = open(false);
		notify(6);
		assertTrue(StandIns.waitFor(activity::isFinishing));
		assertEquals(22, shadowOf(activity).getResultCode());
	}
}
