/*
 * Reads Wi-Fi settings from a device's string key map; numeric fields that cannot be parsed stay
 * 0, and the remaining fields are still read.
 */
package com.solbetro.roprocam.util.hisi;

import java.util.Map;

public class LuWiFiInfoModel {
  public boolean bOpened;
  public String ssid;
  public String password;
  public int secretmode;
  public int wifichannel;
  public int links;

  public LuWiFiInfoModel(Map<String, String> map) {
    String enableWifi = map.get("enablewifi");
    // Open only when "enablewifi" is present and equals 1; a missing key means closed.
    bOpened = (enableWifi != null) && Integer.valueOf(enableWifi) == 1;
    ssid = map.get("wifissid");
    password = map.get("wifikey");
    try {
      secretmode = Integer.valueOf(map.get("secretmode"));
    } catch (Exception e) {
      // 缺失或无效时保持默认值
    }
    try {
      wifichannel = Integer.valueOf(map.get("wifichannel"));
    } catch (Exception e) {
      // 缺失或无效时保持默认值
    }
    try {
      links = Integer.valueOf(map.get("links"));
    } catch (Exception e) {
      // 缺失或无效时保持默认值
    }
  }
}
