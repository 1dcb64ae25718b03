/*
 * Provides a local stop channel for the server process. start blocks accepting connections on
 * localhost at the web port plus one and reads each connection as a short printable command; it
 * closes the listener and returns once a connection sends STOP, in any letter case. stop opens a
 * connection to that port from another process and writes the word. Both sides take the port from
 * SmartMapperWebServer.getPort, so they agree only if they see the same jersey.test.port property
 * or default port.
 */
package com.tibco.solution.webui.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

class SMSocket {
	private String STOP = "STOP";
	private Random random = null;

	// Listens on localhost at web port + 1 until a STOP command arrives.
	public void start() throws Exception {
		ServerSocket serverSocket = null;
		try {
			// A backlog of 1, bound to the localhost address only.
			serverSocket = new ServerSocket(
					SmartMapperWebServer
							.getPort(SmartMapperWebServer.default_port) + 1, 1,
					InetAddress.getByName("localhost"));
		} catch (Exception e) {
			SmartMapperWebServer._log.error("start SM socket listener fail.", e);
			throw e;
		}

		while (true) {
			Socket socket = null;
			InputStream is = null;
			try {
				socket = serverSocket.accept();
				// With a 10-second read timeout, a silent client makes read throw; that is caught
				// below and treated as the end of the command.
				socket.setSoTimeout(10000);
				is = socket.getInputStream();
			} catch (Exception e) {
				SmartMapperWebServer._log.error("SM Socket Server occur error...", e);
				throw e;
			}
			StringBuffer buff = new StringBuffer();
			int readByteInt = -1;
			int minBuffLen = 1024;
			while (minBuffLen < STOP.length()) {
				if (random == null)
					random = new Random();
				int min = 1024;
				minBuffLen = minBuffLen + (random.nextInt() % min);
			}
			while (minBuffLen > 0) {
				readByteInt = -1;
				try {
					readByteInt = is.read();
				} catch (IOException e) {
					readByteInt = -1;
				}
				// Reading stops at end of stream (-1), a timeout, or any control character such as
				// CR or LF, so "STOP\r\n" is read as "STOP".
				if (readByteInt < 32)
					break;
				buff.append((char) readByteInt);
				minBuffLen--;
			}
			try {
				socket.close();
			} catch (IOException e) {
				SmartMapperWebServer._log.error("close socket exception", e);
				throw e;
			}
			// Any other text is discarded and the loop waits for the next connection.
			if (STOP.equalsIgnoreCase(buff.toString())) {
				break;
			}
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			SmartMapperWebServer._log.error("close serverSocket exception", e);
			throw e;
		}
	}

	public void stop() {
		try {
			String address = InetAddress.getByName("localhost").getHostAddress();

			Socket socket = new Socket(
					address,
					SmartMapperWebServer
							.getPort(SmartMapperWebServer.default_port) + 1);
			OutputStream socketOut = socket.getOutputStream();
			String stopString = STOP;
			// Each character is written as one byte with no terminator; closing the stream is what
			// ends the server's read loop.
			for (int i = 0; i < stopString.length(); i++) {
				socketOut.write((int) stopString.charAt(i));
			}
			socketOut.flush();
			socketOut.close();

			socket.close();
		} catch (Exception e) {
			// Logged at info level, as when nothing is listening on the port.
			SmartMapperWebServer._log.info("stop SM fail.", e);
		}
	}

}
