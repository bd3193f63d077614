/*
 * Robolectric tests of DeleteFileActivity. Setup writes three photos into the image folder,
 * records each in the download table, starts the activity and fills its day list. The tests check
 * that photos are grouped by day with the newest first, and that deleting one photo or all of them
 * removes both the files and their records. A last test checks the viewer intent that
 * VideoViewDemo sends.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.StandIns;
import com.solbetro.roprocam.util.Commend;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeleteFileActivityTest {
	private DeleteFileActivity activity;
	private ListView days;

	@Before
	public void setUp() throws Exception {
		// Empties the app folders first, so files left by an earlier test do not change the
		// counts.
		StandIns.appFolders();
		// The shared static delete list is cleared, so selections from an earlier test do not
		// carry over.
		Commend.deleteFileList.clear();
		// The first two names share one day prefix and the third has another. That gives two day
		// groups: the later day holds one photo and the earlier day holds two.
		for (String name : new String[] {"2024_0101_120000_001.JPG", "2024_0101_130000_002.JPG", "2024_0102_090000_003.JPG"}) {
			Files.write(new File(FileUtil.IMAGE_FILE_PATH, name).toPath(), DownLoadFileActivityTest.jpeg());
			// One download record per photo, three in all, so the tests can check that deleting a
			// photo also removes its record.
			new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication()).insert(name, "t", "1", name);
		}
		activity = Robolectric.buildActivity(DeleteFileActivity.class).setup().get();
		days = (ListView) activity.findViewById(R.id.delete_listview);
		// Makes the ListView create its rows, so getChildAt returns views.
		shadowOf(days).populateItems();
	}

	private GridView day(int index) {
		return (GridView) days.getChildAt(index).findViewById(R.id.GridView1);
	}

	private void confirmDelete() {
		activity.findViewById(R.id.down_delete_menu).performClick();
		// The delete is confirmed with the dialog's negative button, and idling the main looper
		// then runs the work it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsThePhotosByDayNewestFirst() {
		assertEquals(2, days.getAdapter().getCount());
		assertEquals("2024-01-02", ((TextView) days.getChildAt(0).findViewById(R.id.gridTextView)).getText().toString());
		assertEquals(2, day(1).getAdapter().getCount());
	}

	@Test
	public void deletesTheSelectedPhotoWithItsRecord() {
		// Row 1 is the earlier day. Its item 0 is the first photo, so after the delete 2 of 3
		// records remain, and both days stay listed.
		GridView grid = day(1);
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(0);
		confirmDelete();
		assertFalse(new File(FileUtil.IMAGE_FILE_PATH, "2024_0101_120000_001.JPG").exists());
		assertTrue(new File(FileUtil.IMAGE_FILE_PATH, "2024_0101_130000_002.JPG").exists());
		assertEquals(2, new TableDownloadFileInfoUtil(activity).query().size());
		assertEquals(2, days.getAdapter().getCount());
	}

	@Test
	public void deletesAllPhotos() {
		// Select-all comes from the options menu. The list and both grids are then populated so
		// their views exist before the delete.
		shadowOf(activity).clickMenuItem(R.id.download_selectall);
		shadowOf(days).populateItems();
		shadowOf(day(0)).populateItems();
		shadowOf(day(1)).populateItems();
		confirmDelete();
		assertEquals(0, new File(FileUtil.IMAGE_FILE_PATH).list().length);
		assertEquals(0, days.getAdapter().getCount());
		assertEquals(0, new TableDownloadFileInfoUtil(activity).query().size());
	}

	@Test
	public void videoViewDemoHandsItsVideoToTheViewer() {
		// Setup alone is enough for the demo to start its viewer. The content URI together with
		// the read-grant flag is what lets the receiving app open the file.
		VideoViewDemo demo = Robolectric.buildActivity(VideoViewDemo.class).setup().get();
		Intent view = shadowOf(demo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/quicktime", view.getType());
		assertEquals("content", view.getData().getScheme());
		assertTrue(view.getData().toString().endsWith("/rorocam/Videos/2015_0712_221822_004A.MOV"));
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
