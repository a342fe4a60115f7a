/*
 * Stands in for the speech servers the app talks to, which can't be had: the recognition server
 * the recognizer posts speech to (recog host, POST /recognize, 16-bit PCM in the body, the text in
 * the answer) and the two chat bots (the programd bot, GET/POST /programd/?ask=..., answered in
 * the reply format ReplyParser reads, in GBK; the xiaoi bot, /ask?...&question=..., answered in
 * the Response format ResponseParser reads, in UTF-8). Everything comes from its data folder:
 *   qa.txt          question TAB answer [TAB function TAB argument...], one a line; the question
 *                   matches whole, ignoring case, spaces and a final ?！。. punctuation mark.
 *                   A function (weather, map, sms...) becomes the programd <func> and the
 *                   xiaoi <Call>; an unknown question gets error 404 / an empty answer.
 *   recordings.txt  FILE TAB sentence: the recordings (recordings/FILE, 16-bit PCM) it recognises;
 *                   posted speech matches a recording when both are equal after their leading and
 *                   trailing silent (zero) samples are cut; anything else is answered "#*#"
 *                   (speech not understood).
 * Start: java -cp <classes> com.calvolia.stubserver.SpeechStubServer [data folder, default
 * src/test/resources/speechserver] [port, default 8088]; the app's settings
 * SpeechResultForwarder.botServer and MsrRecognizer.recognitionServer name it (127.0.0.1:8088).
 */
package com.calvolia.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpeechStubServer {
	private final File dir;
	private ServerSocket server;
	private volatile boolean running;
	/** Every request's path and query, oldest first. */
	public final List<String> received = new ArrayList<String>();

	public SpeechStubServer(File dir) {
		this.dir = dir;
	}

	public static SpeechStubServer start(File dir, int port) throws IOException {
		final SpeechStubServer s = new SpeechStubServer(dir);
		s.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		s.running = true;
		Thread t = new Thread("speech-stub-server") {
			public void run() {
				while (s.running) {
					try {
						final Socket socket = s.server.accept();
						new Thread() {
							public void run() {
								s.serve(socket);
							}
						}.start();
					} catch (IOException e) {
						if (s.running) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return s;
	}

	/** host:port, as the app's settings take it. */
	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	public void stop() throws IOException {
		running = false;
		server.close();
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String requestLine = line(in);
			int length = 0;
			for (String h; !(h = line(in)).isEmpty();) {
				if (h.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			for (int read = 0; read < length;) {
				int n = in.read(body, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			String target = requestLine.split(" ")[1];
			synchronized (received) {
				received.add(target);
			}
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			Map<String, String> query = query(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
			byte[] answer;
			String type;
			if (path.equals("/recognize")) {
				answer = recognize(body).getBytes("UTF-8");
				type = "text/plain; charset=UTF-8";
			} else if (path.startsWith("/programd")) {
				answer = programd(query.get("ask")).getBytes("GBK");
				type = "text/xml; charset=GBK";
			} else if (path.equals("/ask")) {
				answer = xiaoi(query.get("question")).getBytes("UTF-8");
				type = "text/xml; charset=UTF-8";
			} else {
				answer = "not found".getBytes("UTF-8");
				type = null;
			}
			OutputStream out = socket.getOutputStream();
			out.write(((type == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
					+ (type == null ? "text/plain" : type) + "\r\nContent-Length: " + answer.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(answer);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), "ISO-8859-1");
	}

	private static Map<String, String> query(String q) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}

	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		File f = new File(dir, file);
		if (f.exists()) {
			for (String line : Files.readAllLines(f.toPath(), Charset.forName("UTF-8"))) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\t"));
				}
			}
		}
		return rows;
	}

	private static String normalize(String question) {
		String q = question == null ? "" : question.replaceAll("\\s+", "").toLowerCase();
		return q.replaceAll("[?？!！。.]+$", "");
	}

	private String[] answer(String question) throws IOException {
		for (String[] row : rows("qa.txt")) {
			if (normalize(row[0]).equals(normalize(question))) {
				return row;
			}
		}
		return null;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String programd(String question) throws IOException {
		String[] row = answer(question);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><result>");
		if (row == null) {
			x.append("<errors><code>404</code><description>no answer</description></errors>");
		} else {
			x.append("<reply>").append(xml(row[1])).append("</reply>");
			if (row.length > 2) {
				x.append("<func><action>").append(xml(row[2])).append("</action>");
				for (int i = 3; i < row.length; i++) {
					x.append(i == 3 ? "<content>" : "<item" + (i - 3) + ">").append(xml(row[i]))
							.append(i == 3 ? "</content>" : "</item" + (i - 3) + ">");
				}
				x.append("</func>");
			}
		}
		return x.append("</result>").toString();
	}

	private String xiaoi(String question) throws IOException {
		String[] row = answer(question);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
		x.append("<Type>").append(row == null ? 0 : 1).append("</Type>");
		x.append("<Content>").append(row == null ? "" : xml(row[1])).append("</Content>");
		if (row != null && row.length > 2) {
			x.append("<Call name=\"").append(xml(row[2])).append("\">");
			for (int i = 3; i < row.length; i++) {
				x.append("<Arg>").append(xml(row[i])).append("</Arg>");
			}
			x.append("</Call>");
		}
		return x.append("</Response>").toString();
	}

	private static byte[] trim(byte[] pcm) {
		int from = 0, to = pcm.length / 2;
		while (from < to && pcm[2 * from] == 0 && pcm[2 * from + 1] == 0) {
			from++;
		}
		while (to > from && pcm[2 * to - 2] == 0 && pcm[2 * to - 1] == 0) {
			to--;
		}
		return Arrays.copyOfRange(pcm, 2 * from, 2 * to);
	}

	private String recognize(byte[] speech) throws IOException {
		byte[] said = trim(speech);
		for (String[] row : rows("recordings.txt")) {
			File f = new File(new File(dir, "recordings"), row[0]);
			if (f.exists() && Arrays.equals(trim(Files.readAllBytes(f.toPath())), said)) {
				return row[1];
			}
		}
		return "#*#";
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "src/test/resources/speechserver");
		SpeechStubServer s = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8088);
		System.out.println("speech stub server on " + s.address() + " serving " + dir);
	}
}
