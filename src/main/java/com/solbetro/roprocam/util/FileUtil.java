/*
 * Collects file-system helpers: storage paths under external storage and the app root path,
 * runtime permission requests, recursive deletion, three zip extractors, a multipart HTTP upload
 * and thumbnail path building. The extractors differ on errors: unzip stops at the first error,
 * Unzip skips a failing entry and goes on, and upZipFile returns false at the first error. Each of
 * them checks an entry's target through isInsideDir and leaves out targets that resolve outside
 * the destination folder.
 */
package com.solbetro.roprocam.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtil
{


    /**
     * Static initializers run in text order, so this is set before the path fields below are built
     * from it.
     */
    public static String ROOT_PATH = Utils.getFileRootPath();
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * 请求所需的全部权限
     */
    public static void requesyAllPermissions(Activity activity)
    {
        // Only the permissions not yet granted are requested, with request code 4; when all are
        // granted no dialog is shown.
        String[] permissiones = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_SETTINGS,
        };

        List<String> deniedPermissions = new ArrayList<>();
        deniedPermissions.clear();

        for (int i = 0; i < permissiones.length ; i++)
        {
            if (ActivityCompat.checkSelfPermission(activity, permissiones[i]) != PackageManager.PERMISSION_GRANTED)
            {
                deniedPermissions.add(permissiones[i]);
            }
        }

        if (!deniedPermissions.isEmpty())
        {
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), 4);
        }
    }

    /**
     * 检查储存权限
     */
    public static void verifyStoragePermissions(Activity activity)
    {
        // Check if we have write permission
        try
        {
            // Asks for both read and write storage permission with request code 1 when write
            // permission is missing.
            int permission = ActivityCompat
                    .checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 检查定位权限
     */
    public static void verifyLocationPermissions(Activity activity)
    {
        // Check if we have location permission
        try
        {
            // Uses request code 1, the same code as the storage request, so a result callback gets
            // the same code for both.
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each path is external storage + ROOT_PATH + a folder name ending in "/", so callers append
     * file names directly.
     */
    public static String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH + "Images/";
    public static String VIDEO_FILE_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH + "Videos/";
    public static String LOCAL_FILE_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH + "lock/";
    public static String APP_LOG_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH + "Logs/";
    public static String THUMB_FILE_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH + "Thumbnail/";
    public static String GPS_FILE_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH + "GPSInfo/";

    public static String TRADE_GPS_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH + "TradeGPS/";

    public static String FW_UPDATE_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH + "FWbin/";

    /** * 删除文件或文件夹及其所有内容 * @param dir 文件夹 * @return boolean */

    public static boolean deleteDir(File dir)
    {
        // Deletes children depth first and returns false at the first failure, leaving the
        // remaining entries in place; a plain file skips the loop and is just deleted.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    public static void unzip(String sourceZip, String desDir)
    {
        try
        {
            Log.i("FileUtil", "sourceZip:" + sourceZip);
            Log.i("FileUtil", "desDir:" + desDir);
            // Bin wraps zin, so each byte read through it comes from the current entry and returns
            // -1 at that entry's end.
            ZipInputStream zin = new ZipInputStream(new FileInputStream(sourceZip));
            Log.i("FileUtil", "zin:" + zin);
            BufferedInputStream Bin = new BufferedInputStream(zin);
            ZipEntry entry;
            try
            {
                while ((entry = zin.getNextEntry()) != null)
                {
                    if (entry.isDirectory())
                    {
                        continue;
                    }
                    Log.i("FileUtil", "entry.getName():" + entry.getName());
                    File desFile = new File(desDir, entry.getName());
                    // Entries resolving outside desDir are skipped; an IOException from the check
                    // lands in the catch below and ends the whole extraction.
                    if (!isInsideDir(new File(desDir), desFile))
                    {
                        continue;
                    }
                    if (!desFile.exists())
                    {
                        File fileParentDir = new File(desFile.getParent());
                        fileParentDir.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(desFile);
                    BufferedOutputStream Bout = new BufferedOutputStream(out);
                    int b;
                    // Copies the entry one byte at a time through the buffered streams until the
                    // entry ends.
                    while ((b = Bin.read()) != -1)
                    {
                        Bout.write(b);
                    }
                    Bout.close();
                    out.close();
                }

                Bin.close();
                zin.close();
                Log.i("FileUtil", "Bin.close()");
            }
            catch (Exception e1)
            {
                Log.i("FileUtil", "Exception:" + e1.getLocalizedMessage());

                e1.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            Log.i("FileUtil", "FileNotFoundException:" + e.getLocalizedMessage());

            e.printStackTrace();
        }
    }

    public static void Unzip(String zipFile, String targetDir)
    {
        int BUFFER = 4096; //这里缓冲区我们使用4KB，
        String strEntry; //保存每个zip的条目名称
        try
        {
            BufferedOutputStream dest = null; //缓冲输出流
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry; //每个zip条目的实例
            while ((entry = zis.getNextEntry()) != null)
            {
                try
                {
                    Log.i("Unzip: ", "=" + entry);
                    int count;
                    byte data[] = new byte[BUFFER];
                    strEntry = entry.getName();

                    // Plain concatenation, so targetDir must end with a separator: "/x/out/" with
                    // "a/b.txt" gives "/x/out/a/b.txt".
                    File entryFile = new File(targetDir + strEntry);
                    // The check comes before the folder test, so folder entries are checked too;
                    // the exception only skips this entry, so "../e.txt" under "/x/out/" is
                    // dropped and extraction goes on.
                    if (!isInsideDir(new File(targetDir), entryFile))
                    {
                        throw new IOException("Entry is outside of the target dir: " + strEntry);
                    }
                    // a folder entry is no file: the files in it make their folders below
                    if (entry.isDirectory())
                    {
                        continue;
                    }
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists())
                    {
                        entryDir.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    while ((count = zis.read(data, 0, BUFFER)) != -1)
                    {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            zis.close();
        }
        catch (Exception cwj)
        {
            cwj.printStackTrace();
        }
    }

    /**
     * Returns true only when every entry was handled and the archive closed; the first I/O error
     * returns false at once and leaves the rest unextracted.
     */
    public static boolean upZipFile(String zipFile, String folderPath)
    {
        ZipFile zfile = null;
        try
        {
            zfile = new ZipFile(zipFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        Enumeration zList = zfile.entries();
        ZipEntry zEntry = null;
        byte[] buf = new byte[1024];

        while (zList.hasMoreElements())
        {
            zEntry = (ZipEntry) zList.nextElement();
            // Folder entries create only their last level with mkdir, and only inside folderPath;
            // file entries create their own parents below.
            if (zEntry.isDirectory())
            {
                String dirstr = folderPath + zEntry.getName();
                dirstr.trim();
                File f = new File(dirstr);
                try
                {
                    if (isInsideDir(new File(folderPath), f))
                    {
                        f.mkdir();
                    }
                }
                catch (IOException e)
                {
                    return false;
                }
                continue;
            }
            try
            {
                // Backslashes are turned into slashes first, matching how getRealFileName later
                // splits the name, so the checked path is the one written.
                if (!isInsideDir(new File(folderPath), new File(folderPath, zEntry.getName().replace("\\", "/"))))
                {
                    continue;
                }
            }
            catch (IOException e)
            {
                return false;
            }
            OutputStream os = null;
            FileOutputStream fos = null;

            //文件输出的相对路径
            File realFile = getRealFileName(folderPath, zEntry.getName());

            try
            {
                fos = new FileOutputStream(realFile);
            }
            catch (FileNotFoundException e)
            {
                return false;
            }
            os = new BufferedOutputStream(fos);
            InputStream is = null;
            try
            {
                is = new BufferedInputStream(zfile.getInputStream(zEntry));
            }
            catch (IOException e)
            {
                return false;
            }
            int readLen = 0;
            try
            {
                while ((readLen = is.read(buf, 0, 1024)) != -1)
                {
                    os.write(buf, 0, readLen);
                }
            }
            catch (IOException e)
            {
                return false;
            }
            try
            {
                is.close();
                os.close();
            }
            catch (IOException e)
            {
                return false;
            }
        }
        try
        {
            zfile.close();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links; adding the separator keeps "/x/out2/f" from
     * matching base "/x/out", while the base itself counts as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Splits on "/" after turning backslashes into slashes and creates the parent folders, so
     * "a\b\c.txt" under "/x/out" gives "/x/out/a/b/c.txt" with "a/b" created; a name with no
     * separator is placed directly under baseDir with no folder created.
     */
    public static File getRealFileName(String baseDir, String absFileName)
    {
        absFileName = absFileName.replace("\\", "/");
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        if (dirs.length > 1)
        {
            for (int i = 0; i < dirs.length - 1; i++)
            {
                substr = dirs[i];
                ret = new File(ret, substr);
            }
            if (!ret.exists())
            {
                ret.mkdirs();
            }
            substr = dirs[dirs.length - 1];
            ret = new File(ret, substr);
            return ret;
        }
        else
        {
            ret = new File(ret, absFileName);
        }
        return ret;
    }

    /**
     * Sends the file as one multipart form part named fileupload1 to HttpUtils.HTTP_URL with
     * boundary "*****"; any error is only logged, so callers get no result.
     */
    public static void uploadFile(String imgPath)
    {
        String end = "\r\n";
        String Hyphens = "--";
        String boundary = "*****";
        Log.i("FWUploadThread", "---uploadFile--:" + imgPath);
        try
        {
            URL url = new URL(HttpUtils.HTTP_URL); //初始化url【服务器端程序地址】
            HttpURLConnection con = (HttpURLConnection) url.openConnection(); //初始化con
            /* 允许Input、Output，不使用Cache */
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            /* 设置传送的method=POST */
            con.setRequestMethod("POST");
            /* setRequestProperty */
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            /* 設置DataOutputStream */
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(Hyphens + boundary + end);
            //取出imgPath中的文件名，例如imgPath是c://my//image//pic.jpg，用"/"分割后，imagePath="pic.jpg"
            String imagePath = imgPath.substring(imgPath.lastIndexOf("/") + 1);
            ds.writeBytes(
                    "Content-Disposition: form-data; name=\"fileupload1\"; filename=" + "\"" + imagePath + "\"" + end);
            ds.writeBytes(end);
            FileInputStream fis = new FileInputStream(imgPath);
            // available() serves only as the total shown in the progress log.
            long uploadLeng = fis.available();
            long all = 0;
            byte[] buffer = new byte[1024];
            int count = 0;
            //read file
            while ((count = fis.read(buffer)) != -1)
            { //读取到文件输出流中
                all += count;
                Log.i("FWUploadThread", "---write," + all + ",--:" + uploadLeng);
                ds.write(buffer, 0, count);
            }
            ds.writeBytes(end);
            // The closing boundary is the boundary wrapped in "--" on both sides, ending the
            // multipart body.
            ds.writeBytes(Hyphens + boundary + Hyphens + end);
            fis.close();
            ds.flush();
            ds.close();
            // the request goes out when its response is asked for
            Log.i("FWUploadThread", "上传成功!!!" + con.getResponseCode());
        }
        catch (Exception e)
        {
            Log.i("FWUploadThread", "exception:" + e.getLocalizedMessage());
        }
    }

    public static String localThumbPathWithFilename(String fileName)
    {
        // The thumbnail name keeps the whole file name and adds ".thumb", so "clip.MP4" maps to
        // THUMB_FILE_PATH + "clip.MP4.thumb".
        return THUMB_FILE_PATH + fileName + ".thumb";
    }
}
