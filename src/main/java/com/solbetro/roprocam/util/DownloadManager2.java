/*
 * Downloads video files one at a time into rootPath, reports progress to a UI Handler, then starts
 * GPS extraction and saves a thumbnail for each finished video. startDownload stores the
 * DownloadFile by ID and submits a DownloadTask to a one-thread executor; the task looks the entry
 * up again only when it runs, so stopDownload can drop a queued file. The task builds the video
 * and thumbnail URLs for the device type and copies the stream. On success it creates an empty GPS
 * text file and hands it, with the video path, to a GPSProcThread. Transfers stop through the
 * shared downloadflag, each task's isWorking and the static shutDownAll, checked after every
 * chunk.
 */
package com.solbetro.roprocam.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rensabex.gps.GPSAnalysis;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {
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
	private static DownloadManager2 instance;
	private static final Object syncObj = new Object();
	public static boolean isDownloading = false;
	/**
	 * Nothing in this class sets this true; while it is, a starting task drops its file and a
	 * running transfer stops after its current chunk.
	 */
	public static boolean shutDownAll = false;
	private Handler mHandler;
	public String rootPath = FileUtil.VIDEO_FILE_PATH;// 文件存放路径
	public DecimalFormat df2 = new DecimalFormat("###.00");
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	// The UI thread starts and stops downloads while the worker removes finished ones, so both
	// are thread-safe collections.
	private Map<Integer, DownloadFile> downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();// 下载文件
	private List<DownloadTask> taskList = new CopyOnWriteArrayList<DownloadTask>();
	/**
	 * One flag for all tasks: stopIngDownload sets it, the read loop breaks on it, and the cancel
	 * and failure paths reset it to false.
	 */
	private boolean downloadflag=false;
	private String control="";
	private boolean suspend=false;
	private DownloadManager2() {
	}
	/**
	 * One worker thread, so videos download one after another in submission order.
	 */
	private ExecutorService executorService= Executors.newFixedThreadPool(1);
	
	public static DownloadManager2 getInstance() {
		if (instance == null) {
			synchronized (syncObj) {
				instance = new DownloadManager2();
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
		Log.i("info", "startDownload");
		downloadFiles.put(downloadFile.downloadID, downloadFile);

		DownloadTask downloadTask = new DownloadTask(downloadFile.downloadID);
		taskList.add(downloadTask);
		executorService.submit(downloadTask);
	}

	public void stopDownload(int downloadID) {
		// A queued task then finds null and just leaves taskList; a running task keeps its own
		// reference and goes on.
		downloadFiles.remove(downloadID);// 移除该对象
	}
	public void stopIngDownload(){
		downloadflag=true;
	}

	/**
	 * After shutdownNow, new downloads go to a new executor.
	 */
	public void stopAllDownloadTask(){
		// Each removed task has isWorking cleared, which the read loop checks after every chunk;
		// its later taskList.remove(this) then finds nothing.
		while(taskList.size() != 0){
			DownloadTask tmpTask = taskList.remove(0);
			tmpTask.stopTask();
		}
		// shutdownNow drops tasks that have not started and interrupts the running one.
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
	}

	private boolean isInRootPath(File file) {
		try {
			String base = new File(rootPath).getCanonicalPath();
			// Canonical paths resolve ".." and links, and the added separator rejects siblings:
			// root "/v" accepts "/v/a.mp4" but not "/v/../a.mp4" or "/vx/a.mp4". An IOException
			// counts as outside.
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	class DownloadTask implements Runnable {
		private boolean isWorking = false;
		private int downloadId;
		/**
		 * Last percentage sent; while it stays 0, the check after the read loop treats the
		 * transfer as failed.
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
			// Equal values force FINISH, whatever state the caller just set.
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
			Log.i("downloadManager", "run:"+taskList.size());
			try {
				DownloadFile downloadFile = downloadFiles.get(downloadId);
				// A task picked up while shutDownAll is set resets its file to NORMAL and drops
				// it; the last such task also clears both static flags.
				if(DownloadManager2.shutDownAll){
					if(taskList.size()==1){
						isDownloading=false;
						shutDownAll = false;
					}
					// the entry is gone when stopDownload removed it first
					if (downloadFile != null) {
						downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
						downloadFile.downloadSize = 0;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
					}
					taskList.remove(this);
				}else if (downloadFile != null) {
					Log.i("DownLoadVideoManager", "download file:"+ downloadFile.filename);
					downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_DOWNLOADING;
					update(downloadFile);
					String requestUrl = "";
					String requestThumb = null;
					// For nvt the first three characters of filepath are dropped and backslashes
					// become slashes, e.g. "X:\dir\c.mp4" becomes "dir/c.mp4", filling both
					// placeholders. For other device types requestThumb stays null, which skips
					// the thumbnail step.
					if (Utils.g_deviceType ==  Utils.LuDeviceType_nvt) {
						String remotePath = downloadFile.filepath.substring(3, downloadFile.filepath.length()).replace("\\", "/");
						requestUrl = HttpUtils.downLoadVideoFile.replace("FileNameXXX", remotePath);
						requestThumb = HttpUtils.getVideoFilesImage.replace("FileNameXXX", remotePath);
					} else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
						requestUrl = LuHisiDataCenter.getDownloadUrlFromFileName(downloadFile.filepath);
						requestThumb = LuHisiDataCenter.getThumbUrlFromFileName(downloadFile.filepath);
					}

					// A null stream makes the available() call below throw, which lands in the
					// outer catch; it reports the failure as the inner one does.
					InputStream input = HttpUtils.getInptStream(requestUrl);
					File f = new File(rootPath);
					if(!f.exists()){
						boolean result = f.mkdirs();
						Log.i("DownLoadVideoManager", "create:" + result);
					}
					// available() only feeds the log; it is also the first call that throws on a
					// null stream.
					Log.i("DownLoadVideoManager", "input:" + input.available());
					// Name up to the first dot: "clip.MP4" gives "clip", "a.b.mp4" gives "a". A
					// name without a dot makes substring throw, which the outer catch handles.
					String videoPath = downloadFile.filename.substring(0, downloadFile.filename.indexOf("."));
					downloadFile.localname = downloadFile.filename;
					File localFile = new File(rootPath + downloadFile.localname);
					OutputStream fos = null;
					try{
						// A filename that resolves outside rootPath is refused before anything is
						// opened for writing.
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
							// Notifications wait until 256 chunks of 8 KiB (2 MiB) have been read,
							// except at 100 percent; after that each new percentage is sent once.
							if ((index >= 256 || percentage == 100) && percentage != currPro) {
								Log.i("DownLoadVideoManager", "download:"+ percentage);
								downloadFile.downloadSize = percentage;
								update(downloadFile);
								currPro = percentage;
							}
							index++;
							// stopAllDownloadTask stops the running transfer too
							if(DownloadManager2.shutDownAll || !isWorking){
								downloadflag = true;
							}
							if(downloadflag){
								break;
							}
						}
						// 没有任何进度时抛出异常，进入失败处理
						if(currPro == 0){
							// Parsing a non-numeric string throws NumberFormatException, so a
							// transfer with no notification, such as an empty stream or one
							// stopped before 2 MiB, goes to the catch below.
							Integer.valueOf("CHUCUOLE");
						}
						fos.close();
						if(taskList.size()==1){
							isDownloading=false;
							shutDownAll = false;
						}
						// Cancel path: the partial file is deleted and the entry reset, sending
						// LOADING and then NORMAL to the Handler.
						if(downloadflag){
							downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_LOADING;
							update(downloadFile);
							if(null!=input){
								input.close();
								input = null;
							}
							boolean result = localFile.delete();
							Log.i("DownLoadVideoManager", "Cancer result:"+result);
							downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
							downloadFile.downloadSize = 0;
							update(downloadFile);
							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
							isWorking = false;
							downloadflag=false;
							return;
						}
						// With videoPath "clip" this is GPS_FILE_PATH + "clip.txt", replaced by an
						// empty file before analysis starts.
						String gpsPathString = FileUtil.GPS_FILE_PATH+videoPath+".txt";
						File gpsFile = new File(gpsPathString);
						if (gpsFile.exists()) {
							gpsFile.delete();
						}
						gpsFile.createNewFile();
						Log.i("DownLoadVideoManager", "gpsFile:" + gpsPathString);
						// MP4 maps to 1, MOV to 0, and TS or any other ending to 2; e.g.
						// "/v/clip.mov" gives 0.
						int type = 2;
						String savedPath = localFile.getAbsolutePath();
						if(savedPath.endsWith(".MP4")||savedPath.endsWith(".mp4")){
							type = 1;
						}else if(savedPath.endsWith(".MOV")||savedPath.endsWith(".mov")){
							type = 0;
						}else if(savedPath.endsWith(".TS")||savedPath.endsWith(".ts")){
							type = 2;
						}
						// GPS extraction runs on its own thread, so the worker goes on without
						// waiting for it.
						new Thread(new GPSProcThread(localFile.getAbsolutePath(), gpsPathString, type)).start();
						
						new Thread(new closeThread(input)).start();

						// The thumbnail is fetched on the worker thread before FINISH is sent. An
						// exception from the GPS file or thumbnail steps lands in the catch below,
						// which deletes the video already written and reports NORMAL.
						if (requestThumb != null) {
							String localPath = FileUtil
									.localThumbPathWithFilename(downloadFile.localname);
							Bitmap bitmap = BitmapUtil.getHttpBitmap(requestThumb);
							
							if (null != bitmap) {
								BitmapUtil.savePicture(bitmap,localPath);
							}
						}

						downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_FINISH;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);// 移除该对象
						taskList.remove(this);
						isWorking = false;
						// Set only on a completed transfer.
						Commend.fresh_Local_Video = true;
					}catch (Exception e) {
						if(taskList.size()==1){
							isDownloading=false;
							shutDownAll = false;
						}
						// Deletion is tried only inside rootPath, so a refused name never deletes
						// the file it points at.
						boolean result = isInRootPath(localFile) && localFile.delete();
						Log.i("DownLoadVideoManager", "Exception Cancer result:"+result);
						downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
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
				Log.i("DownLoadVideoManager", "Exception:"+ e.getMessage());
				// A failure before the transfer ends the task as a failed transfer does.
				DownloadFile failedFile = downloadFiles.remove(downloadId);
				if(failedFile != null){
					failedFile.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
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
    /**
     * Runs GPSAnalysis on a saved video, passing both paths as bytes in the platform default
     * charset; any exception it throws is ignored.
     */
    class GPSProcThread extends Thread{
        String filePath;
        String gpsPath;
        int videoType;
        GPSProcThread(String filePath,String gpsPath,int videoType){
            this.filePath = filePath;
            this.gpsPath = gpsPath;
            this.videoType = videoType;
        }
        public void run(){
            super.run();
            try {
                new GPSAnalysis().StartVideoAnalysis(filePath.getBytes(),gpsPath.getBytes(),videoType);
            }catch (Exception e){
            }
        }
    }
}
