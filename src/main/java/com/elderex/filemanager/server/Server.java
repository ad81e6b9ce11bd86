/*
 * Runs the file server: it reads the port and the connection limit from AppConstants and opens a
 * listening socket. It then accepts sockets, adds each to the shared list and hands it to
 * ServerSocketPerformer. The limit holds because accepting pauses while the list is full, and
 * handlers remove their own sockets from it.
 */
package com.elderex.filemanager.server;

import com.elderex.filemanager.server.util.AppConstants;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件服务器入口：监听SORCKET_PORT，每个连接交给ServerSocketPerformer处理
 */
public class Server {

	/**
	 * 命令与参数之间的分隔符，ServerHandle用String.split拆分，文件key中不能出现
	 */
	public final static String strSplite = ":";

	/**
	 * 正在处理的连接，ServerHandle结束时移除自己的socket
	 */
	public static List list = Collections.synchronizedList(new ArrayList());

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = Integer.parseInt(AppConstants.SORCKET_PORT);
		int count = Integer.parseInt(AppConstants.SORCKET_COUNT);
		ServerSocket serverSocket = new ServerSocket(port);
		System.out.println("文件服务器启动，端口：" + port);
		while (true) {
			// 连接数已满时不再接收新连接
			while (list.size() >= count) {
				// Polls every 10 ms. Sockets that arrive meanwhile wait in the operating system's
				// backlog rather than being refused, which ServerTest.servesAtMostSocketCount
				// relies on.
				Thread.sleep(10);
			}
			Socket socket = serverSocket.accept();
			// Registered before the performer starts, so the next pass of the limit check already
			// counts this socket.
			list.add(socket);
			new ServerSocketPerformer(socket).execute();
		}
	}
}
