/*
 * Interprets a device's memory card status map. For a working card, it derives space figures and
 * display strings from the reported total and free space.
 */
package com.solbetro.roprocam.util.hisi;

import java.util.Map;

public class LuSDInfoModel {
  public boolean hasSDCard;
  public LuSDCardState sdState;
  public String sdErrorDescribe;

  public String totalCapacity;
  public String usedCapacity;
  public String freeCapacity;

  public String usedDescribe;
  public float usedPercent;

  public LuSDInfoModel(Map<String, String> map) {
    String strSdstatus = map.get("sdstatus");
    // Status values other than "0", "4" and "1" leave the state and all figures unset.
    if (strSdstatus.equals("0")) {
      sdState = LuSDCardState.LuSDCardState_nocard;
    } else if (strSdstatus.equals("4")) {
      sdState = LuSDCardState.LuSDCardState_sderror;
    } else if (strSdstatus.equals("1")) {
      sdState = LuSDCardState.LuSDCardState_normal;

      float total = 0.0f;
      float used = 0.0f;
      float free = 0.0f;
      String totalSpace = map.get("sdtotalspace");
      if (totalSpace != null) {
        total = Integer.valueOf(totalSpace);
      }
      String freeSpace = map.get("sdfreespace");
      if (freeSpace != null) {
        free = Integer.valueOf(freeSpace);
      }
      // A card reporting no free space is marked full rather than normal.
      if (free == 0.0f) {
        sdState = LuSDCardState.LuSDCardState_sdfull;
      }
      used = total - free;

      totalCapacity = String.format("%.1f MB", total);
      usedCapacity = String.format("%.1f MB", used);
      freeCapacity = String.format("%.1f MB", free);

      usedDescribe = String.format("%.1fMB/%.1fMB", used, total);
      // A fraction, not a percentage: total "1000" and free "250" give used 750,
      // "750.0MB/1000.0MB" and 0.75, while a zero total gives 0.
      usedPercent = (total != 0.0f) ? (used / total) : 0.0f;

    }
  }
}
