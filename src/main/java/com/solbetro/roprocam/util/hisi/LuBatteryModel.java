/*
 * Turns a device's string key map into battery fields, where charging and AC power are true only
 * for the value "1".
 */
package com.solbetro.roprocam.util.hisi;

import java.util.Map;

public class LuBatteryModel {
  public int capacity; // 0-100
  public boolean bCharge;
  public boolean bPower;

  public LuBatteryModel(Map<String, String> map) {
    String strCapacity = map.get("capacity");
    String strCharge = map.get("charge");
    String strPower = map.get("ac");
    bCharge = (strCharge != null && strCharge.equals("1"));
    bPower = (strPower != null && strPower.equals("1"));
    if (strCapacity != null) {
      capacity = Integer.parseInt(strCapacity);
      // Out-of-range readings such as "150" or "-3" become 0, as does a missing capacity, which
      // keeps the int default.
      if (capacity > 100 || capacity < 0) {
        capacity = 0;
      }
    }
  }
}
