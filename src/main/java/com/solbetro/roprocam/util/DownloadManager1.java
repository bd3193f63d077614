/*
 * Downloads photo files one at a time into rootPath and reports each state change to a UI Handler.
 * startDownload stores the DownloadFile in downloadFiles by ID and submits a DownloadTask to a
 * one-thread executor. The task looks the entry up again only when it runs, so stopDownload can
 * drop a queued file before it starts. Each task builds a URL for the device type, copies the
 * stream to disk, reports through update, and on every exit removes its map entry and itself from
 * taskList. Transfers stop through the shared downloadflag, each task's isWorking and the static
 * shutDownAll, all checked after every chunk.
 */
package com.solbetro.roprocam.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager1 {
	/** 待下载 */
	public final static int DOWNLOAD_STATE_NORMAL = 0;
	/** 暂停中 */
	public final static int DOWNLOAD_STATE_PAUSE = 1;
	/** 下载中 */
	public final static int DOWNLOAD_STATE_DOWNLOADING = 2;
	/** 下载完成 */
	public final static int DOWNLOAD_STATE_FINISH = 3;
	/** 等待下载 */
	public final static int DOWNLOAD_STATE_WAITING = 4;
	/**取消下载中 */
	public final static int DOWNLOAD_STATE_LOADING = 5;
	/**取消下载完成 */
	public final static int DOWNLOAD_STATE_LOADING_END = 6;
	/**
	 * Created lazily by getInstance; every caller shares this one manager, its executor and its
	 * maps.
	 */
	private static DownloadManager1 instance;
	private static final Object syncObj = new Object();
    /**
     * Set true whenever a task starts running; cleared, together with shutDownAll, when the task
     * that is ending is the last one in taskList.
     */
    public static boolean isDownloading = false;
    /**
     * Nothing in this class sets this true. While it is true, a task that starts drops its file
     * without downloading, and a running transfer stops after its current chunk.
     */
    public static boolean shutDownAll = false;
	private Handler mHandler;
	public String rootPath = FileUtil.IMAGE_FILE_PATH;// 文件存放路径
	public DecimalFormat df2 = new DecimalFormat("###.00");
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	// The UI thread starts and stops downloads while the worker removes finished ones, so both
	// are thread-safe collections.
	private Map<Integer, DownloadFile> downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();// 下载文件
	private List<DownloadTask> taskList = new CopyOnWriteArrayList<DownloadTask>();
	/**
	 * One flag for all tasks: stopIngDownload sets it, the read loop breaks on it, and the cancel
	 * and failure paths reset it to false. Since the executor runs one task at a time, it hits
	 * whichever transfer is running.
	 */
	private boolean downloadflag=false;
	private String control="";
	private boolean suspend=false;
	/**
	 * Only the inner catch of DownloadTask.run appends here, and nothing in this class clears it.
	 */
	public ArrayList<DownloadFile> errorFiles = new ArrayList<DownloadFile>();
	private DownloadManager1() {
	}
	/**
	 * One worker thread, so downloads run one after another in submission order.
	 */
	private ExecutorService executorService= Executors.newFixedThreadPool(1);
	
	public static DownloadManager1 getInstance() {
		if (instance == null) {
			synchronized (syncObj) {
				instance = new DownloadManager1();
			}
			return instance;
		}
		return instance;
	}
	/**
	 * 必须设置Handler，否则无法发送通知
	 * 
	 * @param mHandler
	 */
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public void startDownload(DownloadFile downloadFile) {
		Log.i("\ufffd\ufffd\ufffdd\ufffdD\u01ac", "startDownload");
		// A second call with the same downloadID overwrites this entry, so both tasks look up the
		// same, newer object.
		downloadFiles.put(downloadFile.downloadID, downloadFile);
		DownloadTask downloadTask = new DownloadTask(downloadFile.downloadID);
		taskList.add(downloadTask);
		executorService.submit(downloadTask);
	}

	public void stopDownload(int downloadID) {
		// Only the map entry goes: a queued task then finds null and just leaves taskList, while a
		// running task keeps its own reference and goes on.
		downloadFiles.remove(downloadID);// 移除该对象
	}
	public void stopIngDownload(){
		// The running transfer stops after its current chunk; the task then deletes the partial
		// file and resets the entry to NORMAL.
		downloadflag=true;
	}
	/**
	 * shutdownNow leaves the executor unable to accept tasks, so a new one takes later downloads.
	 */
	public void stopAllDownloadTask(){
		// Each removed task has isWorking cleared, which the read loop checks after every chunk;
		// as the tasks are gone from taskList, their own later taskList.remove(this) calls find
		// nothing.
		while(taskList.size() != 0){
			DownloadTask tmpTask = taskList.remove(0);
			tmpTask.stopTask();
		}
		// shutdownNow drops queued tasks that have not started and interrupts the running one.
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
	}

	private boolean isInRootPath(File file) {
		try {
			// Canonical paths resolve ".." and symbolic links first: root "/a/img" and file
			// "/a/img/../x" give "/a/x", which fails. The added separator also rejects a sibling
			// such as "/a/imgs/x". An IOException counts as outside.
			String base = new File(rootPath).getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	class DownloadTask implements Runnable {
		private boolean isWorking = false;
		private int downloadId;
		/**
		 * Last percentage sent to the Handler; while it stays 0, the check after the read loop
		 * treats the transfer as failed.
		 */
		private int currPro = 0;

		public DownloadTask(int downloadId) {
			this.isWorking = true;
			this.downloadId = downloadId;
		}

		public void stopTask() {
			this.isWorking = false;
		}

        public void update(DownloadFile downloadFile)
        {
            // mHandler must already be set through setHandler; the message carries the
            // DownloadFile as obj.
            Message message = mHandler.obtainMessage();
            // When the two values are equal the state is forced to FINISH, whatever state the
            // caller just set.
            if (downloadFile.totalSize == downloadFile.downloadSize)
            {
                downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
            }
            message.obj = downloadFile;
            message.sendToTarget();
        }

		@Override
		public void run() {
			isDownloading = true;
			Log.i("\ufffd\ufffd\ufffdd\ufffdD\u01ac", "run");
			try {
				DownloadFile downloadFile = downloadFiles.get(downloadId);
                if(DownloadManager1.shutDownAll){
                    // When this is the last task left, both static flags are cleared so later
                    // downloads run normally.
                    if(taskList.size()==1){
                        isDownloading=false;
                        shutDownAll = false;
                    }
                    // the entry is gone when stopDownload removed it first
                    if (downloadFile != null) {
                        downloadFile.downloadState = DownloadManager1.DOWNLOAD_STATE_NORMAL;
                        downloadFile.downloadSize = 0;
                        update(downloadFile);
                        downloadFiles.remove(downloadFile.downloadID);
                    }
                    taskList.remove(this);
                }else if (downloadFile != null) {
					// A non-empty localname counts as already downloaded, so the task reports
					// FINISH without fetching; localname is set further down, before the transfer
					// starts.
					if (null!=downloadFile.localname&&!"".equals(downloadFile.localname)){
						downloadFile.downloadState = DownloadManager1.DOWNLOAD_STATE_FINISH;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
						taskList.remove(this);
                        isWorking = false;
						return;
					}
					// The filename+time key keeps a file that another download path holds in
					// ingFiles from being fetched twice; this path removes its key again when the
					// download fails or is cancelled, so it can be started again.
					if(OneKeyDownloadThread.ingFiles.contains(downloadFile.filename+downloadFile.time)){
						downloadFile.downloadState = DownloadManager1.DOWNLOAD_STATE_FINISH;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
						taskList.remove(this);
						isWorking = false;
						return;
					}
					OneKeyDownloadThread.ingFiles.add(downloadFile.filename+downloadFile.time);
					Log.i("DownloadManager", "download......"+ downloadFile.filename);
                    downloadFile.downloadState = DownloadManager1.DOWNLOAD_STATE_DOWNLOADING;
					update(downloadFile);
					String requestUrl = "";
					// For nvt the first three characters of filepath are dropped and backslashes
					// become slashes, e.g. "X:\dir\f.jpg" becomes "dir/f.jpg", which fills the
					// FileNameXXX placeholder. For any other device type the URL stays empty.
					if(Utils.g_deviceType ==  Utils.LuDeviceType_nvt){
						String remotePath = downloadFile.filepath.substring(3, downloadFile.filepath.length()).replace("\\", "/");
						requestUrl = HttpUtils.downLoadImageFile.replace("FileNameXXX", remotePath);
					}else if (Utils.g_deviceType == Utils.LuDeviceType_hisi){
						requestUrl = LuHisiDataCenter.getDownloadUrlFromFileName(downloadFile.filepath);
					}
					// Up to three attempts to open the stream; a null after the third makes the
					// first read throw, which the inner catch handles.
					InputStream input = HttpUtils.getInptStream(requestUrl);
					if(null==input){
						input = HttpUtils.getInptStream(requestUrl);
						if(null==input){
							input = HttpUtils.getInptStream(requestUrl);
						}
					}
					File f = new File(rootPath);
					if(!f.exists()){
						boolean result = f.mkdirs();
						Log.i("DownLoadImageHandler", "create:"+result);
					}
					downloadFile.localname = downloadFile.filename;
					File localFile = new File(rootPath+downloadFile.localname);
					OutputStream fos = null;
					try{
						// A filename that resolves outside rootPath is refused before anything is
						// opened for writing; the throw goes to the catch below.
						if(!isInRootPath(localFile)){
							throw new IOException("Invalid file name: " + downloadFile.filename);
						}
						fos = new FileOutputStream(localFile);
						int fileSize = downloadFile.totalSize;
						byte[] bytes = new byte[1024 * 8];
						int countSize  =0;
						int downloadSize = 0;
						int index=0;
						while ((countSize = input.read(bytes, 0, bytes.length)) != -1) {
                            downloadSize += countSize;

                            fos.write(bytes, 0, countSize);
                            // 通知该对象的下载进度
                            int percentage = (int) ((Double.valueOf(downloadSize) * 100) / Double.valueOf(fileSize));
                            // Notifications wait until 128 chunks of 8 KiB (1 MiB) have been read,
                            // except at 100 percent; after that each new percentage is sent once.
                            if ((index >= 128 || percentage == 100) && percentage != currPro) {
                                // downloadSize on the DownloadFile holds the percentage, not a
                                // byte count.
                                downloadFile.downloadSize = percentage;
                                update(downloadFile);
                                currPro = percentage;
                            }
                            index++;
							// Both stop sources turn into downloadflag, so the cancel path below
							// handles all three alike.
							if(DownloadManager1.shutDownAll || !isWorking){
								downloadflag = true;
							}
							if(downloadflag){
								break;
							}
                        }
						// 没有任何进度时抛出异常，进入失败处理
						if(currPro == 0){
							// Parsing a non-numeric string throws NumberFormatException, sending a
							// transfer with no notification, such as an empty stream or one
							// stopped before 1 MiB, to the catch below.
							Integer.valueOf("CHUCUOLE");
						}
						fos.close();
                        if(taskList.size()==1){
                            isDownloading=false;
                            shutDownAll = false;
                        }
						// Cancel path: the partial file is deleted, the ingFiles key released and
						// the entry reset, sending LOADING and then NORMAL to the Handler.
						if(downloadflag){
							downloadFile.downloadState = DownloadManager1.DOWNLOAD_STATE_LOADING;
							update(downloadFile);
							if(null!=input){
								input.close();
								input = null;
							}
							boolean result = localFile.delete();
							OneKeyDownloadThread.ingFiles.remove(downloadFile.filename+downloadFile.time);
							Log.i("\ufffd\ufffd\ufffdd\ufffdD\u01ac", "Cancer result:"+result);
							downloadFile.downloadState = DownloadManager1.DOWNLOAD_STATE_NORMAL;
							downloadFile.downloadSize = 0;
							update(downloadFile);
							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
                            isWorking = false;
                            downloadflag=false;
							return;
						}else{
							// On success the stream is closed on its own thread, so the worker
							// reports FINISH without waiting for the close.
							new Thread(new closeThread(input)).start();
						}
						downloadFile.downloadState = DownloadManager1.DOWNLOAD_STATE_FINISH;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);// 移除该对象
						taskList.remove(this);
						isWorking = false;
						// Set only on a completed transfer.
						Commend.fresh_Local_Image = true;
					}catch (Exception e) {
						errorFiles.add(downloadFile);
                        if(taskList.size()==1){
                            isDownloading=false;
                            shutDownAll = false;
                        }
						// Deletion is tried only inside rootPath, so a refused name never deletes
						// the file it points at; a failed first delete gets one more try.
						boolean inRoot = isInRootPath(localFile);
						boolean result = inRoot && localFile.delete();
						if(!result && inRoot){
							localFile.delete();
						}
						Log.i("\ufffd\ufffd\ufffdd\ufffdD\u01ac", "Exception Cancer result:"+result);
						OneKeyDownloadThread.ingFiles.remove(downloadFile.filename+downloadFile.time);
						downloadFile.downloadState = DownloadManager1.DOWNLOAD_STATE_NORMAL;
						downloadFile.downloadSize = 0;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
						taskList.remove(this);
                        isWorking = false;
                        downloadflag=false;
                        e.printStackTrace();
                        // The streams are closed last; an IOException from these closes goes to
                        // the outer catch.
                        if(null!=fos){
                            fos.close();
                        }
                        if(null!=input){
                            input.close();
                            input = null;
                        }
					}
				}else{
					taskList.remove(this);
				}
			}catch (Exception e) {
				Log.i("\ufffd\ufffd\ufffdd\ufffdD\u01ac", "Exception:"+ e.getMessage());
				// A failure before the transfer ends the task as a failed transfer does.
				DownloadFile failedFile = downloadFiles.remove(downloadId);
				if(failedFile != null){
					failedFile.downloadState = DownloadManager1.DOWNLOAD_STATE_NORMAL;
					failedFile.downloadSize = 0;
					update(failedFile);
				}
				// remove(this) is false when stopAllDownloadTask already took the task out, and
				// the static flags are then left as they are.
				if(taskList.remove(this) && taskList.isEmpty()){
					isDownloading=false;
					shutDownAll = false;
				}
			}
		}
	}
	
    /**
     * Closes the given stream when run; an IOException is only printed.
     */
    class closeThread extends Thread{
        InputStream input;
        closeThread(InputStream input){
            this.input = input;
        }
        public void run(){
            super.run();
            try {
                if(null!=input){
                    input.close();
                    input = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
