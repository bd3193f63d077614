/*
 * Drives PlayBackActivity under Robolectric with a 100-byte file in the app's video folder, opened
 * through an intent that carries the file's path, its name and enterType. Each test builds the
 * activity with open, clicks its views or dialog buttons, runs the work left on the main looper,
 * and then checks the result. Results are read from the map, the player, the file system, static
 * fields of other activities, or the intents the activity started.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import com.garretro.trendvision.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.fragment.CustomMedia.JZMediaIjk;
import com.solbetro.roprocam.fragment.MyJzvdStd;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.Utils;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {
	/**
	 * Clip name. drawsTheVideosGpsTrack writes a track file with the same base name and a .txt
	 * extension.
	 */
	private static final String NAME = "2024_0101_120000_001.MP4";
	private File video;

	@Before
	public void setUp() throws Exception {
		// Runs before the write so that the video folder is in place when the file is created.
		StandIns.appFolders();
		video = new File(FileUtil.VIDEO_FILE_PATH, NAME);
		Files.write(video.toPath(), new byte[100]);
	}

	/**
	 * Builds the activity and takes it through create, start and resume for the test video.
	 * enterType 0 and 1 select the two delete paths that deletingTellsThePageItCameFrom checks.
	 */
	private PlayBackActivity open(int enterType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class)
				.putExtra("vedioPath", video.getPath()).putExtra("vedioName", NAME).putExtra("enterType", enterType);
		return Robolectric.buildActivity(PlayBackActivity.class, intent).setup().get();
	}

	@Test
	public void drawsTheVideosGpsTrack() throws Exception {
		// Three fixes, each starting with A, should become one three-point polyline with a start
		// marker and a second marker on the last fix at latitude 22.53.
		Files.write(new File(FileUtil.GPS_FILE_PATH, "2024_0101_120000_001.txt").toPath(),
				("A20240101120000,22.50,114.00,30,10\nA20240101120100,22.51,114.01,30,10\nA20240101120200,22.53,114.02,30,10\n").getBytes());
		PlayBackActivity activity = open(0);
		final GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The polyline can appear after setup returns, so the test polls for it instead of
		// asserting at once.
		assertTrue(StandIns.waitFor(() -> map.polylines.size() == 1));
		assertEquals(3, map.polylines.get(0).getPoints().size());
		assertEquals(2, map.markers.size());
		assertEquals(R.mipmap.map_start_icon, map.markers.get(0).getIcon().resourceId);
		assertEquals(22.53, map.markers.get(1).getPosition().latitude, 1e-9);
		// The last camera update is the one that frames the track, and its padding must be 70.
		assertEquals(70, map.cameraUpdates.get(map.cameraUpdates.size() - 1).padding);
	}

	@Test
	public void switchesThePlayerKernelAndKeepsIt() throws Exception {
		PlayBackActivity activity = open(0);
		MyJzvdStd player = (MyJzvdStd) activity.findViewById(R.id.jz_video);
		// With no stored choice, the player starts on JZMediaSystem.
		assertEquals(JZMediaSystem.class, player.mediaInterfaceClass);
		activity.findViewById(R.id.title_btn_right).performClick();
		// The negative button of the kernel dialog picks the ijk kernel. Idling the main looper
		// then runs any work the click left queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(JZMediaIjk.class, player.mediaInterfaceClass);
		// the texture gets its surface, as on a device: the ijk kernel reaches playing
		player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 9);
		assertTrue(StandIns.waitFor(() -> player.state == Jzvd.STATE_PLAYING));
		// The choice is stored in preferences, which is why the activity opened next also starts
		// on JZMediaIjk.
		assertEquals(PlayBackActivity.JZMediaType_ijk, Utils.getValueFromPrefrence(activity, Utils.lastMediaTypePrefence));
		MyJzvdStd next = (MyJzvdStd) open(0).findViewById(R.id.jz_video);
		assertEquals(JZMediaIjk.class, next.mediaInterfaceClass);
	}

	@Test
	public void deletingTellsThePageItCameFrom() throws Exception {
		PlayBackActivity local = open(0);
		local.findViewById(R.id.deleteImg).performClick();
		// The negative button is the one that confirms the delete in this dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(video.exists());
		assertTrue(local.isFinishing());
		// When opened from the local list (enterType 0), the path is added to
		// LocalFileActivity.selectedImgPaths. Calling remove both proves it is there and clears
		// that static collection for other tests.
		assertTrue(LocalFileActivity.selectedImgPaths.remove(video.getPath()));

		// The first delete removed the file, so it is written again for the downloaded-file case.
		Files.write(video.toPath(), new byte[100]);
		PlayBackActivity downloaded = open(1);
		downloaded.findViewById(R.id.deleteImg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// When opened from the download list (enterType 1), only the file name is handed back
		// through a static field. The field is then reset so that later tests start from null.
		assertEquals(NAME, DownLoadFileActivity.playBackDeleteFile);
		DownLoadFileActivity.playBackDeleteFile = null;
	}

	@Test
	public void sharesTheVideo() throws Exception {
		PlayBackActivity activity = open(0);
		activity.findViewById(R.id.shareImg).performClick();
		// Sharing starts a chooser, and the real send intent travels inside it as EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a content URI under the app's FileProvider authority rather than a file
		// path.
		assertEquals("com.garretro.trendvision.fileprovider", uri.getAuthority());
	}

	@Test
	public void savesACopyToThePhonesAlbum() throws Exception {
		// Album folder under the external storage root.
		File album = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// a phone without the album folder: the copy makes it
		assertFalse(album.exists());
		PlayBackActivity activity = open(0);
		activity.findViewById(R.id.copyImg).performClick();
		assertTrue(StandIns.waitFor(() -> "Saved to the phone's album".equals(ShadowToast.getTextOfLatestToast())));
		File[] copies = album.listFiles();
		// Expects exactly one copy, named VIDEO_ plus some text plus .MP4, holding the same 100
		// bytes as the source.
		assertEquals(1, copies.length);
		assertTrue(copies[0].getName().startsWith("VIDEO_") && copies[0].getName().endsWith(".MP4"));
		assertEquals(100, copies[0].length());
	}
}
