/*
 * Holds one device's id, media types, channel, size, credentials and status flags as a
 * Serializable bean, so the whole object can go through Java serialization. Fields keep Java
 * defaults unless the four-argument constructor or a setter fills them.
 */
package com.solbetro.roprocam.vo;

import java.io.Serializable;

public class DevInfo implements Serializable{
    private String devId;
    private int hkid;
    private String videotype;
    private String audioType;
    private int channel;
    private String Name;
    private int width;
    private int height;
    /**
     * checked and isSelect are separate selection flags, and setting one leaves the other
     * unchanged.
     */
    private boolean checked;
    public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	private boolean isSelect;
    public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	private int timeShrust;
    private String Password;
    private boolean isOnline;
    /**
     * The accessors follow the JavaBean boolean pattern: isGetting reads the flag and setGetting
     * writes it.
     */
    private boolean isGetting;
    
    public boolean isGetting() {
		return isGetting;
	}
	public void setGetting(boolean isGetting) {
		this.isGetting = isGetting;
	}

	private int index;
    private String callId;
    private int status;
    /**
     * Kept apart from Password, and neither setter touches the other field.
     */
    private String wanPassword;
    
    public String getWanPassword() {
		return wanPassword;
	}
	public void setWanPassword(String wanPassword) {
		this.wanPassword = wanPassword;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public String getCallId() {
		return callId;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

	public int getHkid() {
		return hkid;
	}
	public void setHkid(int hkid) {
		this.hkid = hkid;
	}

	public String getDevId() {
		return devId;
	}
	public void setDevId(String devId) {
		this.devId = devId;
	}

	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getAudioType() {
		return audioType;
	}
	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}
	public String getName() {
		return Name;
	}
	/**
	 * The field is the capitalized Name, so the lowercase parameter does not shadow it and no this
	 * prefix is needed; setPassword works the same way.
	 */
	public void setName(String name) {
		Name = name;
	}
	public String getVideotype() {
		return videotype;
	}
	public void setVideotype(String videotype) {
		this.videotype = videotype;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getTimeShrust() {
		return timeShrust;
	}
	public void setTimeShrust(int timeShrust) {
		this.timeShrust = timeShrust;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public boolean isOnline() {
		return isOnline;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public int getNetType() {
		return netType;
	}
	public void setNetType(int netType) {
		this.netType = netType;
	}
	/**
	 * Declared after its accessors, which Java allows because fields are visible throughout the
	 * class body.
	 */
	private int netType;
    /**
     * Fills only devId, hkid and the two type strings; every other field stays null, 0 or false
     * until a setter runs.
     */
    public DevInfo(String devId,  int hkid, String videotype, String audioType)
    {
        this.devId = devId;
        this.hkid=hkid;
        this.videotype = videotype;
        this.audioType = audioType;
    }
    /**
     * Lets callers build the object field by field through setters.
     */
    public DevInfo() {
    }

}
