/*
 * Copies the stubserver test resources into a new temporary folder, starts MscStubServer on it and
 * points AppSettings.serverUrl at it by reflection. Tests then steer the server by writing files
 * into dir, and read what it received through last.
 */
package com.calvolia.net.support;

import com.calvolia.stubserver.MscStubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The stub server on 127.0.0.1 with a free port, over a fresh copy of its data folder (the test
 * resource stubserver/), with the app's server setting pointed at it.
 */
public final class StubServer {
	public final File dir;
	public final MscStubServer server;

	public StubServer() throws IOException {
		dir = Files.createTempDirectory("mscstub").toFile();
		Path from;
		try {
			// users.txt only serves to find the resource folder, which is its parent.
			from = new File(StubServer.class.getResource("/stubserver/users.txt").toURI()).getParentFile().toPath();
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		}
		// Files.walk lists a directory before its contents, so each folder exists before files are
		// copied into it.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// Port 0 lets the server take a free port.
		server = MscStubServer.start(dir, 0);
		// AppSettings is reached by name, so this helper compiles on its own.
		try {
			Class.forName("com.calvolia.settings.AppSettings").getField("serverUrl").set(null, server.url());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last command the server got whose parameter name has the value, or null. */
	public Map<String, String> last(String name, String value) {
		synchronized (server.received) {
			// Newest first, under the list's lock because the server adds to it while running; a
			// request lacking the parameter never matches.
			for (int i = server.received.size() - 1; i >= 0; i--) {
				if (value.equals(server.received.get(i).get(name))) {
					return server.received.get(i);
				}
			}
		}
		return null;
	}

	public void write(String name, String text) throws IOException {
		File f = new File(dir, name);
		// Parent folders are made first, so names such as pages/greet.xml work on a fresh folder.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	public void stop() {
		server.stop();
	}
}
