/*
 * Contract for the server's file operations on logical names; results are reply codes sent back to
 * the client, except readFile, which returns content or null.
 */
package com.elderex.filemanager.server;

import java.io.BufferedInputStream;
import java.io.IOException;

public interface FileHandle {
	
	public BufferedInputStream readFile(String path);

	public String deleteFile(String path);

	public String isHasFile(String path);

	public String updateFile(String path, BufferedInputStream inputStream)
			throws IOException;
	
	public String copyFile(String from_file,String to_file)
			throws IOException;
}
