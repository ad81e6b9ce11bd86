/*
 * Wraps a ClientPerformer bound to one server address and offers file calls: storing a stream
 * under a generated name, overwriting by path, deleting, testing for existence and reading. Each
 * call opens its own socket through the performer, so an instance keeps no connection between
 * calls.
 */
package com.elderex.filemanager.agent;

import com.elderex.filemanager.client.ClientHandle;
import com.elderex.filemanager.client.ClientPerformer;
import com.elderex.filemanager.server.util.AppConstants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class CollectAgent {
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private ClientPerformer perform = null;
	
	/**
	 * The default address comes from AppConstants; parseInt throws NumberFormatException if the
	 * port constant is not numeric.
	 */
	public CollectAgent(){
		if(perform==null){
			String ip =AppConstants.SORCKET_IP;
			int port = Integer.parseInt(AppConstants.SORCKET_PORT);
			perform =new ClientPerformer(ip, port);
		}
	}

	public CollectAgent(String ip,int port){
		if(perform==null){
			perform =new ClientPerformer(ip, port);
		}
	}
	
	/**
	 * 根据pack打包类别获得打包后的文件路径
	 * 
	 * @param pack
	 * @return
	 */
	private synchronized String pack(String pack){
		// The name is the prefix followed by a random UUID, e.g. prefix "img/" gives "img/" plus a
		// 36-character UUID, and a null prefix gives the bare UUID.
		UUID uuid = UUID.randomUUID();
		if(pack==null)pack="";
		return pack+uuid;
	}
	
	public String addRandomFile(BufferedInputStream inputfile) throws InterruptedException, IOException{
		return addRandomFile(null,inputfile);
	}
	
	public String addRandomFile(String package_path,BufferedInputStream inputfile) throws InterruptedException, IOException{
		String file = pack(package_path);
		// The generated name is returned only when the server answered ok, so callers must check
		// for null.
		if(perform.addFile(file,inputfile)){
			return file;
		}else {
			return null;
		}
	}

	public boolean addOrUpdateFile(String path,
			BufferedInputStream inputfile) throws InterruptedException, IOException {
		return perform.updateFile(path, inputfile);
	}
	
	public final boolean delFile(String path) throws InterruptedException, IOException{
		return perform.delFile(path);
	}

	public boolean isHasFile(String path) throws IOException, InterruptedException {
		return perform.isHasFile(path);
	}
	
	/**
	 * The returned stream is the socket's input, with a 2000 ms read timeout; the caller must read
	 * it to the end and close it, which also closes the socket.
	 */
	public final BufferedInputStream readFile(String path) throws InterruptedException, IOException{
		ClientHandle handle = perform.readFile(path);
		return handle.getReader();
	}
}
