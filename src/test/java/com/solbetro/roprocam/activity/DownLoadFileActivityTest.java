/*
 * Tests the four-tab browser of the camera card. Judging by the files each list shows, tab 0 holds
 * movies, tab 1 the locked movies under RO, tab 2 photos and tab 3 MOVIE_VIEW previews. setUp puts
 * one file of each kind, plus a movie thumbnail, on the card before the activity loads its lists.
 * open waits until all four fragments exist. row switches the pager to a tab and returns one
 * laid-out list row. downloaded checks the download table by name prefix. After every test,
 * downloadsEnd waits until all three download managers are idle, so that no transfer runs on into
 * the next test.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import camera.CameraStandIn;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.MyViewPager;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownLoadFileActivityTest {
	private static final String VIDEO = "2024_0101_120000_001.MP4";
	private static final String LOCKED = "2024_0101_120100_002.MP4";
	private static final String PHOTO = "2024_0101_120200_003.JPG";
	/**
	 * Shares its stem with VIDEO but lives in MOVIE_VIEW, so it appears only on the preview tab.
	 */
	private static final String PREVIEW = "2024_0101_120000_001.TS";
	private CameraStandIn camera;
	private DownLoadFileActivity activity;

	/**
	 * Encodes a 64×48 RGB image as JPEG in memory. Tests compare a downloaded file's length with
	 * another call's result, so the encoder is relied on to give the same length every time.
	 */
	static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		camera = StandIns.camera();
		StandIns.appFolders();
		// names in progress outlive a test
		OneKeyDownloadThread.ingFiles.clear();
		Utils.g_deviceType = Utils.LuDeviceType_nvt;
		Utils.g_bNeedEnterPlayback = false;
		StandIns.cardFile("CARDV/MOVIE/" + VIDEO, new byte[2000]);
		// A thumbnail that shares VIDEO's stem.
		StandIns.cardFile("CARDV/MOVIE/2024_0101_120000_001.THM", jpeg());
		StandIns.cardFile("CARDV/MOVIE/RO/" + LOCKED, new byte[1500]);
		StandIns.cardFile("CARDV/PHOTO/" + PHOTO, jpeg());
		StandIns.cardFile("CARDV/MOVIE_VIEW/" + PREVIEW, new byte[700]);
	}

	@org.junit.After
	public void downloadsEnd() throws Exception {
		// A test whose downloads never finish fails here, instead of leaving a manager busy for
		// the next test.
		assertTrue(StandIns.waitFor(() -> !DownloadManager1.isDownloading && !DownloadManager2.isDownloading && !DownloadManager3.isDownloading));
	}

	/**
	 * Kept as a field so that tests can recreate, pause and resume the same activity.
	 */
	private org.robolectric.android.controller.ActivityController<DownLoadFileActivity> controller;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(DownLoadFileActivity.class).setup();
		activity = controller.get();
		// The lists are filled in the background. Four fragments, one per tab, mark the point
		// where the tabs exist.
		assertTrue(StandIns.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 4));
	}

	private ListView list(int tab) {
		// The fragment manager's order matches the tab index that the tests pass in.
		Fragment f = activity.getSupportFragmentManager().getFragments().get(tab);
		ListView list = (ListView) f.getView().findViewById(R.id.downloadlistview);
		// Lays the list out, so that getChildAt returns real rows.
		shadowOf(list).populateItems();
		return list;
	}

	private View row(int tab, int position) {
		((MyViewPager) activity.findViewById(R.id.viewpage)).setCurrentItem(tab);
		return list(tab).getChildAt(position);
	}

	/**
	 * Matches by prefix, since a stored key may hold more than the bare file name. With an empty
	 * table it returns false.
	 */
	private static boolean downloaded(String name) {
		for (String key : new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication()).query()) {
			if (key.startsWith(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listsEachTab() throws Exception {
		// no local video folders yet: nothing is downloaded
		new File(FileUtil.VIDEO_FILE_PATH).delete();
		new File(FileUtil.LOCAL_FILE_PATH).delete();
		open();
		// Each tab lists exactly one card file.
		assertEquals(1, list(0).getAdapter().getCount());
		assertEquals(1, list(1).getAdapter().getCount());
		assertEquals(1, list(2).getAdapter().getCount());
		assertEquals(1, list(3).getAdapter().getCount());
		assertEquals(LOCKED, ((android.widget.TextView) list(1).getChildAt(0).findViewById(R.id.file_name_text)).getText().toString());

		// made again by the system, the page lists the camera's files anew
		controller.recreate();
		activity = controller.get();
		assertTrue(StandIns.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 4));
		assertEquals(1, list(0).getAdapter().getCount());
		assertEquals(1, list(3).getAdapter().getCount());
	}

	@Test
	public void rowsShowTheCameraThumbnails() throws Exception {
		open();
		final ImageView thumb = (ImageView) row(2, 0).findViewById(R.id.file_thumb_img);
		// the stand-in's thumbnails are 160 pixels wide, the no-picture mark is not
		assertTrue(StandIns.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160));
	}

	@Test
	public void downloadsOneFileOfEachKind() throws Exception {
		open();
		// One download per tab: a photo, a movie and a locked movie, each saved in its own local
		// folder.
		row(2, 0).findViewById(R.id.download_btn_img).performClick();
		row(0, 0).findViewById(R.id.download_btn_img).performClick();
		row(1, 0).findViewById(R.id.download_btn_img).performClick();
		assertTrue(StandIns.waitFor(() -> downloaded(PHOTO) && downloaded(VIDEO) && downloaded(LOCKED)));
		assertEquals(jpeg().length, new File(FileUtil.IMAGE_FILE_PATH + PHOTO).length());
		assertEquals(2000, new File(FileUtil.VIDEO_FILE_PATH + VIDEO).length());
		assertEquals(1500, new File(FileUtil.LOCAL_FILE_PATH + LOCKED).length());
		// Downloading a movie also writes a .txt file with the movie's stem into GPS_FILE_PATH.
		assertTrue(new File(FileUtil.GPS_FILE_PATH + "2024_0101_120000_001.txt").exists());
		// The local thumbnail is written after the movie itself, so the test waits for it.
		assertTrue(StandIns.waitFor(() -> new File(FileUtil.localThumbPathWithFilename(VIDEO)).length() > 0));
	}

	@Test
	public void downloadsAllSelectedFiles() throws Exception {
		StandIns.cardFile("CARDV/PHOTO/2024_0101_120300_004.JPG", jpeg());
		open();
		((MyViewPager) activity.findViewById(R.id.viewpage)).setCurrentItem(2);
		// The first click opens select mode. After the second click below, the batch download
		// covers both photos.
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> activity.findViewById(R.id.file_batch_menu).getVisibility() == View.VISIBLE));
		activity.findViewById(R.id.title_btn_right).performClick();
		activity.findViewById(R.id.batchDownload_btn).performClick();
		// btn_pos confirms this app dialog, which is a plain Dialog looked up through
		// ShadowDialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(StandIns.waitFor(() -> downloaded(PHOTO) && downloaded("2024_0101_120300_004.JPG")));
		assertEquals(View.GONE, activity.findViewById(R.id.file_batch_menu).getVisibility());
		// select mode again after the batch: only the photo ticked now leaves the card
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> activity.findViewById(R.id.file_batch_menu).getVisibility() == View.VISIBLE));
		// The test does not fix the list order, so the ticked photo's name is read from row 0, and
		// kept is whichever photo is not that one.
		String ticked = ((SDCardFileEntity) list(2).getAdapter().getItem(0)).getName();
		row(2, 0).findViewById(R.id.select_tag_img).performClick();
		final DownLoadImageFrag photos = (DownLoadImageFrag) activity.getSupportFragmentManager().getFragments().get(2);
		assertTrue(StandIns.waitFor(() -> photos.selectItem.size() == 1));
		activity.findViewById(R.id.batchDelete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(StandIns.waitFor(() -> list(2).getAdapter().getCount() == 1));
		String kept = ticked.equals(PHOTO) ? "2024_0101_120300_004.JPG" : PHOTO;
		// getInptStream gives null for a path the camera no longer serves.
		assertEquals(null, HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", "CARDV/PHOTO/" + ticked)));
		assertTrue(HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", "CARDV/PHOTO/" + kept)) != null);
	}

	@Test
	public void deletesTheSelectedFileOnTheCamera() throws Exception {
		open();
		((MyViewPager) activity.findViewById(R.id.viewpage)).setCurrentItem(2);
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> activity.findViewById(R.id.file_batch_menu).getVisibility() == View.VISIBLE));
		row(2, 0).findViewById(R.id.select_tag_img).performClick();
		final DownLoadImageFrag photos = (DownLoadImageFrag) activity.getSupportFragmentManager().getFragments().get(2);
		assertTrue(StandIns.waitFor(() -> photos.selectItem.size() == 1));
		activity.findViewById(R.id.batchDelete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(StandIns.waitFor(() -> list(2).getAdapter().getCount() == 0));
		assertEquals(null, HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", "CARDV/PHOTO/" + PHOTO)));
	}

	@Test
	public void aVideoTheCameraCouldNotDeleteStaysListed() throws Exception {
		// A second movie, so that two rows can be ticked.
		File earlier = StandIns.cardFile("CARDV/MOVIE/2024_0101_110000_000.MP4", new byte[100]);
		open();
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> activity.findViewById(R.id.file_batch_menu).getVisibility() == View.VISIBLE));
		String first = ((SDCardFileEntity) list(0).getAdapter().getItem(0)).getName();
		row(0, 0).findViewById(R.id.select_tag_img).performClick();
		row(0, 1).findViewById(R.id.select_tag_img).performClick();
		// the first one leaves the card at the camera before the delete reaches it
		StandIns.cardFile("CARDV/MOVIE/" + first, new byte[0]).delete();
		// Runs pending main-thread work, so that the selection is in place before the delete is
		// clicked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.batchDelete_btn).performClick();
		// In this AlertDialog the negative button carries out the delete.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		// The list refreshes in the background. Fewer than two rows shows it has refreshed, and
		// exactly one must remain.
		assertTrue(StandIns.waitFor(() -> list(0).getAdapter().getCount() < 2));
		assertEquals(1, list(0).getAdapter().getCount());
		assertEquals(first, ((SDCardFileEntity) list(0).getAdapter().getItem(0)).getName());
		// The other movie, which the camera still had, is gone from the card.
		assertFalse(new File(earlier.getParentFile(), first.equals(VIDEO) ? earlier.getName() : VIDEO).exists());
	}

	@Test
	public void opensADownloadedPhotoAndVideo() throws Exception {
		open();
		row(2, 0).findViewById(R.id.download_btn_img).performClick();
		row(0, 0).findViewById(R.id.download_btn_img).performClick();
		assertTrue(StandIns.waitFor(() -> downloaded(PHOTO) && downloaded(VIDEO)));
		// Rows start their viewers from the application context, so the started intents are read
		// from the application's shadow.
		row(2, 0).performClick();
		Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagePager2Activity.class.getName(), photo.getComponent().getClassName());
		assertEquals("file://" + FileUtil.IMAGE_FILE_PATH + PHOTO, photo.getStringArrayExtra("dataArray")[0]);
		row(0, 0).performClick();
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayBackActivity.class.getName(), video.getComponent().getClassName());
		// A movie opens in playback with its local path and enterType 1.
		assertEquals(FileUtil.VIDEO_FILE_PATH + VIDEO, video.getStringExtra("vedioPath"));
		assertEquals(1, video.getIntExtra("enterType", 0));
	}

	@Test
	public void previewStreamsFromTheCamera() throws Exception {
		open();
		row(3, 0).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String url = view.getData().toString();
		// A preview row does not download anything: it hands the camera's HTTP URL for the file to
		// an ACTION_VIEW intent.
		assertEquals(HttpUtils.HTTP_URL + "CARDV/MOVIE_VIEW/" + PREVIEW, url);
		InputStream stream = HttpUtils.getInptStream(url);
		// Reading through that same URL returns all 700 bytes placed on the card.
		assertEquals(700, stream.readAllBytes().length);
	}

	@Test
	public void aPreviewRowReusedForAFileNotDownloadedShowsItsDownloadButton() throws Exception {
		// A second preview, which no one downloads, for the reused row to show.
		StandIns.cardFile("CARDV/MOVIE_VIEW/2024_0101_120100_002.TS", new byte[300]);
		open();
		row(3, 0).findViewById(R.id.download_btn_img).performClick();
		final SDCardFileEntity first = (SDCardFileEntity) list(3).getAdapter().getItem(0);
		// Waits until the first preview's status reaches 3.
		assertTrue(StandIns.waitFor(() -> first.getDownloadStatus() == 3));
		ListView previews = list(3);
		// A fresh row for the first preview hides its download button.
		View reused = previews.getAdapter().getView(0, null, previews);
		assertEquals(View.GONE, reused.findViewById(R.id.download_btn_img).getVisibility());
		// Passing that row back as convertView for position 1 must show the button again, so that
		// a recycled row does not keep the previous file's state.
		reused = previews.getAdapter().getView(1, reused, previews);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.download_btn_img).getVisibility());
	}

	@Test
	public void aFailedDownloadLeavesNoFile() throws Exception {
		open();
		// The photo is removed from the card after the list loaded, so the row still offers it.
		StandIns.cardFile("CARDV/PHOTO/" + PHOTO, new byte[0]).delete();
		final SDCardFileEntity entity = (SDCardFileEntity) list(2).getAdapter().getItem(0);
		row(2, 0).findViewById(R.id.download_btn_img).performClick();
		// The status is 4 straight after the click, before the background download has failed.
		assertEquals(4, entity.getDownloadStatus());
		// After the failure the status returns to 0, with no partial file left and no table
		// record.
		assertTrue(StandIns.waitFor(() -> entity.getDownloadStatus() == 0));
		assertFalse(new File(FileUtil.IMAGE_FILE_PATH + PHOTO).exists());
		assertFalse(downloaded(PHOTO));

		// once the camera has it again, a second try fetches it
		StandIns.cardFile("CARDV/PHOTO/" + PHOTO, jpeg());
		row(2, 0).findViewById(R.id.download_btn_img).performClick();
		assertTrue(StandIns.waitFor(() -> downloaded(PHOTO)));
		assertEquals(jpeg().length, new File(FileUtil.IMAGE_FILE_PATH + PHOTO).length());
	}

	@Test
	public void videosTheCameraNoLongerHasGoBackToNotDownloaded() throws Exception {
		open();
		// Both movies leave the card after they were listed.
		StandIns.cardFile("CARDV/MOVIE/" + VIDEO, new byte[0]).delete();
		StandIns.cardFile("CARDV/MOVIE/RO/" + LOCKED, new byte[0]).delete();
		final SDCardFileEntity video = (SDCardFileEntity) list(0).getAdapter().getItem(0);
		final SDCardFileEntity locked = (SDCardFileEntity) list(1).getAdapter().getItem(0);
		row(0, 0).findViewById(R.id.download_btn_img).performClick();
		row(1, 0).findViewById(R.id.download_btn_img).performClick();
		// Each row whose download failed returns to status 0.
		assertTrue(StandIns.waitFor(() -> video.getDownloadStatus() == 0 && locked.getDownloadStatus() == 0));
		assertFalse(new File(FileUtil.VIDEO_FILE_PATH + VIDEO).exists());
		assertFalse(new File(FileUtil.LOCAL_FILE_PATH + LOCKED).exists());
	}

	@Test
	public void aVideoDeletedInPlaybackIsNoLongerDownloaded() throws Exception {
		open();
		row(0, 0).findViewById(R.id.download_btn_img).performClick();
		assertTrue(StandIns.waitFor(() -> downloaded(VIDEO)));
		new File(FileUtil.VIDEO_FILE_PATH + VIDEO).delete();
		// Removes the local copy and sets the static name, as playback does when it deletes a
		// file.
		DownLoadFileActivity.playBackDeleteFile = VIDEO;
		// pause().resume() runs the activity's resume handling, which clears the static name,
		// drops the table record and marks the row as not downloaded.
		controller.pause().resume();
		assertEquals(null, DownLoadFileActivity.playBackDeleteFile);
		assertFalse(downloaded(VIDEO));
		assertEquals(0, ((SDCardFileEntity) list(0).getAdapter().getItem(0)).getDownloadStatus());
	}
}
