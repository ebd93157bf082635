package com.yh.infogo.app.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply framing: an "@" inside a reply stands for "---", as in the requests; the last "@" ends it. */
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

	@Test
	public void markerInsideAReplyComesBackAsTheSeparator() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					int b;
					while ((b = in.read()) != -1 && b != '@') {
					}
					s.getOutputStream().write("{\"NAME\":\"A@B\"}@".getBytes("gbk"));
				} catch (IOException e) {
					// the client went away
				}
			}).start();
			SocketClient.init("127.0.0.1", server.getLocalPort());
			assertEquals("{\"NAME\":\"A---B\"}", SocketClient.sendMsg("{}"));
		}
	}
}
