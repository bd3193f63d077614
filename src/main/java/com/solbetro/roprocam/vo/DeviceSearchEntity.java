/*
 * Holds an SSID, a password and a selection flag; both strings start empty rather than null.
 */
package com.solbetro.roprocam.vo;

public class DeviceSearchEntity {
	public String SSID = "";
	public String PWD = "";
	public boolean isSelect = false;
}
