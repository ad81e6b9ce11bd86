/*
 * Contract for resolving, deleting and flagging file keys, with temporary and permanent status
 * codes.
 */
package com.elderex.filemanager.server.util;

/**
 * 文件路径定位方案
 *
 */
public interface FilePath {
	public int FILESTATUS_TEMP=0;
	public int FILESTATUS_EVER=1;
	
	/**
	 * 根据userKey查找文件路径
	 */
	String findFile(String par);
	int delFile(String par);
	void setFileStatus(String par,int state);
}
