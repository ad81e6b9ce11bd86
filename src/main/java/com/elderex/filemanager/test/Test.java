/*
 * Starts one thread that opens a local file through a buffered stream and sends it to
 * CollectAgent.addOrUpdateFile under a fixed key. The loop bound sets how many uploads run in
 * parallel.
 */
package com.elderex.filemanager.test;

import com.elderex.filemanager.agent.CollectAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Test implements Runnable{

	public static void main(String[] args) {
		
		for(int i=0;i<1;i++)
		{
			Thread t1=new Thread(new Test());
			t1.start();
		}
	}

	@Override
	public void run() {
		try {
			File f=new File("e:/Andorid+2.2+API.chm");
			InputStream in=new FileInputStream(f);
			
			BufferedInputStream bin=new BufferedInputStream(in);
			
			CollectAgent connection=new CollectAgent();
			connection.addOrUpdateFile("6b939a9f-d5f1-471b-9a6a-acb75a96a8f7", bin);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	
}
