/*
 * Keeps the push server informed of this device's Firebase token. When the token refreshes, the
 * stored push id decides the path. Without an id, registTokenThread registers the token and stores
 * the id and token the server returns. With an id, updateTokenThread sends the id with the new
 * token and stores both once the server accepts. Both threads post the same extra fields through
 * HttpUtils.submitPostData: firmware model and version read from preferences, and a numeric system
 * language code. Both treat a retCode of 0 as success, and preferences are the only state carried
 * between refreshes.
 */
package com.solbetro.roprocam.service;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.util.Utils;

import java.util.HashMap;
import java.util.Locale;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private String pushServerUrl = "http://pushserver.example:8080/DgsServer/";

    @Override
    public void onTokenRefresh() {
        // 这里是Firebase推送token刷新的回调地方

        // 获取更新后的token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("IDService", "Refreshed token: " + refreshedToken);

        //此处需要将token发送至Server
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        Log.i("IDService", "token:" + token);
        // A missing or empty push id means no registration has succeeded yet, because the id is
        // stored only after a retCode of 0.
        String registedPushId = Utils.getValueFromPrefrence(this, Utils.pushIdPrefence);
        String registedPushToken = Utils.getValueFromPrefrence(this, Utils.pushTokenPrefence);
        //如果为第一次安装(增加设备信息用于确定版本)，则执行服务器注册，否则更新服务器用户信息
        if (registedPushId == null || "".equals(registedPushId)) {
            //向服务器注册Token
            Log.d("IDService", "新用户注册");
            // The network call runs on a new thread started for each refresh, not inside the
            // callback.
            Thread registThread = new Thread(new registTokenThread(token));
            registThread.start();
        } else {
            //更新Token信息
            Thread updateThread = new Thread(new updateTokenThread(registedPushId, token));
            updateThread.start();
        }
    }

    /**
     * Registers a device for the first time. The pushId it saves moves later refreshes onto the
     * update path.
     */
    class registTokenThread implements Runnable {
        private String token;

        public registTokenThread(String token) {
            super();
            this.token = token;
        }

        @Override
        public void run() {
            String url = HttpUtils.TS_APPREGISTER;
            HashMap<String, String> params = new HashMap<>();
            params.put("userType", "1");
            params.put("pushToken", token);
            String firmWareInfo = Utils.getValueFromPrefrence(MyFirebaseInstanceIDService.this, Utils.curDeviceVersionPrefence);
            if (StringUtil.isNotEmpty(firmWareInfo)) {
                // The stored firmware value is expected as model and version joined by an
                // underscore; for example "A_1.2" gives model "A" and version "1.2".
                String deviceModel = firmWareInfo.split("_")[0];
                String deviceVersion = firmWareInfo.split("_")[1];
                params.put("firmWareModel", deviceModel);
                params.put("firmWareVersion", deviceVersion);
            }
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            // Maps the locale language to the server's codes: zh gives 1, ru gives 3, vi gives 4,
            // and any other language gives 2.
            if (language.endsWith("zh"))
                params.put("sysLanguage", "1");
            else if (language.endsWith("ru"))
                params.put("sysLanguage", "3");
            else if (language.endsWith("vi"))
                params.put("sysLanguage", "4");
            else
                params.put("sysLanguage", "2");

            String backJson = HttpUtils.submitPostData(url, params, "UTF-8");
            Log.d("IDService", "registTokenThread:" + backJson);
            // An empty reply or a non-zero retCode leaves preferences unchanged, so the next
            // refresh attempts registration again.
            if (StringUtil.isNotEmpty(backJson)) {
                JSONObject object = JSONObject.parseObject(backJson);
                int retCode = (int) object.get("retCode");
                if (retCode == 0) {
                    JSONObject tokenInfo = object.getJSONObject("data");
                    // The id is read with toString so that a numeric JSON value is stored as text.
                    String pushId = tokenInfo.get("id").toString();
                    String pushToken = (String) tokenInfo.get("pushToken");
                    Utils.setValueToPrefrence(MyFirebaseInstanceIDService.this, Utils.pushIdPrefence, pushId);
                    Utils.setValueToPrefrence(MyFirebaseInstanceIDService.this, Utils.pushTokenPrefence, pushToken);
                }
            }
        }
    }

    /**
     * Updates a device that is already registered, sending the stored id along with the same extra
     * fields as registration.
     */
    class updateTokenThread implements Runnable {
        private String id;
        private String token;

        public updateTokenThread(String id, String token) {
            super();
            this.id = id;
            this.token = token;
        }

        @Override
        public void run() {
            String url = HttpUtils.TS_APPUPDATE;
            HashMap<String, String> params = new HashMap<>();
            params.put("id", id);
            params.put("pushToken", token);
            String firmWareInfo = Utils.getValueFromPrefrence(MyFirebaseInstanceIDService.this, Utils.curDeviceVersionPrefence);
            if (StringUtil.isNotEmpty(firmWareInfo)) {
                String deviceModel = firmWareInfo.split("_")[0];
                String deviceVersion = firmWareInfo.split("_")[1];
                params.put("firmWareModel", deviceModel);
                params.put("firmWareVersion", deviceVersion);
            }
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.endsWith("zh"))
                params.put("sysLanguage", "1");
            else if (language.endsWith("ru"))
                params.put("sysLanguage", "3");
            else if (language.endsWith("vi"))
                params.put("sysLanguage", "4");
            else
                params.put("sysLanguage", "2");
            String backJson = HttpUtils.submitPostData(url, params, "UTF-8");
            Log.d("IDService", "updateTokenThread:" + backJson);
            if (StringUtil.isNotEmpty(backJson)) {
                JSONObject object = JSONObject.parseObject(backJson);

                int retCode = (int) object.get("retCode");
                // On success, the id and token that were sent are stored, not values taken from
                // the reply.
                if (retCode == 0) {
                    Utils.setValueToPrefrence(MyFirebaseInstanceIDService.this, Utils.pushIdPrefence, id);
                    Utils.setValueToPrefrence(MyFirebaseInstanceIDService.this, Utils.pushTokenPrefence, token);
                }
            }
        }
    }
}
