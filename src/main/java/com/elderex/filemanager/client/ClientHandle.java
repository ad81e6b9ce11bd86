/*
 * Holds one connected socket and sends a request over it. run writes each queued item in order,
 * with strings as 1024-byte frames and files or streams as raw bytes, then flushes and half-closes
 * the output so the server sees end of stream. The caller then reads the reply through getReader
 * and releases everything with close.
 */
package com.elderex.filemanager.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

public class ClientHandle {
	private BufferedInputStream reader;
	private BufferedOutputStream writer;
	private Socket socket;
	private List inputList;
	private String result;
	private int state=-1;

	public ClientHandle(Socket socket) throws IOException{
		
		reader = new BufferedInputStream(socket.getInputStream());
		// Each read on this socket blocks at most 2000 ms and then throws SocketTimeoutException.
		socket.setSoTimeout(2000);
		writer = new BufferedOutputStream(socket.getOutputStream());
		this.socket =  socket;
	}
	
	public void run(){
		// Without an input list nothing is sent and the output side stays open.
		if(inputList==null){
			return;
		}
		try {
			state =0;
			for(int i=0;i<inputList.size();i++){
				Object object=inputList.get(i);
				if(object instanceof File){
					//file send
					sendFile((File) object);
				}
				if(object instanceof String){
					//string send
					writeString(object.toString());
				}
				if(object instanceof BufferedInputStream){
					//stream send
					sendStream((BufferedInputStream) object);
				}
			}
			writer.flush();
			// Half-closing the output marks the end of the request; the server reads uploaded
			// content until end of stream and would otherwise wait.
			socket.shutdownOutput();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	public void close() throws IOException{
		writer.close();
		reader.close();
		socket.close();
	}
	
	public void setInputList(List inputList) {
		this.inputList = inputList;
	}

	private void writeString(String str) throws IOException{
		byte[] buffer = new byte[1024];
		byte[] temp= str.getBytes();
		// The string's default-charset bytes go into a zero-padded 1024-byte frame; the receiver
		// keeps bytes up to the first zero.
		System.arraycopy(temp, 0, buffer, 0, temp.length);
		writer.write(buffer);
		System.out.println("：" + str);
	}

	
	
	private void sendStream(BufferedInputStream inS) throws IOException{
		byte buffer[] = new byte[1024];
		int bytes = 0;
		while ((bytes = inS.read(buffer)) != -1) {
			writer.write(buffer, 0, bytes);
		}
		// The caller's stream is closed once its content has been sent.
		inS.close();
	}
	
	private void sendFile(File filePath) throws FileNotFoundException,
			IOException {
		// copy file
		FileInputStream in = new FileInputStream(filePath);
		BufferedInputStream inS = new BufferedInputStream(in);
		byte buffer[] = new byte[1024];
		int bytes = 0;
		while ((bytes = inS.read(buffer)) != -1) {
			writer.write(buffer, 0, bytes);
		}
		inS.close();
		in.close();
	}
	public BufferedInputStream getReader() {
		return reader;
	}
	public BufferedOutputStream getWriter() {
		return writer;
	}
	
	public boolean isClosed(){
		return socket.isClosed();
	}
}
