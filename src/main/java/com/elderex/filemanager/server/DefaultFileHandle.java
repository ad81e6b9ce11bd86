/*
 * Server-side FileHandle that maps logical names to disk paths through FilePath.findFile and
 * answers with text codes such as "ok" and "false". Uploads are written to a ".pre" sibling and
 * then swapped in, keeping the prior version as ".bak", while FilePath records the file's status
 * during the write.
 */
package com.elderex.filemanager.server;

import com.elderex.filemanager.server.util.FilePath;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 默认平台文件任务调用处理管理层
 */
public class DefaultFileHandle implements FileHandle {

	/**
	 * These codes are sent to the client, which counts only "ok", case ignored, as success.
	 */
	public final static String RTN_SUCCESS = "ok";
	public final static String RTN_DISSUCCESS = "false";
	public final static String RTN_BUSY = "busy";
	public final static String RTN_WAIT = "waiting";
	/**
	 * Must be set before any operation, since every path lookup goes through it.
	 */
	public FilePath filePath;
	
	public FilePath getFilePath() {
		return filePath;
	}

	public void setFilePath(FilePath filePath) {
		this.filePath = filePath;
	}

	private String getDirString(String file){
		return filePath.findFile(file);
	}
	
	public String copyFile(String from_file, String to_file)throws IOException{
		String path = getDirString(from_file);
		File picfile = new File(path);
		String tag_path = getDirString(to_file);
		File tag_picfile = new File(tag_path);
		if(picfile.exists() && picfile.isFile()){
			// Missing parent directories of the target are created first.
			if(!tag_picfile.getParentFile().exists()) tag_picfile.getParentFile().mkdirs();
			try{ 
				BufferedInputStream ins = new BufferedInputStream(new FileInputStream(picfile)); 
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tag_picfile)); 
                byte[] buffer = new byte[1024]; 
                int c = 0; 
                while ((c = ins.read(buffer)) != -1) { 
                          out.write(buffer, 0, c);            

                } 
                out.flush(); 
                ins.close(); 
                out.close(); 
			}catch (FileNotFoundException e){
				return RTN_DISSUCCESS;
			}
			// Success needs a non-empty target, so copying an empty source reports "false".
			if(tag_picfile.exists() && tag_picfile.length()>0){
				return RTN_SUCCESS;
			}else{
				return RTN_DISSUCCESS;
			}
		}else{
			return RTN_DISSUCCESS;
		}
	}
	
	public String deleteFile(String par) {
		File picfile = new File(getDirString(par));
		// The FilePath record is removed only after the disk file is really deleted.
		if(picfile.exists() && picfile.delete()){
			filePath.delFile(par);
			return RTN_SUCCESS;
		}
		return RTN_DISSUCCESS;
	}

	/**
	 * exists is also true for a directory.
	 */
	public String isHasFile(String par) {
		File picfile = new File(getDirString(par));
		if (picfile.exists()) {
			return RTN_SUCCESS;
		}
		return RTN_DISSUCCESS;
	}

	/**
	 * Returns null for a missing file or a directory; the server then sends nothing.
	 */
	public BufferedInputStream readFile(String par) {
		String path = getDirString(par);
		File picfile = new File(path);
		if (picfile.exists() && picfile.isFile()) {
			try {
				return new BufferedInputStream(new FileInputStream(picfile));
			} catch (FileNotFoundException ex) {
				return null;
			}
		} else {
			return null;
		}
	}

	public String updateFile(String par, BufferedInputStream socketReader)
			throws IOException {
		String file =  getDirString(par);
		File mainFile = new File(file);
		// E.g. a name resolving to "/data/a.jpg" is staged as "/data/a.jpg.pre" and backed up as
		// "/data/a.jpg.bak".
		File preFile = new File(file + ".pre");
		File bakFile = new File(file + ".bak");
		File dirFile = preFile.getParentFile();
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// If the staging file still exists when the JVM exits, it is deleted then.
		preFile.deleteOnExit();
		// The file is marked temporary while being written and marked ever again on success, or on
		// failure when an older main file remains.
		filePath.setFileStatus(par, FilePath.FILESTATUS_TEMP);
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(preFile));
			byte[] buffer = new byte[1024];
			int c = 0;
			// Reads until end of stream, which the client signals by shutting down its output.
			while ((c = socketReader.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
			out.flush();
			out.close();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		// An empty upload leaves the main file untouched and returns "false".
		if (preFile.exists() && preFile.length() > 0) {
			// Order matters: drop the old backup, move the main file to the backup, then move the
			// staged file into place.
			if (bakFile.exists()) {
				bakFile.delete();
			}
			if (mainFile.exists()) {
				mainFile.renameTo(bakFile);
			}
			preFile.renameTo(mainFile);
			filePath.setFileStatus(par, FilePath.FILESTATUS_EVER);
			return RTN_SUCCESS;
		} else {
			if (mainFile.exists())
				filePath.setFileStatus(par, FilePath.FILESTATUS_EVER);
			return RTN_DISSUCCESS;
		}
	}
}
