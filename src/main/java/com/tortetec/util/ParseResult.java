/*
 * Holds one parsed camera reply as plain fields with getters and setters; nothing is computed
 * here, so each field stays null until a parser sets it. A reply fills only the fields that match
 * its shape: a single value, or one of the lists or maps.
 */
package com.tortetec.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * A parsed camera reply: Cmd, Status and Value or String, or the lists and maps that some
 * commands answer with.
 */
public class ParseResult {
	private String cmd;
	private String status;
	private String value;
	private String string;
	private String SSID;
	private String PASSPHRASE;
	/**
	 * A raw Map, so callers must cast its keys and values themselves.
	 */
	private Map deviceStatusMap;
	/**
	 * Rows of the camera's file list, one FileItem per file.
	 */
	private ArrayList<FileItem> fileItemList;
	private ArrayList<String> recIndexList;
	private ArrayList<String> recInfoList;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPASSPHRASE() {
		return PASSPHRASE;
	}

	public void setPASSPHRASE(String PASSPHRASE) {
		this.PASSPHRASE = PASSPHRASE;
	}

	public Map getDeviceStatusMap() {
		return deviceStatusMap;
	}

	public void setDeviceStatusMap(Map deviceStatusMap) {
		this.deviceStatusMap = deviceStatusMap;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it also changes this
	 * result.
	 */
	public ArrayList<FileItem> getFileItemList() {
		return fileItemList;
	}

	public void setFileItemList(ArrayList<FileItem> fileItemList) {
		this.fileItemList = fileItemList;
	}

	public ArrayList<String> getRecIndexList() {
		return recIndexList;
	}

	public void setRecIndexList(ArrayList<String> recIndexList) {
		this.recIndexList = recIndexList;
	}

	public ArrayList<String> getRecInfoList() {
		return recInfoList;
	}

	public void setRecInfoList(ArrayList<String> recInfoList) {
		this.recInfoList = recInfoList;
	}
}
