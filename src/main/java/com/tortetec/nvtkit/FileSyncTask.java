package com.tortetec.nvtkit;

import android.util.Log;

import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a copy of the camera's file list (cmd 3015) in the kit's folder.
 */
final class FileSyncTask implements Runnable {
	@Override
	public void run() {
		String list = NvtKitCommands.httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015");
		// A failed request keeps the last saved list instead of truncating it.
		if (list == null) {
			return;
		}
		// Overwrites the file; without the folder (Util.checkLocalFolder) the write fails and is
		// only logged.
		try (FileOutputStream out = new FileOutputStream(new File(Util.device_list_path, "file_list.xml"))) {
			out.write(list.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e("FileSyncTask", "file list not saved", e);
		}
	}
}
