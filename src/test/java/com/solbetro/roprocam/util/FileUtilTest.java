/*
 * Checks the app folder layout under the root from Utils.getFileRootPath, the default and round
 * trip of a preference, and FileUtil.unzip together with deleteDir.
 */
package com.solbetro.roprocam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void appFoldersSitUnderTheOemRoot() {
		// The video, lock and Thumbnail folders are siblings under this root.
		assertEquals("/TVConnect/", Utils.getFileRootPath());
		assertTrue(FileUtil.VIDEO_FILE_PATH.endsWith("/TVConnect/Videos/"));
		assertEquals(FileUtil.VIDEO_FILE_PATH.replace("Videos/", "lock/"), FileUtil.LOCAL_FILE_PATH);
		// A thumbnail path is the Thumbnail folder, then the file name, then .thumb.
		assertEquals(FileUtil.VIDEO_FILE_PATH.replace("Videos/", "Thumbnail/") + "2024_0101_120000_001.MP4.thumb",
				FileUtil.localThumbPathWithFilename("2024_0101_120000_001.MP4"));
	}

	@Test
	public void preferencesReadBackAndDefaultToEmpty() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// An unset preference reads as an empty string.
		assertEquals("", Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence));
		Utils.setValueToPrefrence(context, Utils.curDeviceVersionPrefence, "NT96675_1.0");
		assertEquals("NT96675_1.0", Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence));
	}

	@Test
	public void unzipKeepsEntriesInsideTheTarget() throws Exception {
		File dir = new File(FileUtil.FW_UPDATE_PATH);
		dir.mkdirs();
		File zip = new File(dir, "fw.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// a folder entry before the files stops none of them
		out.putNextEntry(new ZipEntry("docs/"));
		out.putNextEntry(new ZipEntry("docs/notes.txt"));
		out.write(new byte[] {5, 6});
		out.putNextEntry(new ZipEntry("FW96675A.bin"));
		out.write(new byte[] {1, 2, 3});
		// This entry climbs out of the target folder, and unzip must not write it beside that
		// folder.
		out.putNextEntry(new ZipEntry("../evil.bin"));
		out.write(new byte[] {4});
		out.close();
		FileUtil.unzip(zip.getPath(), dir.getPath());
		// The regular entries are extracted at their full sizes: 3 bytes at the top level and 2
		// inside docs.
		assertEquals(3, new File(dir, "FW96675A.bin").length());
		assertEquals(2, new File(dir, "docs/notes.txt").length());
		assertFalse(new File(dir.getParentFile(), "evil.bin").exists());
		// deleteDir removes the whole tree and returns true, leaving no firmware folder for later
		// tests.
		assertTrue(FileUtil.deleteDir(dir));
	}
}
