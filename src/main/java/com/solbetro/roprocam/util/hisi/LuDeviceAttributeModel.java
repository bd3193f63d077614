/*
 * Copies the device's model, type and firmware version out of a string key map; the firmware
 * version comes from the "softversion" key.
 */
package com.solbetro.roprocam.util.hisi;

import java.util.Map;

public class LuDeviceAttributeModel {
  public String model;
  public String type;
  public String firmwareVersion;
  public String firmwareDate;
  public String hardware;
  public String system;
  public String sensor;
  public String chip;

  public LuDeviceAttributeModel(Map<String, String> map) {
    model = map.get("model");
    type = map.get("type");
    firmwareVersion = map.get("softversion");
  }
}
