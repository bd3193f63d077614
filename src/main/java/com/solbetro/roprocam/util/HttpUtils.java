/*
 * Holds the camera's command URLs as static strings, plus the helpers that send them and read the
 * replies. Most commands are HTTP_URL followed by ?custom=1&cmd=N. Those ending in par= or str=
 * need the caller to append a value. File URLs carry the placeholder FileNameXXX, which callers
 * replace with a device path. Requests go out through submitGetData (HttpURLConnection),
 * submitGetDataTimeOut and submitDelData (Apache HttpClient), submitPostData with a form body from
 * getRequestData, and getInptStream or getbitmap for downloads. Failures are printed or logged and
 * come back as an empty string or null rather than as exceptions.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garretro.trendvision.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import x1.Studio.Xml.ParseXml;

/**
 * Every member is static, so the class is used without instances; its one piece of mutable state
 * is the url field.
 */
public class HttpUtils {
    /**
     * All command strings below are concatenated from this value during class initialisation, so
     * reassigning HTTP_URL later does not change any of them. The system property
     * "trendvision.camera" (host[:port]) points them at another camera address.
     */
    public static String HTTP_URL = "http://" + System.getProperty("trendvision.camera", "192.168.1.254") + "/";
    /**
     * A fixed literal: unlike the command strings, it is not built from HTTP_URL or the camera
     * system property, so it does not follow a changed camera address.
     */
    public static String RTSP_URL = "rtsp://192.168.1.254/xxxx.mov";

    /**
     * Only getbitmap logs under this tag; the other methods pass literal tags such as "HTTPUtils"
     * and "DownLoadFile".
     */
    private static String Tag = "HttpUtils";

    /**
     * Shared by submitPostData, getInptStream and getInptStreamFW, each of which overwrites it
     * just before connecting; submitGetData and getbitmap use local URL objects instead.
     */
    private static URL url;

    public static String Captrue = HTTP_URL + "?custom=1&cmd=1001";

    /**
     * RecordStart and RecordStop differ only in par. OneKeyDownloadThread sends Stop before its
     * device queries and Start after them.
     */
    public static String RecordStart = HTTP_URL + "?custom=1&cmd=2001&par=1";

    public static String RecordStop = HTTP_URL + "?custom=1&cmd=2001&par=0";

    //开启MIC
    public static String AudioStart = HTTP_URL + "?custom=1&cmd=2007&par=0";

    //关闭MIC
    public static String AudioStop = HTTP_URL + "?custom=1&cmd=2007&par=1";

    //得到录像状态查询
    public static String GetRecordStatus = HTTP_URL + "?custom=1&cmd=2016";

    //Mic 状态查询
    public static String GetAudioStatus = HTTP_URL + "?custom=1&cmd=3014";

    //切换拍照
    public static String ChangeModeCaptrue = HTTP_URL + "?custom=1&cmd=3001&par=0";

    //切换录像
    public static String ChangeModeRecord = HTTP_URL + "?custom=1&cmd=3001&par=1";

    //切换回放
    public static String ChangeModeBackPlay = HTTP_URL + "?custom=1&cmd=3001&par=2";

    //开始抓取预览画面
    public static String PreviewStart = HTTP_URL + "?custom=1&cmd=2015&par=1";

    //停止抓取预览画面
    public static String PreviewStop = HTTP_URL + "?custom=1&cmd=2015&par=0";


    /**
     * Same query string as getSDFiles. OneKeyDownloadThread parses its reply with
     * ParseXml.readDownLoadFileFromXml.
     */
    public static String FileList = HTTP_URL + "?custom=1&cmd=3015";

    //文件缩略图

    public static String GetThumbnail = "?custom=1&cmd=4001";


    /**
     * Identical to getCurrVersion; both send cmd=3012.
     */
    public static String GetVersion = HTTP_URL + "?custom=1&cmd=3012";


    /**
     * GetAudioStatus, GetCurrentStatus and getStatus all build the same cmd=3014 URL, so their
     * replies are the same document.
     */
    public static String GetCurrentStatus = HTTP_URL + "?custom=1&cmd=3014";

    //设置录像分辨率
    public static String SetRecordSize = HTTP_URL + "?custom=1&cmd=2002&par=";

    /**
     * Like the other constants ending in par= or str=, this is incomplete until the caller appends
     * the value.
     */
    public static String SetCaptureSize = HTTP_URL + "?custom=1&cmd=1002&par=";

    //设置循环录影
    public static String SetCyclicRecord = HTTP_URL + "?custom=1&cmd=2003&par=";

    //设置语语言
    public static String SetLanguage = HTTP_URL + "?custom=1&cmd=3008&par=";

    //GSenser设置
    public static String SetGSensor = HTTP_URL + "?custom=1&cmd=2011&par=";

    //格式化
    public static String Format = HTTP_URL + "?custom=1&cmd=3010&par=1";


    //获取SD卡文件列表
    public static String getSDFiles = HTTP_URL + "?custom=1&cmd=3015";


    /**
     * The two thumbnail URLs are identical strings. The caller replaces FileNameXXX with the
     * file's device path, so the query follows the path.
     */
    public static String getVideoFilesImage = HTTP_URL + "FileNameXXX" + "?custom=1&cmd=4001";
    public static String getImageFilesImage = HTTP_URL + "FileNameXXX" + "?custom=1&cmd=4001";

    /**
     * Here FileNameXXX sits inside the str= parameter rather than in the URL path, so the
     * replacement value travels as a query value.
     */
    public static String deleteOneFile = HTTP_URL + "?custom=1&cmd=4003&str=FileNameXXX";

    /**
     * OneKeyDownloadThread replaces FileNameXXX with a path whose first three characters are
     * dropped and whose backslashes become slashes, giving HTTP_URL followed by that path.
     */
    public static String downLoadImageFile =
            HTTP_URL + "FileNameXXX";
    public static String downLoadVideoFile = HTTP_URL + "FileNameXXX";

    public static String downLoadLockVideoFile = HTTP_URL + "FileNameXXX";

    //获取录像时间
    public static String getRecordTime = HTTP_URL + "?custom=1&cmd=2016";
    public static String getBatteryLevel = HTTP_URL + "?custom=1&cmd=3019";


    //设置WIFI名称
    public static String SetSSID = HTTP_URL + "?custom=1&cmd=3003&str=";
    //设置WIFI密码
    public static String SetPassword = HTTP_URL + "?custom=1&cmd=3004&str=";

    //重新连接WIFI
    public static String ReconnectWIFI = HTTP_URL + "?custom=1&cmd=3018";

    //获取当前状态
    public static String getStatus = HTTP_URL + "?custom=1&cmd=3014";

    public static String setMotionDetectionON = HTTP_URL + "?custom=1&cmd=2006&par=1";
    public static String setMotionDetectionOFF = HTTP_URL + "?custom=1&cmd=2006&par=0";
    /**
     * Same URLs as AudioStart and AudioStop above.
     */
    public static String setYinpingON = HTTP_URL + "?custom=1&cmd=2007&par=0";
    public static String setYinpingOFF = HTTP_URL + "?custom=1&cmd=2007&par=1";
    public static String setShuiYingON = HTTP_URL + "?custom=1&cmd=2008&par=1";
    public static String setShuiYingOFF = HTTP_URL + "?custom=1&cmd=2008&par=0";
    ;

    //恢复出厂默认值?custom=1&cmd=3011
    public static String SetReset = HTTP_URL + "?custom=1&cmd=3011";
    ;
    //关闭屏幕
    public static String ShutUpScreen = HTTP_URL + "?custom=1&cmd=2015&par=0";
    //开启屏幕
    public static String StartUpScreen = HTTP_URL + "?custom=1&cmd=2015&par=1";
    //隐藏SSID
    public static String HiddenSSIDON = HTTP_URL + "?custom=1&cmd=8111&par=1";
    //显示SSID
    public static String HiddenSSIDOFF = HTTP_URL + "?custom=1&cmd=8111&par=0";

    //获取当前版本号
    public static String getCurrVersion = HTTP_URL + "?custom=1&cmd=3012";

    //设置PAL/NTCS模式
    public static String setTVType = HTTP_URL + "?custom=1&cmd=3009&par=";

    //设置频率
    public static String setFrequency = HTTP_URL + "?custom=1&cmd=8114&par=";

    //设置停车监控
    public static String setStopCar = HTTP_URL + "?custom=1&cmd=8115&par=";

    //设置重力感应
    public static String setGesener = HTTP_URL + "?custom=1&cmd=2011&par=";

    //获取隐藏行车监控ssid状态
    public static String GetDeviceInvilible = HTTP_URL + "?custom=1&cmd=8116";

    //设置曝光值
    public static String setExposure = HTTP_URL + "?custom=1&cmd=2005&par=";

    //设置WDR ON开启WDR OFF关闭
    public static String setWDRON = HTTP_URL + "?custom=1&cmd=2004&par=1";
    public static String setWDROFF = HTTP_URL + "?custom=1&cmd=2004&par=0";

    //获取可用存储空间
    public static String getFreeCapacity = HTTP_URL + "?custom=1&cmd=3017";

    //获取文件总存空间
    public static String getTotalCapacity = HTTP_URL + "?custom=1&cmd=8106";

    //同步日期
    public static String SynchronizeDate = HTTP_URL + "?custom=1&cmd=3005&str=";

    //同步时间
    public static String SynchronizeTime = HTTP_URL + "?custom=1&cmd=3006&str=";

    //时段循环录像
    public static String clyceRecodTime = HTTP_URL + "?custom=1&cmd=8104";

    //查询当前录像分辨率
    public static String getVideoSize = HTTP_URL + "?custom=1&cmd=8103";

    //查询当前拍照分辨率
    public static String getImageSize = HTTP_URL + "?custom=1&cmd=1006";

    // 获取心跳数据
    public static String HeartStack = HTTP_URL + "?custom=1&cmd=8113&par=0";

    //一键锁定
    public static String oneKeyFile = HTTP_URL + "?custom=1&cmd=8118";

    //进入可连接下载模式
    public static String fileConnectDownload = HTTP_URL + "?custom=1&cmd=8101";

    //查询是否在录像状态
    public static String isOnRecord = HTTP_URL + "?custom=1&cmd=8105";
    //是否插入TF卡
    public static String isExtsSDCard = HTTP_URL + "?custom=1&cmd=3024";

    //修改后置为同路
    public static String changePipe = HTTP_URL + "?custom=1&cmd=3028";

    //照相cmd=2017&par=1
    public static String capture_Picture = HTTP_URL + "?custom=1&cmd=2017&par=1";

    //固件更新
    public static String FWUPDATE = HTTP_URL + "?custom=1&cmd=3013";

    //获取SSID信息
    public static String getSSIDInfo = HTTP_URL + "?custom=1&cmd=3029";


    /********************************************版本更新*************************************************/

    public static String TS_APPREGISTER = "http://" + System.getProperty("trendvision.server", "203.0.113.10:8080") + "/DgsServer/push/api/appUserRegister";
    /**
     * These three point at the push server rather than HTTP_URL, so they are unaffected by the
     * camera address; the system property "trendvision.server" (host[:port]) points them elsewhere.
     */
    public static String TS_APPUPDATE = "http://" + System.getProperty("trendvision.server", "203.0.113.10:8080") + "/DgsServer/push/api/appUserUpdate";
    public static String TS_GETNEWESTVERSION = "http://" + System.getProperty("trendvision.server", "203.0.113.10:8080") + "/DgsServer/push/api/getNewestVersion";

    /**
     * Sends one record-status query and prints the body, which is an empty string when the camera
     * cannot be reached.
     */
    public static void main(String[] args) {

        String status = HttpUtils.submitGetData(GetRecordStatus);

        System.out.println("-------------------connected--------:" + status);
    }

    /**
     * @param urlStr 请求地址
     * @param params 请求参数
     * @param encode 请求参数的字符编码
     * @return 服务器返回的数据，失败时为空字符串
     */
    public static String submitPostData(String urlStr, Map<String, String> params,
                                        String encode) {
        // The body is built before the try block. getBytes() with no argument uses the platform
        // default charset, so encode affects only the URL escaping and the Charset header.
        byte[] data = getRequestData(params, encode).toString().getBytes();
        try {
            // Reassigns the shared static url field.
            url = new URL(urlStr);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();// 创建连接
            // Only a connect timeout is set here, with no read timeout, so a camera that accepts
            // but never answers can block the calling thread.
            httpURLConnection.setConnectTimeout(5 * 1000); // 设置连接超时时间
            httpURLConnection.setDoInput(true); // 打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true); // 打开输出流，以便像服务器提交数据
            httpURLConnection.setRequestMethod("POST"); // 设置以POST方式提交数据
            httpURLConnection.setRequestProperty("Charset", encode);// 设置请求的字符编码
            httpURLConnection.setUseCaches(false); // 使用Post方式提交数据，禁用缓存
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); // 设置参数类型
            OutputStream outStream = httpURLConnection.getOutputStream(); // 获取输出流
            outStream.write(data); // 输出数据
            // Asking for the status completes the request after the body has been written, then
            // waits for the reply line.
            int resultCode = httpURLConnection.getResponseCode(); // 获取服务器返回状态
            System.out.println(resultCode + "..");
            // Any status other than 200, including other 2xx codes, falls through to the
            // empty-string return.
            if (resultCode == HttpURLConnection.HTTP_OK) { // 成功
                // 获取服务器返回数据
                InputStream inputStream = httpURLConnection.getInputStream();
                return dealResponseResult(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins the map into key=value pairs separated by &, encoding only the values. For example,
     * {ssid=cam, pw=a&b} with UTF-8 gives "ssid=cam&pw=a%26b", in the map's iteration order.
     */
    public static StringBuffer getRequestData(Map<String, String> params,
                                              String encode) {
        StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The key and "=" are appended before the value is encoded. A null value therefore
                // throws after "key=" is written, and the partly built buffer is returned.
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // On an empty map, length() - 1 is -1 and deleteCharAt throws. The catch below
            // swallows this, so the result is an empty buffer.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1); // 删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Opens a plain GET and hands back the raw body stream only on status 200, otherwise null. The
     * caller must read and close it. No timeouts are set.
     */
    public static InputStream getInptStream(String strURL) {
        InputStream inputStream = null;
        int resultCode = 0;
        HttpURLConnection httpURLConnection;
        try {
            url = new URL(strURL);
            Log.i("DownLoadFile", "URL_PATH:" + strURL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Calling getContentLength makes the connection; the returned length is not kept.
            httpURLConnection.getContentLength();
            resultCode = httpURLConnection.getResponseCode();
            System.out.println(resultCode + "..");
            if (resultCode == HttpURLConnection.HTTP_OK) { // 成功
                inputStream = httpURLConnection.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null means a non-200 status or an exception. OneKeyDownloadThread answers this by
        // calling again.
        return inputStream;
    }

    /**
     * Follows the same path as getInptStream, but logs the response code through Log.i instead of
     * printing it.
     */
    public static InputStream getInptStreamFW(String strURL, Integer fileSize) {
        InputStream inputStream = null;
        Integer resultCode = 0;
        HttpURLConnection httpURLConnection;
        try {
            url = new URL(strURL);
            Log.i("DownLoadFile", "URL_PATH:" + strURL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.getContentLength();
            resultCode = httpURLConnection.getResponseCode();
            Log.i("DownLoadFile", "response:" + resultCode);
            if (resultCode == HttpURLConnection.HTTP_OK) { // 成功
                inputStream = httpURLConnection.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }


    /**
     * Falls back to the app_name string resource unless the SSID query returns a document that
     * ParseXml.parseToDict turns into a map with an "SSID" key.
     */
    public static String getNVTDeviceSSID(Context context) {
        String default_ssid = context.getResources().getString(R.string.app_name);
        String response = HttpUtils.submitGetData(getSSIDInfo);
        ParseXml parseXml = new ParseXml();
        Map<String, String> info = parseXml.parseToDict(response);
        if (info != null && info.containsKey("SSID")) {
            default_ssid = info.get("SSID");
        }
        return default_ssid;
    }


    /**
     * GET with 3 s connect and 3 s read timeouts. It returns the body on 200 and an empty string
     * on any other status or exception.
     */
    public static String submitGetData(String getURL) {
        String result = "";
        try {
            Log.i("HTTPUtils", "submitGetData URL:" + getURL);
            URL url = new URL(getURL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(3000);

            // 获取服务器返回状态
            int resultCode = httpURLConnection.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) { // 成功
                InputStream inputStream = httpURLConnection.getInputStream();
                // StreamUtils.streamToString returns null if reading fails partway. In that one
                // case this method returns null rather than "".
                result = StreamUtils.streamToString(inputStream);
                Log.i("HTTPUtils", "result:" + result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("HTTPUtils", "result:''");
        return "";
    }

    /**
     * A new DefaultHttpClient is created on each call. Only a 3000 ms connection timeout is set on
     * this request's parameters; no socket read timeout is set here.
     */
    public static String submitGetDataTimeOut(String getURL) {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(getURL);
        get.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
        try {
            HttpResponse res = client.execute(get);
            if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                // On 200 the entity is read into a String; any other status returns "".
                return EntityUtils.toString(res.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends an HTTP DELETE with a 6000 ms connection timeout and returns the body on 200,
     * otherwise "".
     */
    public static String submitDelData(String requestUrl, String path) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 6000);
        try {
            // The two arguments are concatenated as they are, with no separator added, so the
            // caller must supply any "/" between them.
            HttpDelete delete = new HttpDelete(requestUrl + path);
            HttpResponse res = client.execute(delete);
            if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                return EntityUtils.toString(res.getEntity());
            }
            System.out.println("连接失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 处理服务器的响应结果（将输入流转化成字符串）
     *
     * @param inputStream 服务器的响应输入流
     */
    public static String dealResponseResult(InputStream inputStream) {
        // Collects the stream in 1 KB chunks. An IOException keeps whatever was read so far, and
        // that partial text is returned. The stream is not closed here.
        String resultData = null; // 存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decodes with the platform default charset.
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    /**
     * Downloads and decodes an image with no timeout and no status check. HttpURLConnection's
     * getInputStream throws an IOException for error statuses, which is caught and yields null.
     * decodeStream also gives null for data it cannot decode.
     */
    public static Bitmap getbitmap(String imageUri) {
        Log.v(Tag, "getbitmap:" + imageUri);
        // 显示网络上的图片
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

            Log.v(Tag, "image download finished." + imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
