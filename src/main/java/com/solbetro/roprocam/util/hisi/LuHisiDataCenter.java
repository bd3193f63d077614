package com.solbetro.roprocam.util.hisi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All members are static, so the address fields and the proxy object are shared by every caller in
 * the process.
 */
public class LuHisiDataCenter {

    private static final String TAG = "LuHisiDataCenter";

    public static String DEFAULTE_IP = System.getProperty("trendvision.camera", "192.168.0.1");   // 默认ip地址
    /**
     * Stays empty until guessDeviceIP runs; until then, registerClient and unregisterClient send
     * an empty -ip value.
     */
    public static String CLIENT_IP = "";   // 客户端ip地址

    /**
     * A single proxy instance serves every request method here. Its FAILURE and SUCCESS constants
     * are the status codes that the int-returning methods pass back.
     */
    private static LuHisiHttpProxy httpProxy = new LuHisiHttpProxy();
    public static final String CGI_PATH = "/cgi-bin/hisnet";

    /**
     * Reads the battery reply into a key/value map and wraps it in a model. Returns null only when
     * the proxy reports FAILURE; any other status builds the model from whatever keys the map
     * holds.
     */
    public static LuBatteryModel getBatteryInfo(String ip){
        LuBatteryModel battery = null;
        if(ip == null){
            ip = DEFAULTE_IP;
        }

        // TreeMap keeps the keys sorted, so the map logged below always prints in the same key
        // order.
        Map<String, String> result = new TreeMap<String, String>();
        String url = String.format("http://%s%s/getbatterycapacity.cgi?", ip, CGI_PATH);
        int ret = httpProxy.doForMap(url, result);
        if(LuHisiHttpProxy.FAILURE == ret)
            return null;
        Log.d(TAG, "battery info = " + result);
        battery = new LuBatteryModel(result);
        return battery;
    }

    /**
     * 获取sd卡的状态
     *
     * @return
     */
    public static LuSDInfoModel getSdState(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }

        Map<String, String> result = new TreeMap<String, String>();
        String url = String.format("http://%s%s/getsdstatus.cgi?", ip, CGI_PATH);
        // Any status other than FAILURE counts as usable here, so the model is built from the map
        // as the proxy left it.
        int ret = httpProxy.doForMap(url, result);
        if (LuHisiHttpProxy.FAILURE == ret) {
            Log.d(TAG, "FAILURE == ret");
            return null;
        }
        return new LuSDInfoModel(result);
    }

    /**
     * 格式化SD卡
     *
     * @return
     */
    public static LuSDInfoModel formatSDCard(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }

        Map<String, String> result = new TreeMap<String, String>();
        // The partition argument is fixed at 1. The reply is wrapped in the same LuSDInfoModel
        // type that getSdState returns.
        String url = String.format("http://%s%s/sdcommand.cgi?" +
                "-partition=1", ip, CGI_PATH);
        int ret = httpProxy.doForMap(url, result);
        if (LuHisiHttpProxy.FAILURE == ret) {
            Log.d(TAG, "FAILURE == ret");
            return null;
        }
        return new LuSDInfoModel(result);
    }

    /**
     * 获取SD卡出现问题的消息提醒
     *
     * @return
     */
    public static String getSdprompt(String ip){
        if(ip == null){
            ip = DEFAULTE_IP;
        }

        String url = String.format("http://%s%s/getsdpromptinfo.cgi?", ip, CGI_PATH);

        // The result is whatever doForStringByKey yields for key sdPromptDesc; no separate status
        // code reaches the caller.
        return httpProxy.doForStringByKey(url, "sdPromptDesc");
    }

    /**
     * 获取翻转的状态
     *
     * @return
     */
    public static Boolean getFlipState(String ip, String workMode) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // workMode selects which mode's setting is read. For example, NORM_REC gives
        // getcamparam.cgi?&-workmode=NORM_REC&-type=FLIP.
        String url = String.format("http://%s%s/getcamparam.cgi?" +
                "&-workmode=%s&-type=FLIP", ip, CGI_PATH, workMode);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 获取LDC的状态
     *
     * @return
     */
    public static Boolean getLdcState(String ip, String workMode) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getcamparam.cgi?" +
                "&-workmode=%s&-type=LDC", ip, CGI_PATH, workMode);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 获取OSD的状态
     *
     * @return
     */
    public static Boolean getOsdState(String ip, String workMode) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getcamparam.cgi?" +
                "&-workmode=%s&-type=OSD", ip, CGI_PATH, workMode);
        return httpProxy.doForBoolean(url);
    }
    public static Boolean getVoSwitchState(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // Unlike getFlipState, the work mode is fixed to NORM_REC, and BACK_REC is read as a
        // Boolean through doForBoolean.
        String url = String.format("http://%s%s/getcamparam.cgi?" +
                "&-workmode=NORM_REC&-type=BACK_REC", ip, CGI_PATH);
        Log.d(TAG, "getVoSwitchState = " + url);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 获取WDR的状态
     *
     * @return
     */
    public static Boolean getWDRState(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getcamparam.cgi?" +
                "&-workmode=NORM_REC&-type=WDR", ip, CGI_PATH);
        Log.d(TAG, "getWDRState = " + url);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 设置切换录像中视频和本地图片或者空屏
     */
    public static int setVoSwitchState(String ip, String value){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // value is inserted into -value unchanged. The int returned is the status from
        // doForSuccess.
        String url = String.format("http://%s%s/setcamparam.cgi?" +
                "&-workmode=NORM_REC&-type=BACK_REC&-value=%s", ip, CGI_PATH, value);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 设置翻转的状态
     */
    public static int setFlipState(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // The work mode is fixed to NORM_REC here, while getFlipState takes it as an argument.
        // setParameter accepts a work mode for writing other modes.
        String url = String.format("http://%s%s/setcamparam.cgi?" +
                "&-workmode=NORM_REC&-type=FLIP&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 设置LDC的状态
     */
    public static int setLdcState(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setcamparam.cgi?" +
                "&-workmode=NORM_REC&-type=LDC&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 设置OSD的状态
     */
    public static int setOsdState(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setcamparam.cgi?" +
                "&-workmode=NORM_REC&-type=OSD&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 获取声音编码的状态
     *
     * @return
     */
    public static Boolean getAudioEncode(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // Common parameters go through getcommparam.cgi and carry no work mode, unlike the
        // getcamparam.cgi calls above.
        String url = String.format("http://%s%s/getcommparam.cgi?" +
                "&-type=AUDIO", ip, CGI_PATH);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 获取按键音的状态
     *
     * @return
     */
    public static Boolean getKeyToneEncode(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getcommparam.cgi?" +
                "&-type=KEYTONE", ip, CGI_PATH);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 获取DIS编码的状态
     *
     * @return
     */
    public static Boolean getDisEncode(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // Uses getworkmodeparam.cgi, a separate command family from getcamparam.cgi.
        String url = String.format("http://%s%s/getworkmodeparam.cgi?" +
                "&-workmode=NORM_REC&-type=DIS", ip, CGI_PATH);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 获取LDC编码的状态
     *
     * @return
     */
    public static Boolean getLdcEncode(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // getLdcState reads LDC through getcamparam.cgi for any given mode. This reads LDC through
        // getworkmodeparam.cgi for NORM_REC only, so the two can be asked about separately.
        String url = String.format("http://%s%s/getworkmodeparam.cgi?" +
                "&-workmode=NORM_REC&-type=LDC", ip, CGI_PATH);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 获取该目录下的文件的总数
     *
     * @return
     */
    public static int getFileCountForDir(String ip, String dir) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }

        int count = 0;
        String url = String.format("http://%s%s/getdirfilecount.cgi?" +
                "&-dir=%s", ip, CGI_PATH, dir);

        Map<String, String> result = new TreeMap<String, String>();

        int ret = httpProxy.doForMap(url, result);
        // Only a SUCCESS status reads the count key. Any other status leaves the result at 0.
        if (LuHisiHttpProxy.SUCCESS == ret) {
            // Integer.valueOf needs the count key to be present and decimal. A missing key or
            // non-numeric text throws NumberFormatException instead of giving 0.
            count = Integer.valueOf(result.get("count"));
        }
        return count;
    }

    /**
     * 获取该目录下的文件列表
     *
     * @return
     */
    public static List<String> getFileList(String ip, String dir, String start, String end) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }

        List<String> fileList = null;

        String url = String.format("http://%s%s/getdirfilelist.cgi?" +
                "&-dir=%s&-start=%s&-end=%s", ip, CGI_PATH, dir, start, end);

        Map<String, String> result = new TreeMap<String, String>();

        // The raw reply text is parsed here, not a map; file names are separated by semicolons.
        String response = httpProxy.doForString(url);
        if (null != response){
            // split drops trailing empty strings, so a reply ending in ';' adds no empty entry.
            String[] list = response.split(";");
            fileList = new ArrayList<String>();
            for (int i = 0; i < list.length; i++) {
                String filename = list[i];
                // Entries of five characters or fewer are skipped. For example, the reply
                // 'abc;/sd/a.MP4;' yields only '/sd/a.MP4'. The result is null when the proxy
                // returns null, and may be an empty list otherwise.
                if (filename.length() > 5) {
                    fileList.add(filename);
                }
            }
        }
        return fileList;
    }

    /**
     * 获取指定文件的属性
     * @param ip
     * @param fileName
     * @return
     */
    public static int getFileAttribute(String ip, String fileName, Map<String, String> result) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // The caller owns the map and the proxy fills it. A null map returns FAILURE before any
        // URL is built.
        if(result == null)
            return LuHisiHttpProxy.FAILURE;

        String url = String.format("http://%s%s/getfileinfo.cgi?" +
                "-name=%s", ip, CGI_PATH, fileName);

        return httpProxy.doForMap(url, result);
    }

    /**
     * 删除文件
     *
     * @param ip
     * @param fileName
     * @return
     */
    public static int deleteFile(String ip, String fileName) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // fileName goes into -name as given, the same form getFileAttribute uses.
        String url = String.format("http://%s%s/deletefile.cgi?" +
                "-name=%s", ip, CGI_PATH, fileName);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 获取文件对应的缩略图地址
     * 结构时根据视频文件的地址指向其缩略图
     * @param fileName
     * @return
     */
    public static String getThumbUrlFromFileName(String fileName){
        String url = "";
        // Replaces the text after the last dot with THM, so a.MP4 becomes a.THM and x.y.MP4
        // becomes x.y.THM. fileName must contain a dot: otherwise lastIndexOf returns -1 and
        // substring(0, -1) throws.
        String thumb = fileName.substring(0, fileName.lastIndexOf(".")) + ".THM";
        url = getDownloadUrlFromFileName(thumb);
        return url;
    }

    /**
     * 获取文件下载的地址
     * @param fileName
     * @return
     */
    public static String getDownloadUrlFromFileName(String fileName){
        String url = "";

        url = String.format("http://%s/%s", DEFAULTE_IP,
                fileName);

        return url;
    }

    /**
     * 设置声音编码的状态
     */
    public static int setAudioEncode(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setcommparam.cgi?" +
                "&-type=AUDIO&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 设置按键音的状态
     */
    public static int setKeyToneEncode(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setcommparam.cgi?" +
                "&-type=KEYTONE&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 设置DIS编码的状态
     */
    public static int setDisEncode(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setworkmodeparam.cgi?" +
                "&-workmode=NORM_REC&-type=DIS&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 设置LDC编码的状态
     */
    public static int setLdcEncode(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setworkmodeparam.cgi?" +
                "&-workmode=NORM_REC&-type=LDC&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 获取设备属性
     */
    public static LuDeviceAttributeModel getDeviceAttr(String ip) {
        LuDeviceAttributeModel device = null;
        if (ip == null) {
            ip = DEFAULTE_IP;
        }
        Map<String, String> result = new TreeMap<String, String>();
        String url = String.format("http://%s%s/getdeviceattr.cgi?", ip, CGI_PATH);

        int ret = httpProxy.doForMap(url, result);
        if(LuHisiHttpProxy.FAILURE == ret)
            return null;

        device = new LuDeviceAttributeModel(result);
        return device;
    }

    /**
     * 设置时间
     *
     * @return
     */
    public static int setSystemTime(String ip, GregorianCalendar time) {
        if (ip == null) {
            ip = DEFAULTE_IP;
        }
        // A null calendar returns FAILURE without contacting the device.
        if(time == null)
            return LuHisiHttpProxy.FAILURE;

        // The fields are zero-padded into one 14-digit yyyyMMddHHmmss value, taken in the
        // calendar's own time zone. Calendar.MONTH is zero-based, hence the +1 that turns month 0
        // into 01. HOUR_OF_DAY runs 0 to 23, so 9 p.m. becomes 21.
        String url = String.format("http://%s%s/setsystime.cgi?" +
                        "&-time=%04d%02d%02d%02d%02d%02d", ip, CGI_PATH,
                time.get(GregorianCalendar.YEAR),
                time.get(GregorianCalendar.MONTH) + 1,
                time.get(GregorianCalendar.DAY_OF_MONTH),
                time.get(GregorianCalendar.HOUR_OF_DAY),
                time.get(GregorianCalendar.MINUTE),
                time.get(GregorianCalendar.SECOND));
        return httpProxy.doForSuccess(url);
    }

    /**
     * 获取TimeOsd的状态
     *
     * @return
     */
    public static Boolean getTimeOsd(String ip) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getworkmodeparam.cgi?" +
                "&-workmode=NORM_REC&-type=TIME_OSD", ip, CGI_PATH);
        return httpProxy.doForBoolean(url);
    }

    /**
     * 设置TimeOsd编码的状态
     */
    public static int setTimeOsd(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setworkmodeparam.cgi?" +
                "&-workmode=NORM_REC&-type=TIME_OSD&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 恢复出厂设置
     */
    public static void restoreFactorySettings(String ip){
        // Starts with a slash because setSocketNoReply appends it directly after CGI_PATH.
        String url = "/reset.cgi?";
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // Unlike the other commands, reset goes through the raw socket and returns nothing, so the
        // caller cannot tell whether the device accepted it.
        setSocketNoReply(url, ip);
    }

    /**
     * 获取wifi名字和信道
     */
    public static LuWiFiInfoModel getWifi(String ip) {
        LuWiFiInfoModel wifi = null;
        if (ip == null) {
            ip = DEFAULTE_IP;
        }

        Map<String, String> result = new TreeMap<String, String>();
        String url = String.format("http://%s%s/getwifi.cgi?", ip, CGI_PATH);

        int ret = httpProxy.doForMap(url, result);
        if(LuHisiHttpProxy.FAILURE == ret)
            return null;

        wifi = new LuWiFiInfoModel(result);
        return wifi;
    }

    /**
     * 设置wifi名字和信道
     */
    public static int setWifi(String ip,String wifiName, String wifiChannel) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // wifiName and wifiChannel go into the query unencoded, so callers must pass values that
        // are valid in a URL query.
        String url = String.format("http://%s%s/setwifi.cgi?" +
                "&-wifissid=%s&-wifichannel=%s", ip, CGI_PATH, wifiName, wifiChannel);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 获取屏幕的亮度信息
     */
    public static int getScreenBrightness(String ip){
        int ret = 0;
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getcommparam.cgi?" +
                "&-type=SCREEN_BRIGHTNESS", ip, CGI_PATH);
        // Returns the int the proxy parses from key value. setScreenBrightness writes the same
        // type through setcommparam.cgi.
        ret = httpProxy.doForIntByKey(url, "value");
        return ret;
    }

    /**
     * 设置屏幕亮度
     */
    public static int setScreenBrightness(String ip, String vaule) {
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setcommparam.cgi?" +
                "&-type=SCREEN_BRIGHTNESS&-value=%s", ip, CGI_PATH, vaule);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 通过socket向HTTP服务器发请求，不读取回复
     */
    private static void setSocketNoReply(String action, String ip){
        if(ip == null){
            ip = DEFAULTE_IP;
        }

        Log.d(TAG, "strUrl = " + action);
        Socket socket = null;
        OutputStream outputStream = null;
        try {
            // Opens a plain connection to port 80. setSoTimeout only limits reads, so the 6000 ms
            // does not bound the connect or the write.
            socket = new Socket(ip, 80);
            socket.setSoTimeout(6000); // set the timeout period
            outputStream = socket.getOutputStream();
            final String host = "Host: " + ip + "\r\n";
            // Builds a minimal HTTP/1.1 request by hand. For example, action /reset.cgi? gives the
            // line 'GET /cgi-bin/hisnet/reset.cgi? HTTP/1.1'. HTTP/1.1 requires the Host header,
            // and the final empty line ends the headers.
            final String first_line = "GET " + CGI_PATH + action + " " + "HTTP/1.1" + "\r\n";
            String request = first_line +
                    host +
                    "Connection: Keep-Alive\r\n" +
                    "User-Agent: HiCamera\r\n" +
                    "\r\n";
            // Encoded with the platform default charset; the request text is plain ASCII.
            outputStream.write(request.getBytes(Charset.defaultCharset()));
        } catch (UnknownHostException e) {
            Log.d(TAG, "strUrl = UnknownHostException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "strUrl = IOException");
            e.printStackTrace();
        } finally {
            // The socket and stream are closed whether or not the write succeeded, so the
            // connection ends right after the request is sent, without reading any reply.
            try {
                if (socket != null)
                    socket.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取工作模式
     */
    public static String getWorkMode(String ip){
        String ret = "NORM_REC";
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getworkmode.cgi?", ip, CGI_PATH);
        // Returns the proxy's value for key workmode, such as NORM_REC, the value getRecordState
        // checks for.
        ret = httpProxy.doForStringByKey(url, "workmode");
        return ret;
    }

    /**
     * 获取相机的数量
     * @param ip
     * @return
     */
    public static String getCamNum(String ip){
        String ret = "0";
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getcamnum.cgi?", ip, CGI_PATH);
        // The camera count comes back as a string, not a parsed number.
        ret = httpProxy.doForStringByKey(url, "camnum");
        return ret;
    }

    /**
     * 获取预览相机的Id号
     * @param ip
     * @return
     */
    public static String getPreviewCamId(String ip){
        String ret = "0";
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getpreviewcamid.cgi?", ip, CGI_PATH);
        ret = httpProxy.doForStringByKey(url, "previewcamid");
        return ret;
    }

    /**
     * 开始录像/停止录像
     */
    public static int startRecord(String ip, boolean isStart){
        // isStart selects -cmd=start or -cmd=stop; the same workmodecmd.cgi handles both.
        String cmd = isStart ? "start" : "stop";

        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/workmodecmd.cgi?" +
                "&-cmd=%s", ip, CGI_PATH, cmd);
        return httpProxy.doForSuccess(url);

    }

    /**
     * Always queries DEFAULTE_IP by passing null. Returns true only when the reply has workmode
     * NORM_REC and running equal to "true"; a failed request or any other mode gives false.
     */
    public static boolean getRecordState(){
        boolean ret = false;
        Map<String, String> state = new TreeMap<String, String>();
        if( LuHisiHttpProxy.SUCCESS == getWorkState(null, state)){
            Log.d("recordstate", "record state info = " + state);
            // After a SUCCESS, both workmode and running must be present, because equals is called
            // on the values taken from the map.
            if(state.get("workmode").equals("NORM_REC"))
                ret = state.get("running").equals("true") ? true : false;
        }
        return ret;
    }

    /**
     * 获取工作状态
     * @param ip
     * @param result
     * @return
     */
    public static int getWorkState(String ip, Map<String, String> result){
        if(ip == null)
            ip = DEFAULTE_IP;
        // Like getFileAttribute, this fills the caller's map and returns the proxy status; a null
        // map returns FAILURE without a request.
        if(result == null)
            return LuHisiHttpProxy.FAILURE;

        String url = String.format("http://%s%s/getworkstate.cgi?", ip, CGI_PATH);
        return httpProxy.doForMap(url, result);
    }

    /**
     * 设置工作模式
     */
    public static int setWorkMode(String ip, String workmode){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setworkmode.cgi?" +
                "&-workmode=%s", ip, CGI_PATH, workmode);
        return httpProxy.doForSuccess(url);

    }

    /**
     * 获取公共属性的能力集
     * @return
     */
    public static String getCommCapability(String ip, String type){
        String ret = "0";
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/getcommparamcapability.cgi?" +
                "&-type=%s", ip, CGI_PATH, type);
        // Returns the capability string for a common parameter type. getCapability does the same
        // for camera parameters scoped by work mode.
        ret = httpProxy.doForStringByKey(url, "capability");
        return ret;
    }

    /**
     * 获取公共属性的详细值
     */
    public static String getCommParameter(String ip, String type){
        String ret = "0";
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // type is any common parameter name, such as AUDIO or SCREEN_BRIGHTNESS as used by the
        // fixed getters above.
        String url = String.format("http://%s%s/getcommparam.cgi?" +
                "&-type=%s", ip, CGI_PATH, type);
        ret = httpProxy.doForStringByKey(url, "value");
        return ret;
    }

    /**
     * 设置公共属性的详细值
     */
    public static int setCommParameter(String ip, String type, String value){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setcommparam.cgi?" +
                "&-type=%s&-value=%s", ip, CGI_PATH, type, value);
        return httpProxy.doForSuccess(url);

    }

    /**
     * 获取相机属性的能力集
     * @return
     */
    public static String getCapability(String ip, String workMode, String type){
        String ret = "0";
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // The generic form of the per-mode capability query: both the work mode and the type come
        // from the caller.
        String url = String.format("http://%s%s/getcamparamcapability.cgi?" +
                "&-workmode=%s&-type=%s", ip, CGI_PATH, workMode, type);
        ret = httpProxy.doForStringByKey(url, "capability");
        return ret;
    }

    /**
     * 获取相机属性的详细值
     */
    public static String getParameter(String ip, String workMode, String type){
        String ret = "0";
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // getFlipState(ip, m) and getParameter(ip, m, "FLIP") send the same URL. The first returns
        // a Boolean, this one the raw value string.
        String url = String.format("http://%s%s/getcamparam.cgi?" +
                "&-workmode=%s&-type=%s", ip, CGI_PATH, workMode, type);
        ret = httpProxy.doForStringByKey(url, "value");
        return ret;
    }

    /**
     * 设置相机属性的详细值
     */
    public static int setParameter(String ip, String workMode, String type, String value){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // The generic setter. Unlike setFlipState and the other fixed setters, the work mode is
        // not forced to NORM_REC.
        String url = String.format("http://%s%s/setcamparam.cgi?" +
                "&-workmode=%s&-type=%s&-value=%s", ip, CGI_PATH, workMode, type, value);
        return httpProxy.doForSuccess(url);
    }

    /**
     * 获取设备ip地址，并设置
     */
    public static void guessDeviceIP(Context context){
        // 第一步，获取手机的ip地址
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // formatIpAddress turns the int from WifiInfo into dotted text, such as 192.168.1.23.
        String clientIp = Formatter.formatIpAddress(ipAddress);
        // 第二步，将ip的最后的地址的一位改为1，就是我们预设的设备端的ip地址
        String ip = clientIp.substring(0, clientIp.lastIndexOf('.'));
        ip = ip + ".1"; // 这里假设gateway与该设备上ip地址的前面三位是相同的，前面三位不同就不好办了
        if (ip.length() > 0){
            // Both statics change together. This affects every later call that passes a null ip,
            // every download URL, and the -ip value sent by registerClient and unregisterClient.
            DEFAULTE_IP = ip;
            CLIENT_IP = clientIp;
        }
    }
    /**
     * 注册客户端
     * @return
     */
    public static int registerClient(String ip){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // Sends CLIENT_IP, so guessDeviceIP must run first. Registering and unregistering differ
        // only in the -operation value.
        String url = String.format("http://%s%s/client.cgi?" +
                "&-operation=register&-ip=%s", ip, CGI_PATH, CLIENT_IP);
        return httpProxy.doForSuccess(url);
    }
    /**
     * 注销客户端
     * @return
     */
    public static int unregisterClient(String ip){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/client.cgi?" +
                "&-operation=unregister&-ip=%s", ip, CGI_PATH, CLIENT_IP);
        return httpProxy.doForSuccess(url);
    }

    public static int setAccessAlbum(String ip, boolean on){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // The boolean becomes -enable=1 or -enable=0 through %d. setSleepClock, setKeySound,
        // setLogoState and setBootMusic use the same mapping.
        String url = String.format("http://%s%s/setaccessalbum.cgi?" +
                "&-enable=%d", ip, CGI_PATH, (on ? 1 : 0));
        return httpProxy.doForSuccess(url);
    }

    public static int setScreenAutoSleep(String ip, int min){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // min goes into -time unchanged; no range check is made here.
        String url = String.format("http://%s%s/setscreenautosleep.cgi?" +
                "&-time=%d", ip, CGI_PATH, min);
        return httpProxy.doForSuccess(url);
    }

    public static int setSleepClock(String ip, boolean on){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setsleepclock.cgi?" +
                "&-enable=%d", ip, CGI_PATH, ( on ? 1 : 0 ));
        return httpProxy.doForSuccess(url);
    }

    public static int setKeySound(String ip, boolean on){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setkeysound.cgi?" +
                "&-enable=%d", ip, CGI_PATH, ( on ? 1 : 0 ));
        return httpProxy.doForSuccess(url);
    }

    public static int setLogoState(String ip, boolean on){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setlogoosd.cgi?" +
                "&-enable=%d", ip, CGI_PATH, ( on ? 1 : 0 ));
        return httpProxy.doForSuccess(url);
    }

    public static int setBootMusic(String ip, boolean on){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/setbootmusic.cgi?" +
                "&-enable=%d", ip, CGI_PATH, ( on ? 1 : 0 ));
        return httpProxy.doForSuccess(url);
    }

    public static int voswitch(String ip){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/voswitch.cgi?", ip, CGI_PATH);
        // Sends a voswitch command with no parameters and returns the proxy status.
        return httpProxy.doForSuccess(url);
    }

    public static void cancelUpgrade(String ip){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        String url = String.format("http://%s%s/cancelupgrade.cgi?", ip, CGI_PATH);
        // The proxy status is discarded, so the caller gets no result.
        httpProxy.doForSuccess(url);
    }
    /**
     * 检查与设备的连接
     */
    public static int setCheckConnect(String ip, String ipSet){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // ip chooses which device to contact, while ipSet is the address sent to it as -ip.
        String url = String.format("http://%s%s/checkconnect.cgi?&-ip=%s",
                ip, CGI_PATH, ipSet);
        return httpProxy.doForSuccess(url);
    }

    public static String getcamchnl(String ip, int camId){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // camId is formatted with %d, so 1 gives -camid=1; the method returns the reply's camchnl
        // value.
        String url = String.format("http://%s%s/getcamchnl.cgi?&-camid=%d",
                ip, CGI_PATH, camId);
        return httpProxy.doForStringByKey(url, "camchnl");
    }

    /**
     * model, softVersion and pktLen go into the query without encoding, and the result string is
     * returned unparsed.
     */
    public static String checkupgradepktinfo(String ip, String model, String softVersion, String pktLen){
        if(ip == null){
            ip = DEFAULTE_IP;
        }
        // This goes to checkupgradepktinfo.cgi with model, software version and packet length,
        // and reads back "SvrFuncResult".
        String url = String.format("http://%s%s/checkupgradepktinfo.cgi?&-model=%s&-softversion=%s&-pktlen=%s",
                ip, CGI_PATH, model, softVersion, pktLen);
        return httpProxy.doForStringByKey(url, "SvrFuncResult");
    }

}
