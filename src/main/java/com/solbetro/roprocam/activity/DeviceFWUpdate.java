/*
 * Splits the stored camera version into model and current version, then asks the update server,
 * off the UI thread, for that model's newest firmware. The update button shows only when the two
 * versions differ. queryNewestVersion fills newestVersion, downloadUrl and fileSize, and
 * UpdateThread later reads them, so the button never shows before they are set. UpdateThread
 * downloads the file or reuses an earlier download, picks the .bin, checks that the camera
 * answers, uploads the firmware and starts the install. It reports each outcome through
 * showStatus, which also turns the button back on for another try.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.trendvision.R;
import com.solbetro.roprocam.okhttp.ProgressListener;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import x1.Studio.Xml.ParseXml;

/**
 * Camera firmware update: asks the update server for the newest firmware of the camera's model
 * (from the stored MODEL_VERSION), downloads it into FW_UPDATE_PATH (unpacking a zip), sends it to
 * the camera and has the camera install it (cmd 3013).
 */
public class DeviceFWUpdate extends Activity {
	private TextView statusText;
	private TextView newestText;
	private ProgressBar progressBar;
	private Button updateButton;
	private String model;
	private String newestVersion;
	private String downloadUrl;
	/**
	 * Size the server gave for the firmware. download compares its byte count with it, and a value
	 * of zero or less, as when the reply has no fileSize, skips that check.
	 */
	private int fileSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android accepts window features only before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_fw_update);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.root_firmware);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		statusText = (TextView) findViewById(R.id.fw_status_text);
		newestText = (TextView) findViewById(R.id.fw_newest_text);
		progressBar = (ProgressBar) findViewById(R.id.fw_progress);
		updateButton = (Button) findViewById(R.id.fw_update_btn);
		// Stays hidden until the server reports a version different from the camera's.
		updateButton.setVisibility(View.GONE);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so that one tap starts only one update thread; showStatus turns it back
				// on when that thread ends.
				updateButton.setEnabled(false);
				new Thread(new UpdateThread()).start();
			}
		});

		String ssid = Utils.getValueFromPrefrence(this, Utils.curDeviceSSIDPrefence);
		String version = Utils.getValueFromPrefrence(this, Utils.curDeviceVersionPrefence);
		((TextView) findViewById(R.id.fw_device_text)).setText(ssid + "  " + version);
		// A version such as "M1_V2" gives model "M1" and current "V2". Without an underscore there
		// is nothing to query, so the page stops at the no-camera message.
		String[] parts = version.split("_");
		if (parts.length < 2) {
			statusText.setText(R.string.fw_no_camera);
			return;
		}
		model = parts[0];
		final String current = parts[1];
		statusText.setText(R.string.operation_wait);
		// The server query runs on its own thread and posts its outcome back through
		// runOnUiThread, since views may be touched only on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean found = queryNewestVersion();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!found) {
							statusText.setText(R.string.fw_no_server);
						} else if (newestVersion.equals(current)) {
							newestText.setText(newestVersion);
							statusText.setText(R.string.fw_up_to_date);
						} else {
							newestText.setText(newestVersion);
							statusText.setText(R.string.new_version_up);
							updateButton.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();
	}

	/** The server's newest firmware of this model; false when the server gives none. */
	private boolean queryNewestVersion() {
		String language = Locale.getDefault().getLanguage();
		// Language code sent to the server: zh gives 1, ru 3, vi 4 and any other language 2. A
		// default locale of "vi" makes the query end with sysLanguage=4.
		int sysLanguage = language.startsWith("zh") ? 1 : language.startsWith("ru") ? 3 : language.startsWith("vi") ? 4 : 2;
		String result = HttpUtils.submitGetData(HttpUtils.TS_GETNEWESTVERSION + "?firmWareModel=" + model + "&sysLanguage=" + sysLanguage);
		// An empty or failed reply counts as no server answer.
		if (!StringUtil.isNotEmpty(result)) {
			return false;
		}
		try {
			JSONObject data = JSON.parseObject(result).getJSONObject("data");
			newestVersion = data.getString("versionNumber");
			downloadUrl = data.getString("downloadUrl");
			fileSize = data.getIntValue("fileSize");
			// Both the version and the URL are required; fileSize may be absent.
			return newestVersion != null && downloadUrl != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Posts the message to the UI thread and re-enables the update button, after failure and after
	 * success alike.
	 */
	private void showStatus(final int textId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusText.setText(textId);
				updateButton.setEnabled(true);
			}
		});
	}

	/** Downloads the firmware (once), then sends it to the camera and has it installed. */
	class UpdateThread implements Runnable {
		@Override
		public void run() {
			File dir = new File(FileUtil.FW_UPDATE_PATH);
			dir.mkdirs();
			// The local name is the URL's last path segment, so ".../fw/cam.zip" gives "cam.zip".
			// A file of that name that already exists is reused without downloading again.
			File download = new File(dir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
			if (!download.exists() && !download(download)) {
				// The partial file is removed, or the exists check would skip the download on the
				// next try.
				download.delete();
				showStatus(R.string.fw_download_fail);
				return;
			}
			File firmware = download;
			if (download.getName().toLowerCase().endsWith(".zip")) {
				// The archive is unpacked into its own folder. Of the .bin files then in that
				// folder, the last one listed is used.
				FileUtil.unzip(download.getPath(), dir.getPath());
				firmware = null;
				for (File f : dir.listFiles()) {
					if (f.getName().toLowerCase().endsWith(".bin")) {
						firmware = f;
					}
				}
				if (firmware == null) {
					showStatus(R.string.fw_download_fail);
					return;
				}
			}
			// If the version request to the camera yields an empty string, the camera is taken as
			// unreachable and nothing is uploaded.
			if ("".equals(new ParseXml().readStringXmlOutString(HttpUtils.submitGetData(HttpUtils.getCurrVersion)))) {
				showStatus(R.string.fw_no_camera);
				return;
			}
			FileUtil.uploadFile(firmware.getPath());
			// Only a status of 0 from the install command counts as success.
			if (new ParseXml().readStringXmlOut(HttpUtils.submitGetData(HttpUtils.FWUPDATE)) != 0) {
				showStatus(R.string.fw_upload_fail);
				return;
			}
			// The sent version is saved under UPLOADVersion, then both the download and the
			// unpacked firmware are deleted.
			Utils.setValueToPrefrence(DeviceFWUpdate.this, "UPLOADVersion", newestVersion);
			download.delete();
			firmware.delete();
			showStatus(R.string.fw_update_sent);
		}

		private boolean download(File target) {
			ProgressListener listener = new ProgressListener() {
				@Override
				public void onProgress(final long progressBytes, final long totalBytes, boolean done) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Percent of the expected size: 4096 of 8192 bytes gives 50. With no
							// known size the bar stays at 0.
							progressBar.setProgress(totalBytes > 0 ? (int) (progressBytes * 100 / totalBytes) : 0);
						}
					});
				}
			};
			// fileSize is passed to the stream helper; a null stream means the request failed.
			InputStream in = HttpUtils.getInptStreamFW(downloadUrl, fileSize);
			if (in == null) {
				return false;
			}
			// try-with-resources closes the output file on every path.
			try (OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[8192];
				long total = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					total += n;
					listener.onProgress(total, fileSize, false);
				}
				in.close();
				listener.onProgress(total, fileSize, true);
				// The download counts as complete when its byte count equals fileSize, or whenever
				// fileSize is zero or less.
				return fileSize <= 0 || total == fileSize;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
