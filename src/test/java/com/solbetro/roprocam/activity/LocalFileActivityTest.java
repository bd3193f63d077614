/*
 * Tests LocalFileActivity against videos on disk, each with a matching row in the download info
 * table. setUp writes three videos on two dates into VIDEO_FILE_PATH and one into LOCAL_FILE_PATH,
 * and clears the static selectedImgPaths, which would otherwise carry a selection over from
 * earlier tests. Each test opens the page through open(), which waits until both tab fragments
 * exist and the first date list has rows. Tests then click the title button, date checkboxes and
 * file rows, and check the title counter, files on disk, table rows and started intents.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {
	/**
	 * Both fields are replaced on each open(), and by recreate.
	 */
	private LocalFileActivity activity;
	private org.robolectric.android.controller.ActivityController<LocalFileActivity> controller;

	@Before
	public void setUp() throws Exception {
		StandIns.appFolders();
		LocalFileActivity.selectedImgPaths.clear();
		// Two files dated 0101 and one dated 0102 give the first tab two date groups; the
		// LOCAL_FILE_PATH file is the second tab's only entry.
		video(FileUtil.VIDEO_FILE_PATH, "2024_0101_120000_001.MP4");
		video(FileUtil.VIDEO_FILE_PATH, "2024_0101_130000_002.MP4");
		video(FileUtil.VIDEO_FILE_PATH, "2024_0102_090000_003.MP4");
		video(FileUtil.LOCAL_FILE_PATH, "2024_0101_120100_004.MP4");
	}

	private static File video(String dir, String name) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[100]);
		// Each file gets a table row under its own name, so the deletion and playback tests can
		// check what the page removes from the table.
		new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication()).insert(name, "2024/01/01 12:00:00", "100", name);
		return f;
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(LocalFileActivity.class).setup();
		activity = controller.get();
		// The scan finishes after setup returns, so this polls for both fragments and at least one
		// bound date row.
		assertTrue(StandIns.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2
				&& dates(0).getChildCount() > 0));
	}

	/**
	 * Returns the date list of tab 0 or 1; its children are only the rows bound so far.
	 */
	private RecyclerView dates(int tab) {
		Fragment f = activity.getSupportFragmentManager().getFragments().get(tab);
		return (RecyclerView) f.getView().findViewById(R.id.recyclerview_list);
	}

	/**
	 * Returns the file row at index inside the date group at position date of the first tab.
	 */
	private View item(int date, int index) {
		RecyclerView items = (RecyclerView) dates(0).getChildAt(date).findViewById(R.id.recyclerview_list_item);
		return items.getChildAt(index);
	}

	/** Enters select mode and selects every file of the current tab, which holds that many. */
	private void selectAll(int files) throws Exception {
		// The same button is pressed twice; waiting for edit mode between the presses makes sure
		// the second press acts on the page in edit mode.
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> activity.isEditMode));
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> LocalFileActivity.selectedImgPaths.size() == files));
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title_txt)).getText().toString();
	}

	@Test
	public void listsVideosAndLockedVideosByDate() throws Exception {
		// a short name or a folder beside the files is no video and stops no scan
		Files.write(new File(FileUtil.LOCAL_FILE_PATH, "a.MP4").toPath(), new byte[10]);
		new File(FileUtil.IMAGE_FILE_PATH, "thumbs").mkdirs();
		open();
		assertEquals(2, dates(0).getAdapter().getItemCount());
		// Newest date first: 20240102 is row 0, and row 1 holds the two 20240101 files.
		assertEquals("20240102", ((TextView) dates(0).getChildAt(0).findViewById(R.id.album_list_text_date)).getText().toString());
		assertEquals(2, ((ViewGroup) dates(0).getChildAt(1).findViewById(R.id.recyclerview_list_item)).getChildCount());
		// The locked tab fills its own list, so its adapter may still be null when the first tab
		// is ready.
		assertTrue(StandIns.waitFor(() -> dates(1).getAdapter() != null && dates(1).getAdapter().getItemCount() == 1));

		// made again by the system, the page scans the folders anew
		controller.recreate();
		// recreate builds a new activity instance, so the field must be fetched again.
		activity = controller.get();
		assertTrue(StandIns.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2
				&& dates(0).getChildCount() > 0));
		assertEquals(2, dates(0).getAdapter().getItemCount());
	}

	@Test
	public void selectionShowsTheCounter() throws Exception {
		open();
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> activity.isEditMode));
		activity.findViewById(R.id.title_btn_right).performClick();
		// 3/3 means all three first-tab files are selected; tapping one file row deselects it and
		// the counter drops to 2/3.
		assertTrue(StandIns.waitFor(() -> "3/3".equals(title())));
		item(1, 0).performClick();
		assertTrue(StandIns.waitFor(() -> "2/3".equals(title())));
	}

	@Test
	public void selectingEveryDateTurnsSelectAllOn() throws Exception {
		open();
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> activity.isEditMode));
		// dates ticked in the order first, first again (off), last, first
		for (int date : new int[] {0, 0, 1, 0}) {
			// With two date groups, the sequence ends with both ticked, which must set
			// is_select_all.
			dates(0).getChildAt(date).findViewById(R.id.hw_my_album_choice_btn).performClick();
		}
		assertTrue(activity.is_select_all);
	}

	@Test
	public void deletesTheSelectedFilesAfterConfirmation() throws Exception {
		open();
		selectAll(3);
		activity.findViewById(R.id.batchDelete_btn).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The positive button backs out here, so all three files remain; the second try is
		// confirmed with the negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(3, new File(FileUtil.VIDEO_FILE_PATH).list().length);
		activity.findViewById(R.id.batchDelete_btn).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(StandIns.waitFor(() -> dates(0).getAdapter().getItemCount() == 0));
		assertEquals(0, new File(FileUtil.VIDEO_FILE_PATH).list().length);
		// Only the first tab's three files were selected, so the table keeps just the locked
		// video's row.
		assertEquals(1, new TableDownloadFileInfoUtil(activity).query().size());
	}

	@Test
	public void sharesOneSelectedVideo() throws Exception {
		open();
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(StandIns.waitFor(() -> activity.isEditMode));
		// Row 0 of date group 0 is the newest file, 2024_0102_090000_003.
		item(0, 0).performClick();
		assertTrue(StandIns.waitFor(() -> LocalFileActivity.selectedImgPaths.size() == 1));
		activity.findViewById(R.id.batchDownload_btn).performClick();
		assertTrue(StandIns.waitFor(() -> !activity.isEditMode));
		assertEquals(activity.getString(R.string.main_menu_localfile), title());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The started activity is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.garretro.trendvision.fileprovider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith("2024_0102_090000_003.MP4"));
	}

	@Test
	public void sharesTheSelectedLockedVideosThroughTheFileProvider() throws Exception {
		open();
		((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpage)).setCurrentItem(1);
		// Tab 1 holds the single locked video, so selecting all selects one file.
		selectAll(1);
		activity.findViewById(R.id.batchDownload_btn).performClick();
		assertTrue(StandIns.waitFor(() -> !activity.isEditMode));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.garretro.trendvision.fileprovider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith("2024_0101_120100_004.MP4"));
	}

	@Test
	public void aSelectionLeftOnAnEarlierVisitDeletesNothing() throws Exception {
		open();
		selectAll(3);
		// The first visit ends with three paths selected; the reopened page must neither delete
		// those files nor drop their date rows.
		controller.pause().stop().destroy();
		open();
		assertEquals(3, new File(FileUtil.VIDEO_FILE_PATH).list().length);
		assertEquals(2, dates(0).getAdapter().getItemCount());
	}

	@Test
	public void aTappedVideoPlaysInThePlaybackPage() throws Exception {
		open();
		item(0, 0).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
		// The path extra is compared after File normalises it, so a doubled separator in the
		// stored value still matches.
		assertEquals(FileUtil.VIDEO_FILE_PATH + "2024_0102_090000_003.MP4", new File(play.getStringExtra("vedioPath")).getPath());
	}

	@Test
	public void aVideoDeletedInPlaybackLeavesTheList() throws Exception {
		open();
		String path = new File(FileUtil.VIDEO_FILE_PATH, "2024_0101_120000_001.MP4").getAbsolutePath();
		// The file is deleted and its path left in selectedImgPaths; on resume it must leave the
		// list and its table row.
		new File(path).delete();
		LocalFileActivity.selectedImgPaths.add(path);
		controller.pause().resume();
		assertTrue(StandIns.waitFor(() -> dates(0).getChildCount() == 2
				&& ((ViewGroup) dates(0).getChildAt(1).findViewById(R.id.recyclerview_list_item)).getChildCount() == 1));
		assertFalse(new TableDownloadFileInfoUtil(activity).query().contains("2024_0101_120000_001.MP42024/01/01 12:00:00"));
	}
}
