/*
 * Declares client-side operations on a remote file store addressed by path strings; boolean
 * results report whether the server answered success, and readFile returns a handle whose reader
 * yields the content.
 */
package com.elderex.filemanager.client;

import java.io.BufferedInputStream;
import java.io.IOException;

public interface Client {
	
	public boolean isHasFile(String filePath) throws IOException, InterruptedException ;
	
	public boolean copyFile(String filePath,String copyFilePath) throws IOException, InterruptedException ;

	public boolean delFile(String filePath) throws InterruptedException, IOException;
	
	public boolean addFile(String filePath, BufferedInputStream inputFile) throws InterruptedException, IOException ;

	public boolean updateFile(String filePath,BufferedInputStream inputFile) throws InterruptedException, IOException;

	public ClientHandle readFile(String path) throws InterruptedException, IOException;
}
