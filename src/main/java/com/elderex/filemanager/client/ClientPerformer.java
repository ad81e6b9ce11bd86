/*
 * Implements Client by encoding each operation as a text command, a keyword joined with paths by
 * Server.strSplite, and sending it on a fresh connection through ClientHandle. Uploads put the
 * content stream after the command. Boolean operations read one reply frame and close the
 * connection, while readFile returns the open handle so the caller can stream the file.
 */
package com.elderex.filemanager.client;

import com.elderex.filemanager.server.Server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ClientPerformer implements Client{
	private String ip ;
	private int port;

	public ClientPerformer(String ip,int port){
	        this.ip = ip;
	        this.port = port;
	}
	
	/**
	 * The handle is returned still open; the file content is whatever its reader yields until end
	 * of stream.
	 */
	public ClientHandle readFile(String file) throws InterruptedException, IOException{
		StringBuffer command = new StringBuffer("cmd_load");
		command.append(Server.strSplite).append(file);
		List inputList = new ArrayList();
		inputList.add(command.toString());
		ClientHandle handle = getClientHandle();
		handle.setInputList(inputList);
		handle.run();
		return handle;
	}
	
	public boolean isHasFile(String file) throws IOException, InterruptedException{
		StringBuffer command = new StringBuffer("cmd_exist");
		command.append(Server.strSplite).append(file);
		List inputList = new ArrayList();
		inputList.add(command.toString());
		return commitAndReturnBoolean(inputList);
	}
	
	public boolean copyFile(String from_file,String to_file) throws IOException, InterruptedException{
		StringBuffer command = new StringBuffer("cmd_copy");
		command.append(Server.strSplite).append(from_file).append(Server.strSplite).append(to_file);
		List inputList = new ArrayList();
		inputList.add(command.toString());
		return commitAndReturnBoolean(inputList);
	}

	public boolean delFile(String file) throws InterruptedException, IOException{
		StringBuffer command = new StringBuffer("cmd_del");
		command.append(Server.strSplite).append(file);
		List inputList = new ArrayList();
		inputList.add(command.toString());
		return commitAndReturnBoolean(inputList);
	}
	
	/**
	 * Add and update both send cmd_add; the server passes it to updateFile, which replaces an
	 * existing file.
	 */
	private boolean addOrUpdateFile(String file, BufferedInputStream inputfile) throws InterruptedException, IOException {
		StringBuffer command = new StringBuffer("cmd_add");
		command.append(Server.strSplite).append(file);
		List inputList = new ArrayList();
		inputList.add(command.toString());
		inputList.add(inputfile);
		return commitAndReturnBoolean(inputList);
	}
	
	public boolean addFile(String file, BufferedInputStream inputfile) throws InterruptedException, IOException {
		return addOrUpdateFile(file,inputfile);
	}
	
	public boolean updateFile(String file, BufferedInputStream inputfile) throws InterruptedException, IOException {
		return addOrUpdateFile(file,inputfile);
	}
	
	private boolean commitAndReturnBoolean(List inputList) throws IOException, InterruptedException{
		ClientHandle handle = getClientHandle();
		handle.setInputList(inputList);
		handle.run();
		BufferedInputStream in = handle.getReader();
		if(in==null){
			handle.close();
			return false;
		}
		byte[] buffer=new byte[1024];
		String readString;
		try {
			readString=readString(in, buffer);
		} finally {
			handle.close();
		}
		// The match ignores case, so "OK" also counts as success; "false", an empty reply or
		// anything else gives false.
		if("ok".equalsIgnoreCase(readString)){
			return true;
		}else{
			return false;
		}
	}
	
	private ClientHandle getClientHandle() throws IOException, InterruptedException{
		Socket socket = null;
		int retry = 4;
		// With retry at 4 the loop body runs at most four times, sleeping 10 ms after each failed
		// connect, then InterruptedException is thrown as a busy signal.
		while (retry--!=0) {
			try {
				socket = new Socket(ip, port);
				if(socket!=null)break;
			} catch (Exception e) {
				
			}
				Thread.sleep(10);
		}
		if(socket == null){
			throw new InterruptedException("服务器忙!");
		}
		return new ClientHandle(socket);
	}

	private String readString(BufferedInputStream in, byte[] buffer)
			throws IOException {
		int i;
		// One read gives the reply; if the stream ended with no reply, len is -1, the loop is
		// skipped, i stays 0 and the empty string makes the caller return false.
		int len = in.read(buffer);
		for(i=0;i<len;i++){
			System.out.println("进度："+(i*100/len)+"%");
			if(buffer[i]==0){
				break;
			}
		}
		return new String(buffer,0,i);
	}

}
