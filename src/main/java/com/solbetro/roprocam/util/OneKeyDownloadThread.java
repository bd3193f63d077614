/*
 * A background thread that copies the device's one-key locked images to the phone. If recording is
 * on, it stops recording, fetches the lock marker and the file list (unless the constructor
 * supplied them), then restarts recording. It keeps the image entries whose path contains the
 * marker and downloads up to the first 50 through HttpUtils.getInptStream into
 * FileUtil.IMAGE_FILE_PATH. Each saved file is recorded with TableDownloadFileInfoUtil, and
 * Commend.fresh_Local_Image is set to true. The static ingFiles list is shared by every instance,
 * so concurrent or later runs skip files already attempted.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.util.Log;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import x1.Studio.Xml.ParseXml;

public class OneKeyDownloadThread extends Thread {
    private Context context;
    /**
     * Keys are name + time. This class only adds to the list, so a file stays marked even after a
     * failed download and is not tried again by later runs.
     */
    public static List<String> ingFiles = new ArrayList<String>();//正在下载的文件记录
    /**
     * Per-instance formatter used for local file names, so threads do not share it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    private boolean isOpenVideo = false;
    private String fileListStr = null;
    private String fileContains = null;

    public OneKeyDownloadThread(Context context, boolean _isOpenVideo) {
        this.context = context;
        this.isOpenVideo = _isOpenVideo;
    }

    /**
     * Passing the marker reply and the file-list reply skips both network queries. Passing null
     * for either one fetches it from the device.
     */
    public OneKeyDownloadThread(Context context, boolean _isOpenVideo, String _fileContains, String _fileListStr) {
        this.context = context;
        this.isOpenVideo = _isOpenVideo;
        this.fileListStr = _fileListStr;
        this.fileContains = _fileContains;
    }

    @Override
    public void run() {
        // When isOpenVideo is true, recording is stopped before the queries and restarted right
        // after them, before any download begins.
        if (isOpenVideo) {
            HttpUtils.submitGetData(HttpUtils.RecordStop);
        }
        String retString = fileContains;
        if (retString == null) {
            retString = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
        }

        String fileList = fileListStr;
        if (fileList == null) {
            fileList = HttpUtils.submitGetData(HttpUtils.FileList);
        }

        if (isOpenVideo) {
            HttpUtils.submitGetData(HttpUtils.RecordStart);
        }

        ParseXml parseXml = new ParseXml();
        String mcomStr = parseXml.readStringXmlOutString(retString);
        List<SDCardFileEntity> oneKeyList = new ArrayList<SDCardFileEntity>();

        Map<String, ?> oldFileList = parseXml.readDownLoadFileFromXml(fileList);
        // Only the "imageList" entry of the parsed map is scanned, so locked videos in the list
        // are never downloaded here.
        List<SDCardFileEntity> imageList = (ArrayList<SDCardFileEntity>) oldFileList.get("imageList");
        for (int i = 0, len = imageList.size(); i < len; i++) {
            SDCardFileEntity sdCardFileEntity = imageList.get(i);
            String thisPicName = sdCardFileEntity.getPath();
            if (thisPicName.contains(mcomStr)) { //找到一键锁定文件
                oneKeyList.add(sdCardFileEntity);
            }
        }

        String fileSavePath = FileUtil.IMAGE_FILE_PATH;
        TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
        List<String> downloadedOnKeyList = util.queryOneKey();

        Log.i("OneKeyDownloadThread", "download \ufffd\u0739\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd:" + oneKeyList.size());
        //最多下载50个
        for (int i = 0; i < oneKeyList.size() && i < 50; i++) {
            SDCardFileEntity sdCardFileEntity = oneKeyList.get(i);
            String name = sdCardFileEntity.getName();
            String fileTime = sdCardFileEntity.getTime();

            // The key is added before the downloaded-table check, so files already on the phone
            // also end up in ingFiles.
            if (ingFiles.contains(name + fileTime)) {
                continue;
            } else {
                ingFiles.add(name + fileTime);
            }

            if (downloadedOnKeyList.contains(name + fileTime)) {
                Log.i("OneKeyDownloadThread", name + "\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                continue;
            }
            String thisPicName = sdCardFileEntity.getPath();
            // Drops the first three characters and turns backslashes into slashes. For example, a
            // path "A:\DIR\x.JPG" becomes "DIR/x.JPG", which then replaces FileNameXXX in
            // downLoadImageFile.
            thisPicName = thisPicName.substring(3, thisPicName.length()).replace("\\", "/");
            String imagePathURL = HttpUtils.downLoadImageFile.replace("FileNameXXX", thisPicName);
            InputStream httpFile = HttpUtils.getInptStream(imagePathURL);
            File files = new File(fileSavePath);
            if (!files.exists()) {
                files.mkdirs();
            }

            // Takes everything from the first dot, so "a.b.JPG" gives ".b.JPG". A name with no dot
            // makes indexOf return -1, which throws here, outside the try, ending the run.
            String fileFormat = sdCardFileEntity.getName().substring(sdCardFileEntity.getName().indexOf("."));
            int randomNum = new Random().nextInt(8999) + 1000;
            // nextInt(8999) + 1000 gives 1000 to 8998. The name is the yyyyMMddHHmmss stamp, "_",
            // that number, the loop index and the extension. For example, 1234 with i = 2 gives
            // the stamp + "_12342.JPG".
            String localName = sdf.format(new Date()) + "_" + randomNum + i + fileFormat;
            Log.i("OneKeyDownloadThread", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0635\ufffd" + (i + 1) + "\ufffd\ufffd\ufffd\u013c\ufffd name:" + name + ",input:" + httpFile);


            // Up to two more attempts, made immediately with no delay. If all three return null,
            // the read below throws inside the try and the empty save file is deleted.
            if (httpFile == null) {
                httpFile = HttpUtils.getInptStream(imagePathURL);
                if (httpFile == null) {
                    httpFile = HttpUtils.getInptStream(imagePathURL);
                }
                Log.i("OneKeyDownloadThread", "\ufffd\ufffd\ufffd\u00bb\ufffd\u0221Input name:" + name + ",input:" + httpFile);
            }

            File saveFile = new File(fileSavePath + localName);
            try {
                OutputStream os = new FileOutputStream(saveFile);
                //创建一个数组用来保存每次下载的内容,大小自己定义
                byte[] buffer = new byte[8 * 1024];
                //每次读取的字符串长度，如果为-1，代表全部读取完毕
                int len = 0;
                //从输入流把数据读取到buffer里
                while ((len = httpFile.read(buffer, 0, buffer.length)) != -1) {
                    //使用一个输出流将buffer里的数据写入到本地
                    os.write(buffer, 0, len);
                }
                //关闭输出流和输入流
                os.close();
                httpFile.close();
                TableDownloadFileInfoUtil dUtil = new TableDownloadFileInfoUtil(context);
                // The row is written only after both streams close without error, so a failed copy
                // leaves no database record.
                dUtil.insertOnKeyDownloadFile(sdCardFileEntity.getName(), sdCardFileEntity.getTime(), sdCardFileEntity.getSize(), localName);
                Commend.fresh_Local_Image = true;

                // Pauses 100 ms between files.
                Thread.sleep(100);
            } catch (Exception e) {
                // If the first delete reports failure, the delete is tried once more.
                if (!saveFile.delete()) {
                    saveFile.delete();
                }
                Log.i("OneKeyDownloadThread", "\ufffd\ucce3\ufffd\ufffd\u03e2 :" + e.getMessage());
                e.printStackTrace();
            }

        }
    }
}
