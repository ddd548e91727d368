// Small working replacement for the two servers the app talks to and that can't be had here: the
// PDS board (http://pds.example/midi) and the sample host
// (http://www.midi-samples.example/midi/class/). It serves and changes files in a data folder:
// board/ holds lst.dat and one folder per category, samples/ the sample files. The app reaches it
// through the JVM's proxy settings, http.proxyHost=127.0.0.1 and http.proxyPort=its port, so the
// addresses in the app stay as written.
//   java -cp target/classes com.obvirix.host.BoardServer stubs/server-data 8080
package com.obvirix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

public class BoardServer {
	private final File m_Board;
	private final File m_Samples;
	private final HttpServer m_Server;

	public BoardServer(File dataFolder, int nPort) throws IOException {
		m_Board = new File(dataFolder, "board");
		m_Samples = new File(dataFolder, "samples");
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0);
		m_Server.createContext("/", this::handle);
		m_Server.start();
	}

	public int getPort() {
		return m_Server.getAddress().getPort();
	}

	public void stop() {
		m_Server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BoardServer server = new BoardServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
			String path = exchange.getRequestURI().getPath();
			if (host.startsWith("www.midi-samples.example") && path.startsWith("/midi/class/")) {
				sendFile(exchange, new File(m_Samples, path.substring("/midi/class/".length())));
			} else if (host.startsWith("pds.example") && path.equals("/midi/upload.php")) {
				reply(exchange, 200, upload(readParts(exchange)));
			} else if (host.startsWith("pds.example") && path.equals("/midi/delete.php")) {
				reply(exchange, 200, delete(readParts(exchange)));
			} else if (host.startsWith("pds.example") && path.startsWith("/midi/")) {
				sendFile(exchange, new File(m_Board, path.substring("/midi/".length())));
			} else {
				reply(exchange, 404, "Not found");
			}
		} finally {
			exchange.close();
		}
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			reply(exchange, 404, "Not found");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private void reply(HttpExchange exchange, int nCode, String body) throws IOException {
		send(exchange, nCode, body.getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, int nCode, byte[] data) throws IOException {
		exchange.sendResponseHeaders(nCode, data.length);
		exchange.getResponseBody().write(data);
	}

	/**
	 * The text parts of a multipart/form-data body, by name.
	 */
	private HashMap<String, String> readParts(HttpExchange exchange) throws IOException {
		HashMap<String, String> parts = new HashMap<String, String>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int nBoundary = type.indexOf("boundary=");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (nBoundary < 0)
			return parts;
		for (String part : body.split("--" + type.substring(nBoundary + 9))) {
			int nHead = part.indexOf("\r\n\r\n");
			int nName = part.indexOf("name=\"");
			if (nHead < 0 || nName < 0 || nName > nHead)
				continue;
			String name = part.substring(nName + 6, part.indexOf('"', nName + 6));
			String value = part.substring(nHead + 4);
			parts.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
		}
		return parts;
	}

	private List<String> readLines(File file) throws IOException {
		return file.isFile() ? new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) : new ArrayList<String>();
	}

	private void writeLines(File file, List<String> lines) throws IOException {
		Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Stores the file and its detail (password hash, then the text) and puts a row at the top of
	 * the category's zero page, making list.dat when it is missing.
	 */
	private synchronized String upload(HashMap<String, String> parts) throws IOException {
		for (String name : new String[] { "folder", "title", "id", "pass", "detail", "filename", "file" }) {
			if (parts.get(name) == null || parts.get(name).isEmpty())
				return "No: " + name + " is missing.";
		}
		File folder = new File(m_Board, parts.get("folder"));
		if (!folder.isDirectory())
			return "No: no such category.";
		File listFile = new File(folder, "list.dat");
		List<String> list = readLines(listFile);
		list.removeIf(String::isBlank);
		if (list.isEmpty()) {
			list.add("zero.dat");
			writeLines(listFile, list);
		}
		String serverFile = "u" + System.currentTimeMillis();
		while (new File(folder, serverFile + ".mid").exists())
			serverFile += "0";
		Files.write(new File(folder, serverFile + ".mid").toPath(), Base64.getMimeDecoder().decode(parts.get("file")));
		Files.write(new File(folder, serverFile + ".txt").toPath(),
				(parts.get("pass").trim() + "\n" + parts.get("detail")).getBytes(StandardCharsets.UTF_8));

		File zeroPage = new File(folder, list.get(0).trim());
		List<String> rows = readLines(zeroPage);
		rows.add(0, String.join(",", serverFile + ".mid", parts.get("filename"), serverFile + ".txt",
				parts.get("id"), parts.get("title")).replaceAll("[\r\n]", " "));
		writeLines(zeroPage, rows);
		return "Yes, uploaded.";
	}

	/**
	 * Removes the row numbered line among the page's rows of five or more fields, with its MIDI
	 * and detail files, when the row names the same files.
	 */
	private synchronized String delete(HashMap<String, String> parts) throws IOException {
		File folder = new File(m_Board, String.valueOf(parts.get("folder")));
		File page = new File(folder, String.valueOf(parts.get("listfile")));
		List<String> rows = readLines(page);
		int nLine;
		try {
			nLine = Integer.parseInt(String.valueOf(parts.get("line")).trim());
		} catch (NumberFormatException e) {
			return "No: bad line.";
		}
		int nRow = -1;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).split(",").length >= 5 && nLine-- == 0) {
				nRow = i;
				break;
			}
		}
		if (nRow < 0)
			return "No: no such row.";
		String[] fields = rows.get(nRow).split(",");
		if (!fields[0].equals(parts.get("svrmidi")) || !fields[2].equals(parts.get("detail")))
			return "No: the row has changed.";
		rows.remove(nRow);
		writeLines(page, rows);
		new File(folder, fields[0]).delete();
		new File(folder, fields[2]).delete();
		return "Yes, deleted.";
	}
}
