/*
 * Downloads video files from the connected device into a local folder, one at a time, and reports
 * progress through an Android Handler. startDownload registers the DownloadFile in a map keyed by
 * downloadID, queues a DownloadTask and submits it to a single-thread executor, so tasks run in
 * submission order. Each task builds a device-specific URL, streams the file to disk in 8 KB
 * chunks, and posts the DownloadFile to the handler when its state or whole percentage changes.
 * Stopping works through shared flags (downloadflag, shutDownAll and each task's isWorking) that
 * the copy loop checks after every chunk; on cancel or failure the partial file is deleted and the
 * entry is reset to DOWNLOAD_STATE_NORMAL. setHandler must be called before any task runs, because
 * update uses the handler without a null check.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager4 {

    /**
     * Created by getInstance on its first call; the constructor is private, so getInstance is the
     * only way to obtain the manager.
     */
    private static DownloadManager4 instance;
    private static final Object syncObj = new Object();
    private Handler mHandler;
    public String rootPath = FileUtil.VIDEO_FILE_PATH;
    public DecimalFormat df2 = new DecimalFormat("###.00");
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Shared by all tasks: isDownloading is set at the start of every run and cleared by the last
     * task to end, and shutDownAll makes each task that starts while it is set reset its file and
     * exit without downloading.
     */
    public static boolean isDownloading = false;
    public static boolean shutDownAll = false;
    // The UI thread starts and stops downloads while the worker removes finished ones, so both
    // are thread-safe collections.
    private Map<Integer, DownloadFile> downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();
    /**
     * Holds queued and running tasks, and each task removes itself when it ends, so a size of 1
     * inside run means the current task is the last one; that is when the shared flags get
     * cleared.
     */
    private List<DownloadTask> taskList = new CopyOnWriteArrayList<DownloadTask>();
    /**
     * Cancel request checked after each chunk of the copy loop. It is not tied to a download ID,
     * and only the cancel and failure paths set it back to false.
     */
    private boolean downloadflag = false;
    private String control = "";
    private boolean suspend = false;
    /**
     * One worker thread, so a download starts only after the previous one ends;
     * stopAllDownloadTask replaces this executor.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    // 下载状态
    public static final int DOWNLOAD_STATE_NORMAL = 0;
    public static final int DOWNLOAD_STATE_PAUSE = 1;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
    public static final int DOWNLOAD_STATE_FINISH = 3;
    public static final int DOWNLOAD_STATE_WAITING = 4;
    public static final int DOWNLOAD_STATE_LOADING = 5;
    public static final int DOWNLOAD_STATE_LOADING_END = 6;

    private DownloadManager4() {
    }

    public static DownloadManager4 getInstance() {
        if (instance == null) {
            synchronized (syncObj) {
                instance = new DownloadManager4();
            }
            return instance;
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Compares canonical paths, which resolve "." and "..", and adds a trailing separator to the
     * base so that a sibling folder sharing the prefix does not count. With dir "/data/v",
     * "/data/v/a.mp4" passes, while "/data/video/a.mp4" and "/data/v/../a.mp4" (which resolves to
     * "/data/a.mp4") fail.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 开始下载
     *
     * @param downFile
     */
    public void startDownload(DownloadFile downFile) {
        Log.i("info", "startDownload");
        // The task stores only the ID and looks the file up when it runs. A later put with the
        // same ID replaces this entry, and both tasks then read the newer DownloadFile.
        downloadFiles.put(downFile.downloadID, downFile);
        DownloadTask downloadTask = new DownloadTask(downFile.downloadID);
        taskList.add(downloadTask);
        executorService.submit(downloadTask);
    }

    /**
     * 停止特定的任务
     *
     * @param downloadID
     */
    public void stopDownload(int downloadID) {
        // Only removes the map entry. A task that has not started yet finds no file and just
        // leaves taskList, while a task that is already copying keeps its own reference and runs
        // on.
        downloadFiles.remove(downloadID);
    }

    public void stopIngDownload() {
        // The copy loop reads this after its next chunk, then breaks out and deletes the partial
        // file.
        downloadflag = true;
    }

    /**
     * 停止所有正在进行的任务
     */
    public void stopAllDownloadTask() {
        // stopTask clears isWorking, which ends the running copy. shutdownNow interrupts the
        // worker, and a new executor takes later downloads.
        while (taskList.size() != 0) {
            // Each removed task has isWorking cleared, so a task that is copying breaks out after
            // its current chunk.
            DownloadTask task = taskList.remove(0);
            task.stopTask();
        }
        // Tasks still waiting in the executor are returned by shutdownNow and never run.
        executorService.shutdownNow();
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * 文件下载任务
     */
    class DownloadTask implements Runnable {
        /**
         * True from construction until stopTask is called or the task ends; the copy loop treats
         * false as a cancel.
         */
        private boolean isWorking = false;
        /**
         * Last percentage reported to the handler. It stays 0 until the first report, and the code
         * after the loop relies on that.
         */
        private int currPro = 0;
        private int downloadID;

        public DownloadTask(int downloadID) {
            isWorking = true;
            this.downloadID = downloadID;
        }

        /**
         * 设置状态 停止下载
         */
        public void stopTask() {
            isWorking = false;
        }

        /**
         * 更新下载进度
         *
         * @param downLoadFile
         */
        public void update(DownloadFile downLoadFile) {
            // Sends the task's own DownloadFile object, not a copy, to the handler's thread. A
            // null mHandler throws here, and run's catch blocks handle the exception.
            Message msg = mHandler.obtainMessage();
            if (downLoadFile.totalSize == downLoadFile.downloadSize) {
                downLoadFile.downloadState = DOWNLOAD_STATE_FINISH;
            }
            msg.obj = downLoadFile;
            msg.sendToTarget();
        }

        @Override
        public void run() {
            isDownloading = true;
            Log.i("info", "run");
            try {
                // Null when stopDownload removed the entry before this task started.
                DownloadFile currFile = downloadFiles.get(downloadID);
                if (shutDownAll) {
                    // Only the last remaining task clears the shared flags, so every task queued
                    // behind it also sees shutDownAll and exits.
                    if (taskList.size() == 1) {
                        isDownloading = false;
                        shutDownAll = false;
                    }
                    // the entry is gone when stopDownload removed it first
                    if (currFile != null) {
                        currFile.downloadState = DOWNLOAD_STATE_NORMAL;
                        currFile.downloadSize = 0;
                        update(currFile);
                        downloadFiles.remove(currFile.downloadID);
                    }
                    taskList.remove(this);
                    return;
                }
                if (currFile != null) {
                    Log.i("DownLoadVideoManager", "download file:"
                            + currFile.filename);
                    currFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
                    update(currFile);

                    String downUrl = "";
                    if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                        String tempPath = currFile.filepath;
                        // Drops the first three characters of the device path and turns
                        // backslashes into slashes. For example, "X:\a\b.mp4" becomes "a/b.mp4". A
                        // path shorter than three characters throws, and the outer catch ends the
                        // task.
                        String relartivePath = tempPath.substring(3, tempPath.length()).replace("\\", "/");
                        // The template's FileNameXXX placeholder is replaced with the relative
                        // path, for example "a/b.mp4".
                        downUrl = HttpUtils.downLoadVideoFile;
                        downUrl = downUrl.replace("FileNameXXX", relartivePath);
                    } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                        String videoname = currFile.filepath;
                        downUrl = LuHisiDataCenter.getDownloadUrlFromFileName(videoname);
                    }
                    // The stream is opened before the local name is checked, so the rejection path
                    // below has to close it.
                    InputStream in = HttpUtils.getInptStream(downUrl);

                    File fileDir = new File(rootPath);
                    if (!fileDir.exists()) {// 创建存放的文件夹
                        boolean result = fileDir.mkdirs();
                        Log.i("DownLoadImageHandler", "create:" + result);
                    }
                    // The device filename is used unchanged, so the check below rejects names that
                    // resolve outside rootPath, such as "../x.mp4".
                    currFile.localname = currFile.filename;
                    File localFile = new File(rootPath + currFile.localname);
                    if (!isInsideDir(fileDir, localFile)) {
                        if (taskList.size() == 1) {
                            isDownloading = false;
                            shutDownAll = false;
                        }
                        Log.i("info", "Invalid file name:" + currFile.localname);
                        currFile.downloadState = DOWNLOAD_STATE_NORMAL;
                        currFile.downloadSize = 0;
                        update(currFile);
                        downloadFiles.remove(currFile.downloadID);
                        taskList.remove(this);
                        isWorking = false;
                        if (in != null) {
                            in.close();
                        }
                        return;
                    }
                    OutputStream outStm = null;
                    try {
                        // Truncates any existing local file with the same name.
                        outStm = new FileOutputStream(localFile);
                        int readSize = 0;
                        int downloaded = 0;
                        // The expected size comes from the DownloadFile, not from the stream.
                        int totalSize = currFile.totalSize;
                        int bufferSize = 8 * 1024, index = 0;
                        byte[] buffer = new byte[bufferSize];
                        while ((readSize = in.read(buffer, 0, bufferSize)) != -1) {
                            downloaded += readSize;
                            outStm.write(buffer, 0, readSize);
                            // Computed in double because int math on downloaded * 100 overflows
                            // once downloaded passes 21,474,836 bytes. For example, 4,096 of 8,192
                            // bytes gives 50. A totalSize of 0 gives Infinity, which the cast
                            // turns into Integer.MAX_VALUE.
                            int downloadSize = (int) ((Double.valueOf(downloaded) * 100) / Double.valueOf(totalSize));
                            // 前256次读取只在完成时上报进度
                            if ((index >= 256 || downloadSize == 100) && downloadSize != currPro) {
                                Log.i("info", "download:" + downloadSize);
                                // 更新下载进度
                                currFile.downloadSize = downloadSize;
                                update(currFile);
                                currPro = downloadSize;
                            }
                            index++;
                            // stopTask and shutDownAll both become downloadflag, so every stop
                            // request leaves the loop by the same route and goes to the cleanup
                            // below.
                            if (shutDownAll || !isWorking) {
                                downloadflag = true;
                            }
                            if (downloadflag) {
                                break;
                            }
                        }
                        // 没有任何进度时故意抛出异常，进入失败处理
                        if (currPro == 0) {
                            // Integer.valueOf throws NumberFormatException for a non-numeric
                            // string, which lands in the catch below. A cancel before any progress
                            // report also takes this route rather than the cancel branch.
                            Integer.valueOf("CHUCUOLE").intValue();
                        }
                        outStm.close();

                        if (taskList.size() == 1) {
                            isDownloading = false;
                            shutDownAll = false;
                        }
                        // On cancel the state is LOADING while the file is deleted, then NORMAL
                        // with downloadSize 0.
                        if (downloadflag) {
                            currFile.downloadState = DOWNLOAD_STATE_LOADING;
                            update(currFile);
                            if (in != null) {
                                in.close();
                            }
                            boolean deleteResult = localFile.delete();
                            Log.i("info", "Cancer result:" + deleteResult);
                            currFile.downloadState = DOWNLOAD_STATE_NORMAL;
                            currFile.downloadSize = 0;
                            update(currFile);
                            downloadFiles.remove(currFile.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            downloadflag = false;
                        } else {
                            // The input is closed on another thread, so FINISH is reported without
                            // waiting for the close.
                            new Thread(new closeThread(in)).start();
                            currFile.downloadState = DOWNLOAD_STATE_FINISH;
                            update(currFile);
                            downloadFiles.remove(currFile.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            Commend.fresh_Local_Video = true;// 通知刷新本地录像
                        }
                    } catch (Exception e) {
                        if (taskList.size() == 1) {
                            isDownloading = false;
                            shutDownAll = false;
                        }
                        boolean deleteResult = localFile.delete();
                        Log.i("info", "Exception Cancer result:" + deleteResult);
                        e.printStackTrace();
                        currFile.downloadState = DOWNLOAD_STATE_NORMAL;
                        currFile.downloadSize = 0;
                        update(currFile);
                        downloadFiles.remove(currFile.downloadID);
                        taskList.remove(this);
                        isWorking = false;
                        downloadflag = false;
                        if (outStm != null) {
                            outStm.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        return;
                    }
                } else {
                    // A file stopped before its task started gets no handler message.
                    taskList.remove(this);
                }
            } catch (Exception e) {
                // Reached by failures before the copy starts, such as an nvt path shorter than
                // three characters, a failed stream request or a null handler, and by IOExceptions
                // from the inner catch's closes.
                Log.i("info", "Exception:" + e.getMessage());
                // A failure before the transfer ends the task as a failed transfer does.
                DownloadFile failedFile = downloadFiles.remove(downloadID);
                if (failedFile != null) {
                    failedFile.downloadState = DOWNLOAD_STATE_NORMAL;
                    failedFile.downloadSize = 0;
                    update(failedFile);
                }
                // The shared flags are cleared only if this call removed the task and no other
                // task remains.
                if (taskList.remove(this) && taskList.isEmpty()) {
                    isDownloading = false;
                    shutDownAll = false;
                }
            }
        }
    }

    /**
     * Closes the given stream on its own thread and logs any IOException; a null stream is
     * skipped. It is used after a successful download.
     */
    class closeThread extends Thread {
        InputStream in;

        closeThread(InputStream inputStream) {
            in = inputStream;
        }

        public void run() {
            super.run();
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
