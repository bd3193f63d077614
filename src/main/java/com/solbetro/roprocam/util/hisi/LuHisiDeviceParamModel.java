/*
 * Holds one selectable device setting: the raw option values from a comma-separated list and, at
 * the same indices, their display text from a shared lookup table. It also keeps the currently
 * chosen option and its index.
 */
package com.solbetro.roprocam.util.hisi;

import android.content.Context;

import com.garretro.trendvision.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LuHisiDeviceParamModel {

  public List<String> capacityArr = new ArrayList<String>();
  public List<String> localCapacityArr = new ArrayList<String>();
  public String capacityName;
  public String curCapacity;
  public int curIndex;
  /**
   * Shared by all instances and filled once, from whichever Context the first constructor call
   * receives, so later calls reuse those strings.
   */
  public static HashMap<String, String> localizableDict;

  public LuHisiDeviceParamModel(String capacityArrayString, String name, Context context) {
    super();
    this.capacityName = name;

    if (localizableDict == null) {
      localizableDict = new HashMap<>();
      // Covers "1MIN" to "30MIN" in both cases, e.g. "5min" maps to "5 " followed by the localized
      // minute word.
      for (int i = 1; i <= 30; i++) {
        localizableDict.put(String.format("%dMIN", i),
            String.format("%d %s", i, context.getResources().getString(R.string.global_minute)));
        localizableDict.put(String.format("%dmin", i),
            String.format("%d %s", i, context.getResources().getString(R.string.global_minute)));
      }
      localizableDict.put("OFF", context.getResources().getString(R.string.dev_setting_level_close));
      localizableDict.put("LOW", context.getResources().getString(R.string.dev_setting_level_low));
      localizableDict.put("MIDDLE",
          context.getResources().getString(R.string.dev_setting_level_medium));
      localizableDict.put("HIGH", context.getResources().getString(R.string.dev_setting_level_high));
    }

    String[] parts = capacityArrayString.split(",");
    for (int i = 0; i < parts.length; i++) {
      // Options missing from the table add null here, keeping both lists the same length; e.g.
      // "OFF,7S" gives the localized close label and then null.
      String strLocal = localizableDict.get(parts[i]);
      localCapacityArr.add(strLocal);
      capacityArr.add(parts[i]);
    }
    curIndex = 0;
  }

  public void setCurrentCapacity(String capacity) {
    this.curCapacity = capacity;
    if (capacity != null) {
      // Gives -1 when the value is not among the options; a null capacity leaves the previous
      // index unchanged.
      curIndex = capacityArr.indexOf(capacity);
    }
  }
}
