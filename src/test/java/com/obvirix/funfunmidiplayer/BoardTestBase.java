package com.obvirix.funfunmidiplayer;

import com.obvirix.host.BoardServer;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the board and sample server of stubs/ on a free port, over a copy of its data folder,
 * and points the JVM's proxy at it as the README says.
 */
public abstract class BoardTestBase extends AppTestBase {
	protected BoardServer server;
	protected File data;

	@Before
	public void startServer() throws IOException {
		data = Files.createTempDirectory("board").toFile();
		Path from = new File("stubs/server-data").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator)
				Files.copy(path, data.toPath().resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		server = new BoardServer(data, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}
}
