/*
 * Queues file downloads from the camera, runs them one at a time on a single-thread executor,
 * writes each into the folder at FileUtil.LOCAL_FILE_PATH and reports progress to a UI Handler.
 * startDownload stores the DownloadFile under its id and submits a DownloadTask. The task looks
 * the entry up again only when it runs, so an entry removed in between by stopDownload is skipped.
 * Each state change mutates the shared DownloadFile and posts that same object to the Handler. A
 * finished transfer starts GPS extraction on its own thread, saves a thumbnail and drops the
 * entry; cancellation or failure deletes the partial file and resets the entry.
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

public class DownloadManager3
{

    /**
     * State codes written to DownloadFile.downloadState before each Handler message. In the code
     * here a task moves to DOWNLOADING, then either to FINISH, or briefly to LOADING and then
     * NORMAL on cancel, or to NORMAL on failure.
     */
    public static final int DOWNLOAD_STATE_NORMAL = 0;
    public static final int DOWNLOAD_STATE_PAUSE = 1;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
    public static final int DOWNLOAD_STATE_FINISH = 3;
    public static final int DOWNLOAD_STATE_WAITING = 4;
    public static final int DOWNLOAD_STATE_LOADING = 5;
    public static final int DOWNLOAD_STATE_LOADING_END=6;

    /**
     * Process-wide manager; tasks reach its map, list and flags through DownloadManager3.this.
     */
    private static DownloadManager3 instance;
    private static final Object syncObj = new Object();
    /**
     * Set true whenever a task starts running, and cleared when a task ends while it is the only
     * one left in taskList.
     */
    public static boolean isDownloading=false;
    /**
     * While true, a task that starts skips its transfer and resets its entry, and the running
     * transfer breaks out of its read loop; it is cleared together with isDownloading.
     */
    public static boolean shutDownAll=false;

    private DownloadManager3()
    {
    }

    /**
     * Creates the instance lazily when none exists yet and returns the stored one on later calls.
     */
    public static DownloadManager3 getInstance()
    {
        if (instance == null)
        {
            synchronized (syncObj)
            {
                instance = new DownloadManager3();
            }

            return instance;
        }
        else
        {
            return instance;
        }
    }

    private Handler mHandler;

    /**
     * Must be called before the first startDownload, because every task's update() obtains its
     * Message from this Handler.
     */
    public void setHandler(Handler handler)
    {
        this.mHandler = handler;
    }

    /**
     * Destination folder for downloaded files; it ends with a separator, so file names are
     * appended directly.
     */
    public String rootPath = FileUtil.LOCAL_FILE_PATH;

    /**
     * Two forced decimals, so 3.5 formats as "3.50".
     */
    public DecimalFormat df2 = new DecimalFormat("###.00");
    /**
     * Formats a time as a 14-digit year-to-second stamp.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    // 以downloadId为关键字
    // The UI thread starts and stops downloads while the worker removes finished ones, so both
    // are thread-safe collections.
    private Map<Integer, DownloadFile> downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();
    private List<DownloadTask> taskList = new CopyOnWriteArrayList<DownloadTask>();

    /**
     * Cancel request for the running transfer, set by stopIngDownload; the worker checks it after
     * every read and clears it once the cancel is handled.
     */
    private boolean downloadflag = false;
    private String control = "";
    private boolean suspend = false;
    /**
     * One worker thread, so submitted tasks run strictly one after another in submission order.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1); // 只开了一个线程，可以修改

    /**
     * Registers the file under its downloadID before submitting, so the task finds it when it
     * runs; a second start with the same id replaces the map entry but still queues another task.
     */
    public void startDownload(DownloadFile downloadFile)
    {
        Log.i("info", "startDownload");
        downloadFiles.put(downloadFile.downloadID, downloadFile);
        DownloadTask task = new DownloadTask(downloadFile.downloadID);
        this.taskList.add(task);
        executorService.submit(task); // 提交一个Runnable到线程池

    }

    /**
     * Only removes the map entry; a queued task for this id then finds nothing and just leaves
     * taskList, while a transfer already running keeps its own reference.
     */
    public void stopDownload(int downloadID)
    {
        downloadFiles.remove(downloadID);
    }

    /**
     * Affects only the transfer currently in its read loop; a task that starts later clears
     * nothing but also sees the flag, so it would cancel at its first read unless the flag was
     * reset.
     */
    public void stopIngDownload()
    {
        downloadflag = true;
    }

    /**
     * Marks every listed task as not working, then shutdownNow interrupts the running worker and
     * drops queued tasks, which therefore never run.
     */
    public void stopAllDownloadTask()
    {
        while (taskList.size() != 0)
        {
            DownloadTask task = taskList.remove(0);
            task.stopTask();
        }
        executorService.shutdownNow();
        // a shut-down executor takes no task: later downloads go to a new one
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * One queued download, identified by id; isWorking starts true and is cleared by stopTask or
     * when the task ends.
     */
    class DownloadTask implements Runnable
    {
        private boolean isWorking = false;
        private int downloadId;


        /**
         * Last percentage posted to the Handler; it stays 0 until the first report, and that zero
         * later routes an unreported transfer to the failure path.
         */
        private int currPro = 0;

        public DownloadTask(int downloadId)
        {
            this.isWorking = true;
            this.downloadId = downloadId;
        }

        public void stopTask()
        {
            this.isWorking = false;
        }

        /**
         * Posts the shared DownloadFile itself, not a copy, so the Handler sees any later mutation
         * too; it marks FINISH first when totalSize equals downloadSize.
         */
        public void update(DownloadFile downloadFile)
        {
            Message msg = mHandler.obtainMessage();

            if (downloadFile.totalSize == downloadFile.downloadSize)
            {
                downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
            }
            msg.obj = downloadFile;
            msg.sendToTarget();
        }

        @Override
        public void run()
        {
            // Set before the file lookup, so even a skipped or stopped task marks a download as
            // active.
            isDownloading=true;
            Log.i("downloadManager3","run:"+taskList.size());
            try
            {
                DownloadFile downloadFile = downloadFiles.get(downloadId);
                if(shutDownAll==true)
                {
                    // The task is still in taskList here, so a size of 1 means it is the last one,
                    // and the global flags are cleared.
                    if(taskList.size()==1)
                    {
                        isDownloading=false;
                        shutDownAll=false;
                    }

                    // the entry is gone when stopDownload removed it first
                    if (downloadFile != null)
                    {
                        downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
                        downloadFile.downloadSize = 0;
                        update(downloadFile);
                        downloadFiles.remove(downloadFile.downloadID);
                    }
                    taskList.remove(this);
                }
                else if (downloadFile != null)
                {

                    Log.i("DownLoadLockManager3", "download file:" + downloadFile.filename);
                    downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
                    update(downloadFile);

                    String downloadString = "";
                    String thumbString = null;

                    if (Utils.g_deviceType == Utils.LuDeviceType_nvt)
                    {
                        String devicePath = downloadFile.filepath;
                        // Drops the first three characters of the device path and turns
                        // backslashes into slashes, so "A:\DIR\F.MP4" becomes "DIR/F.MP4", which
                        // replaces the FileNameXXX placeholder in both URL templates.
                        String filename = devicePath.substring(3, devicePath.length()).
                                replace("\\", "/");
                        downloadString = HttpUtils.downLoadVideoFile.replace("FileNameXXX", filename);
                        thumbString = HttpUtils.getVideoFilesImage.replace("FileNameXXX", filename);
                    }
                    else if (Utils.g_deviceType == Utils.LuDeviceType_hisi)
                    {
                        // For any other device type downloadString stays empty and thumbString
                        // stays null, so no thumbnail is fetched.
                        downloadString = LuHisiDataCenter.getDownloadUrlFromFileName(downloadFile.filepath);
                        thumbString = LuHisiDataCenter.getThumbUrlFromFileName(downloadFile.filepath);
                    }

                    InputStream input = HttpUtils.getInptStream(downloadString);

                    File picFolder = new File(DownloadManager3.this.rootPath);
                    if (!picFolder.exists())
                    {
                        boolean created = picFolder.mkdirs();
                        Log.i("DownLoadImageHandler3", "create:" + created);
                    }

                    Log.i("DownLoadVideoManager3", "input:" + input.available());

                    // Keeps the name up to its first dot, so "REC001.MP4" gives "REC001" and
                    // "a.b.MP4" gives "a"; a name without a dot throws here, outside the inner
                    // try, and the outer catch resets the entry.
                    String localFilePre = downloadFile.filename.substring(0, downloadFile.filename.indexOf("."));

                    downloadFile.localname = downloadFile.filename;

                    File file = new File(DownloadManager3.this.rootPath + downloadFile.localname);
                    OutputStream output = null;
                    try
                    {

                         // Overwrites any existing local file of the same name.
                         output = new FileOutputStream(file);
                        int readSize = 0;

                        long total = downloadFile.totalSize;
                        long downloaded = 0;
                        byte[] buffer = new byte[1024 * 8]; // 每次只读取8kb


                        int index = 0;
                        while ((readSize = input.read(buffer, 0, 1024 * 8)) != -1)
                        {
                            downloaded += readSize;
                            // Computed in double and truncated, so 8192 of 1,000,000 bytes gives 0
                            // and 999,999 gives 99.
                            int percentage = (int) (downloaded * 100.0 / total);

                            output.write(buffer, 0, readSize); // 输出

                            // For the first 256 reads, which is at most 2 MB with the 8 KB buffer,
                            // only reaching 100 is reported; after that every change of the whole
                            // percentage is posted once.
                            if (index >= 256)
                            {
                                if (percentage != currPro)
                                {
                                    Log.i("DownLoadVideoManager3", "download:" + percentage);
                                    // downloadSize receives the percentage (0 to 100), not a byte
                                    // count.
                                    downloadFile.downloadSize = percentage;
                                    update(downloadFile);
                                    currPro = percentage;
                                }
                            }
                            else if (percentage == 100)
                            {
                                if (percentage != currPro)
                                {
                                    Log.i("DownLoadVideoManager3", "download:" + percentage);
                                    downloadFile.downloadSize = percentage;
                                    update(downloadFile);
                                    currPro = percentage;
                                }
                            }
                            index++;
                            // stopAllDownloadTask stops the running transfer too
                            if(shutDownAll==true || !isWorking)
                            {
                                downloadflag=true;
                            }
                            if (downloadflag)
                            {
                                break;
                            }
                        }

                        // If no percentage was ever posted, parsing this non-numeric string throws
                        // NumberFormatException, so control goes to the catch below, which deletes
                        // the file and resets the entry.
                        if (currPro == 0)
                        {
                            Integer.valueOf("CHUCUOLE");
                        }


                        output.close();

                        // Runs before the task leaves taskList, so a size of 1 again means this is
                        // the last task.
                        if(taskList.size()==1)
                        {
                            isDownloading=false;
                            shutDownAll=false;
                        }

                        if (downloadflag == true)
                        {
                            // LOADING is posted while the input is closed and the partial file is
                            // deleted, then NORMAL with size 0 once cleanup ends.
                            downloadFile.downloadState = DOWNLOAD_STATE_LOADING;
                            update(downloadFile);

                            //取消下载
                            if (input != null)
                            {
                                input.close();
                            }

                            boolean deleted = file.delete();
                            Log.i("DownLoadVideoManager3", "Cancer result:" + deleted);


                            downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
                            downloadFile.downloadSize = 0;

                            update(downloadFile);

                            downloadFiles.remove(downloadFile.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            downloadflag = false;
                        }
                        else
                        {
                            // The GPS text file takes the name up to the first dot plus ".txt" and
                            // is recreated empty before analysis writes into it.
                            String gpsFileName = FileUtil.GPS_FILE_PATH + localFilePre + ".txt";

                            File gpsFile = new File(gpsFileName);

                            if (gpsFile.exists())
                            {
                                gpsFile.delete();
                            }
                            gpsFile.createNewFile();

                            Log.i("DownLoadVideoManager", "gpsFile:" + gpsFileName);

                            // Type code passed to the GPS analysis: 1 for .MP4 or .mp4, 0 for .MOV
                            // or .mov, and 2 for .TS, .ts and any other extension.
                            int videoType = 2; // ts and others
                            if (file.getAbsolutePath().endsWith(".MP4") || file.getAbsolutePath().endsWith
                                    (".mp4"))
                            {
                                videoType = 1;
                            }
                            else if (file.getAbsolutePath().endsWith(".MOV") || file.getAbsolutePath().endsWith(".mov"))
                            {
                                videoType = 0;
                            }
                            else if (file.getAbsolutePath().endsWith(".TS"))
                            {
                                videoType = 2;
                            }
                            else if (file.getAbsolutePath().endsWith(".ts"))
                            {
                                videoType = 2;
                            }

                            // now we do GPS analysis
                            new GPSProcThread(file.getAbsolutePath(), gpsFileName, videoType).start();



                            //异步去关闭这个链接
                            new closeThread(input).start();

                            if (thumbString != null)
                            {
                                // The thumbnail is saved as THUMB_FILE_PATH + local name +
                                // ".thumb"; when the fetched bitmap is null nothing is saved and
                                // the download still finishes.
                                String thumbPath = FileUtil.localThumbPathWithFilename(downloadFile.localname);
                                Bitmap bmap = BitmapUtil.getHttpBitmap(thumbString);
                                if (bmap != null)
                                {
                                    BitmapUtil.savePicture(bmap, thumbPath);
                                }
                            }
                            downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
                            update(downloadFile);

                            downloadFiles.remove(downloadFile.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            // Raised after a completed download only; cancel and failure paths
                            // leave it alone.
                            Commend.fresh_Local_Locked = true;
                        }
                    }
                    catch (Exception e)
                    {
                        // The failure path mirrors the cancel path but posts only NORMAL; closing
                        // the streams can throw again, which then reaches the outer catch.
                        if(taskList.size()==1)
                        {
                            isDownloading=false;
                            shutDownAll=false;
                        }
                        boolean deleted = file.delete();
                        Log.i("DownLoadVideoManager3", "Exception:" + e.getMessage());
                        e.printStackTrace();
                        downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
                        downloadFile.downloadSize = 0;
                        update(downloadFile);

                        downloadFiles.remove(downloadFile.downloadID);
                        taskList.remove(this);
                        isWorking = false;
                        downloadflag = false;
                        if (output != null)
                        {
                            output.close();
                        }
                        if (input != null)
                        {
                            input.close();
                        }
                    }
                }
                else
                {
                    // The entry was removed before the task ran, so the task only leaves the list.
                    taskList.remove(this);
                }
            }
            catch (Exception e)
            {
                Log.i("DownLoadVideoManager3", "Exception:" + e.getMessage());
                // A failure before the transfer ends the task as a failed transfer does.
                DownloadFile failedFile = downloadFiles.remove(downloadId);
                if (failedFile != null)
                {
                    failedFile.downloadState = DOWNLOAD_STATE_NORMAL;
                    failedFile.downloadSize = 0;
                    update(failedFile);
                }
                // Flags are cleared only when this task was still listed and its removal left the
                // list empty.
                if (taskList.remove(this) && taskList.isEmpty())
                {
                    isDownloading=false;
                    shutDownAll=false;
                }
            }

        }

    }

    /**
     * Runs GPS extraction for one downloaded video on its own thread so the download worker can
     * continue.
     */
    class GPSProcThread extends Thread
    {
        String filePath;
        String gpsPath;
        int videoType;

        GPSProcThread(String path, String gpsPath, int type)
        {
            this.filePath = path;
            this.gpsPath = gpsPath;
            this.videoType = type;
        }

        @Override
        public void run()
        {
            super.run();
            try
            {
                GPSAnalysis gpsAnalysis = new GPSAnalysis();
                // Paths are passed as bytes in the platform default charset; any exception is
                // swallowed, which leaves the GPS file empty.
                gpsAnalysis.StartVideoAnalysis(filePath.getBytes(), gpsPath.getBytes(), videoType);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Closes a download stream on its own thread, so the worker does not wait on the close.
     */
    class closeThread extends Thread
    {
        InputStream input;

        closeThread(InputStream input)
        {
            this.input = input;
        }

        @Override
        public void run()
        {
            super.run();
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
