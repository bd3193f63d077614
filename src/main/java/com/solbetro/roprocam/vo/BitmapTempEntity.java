package com.solbetro.roprocam.vo;

/**
 * Name, path and type of a local picture, copied out of a BitmapEntity for the open-file lists.
 */
public class BitmapTempEntity {
	/**
	 * Name and path are set separately, so nothing here keeps them naming the same file.
	 */
	private String fileName;
	private String filePath;
	private String type;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
