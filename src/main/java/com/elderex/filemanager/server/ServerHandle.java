/*
 * Serves one client connection on its own thread: reads a single 1024-byte command frame, splits
 * it by Server.strSplite into a keyword and paths, and dispatches to the FileHandle bean from
 * FMBeanFactory. It writes back either raw file bytes or one reply frame, then closes the streams
 * and socket and removes the socket from Server.list.
 */
package com.elderex.filemanager.server;

import com.elderex.filemanager.server.util.FMBeanFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ServerHandle extends Thread {

	private BufferedInputStream reader;
	private BufferedOutputStream writer;
	private Socket socket;
	private FileHandle agent;
	
	public FileHandle getAgent() {
		return agent;
	}

	public void setAgent(FileHandle agent) {
		this.agent = agent;
	}

	public ServerHandle(Socket socket) throws IOException{

		reader = new BufferedInputStream(socket.getInputStream());
		writer = new BufferedOutputStream(socket.getOutputStream());
		this.socket =  socket;
		agent = (FileHandle)FMBeanFactory.getBean("fileHandle");
	}
	
	/**
	 * With no socket, closeHandle closes only the two streams.
	 */
	public ServerHandle(BufferedInputStream reader,
			BufferedOutputStream writer) {
		this.reader = reader;
		this.writer = writer;
		agent = (FileHandle)FMBeanFactory.getBean("fileHandle");
	}

	@Override
	public void run() {

		byte[] buffer = new byte[1024];
		try {
			// The command must fit in the first 1024 bytes; for uploads the content follows, so
			// after this read the reader is positioned exactly at the file bytes.
			String info = readString(buffer);
			System.out.println(info);
			String[] infoAr = info.split(Server.strSplite);
			String cmd = infoAr[0];

			// cmd_exist and cmd_copy match case-sensitively, the others ignore case; an unknown
			// keyword writes nothing.
			if ("cmd_load".equalsIgnoreCase(cmd)) {
				String file=infoAr[1];
				BufferedInputStream ins = agent.readFile(file);
				// For a missing file the client's reader reaches end of stream at once.
				if (ins == null) {
					// nothing is sent for a missing file
				}else{
					int c = 0;
					while ((c = ins.read(buffer)) != -1) {
						writer.write(buffer, 0, c);
					}
					writer.flush();
					ins.close();
				}
			} else if ("cmd_del".equalsIgnoreCase(cmd)) {
				String file=infoAr[1];
				String flag = agent.deleteFile(file);
				if(flag!=null){
					writeString(flag);
				}
				writer.flush();
			} else if ("cmd_exist".equals(cmd)) {
				String file=infoAr[1];
				String flag = agent.isHasFile(file);
				if(flag!=null){
					writeString(flag);
				}
				writer.flush();
			} else if ("cmd_add".equalsIgnoreCase(cmd)) {
				String file=infoAr[1];
				String flag = agent.updateFile(file, reader);
				if(flag!=null){
					writeString(flag);
				}
				writer.flush();
			} else if ("cmd_upt".equalsIgnoreCase(cmd)) {
				String file=infoAr[1];
				String flag = agent.updateFile(file, reader);
				if(flag!=null){
					writeString(flag);
				}
				writer.flush();
			} else if ("cmd_copy".equals(cmd)) {
				String from_file=infoAr[1];
				String to_file=infoAr[2];
				String flag = agent.copyFile(from_file, to_file);
				if(flag!=null){
					writeString(flag);
				}
				writer.flush();
			}
			closeHandle();
			
		} catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("server catch throws");
		} finally {
			// Runs after an IOException too, so the connection is always released and removed from
			// Server.list.
			try {
				closeHandle();
			} catch (IOException ex) {
				ex.printStackTrace();
				System.out.println("server finally throws");
			}
		}
	}

	private void closeHandle() throws IOException {
		reader.close();
		writer.close();
		if (socket != null)
			socket.close();
		Server.list.remove(socket);
	}

	private void writeString(String str) throws IOException {
		byte[] buffer = new byte[1024];
		byte[] temp = str.getBytes();
		// The deprecated getBytes copies the low byte of each char into the zero-padded 1024-byte
		// frame that the client reads up to the first zero.
		str.getBytes(0, temp.length, buffer, 0);
		writer.write(buffer);
	}

	private String readString(byte[] buffer) throws IOException {
		int i;
		// readNBytes blocks until 1024 bytes or end of stream; the client always sends a full
		// 1024-byte frame, so exactly the command frame is consumed.
		int len = reader.readNBytes(buffer, 0, buffer.length);
		for(i=0;i<len;i++){
			if(buffer[i]==0){
				break;
			}
		}
		return new String(buffer,0,i);
	}
}
