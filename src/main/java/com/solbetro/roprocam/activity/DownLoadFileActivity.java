/*
 * Loads the camera's file list on a worker thread and sorts it into four lists: videos, locked
 * videos, photos and previews. It then builds the tab pager on the main thread once message 1
 * arrives. DownloadFileHandler is the hub: the loader, the title bar and the back key post
 * numbered messages to it, and the tab fragments are given the same handler. The handler moves the
 * current tab into and out of select mode. The batch download and delete buttons forward to the
 * current tab's fragment, and the preview tab takes part in neither. A broadcast receiver closes
 * the page when the camera link is reported lost.
 */
package com.solbetro.roprocam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.fragment.DownLoadLockedFrag;
import com.solbetro.roprocam.fragment.DownLoadPreviewFrag;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.view.MyViewPager;
import com.solbetro.roprocam.view.PagerSlidingTabStrip;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

/**
 * The files on the camera's card, in tabs: videos, locked videos, photos and previews. Each tab
 * lists, downloads and deletes its files; the title bar's select mode works on the current tab.
 * Opened with extra "isRecord" when the camera was recording, which it then restarts on leaving.
 */
public class DownLoadFileActivity extends FragmentActivity {
	/** Name of a downloaded video that PlayBackActivity deleted; this page forgets its download. */
	public static String playBackDeleteFile = null;

	/**
	 * Page positions. They follow the order of the adapter's titles and of getItem, so the
	 * switches below map the current page to its fragment.
	 */
	private static final int TAB_VIDEO = 0, TAB_LOCKED = 1, TAB_IMAGE = 2, TAB_PREVIEW = 3;
	/** HiSi card folders and the tab each fills. */
	private static final String[] HISI_DIRS = {"norm", "emr", "photo"};

	private Context context;
	private boolean isRecord;
	/**
	 * True while the title bar shows cancel and select-all; it changes what the back key does.
	 */
	private boolean selectMode = false;
	/**
	 * Tracks the select-all toggle so that one button alternates between selecting all and
	 * clearing.
	 */
	private boolean selectAll = false;
	private TitleBarView titleBar;
	private MyViewPager pager;
	private PagerSlidingTabStrip tabs;
	private LinearLayout batchMenu;
	private DownloadFileHandler handler;
	private SocketReceiver receiver;

	/**
	 * The loader thread fills these lists and hands the same objects to the tab fragments. The
	 * pager is built only after loading ends, so each fragment starts with a full list.
	 */
	private ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> lockList = new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> previewList = new ArrayList<SDCardFileEntity>();

	private DownLoadVideoFrag videoFrag;
	private DownLoadLockedFrag lockFrag;
	private DownLoadImageFrag imageFrag;
	private DownLoadPreviewFrag previewFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The tab fragments take their lists and handler from this page, so the system does not
		// make them again from saved state: this page builds them anew.
		super.onCreate(null);
		setContentView(R.layout.activity_downloadfile);
		context = this;
		isRecord = getIntent().getBooleanExtra("isRecord", false);
		handler = new DownloadFileHandler();
		titleBar = (TitleBarView) findViewById(R.id.file_title_bar);
		titleBar.setTitleTopMaging(ScreenUtil.getStatusBarHeight(context));
		setNormalTitle();
		pager = (MyViewPager) findViewById(R.id.viewpage);
		// With four pages, a limit of three keeps every tab fragment alive, so the cached fragment
		// fields stay the ones on screen.
		pager.setOffscreenPageLimit(3);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		batchMenu = (LinearLayout) findViewById(R.id.file_batch_menu);
		findViewById(R.id.batchDownload_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview tab has no case here, so the batch buttons do nothing on it.
				switch (pager.getCurrentItem()) {
					case TAB_VIDEO:
						videoFrag.setDownloadBtnOnclick();
						break;
					case TAB_LOCKED:
						lockFrag.setDownloadBtnOnclick();
						break;
					case TAB_IMAGE:
						imageFrag.setDownloadBtnOnclick();
						break;
				}
			}
		});
		findViewById(R.id.batchDelete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (pager.getCurrentItem()) {
					case TAB_VIDEO:
						videoFrag.setDeletBtnOnclick();
						break;
					case TAB_LOCKED:
						lockFrag.setDeletBtnOnclick();
						break;
					case TAB_IMAGE:
						imageFrag.setDeletBtnOnclick();
						break;
				}
			}
		});
		receiver = new SocketReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the page.
		registerReceiver(receiver, new IntentFilter(BaseActivity.SOCKER_RCV));
		new Thread(new LoadFileListThread()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PlayBackActivity sets this when it deletes a downloaded video. The download record with
		// that local name is removed, and matching video and locked entries go back to not
		// downloaded, with no local name. Clearing the field makes this run once per deletion.
		if (playBackDeleteFile != null) {
			new TableDownloadFileInfoUtil(context).deleteOne("localname", playBackDeleteFile);
			for (List<SDCardFileEntity> list : new List[] {videoList, lockList}) {
				for (SDCardFileEntity entity : list) {
					if (playBackDeleteFile.equals(entity.getLocalname())) {
						entity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_NORMAL);
						entity.setLocalname(null);
					}
				}
			}
			playBackDeleteFile = null;
			// A fragment can exist before its adapter is made, so both are checked.
			if (videoFrag != null && videoFrag.adapter != null) {
				videoFrag.notifyDataSetChange();
			}
			if (lockFrag != null && lockFrag.adapter != null) {
				lockFrag.notifyDataSetChange();
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves select mode (message 4) and closes the page only when nothing is
			// being selected. Returning true stops the system from closing the page itself.
			if (selectMode) {
				handler.sendEmptyMessage(4);
			} else {
				leave();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Closes the page; the camera records again if it did when the page opened. */
	private void leave() {
		// Recording restarts only if it was on when the page opened and none of the three download
		// managers is busy. The request runs on its own thread, and the page closes without
		// waiting for it.
		if (isRecord && !DownloadManager1.isDownloading && !DownloadManager2.isDownloading && !DownloadManager3.isDownloading) {
			new Thread() {
				@Override
				public void run() {
					if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
						LuHisiDataCenter.startRecord(null, true);
					} else {
						HttpUtils.submitGetData(HttpUtils.RecordStart);
					}
				}
			}.start();
		}
		finish();
	}

	private void setNormalTitle() {
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(R.string.main_menu_camerafile);
		// Clears the cancel text left by select mode before the back image is set again; the right
		// button likewise loses its select-all text.
		titleBar.setBtnLeft("");
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnRightEmpty();
		titleBar.setBtnRightImage(R.mipmap.icon_select);
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 3 enters select mode.
				handler.sendEmptyMessage(3);
			}
		});
	}

	/** Reads the card's files and sorts them into the tabs' lists. */
	class LoadFileListThread implements Runnable {
		@Override
		public void run() {
			boolean answered;
			if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
				answered = loadHisiFiles();
			} else {
				// When this flag is set, the camera is switched to playback mode before its file
				// list is requested.
				if (Utils.g_bNeedEnterPlayback) {
					HttpUtils.submitGetData(HttpUtils.ChangeModeBackPlay);
				}
				String xml = HttpUtils.submitGetData(HttpUtils.FileList);
				Map<String, ArrayList<SDCardFileEntity>> lists = new ParseXml().readDownLoadFileFromXml(xml);
				// An empty map means the camera gave no answer, which leads to message 2 and the
				// disconnect notice.
				answered = !lists.isEmpty();
				if (answered) {
					// The parser's keys fill the four tab lists, and the preview tab takes
					// videoViewList.
					videoList.addAll(lists.get("videoList"));
					lockList.addAll(lists.get("lockList"));
					imageList.addAll(lists.get("imageList"));
					previewList.addAll(lists.get("videoViewList"));
				}
			}
			// The result goes to the main-thread handler, the only code that touches the views.
			handler.sendEmptyMessage(answered ? 1 : 2);
		}

		private boolean loadHisiFiles() {
			// Each HiSi folder fills one list by index: norm goes to videos, emr to locked and
			// photo to photos. A HiSi camera fills no preview list.
			for (int d = 0; d < HISI_DIRS.length; d++) {
				int count = LuHisiDataCenter.getFileCountForDir(null, HISI_DIRS[d]);
				// An empty folder is skipped without asking for its files.
				if (count == 0) {
					continue;
				}
				// The range is inclusive from first to last, so a count of 5 asks for "0" to "4".
				// A null list fails the whole load, though folders read earlier keep their
				// entries.
				List<String> names = LuHisiDataCenter.getFileList(null, HISI_DIRS[d], "0", String.valueOf(count - 1));
				if (names == null) {
					return false;
				}
				ArrayList<SDCardFileEntity> target = d == 0 ? videoList : d == 1 ? lockList : imageList;
				for (String path : names) {
					SDCardFileEntity entity = new SDCardFileEntity();
					entity.setPath(path);
					// Each entry keeps the full path and takes as its name the part after the last
					// slash. Its type is "1" for image files and "2" otherwise.
					entity.setName(path.substring(path.lastIndexOf('/') + 1));
					entity.setType(SDCardFileEntity.isImageFile(path) ? "1" : "2");
					target.add(entity);
				}
			}
			return true;
		}
	}

	class DownloadFileHandler extends Handler {
		DownloadFileHandler() {
			// Bound to the main looper, so messages posted from the loader thread run on the UI
			// thread.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The pager gets its adapter only here, after loading, which is why message 3
					// checks for an adapter first.
					pager.setAdapter(new FilePagerAdapter(getSupportFragmentManager()));
					tabs.setViewPager(pager);
					tabs.setShouldExpand(true);
					tabs.setDividerColor(0);
					tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
					tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
					tabs.setIndicatorColor(getResources().getColor(R.color.tabs_SelectedTextColor));
					tabs.setSelectedTextColor(getResources().getColor(R.color.tabs_SelectedTextColor));
					tabs.setTextColor(getResources().getColor(R.color.tabs_textcolor));
					break;
				case 2:
					xToast.makeText(context, R.string.disconnect).show();
					break;
				case 3:
					// The preview tab selects with its own boxes and menu.
					if (pager.getAdapter() == null || pager.getCurrentItem() == TAB_PREVIEW) {
						break;
					}
					selectMode = true;
					// Each entry into select mode starts with nothing selected, so the right
					// button first offers select all.
					selectAll = false;
					// Paging and tab taps are locked so that the selection stays on one tab.
					pager.setScrollble(false);
					tabs.setTabClick(false);
					tabs.setTextColor(getResources().getColor(R.color.tabs_textDisableColor));
					batchMenu.setVisibility(View.VISIBLE);
					titleBar.removeBtnLeftImage();
					titleBar.setBtnLeft(R.string.cancel);
					titleBar.removeBtnRightImage();
					titleBar.setBtnRight(R.string.photo_select_all);
					titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(4);
						}
					});
					titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flips the button text and applies select-all or clear to the current
							// tab's fragment.
							selectAll = !selectAll;
							titleBar.setBtnRight(selectAll ? R.string.cancel_select : R.string.photo_select_all);
							switch (pager.getCurrentItem()) {
								case TAB_VIDEO:
									if (selectAll) videoFrag.selectAll(); else videoFrag.selectCancer();
									break;
								case TAB_LOCKED:
									if (selectAll) lockFrag.selectAll(); else lockFrag.selectCancer();
									break;
								case TAB_IMAGE:
									if (selectAll) imageFrag.selectAll(); else imageFrag.selectCancer();
									break;
							}
						}
					});
					// 0 tells the current fragment to enter select mode.
					changeMode(0);
					break;
				case 4:
					// Leave messages that arrive once select mode is already off do nothing.
					if (!selectMode) {
						break;
					}
					selectMode = false;
					pager.setScrollble(true);
					tabs.setTabClick(true);
					tabs.setTextColor(getResources().getColor(R.color.tabs_textcolor));
					batchMenu.setVisibility(View.GONE);
					// Restores the back and select buttons and their listeners.
					setNormalTitle();
					changeMode(1);
					break;
				case 5:
					// arg1 files on the tab, arg2 of them selected
					if (selectMode) {
						// Shows selected over total: arg1 12 and arg2 3 give "3/12".
						titleBar.setTitleTextStr(msg.arg2 + "/" + msg.arg1);
					}
					break;
			}
		}

		/** 1 leaves select mode on the current tab, 0 enters it. */
		private void changeMode(int mode) {
			// The preview tab has no case, so its mode never changes here.
			switch (pager.getCurrentItem()) {
				case TAB_VIDEO:
					videoFrag.changeMode(mode);
					break;
				case TAB_LOCKED:
					lockFrag.changeMode(mode);
					break;
				case TAB_IMAGE:
					imageFrag.changeMode(mode);
					break;
			}
		}
	}

	class FilePagerAdapter extends FragmentPagerAdapter {
		/**
		 * The order must match the TAB_ constants, and getCount is this array's length.
		 */
		private final String[] titles = {getString(R.string.video_library), getString(R.string.lock_library),
				getString(R.string.image_library), getString(R.string.preview_library)};

		FilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case TAB_VIDEO:
					// Each fragment is made once and kept in the page's field, so the batch
					// buttons, select mode and onResume all reach the object the pager shows.
					if (videoFrag == null) {
						videoFrag = new DownLoadVideoFrag(videoList, handler);
					}
					return videoFrag;
				case TAB_LOCKED:
					if (lockFrag == null) {
						lockFrag = new DownLoadLockedFrag(lockList, handler);
					}
					return lockFrag;
				case TAB_IMAGE:
					if (imageFrag == null) {
						imageFrag = new DownLoadImageFrag(imageList, handler);
					}
					return imageFrag;
				default:
					if (previewFrag == null) {
						// The preview fragment is given only its list, without the handler.
						previewFrag = new DownLoadPreviewFrag(previewList);
					}
					return previewFrag;
			}
		}
	}

	/** The camera's notify messages: a lost connection closes the page. */
	class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			// A broadcast whose action is not "RcvStr" counts as status 6. For an "RcvStr"
			// broadcast, the content is parsed for its status.
			int status = "RcvStr".equals(action) ? new ParseXml().readStringXmlOut(intent.getStringExtra("content")) : 6;
			// Status 3 or 6 closes the page with result 22 for the page that opened it.
			if (status == 3 || status == 6) {
				xToast.makeText(context, R.string.disconnect).show();
				DownLoadFileActivity.this.setResult(22);
				finish();
			}
		}
	}
}
