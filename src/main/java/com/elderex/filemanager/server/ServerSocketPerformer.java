/*
 * Hands an accepted socket to a new ServerHandle thread so the caller returns at once while the
 * request is served concurrently.
 */
package com.elderex.filemanager.server;

import java.io.IOException;
import java.net.Socket;

public class ServerSocketPerformer {
	Socket socket;

	public ServerSocketPerformer(Socket theSoc) {
		socket = theSoc;
	}

	public void execute() throws IOException{
		ServerHandle serverHandle = new ServerHandle(socket);
		serverHandle.start();
	}
}
