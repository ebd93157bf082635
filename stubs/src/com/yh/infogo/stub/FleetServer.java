/*
 * Stand-in for the info-go AGV fleet server. It is NOT the real server (which schedules and
 * commands the robots and is not rebuilt here): it is a small TCP server on a loopback port that
 * speaks the app's protocol (a JSON request ending in '@', GBK; the whole reply plus '@' in one
 * write; several requests on one connection served in turn) so that the app's code can run.
 * Its data is loaded from the seed files in stubs/seed/*.json into memory; the commands of each
 * area (one class per area, registered below) query and change that data. Binary commands answer
 * with the bytes of a file in stubs/files/ and close.
 *
 * Start it alone: mvn -q test-compile exec:java -Dexec.args="30005"   (port, then the stubs folder)
 */
package com.yh.infogo.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class FleetServer {

	/** One command: gets the request's "data" and the whole request; returns a reply object or the bytes of a binary reply. */
	public interface Command {
		Object run(JSONObject data, JSONObject request) throws Exception;
	}

	private static final Charset GBK = Charset.forName("GBK");

	/** The in-memory data: the top-level keys of every seed file. Commands run one at a time on it. */
	public final JSONObject db = new JSONObject(true);
	private final Map<String, Command> commands = new HashMap<>();
	private final File dir;
	private ServerSocket server;

	public FleetServer(File dir) throws IOException {
		this.dir = dir;
		File[] seeds = new File(dir, "seed").listFiles((d, n) -> n.endsWith(".json"));
		Arrays.sort(seeds);
		for (File f : seeds) {
			db.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField));
		}
		UserArea.register(this);
		MapArea.register(this);
		TraffArea.register(this);
		MissionArea.register(this);
		SimuArea.register(this);
		RobotCfgArea.register(this);
		BussPointArea.register(this);
		MissionCfgArea.register(this);
		LiftArea.register(this);
		MesArea.register(this);
		MesPlatformArea.register(this);
	}

	public void on(String url, Command command) {
		commands.put(url, command);
	}

	/** The command served for url (a test may wrap it with on()). */
	public Command command(String url) {
		return commands.get(url);
	}

	/** Binds 127.0.0.1 on the port (0 = a free one) and serves in the background; returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve(s), "stand-in-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "stand-in-accept");
		accept.setDaemon(true);
		accept.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (true) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1 && b != '@') {
					buf.write(b);
				}
				if (b == -1) {
					return;
				}
				Object reply = answer(new String(buf.toByteArray(), GBK));
				if (reply instanceof byte[]) {
					out.write((byte[]) reply);
					out.flush();
					return;
				}
				// RobotRealTime ends a reply at its first '@', so none stands inside one: the client
				// reads "---" back, as SocketClient does for an inner '@'.
				String text = ((String) reply).replace("@", "---") + "@";
				out.write(text.getBytes(GBK));
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The bytes of a binary reply, or the text of a JSON one. */
	private Object answer(String text) {
		try {
			JSONObject request = JSON.parseObject(text);
			Command command = commands.get(request.getString("info-go-url"));
			if (command == null) {
				return fail("未知命令：" + request.getString("info-go-url")).toJSONString();
			}
			JSONObject data = request.getJSONObject("data");
			synchronized (db) {
				Object reply = command.run(data == null ? new JSONObject() : data, request);
				// Written out while the data is locked: a reply may hold stored rows that the next command changes.
				return reply instanceof byte[] ? reply : JSON.toJSONString(reply);
			}
		} catch (Exception e) {
			return fail("服务异常：" + e).toJSONString();
		}
	}

	/** {"result":0,"data":{"code":0, key:value …}} */
	public static JSONObject ok(Object... keyValues) {
		JSONObject data = new JSONObject(true);
		data.put("code", 0);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			data.put((String) keyValues[i], keyValues[i + 1]);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("result", 0);
		reply.put("data", data);
		return reply;
	}

	/** An error reply: result and data.code/result 1, with the message at both levels. */
	public static JSONObject fail(String msg) {
		JSONObject data = new JSONObject(true);
		data.put("code", 1);
		data.put("result", 1);
		data.put("msg", msg);
		JSONObject reply = new JSONObject(true);
		reply.put("result", 1);
		reply.put("msg", msg);
		reply.put("data", data);
		return reply;
	}

	/** The bytes of stubs/files/name. */
	public byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(dir, "files/" + name).toPath());
	}

	/** The rows stored under key (an empty table is made when there is none). */
	public JSONArray table(String key) {
		JSONArray rows = db.getJSONArray(key);
		if (rows == null) {
			rows = new JSONArray();
			db.put(key, rows);
		}
		return rows;
	}

	/** The first row of the table whose key equals value (compared as text), or null. */
	public JSONObject find(String table, String key, Object value) {
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** One more than the largest ID of the table. */
	public int nextId(String table) {
		int max = 0;
		for (Object o : table(table)) {
			max = Math.max(max, ((JSONObject) o).getIntValue("ID"));
		}
		return max + 1;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 30005;
		FleetServer server = new FleetServer(new File(args.length > 1 ? args[1] : "stubs"));
		System.out.println("info-go stand-in fleet server on 127.0.0.1:" + server.start(port));
		Thread.currentThread().join();
	}
}
