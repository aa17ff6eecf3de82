package de.torrino.app.swing;

import com.sun.net.httpserver.HttpServer;
import de.torrino.i18n.I18n;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.ToLongFunction;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.spi.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The viewer started as a program ({@code CaffViewer.main} in a VM of its own, with its own user
 * folder, so its preferences start empty).
 */
class CaffViewerTest {

	/** The class path of this test: a launcher may hand it to a class loader of its own. */
	static String classPath() throws Exception {
		// Without a URLClassLoader the system property is used; with one, its URLs are joined with
		// the platform's separator, e.g. "a.jar:b.jar" on Unix.
		if (!(CaffViewerTest.class.getClassLoader() instanceof URLClassLoader)) {
			return System.getProperty("java.class.path");
		}
		final StringBuilder path = new StringBuilder();
		for (URL url : ((URLClassLoader) CaffViewerTest.class.getClassLoader()).getURLs()) {
			// Each URL must be a file URL; going through the URI turns escapes such as %20 back
			// into characters.
			path.append(path.length() > 0 ? File.pathSeparator : "").append(new File(url.toURI()));
		}
		return path.toString();
	}

	/** The viewer with a user who answers the update's questions with "Download and Install" and "Restart". */
	public static final class UpdatingUser {
		public static void main(String[] args) throws Exception {
			// main returns while the viewer keeps running; each click then waits up to Gui.TIMEOUT
			// for its dialog, whose title names the version 9.0 the test server announces.
			CaffViewer.main(args);
			Gui.click(Gui.window(I18n.format("versionDownloadTitle", "9.0")), I18n.getString("versionDownloadAnswerYes"));
			Gui.click(Gui.window(I18n.format("versionRestartTitle", "9.0")), I18n.getString("versionRestartAnswerYes"));
		}
	}

	/** The new version of the update: it runs for 90 s. */
	public static final class NewVersion {
		public static void main(String[] args) throws InterruptedException {
			// 90 s outlasts run's 60 s wait, so an exit code within it shows the old viewer ended
			// without waiting for this one.
			Thread.sleep(90_000);
		}
	}

	/**
	 * VM options come before the main class in args; output and errors go to one file, which each
	 * start overwrites.
	 */
	static Process start(Path home, Path output, String... args) throws Exception {
		final List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-cp", classPath()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output.toFile()).start();
	}

	static int run(Path home, Path output, String... args) throws Exception {
		final Process p = start(home, output, args);
		// A run longer than 60 s fails; exitValue is read only after the process has ended.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the viewer did not end");
		return p.exitValue();
	}

	@Test
	void selfTestExitsWithOneOnAFailureAndTheSpeedTestPrintsItsTimes(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// the fonts the test drawing needs come with the default preferences
		final String defaults = "-Ddxf.default.prefs=" + MainWindowTest.resource("default-prefs.xml");
		final Path out = dir.resolve("out.txt");
		// Each run has a home of its own, so no preferences carry over from one run to the next.
		assertEquals(0, run(dir.resolve("a"), out, defaults, CaffViewer.class.getName(), "-selftest", MainWindowTest.resource("texts.dxf").toString()));

		// The text xyz stands where the number of group code 10 belongs.
		final Path broken = Files.writeString(dir.resolve("broken.dxf"), "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\nxyz\n");
		assertEquals(1, run(dir.resolve("b"), out, defaults, CaffViewer.class.getName(), "-selftest", broken.toString()));

		assertEquals(0, run(dir.resolve("c"), out, defaults, CaffViewer.class.getName(), "-speedtest", MainWindowTest.resource("lines.dxf").toString()));
		// out holds only the speed test's output, since each start overwrites the file.
		final String printed = Files.readString(out);
		for (String line : new String[] { "Loading took", "Conversion took", "Full redraw time", "Overall time for" }) {
			assertTrue(printed.contains(line), line);
		}
		// each timing line once: one load, one conversion and a redraw time for each draw counted
		final ToLongFunction<String> count = t -> printed.lines().filter(l -> l.startsWith(t)).count();
		assertEquals(1, count.applyAsLong("Loading took"), printed);
		assertEquals(1, count.applyAsLong("Conversion took"), printed);
		// The overall line must name the number of redraw lines, e.g. three redraw lines need
		// "Overall time for 3 draws".
		assertTrue(printed.contains("Overall time for " + count.applyAsLong("Full redraw time") + " draws"), printed);
	}

	@Test
	void defaultPreferencesSwitchOnTheUpdateCheckAtStartAndTheRestartWithMoreMemory(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// The shipped defaults, with CHECK_UPDATE switched on as the first entry of the map.
		final Path prefs = Files.writeString(dir.resolve("prefs.xml"), new String(
				CaffViewerTest.class.getResourceAsStream("default-prefs.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("<map>", "<map>\n<entry key=\"CHECK_UPDATE\" value=\"true\"/>"));
		// the version files on this machine: a newer version that cannot update this one, and one
		// that can (update.txt), with its jar
		final ByteArrayOutputStream newJar = new ByteArrayOutputStream();
		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, NewVersion.class.getName());
		try (JarOutputStream out = new JarOutputStream(newJar, manifest)) {
			final String entry = NewVersion.class.getName().replace('.', '/') + ".class";
			out.putNextEntry(new JarEntry(entry));
			out.write(NewVersion.class.getResourceAsStream("/" + entry).readAllBytes());
		}
		final List<String> asked = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port; the URL is then built from the port it got.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			final String path = x.getRequestURI().getPath();
			asked.add(path);
			// Jars get the built jar, update.txt a bare version line, other .txt files a version
			// with a NOUPDATE line naming news.html, and anything else the text "news".
			final byte[] body = path.endsWith(".jar") ? newJar.toByteArray() : (path.equals("/update.txt") ? "VERSION: 9.0\n"
					: path.endsWith(".txt") ? "VERSION: 9.0\nNOUPDATE[3.09.08]: news.html\n" : "news").getBytes(StandardCharsets.UTF_8);
			// The length is the byte count of the body sent.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		final String[] args = { "-Ddxf.default.prefs=" + prefs, "-Dviewer.update.versionUrl=" + url + "version.txt", CaffViewer.class.getName() };
		final Path home = dir.resolve("home");
		try {
			// first start: the defaults are taken, the version file is read and its news page shown
			final Process first = start(home, dir.resolve("first.txt"), args);
			try {
				// Polls up to 30 s for the news request; the assertion then also requires exactly
				// these two requests, in this order.
				final long end = System.currentTimeMillis() + 30_000;
				while (!asked.contains("/news.html") && System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
				assertEquals(List.of("/version.txt", "/news.html"), asked);
			} finally {
				first.destroy();
				// waitFor makes sure the first viewer has ended before the second starts on the
				// same home.
				first.waitFor();
			}
			// second start: RESTART_VIEWER (from the defaults) starts the viewer again in a new VM
			final Process second = start(home, dir.resolve("second.txt"), args);
			try {
				final long end = System.currentTimeMillis() + 30_000;
				boolean restarted = false;
				while (!restarted && System.currentTimeMillis() < end) {
					// The restarted VM is recognised by its marker argument; where the arguments
					// are not available it counts as not found, and the loop goes on until the
					// deadline.
					restarted = second.descendants().anyMatch(h -> Arrays.asList(h.info().arguments().orElse(new String[0])).contains("-Dde.torrino.restarted=true"));
					Thread.sleep(100);
				}
				assertTrue(restarted);
			} finally {
				// The descendants are ended first, since destroying second alone does not end
				// them.
				second.descendants().forEach(ProcessHandle::destroy);
				second.destroy();
				second.waitFor();
			}
			// third start, from caffviewer.jar: "Restart" after the update overwrote the jar ends this viewer
			// while the new version runs
			final Path jar = dir.resolve("caffviewer.jar");
			// The jar is packed with all the content of the location CaffViewer was loaded from.
			ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "cf", jar.toString(), "-C",
					new File(CaffViewer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), ".");
			// args[0] keeps the changed defaults; the jar comes first on the class path, so its
			// classes are the ones run.
			assertEquals(0, run(dir.resolve("home3"), dir.resolve("third.txt"), args[0], "-Dviewer.update.versionUrl=" + url + "update.txt",
					"-Dviewer.update.jarUrl=" + url + "new.jar", "-cp", jar + File.pathSeparator + classPath(), UpdatingUser.class.getName()));
		} finally {
			// stop(0) ends the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
