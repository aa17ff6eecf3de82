/*
 * Standalone TLS server that receives compressed bug reports and stores each as a numbered XML
 * file. `main` checks arguments, prepares the output directory and seeds a shared counter above
 * the highest existing file number. It then loads the key store, checks the certificate's expiry
 * and builds an SSL context from it. It then accepts connections forever, handing each socket to a
 * pool of four threads that inflate the stream, parse the report and write it out as XML. The
 * static counter is shared by all handler threads and is set in `main` before the first
 * connection.
 */
package de.torrino.support.bugreport;

import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A server that can receive and store a bug report.
 *
 */
public class BugReportReceiveServer
{
	/**
	 * The port where the bug report server is listening.
	 */
	public static final int BUG_PORT = 56495;
	
	/**
	 * Number of handler threads.
	 */
	public static final int NUM_THREADS = 4;
	
	/**
	 * System property naming the address the server listens on (default: all addresses).
	 */
	public static final String PROP_BIND_ADDRESS = "bugreport.server.address";
	
	/**
	 * Stored files are named prefix + number + extension, e.g. bugreport_7.xml; getMaxCounter
	 * parses this same shape.
	 */
	private static final String FILE_PREFIX = "bugreport_";
	private static final String FILE_EXTENSION = ".xml";
	
	/**
	 * Set once in main before accepting; getAndIncrement hands each handler a distinct number even
	 * when threads run at once.
	 */
	private static AtomicInteger counter;
	
	public static void main(final @NotNull String[] args) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {
		Debug.initFromProperties(124L);
		Debug.connectToLogging();
		// Only the key store file is required; a second argument names the output directory,
		// otherwise the working directory is used.
		if (args.length < 1) {
			System.err.println("Need 1 or 2 arguments: keyfile [output-dir]");
			System.exit(1);
		}
		final String passwordValue = System.getenv("BUGREPORT_KEYSTORE_PASSWORD");
		// The key store password comes from the environment variable, with a fixed fallback string
		// when it is unset.
		final char[] password = (passwordValue == null ? "KEYSTORE_PASSWORD" : passwordValue).toCharArray();
		final File outputDir;
		if (args.length <= 1) {
			outputDir = new File(".");
		} else {
			outputDir = new File(args[1]);
		}
		// mkdirs also creates missing parent directories; failure stops the server before it
		// listens.
		if (!outputDir.exists() && !outputDir.mkdirs()) {
			throw new IOException("Cannot create output directory " + outputDir + "!");
		}
		// Example: with bugreport_3.xml and bugreport_9.xml present the counter starts at 10; an
		// empty directory gives -1 + 1 = 0.
		counter = new AtomicInteger(getMaxCounter(outputDir) + 1);
		
		final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (final InputStream fis = Files.newInputStream(Paths.get(args[0]))) {
			keyStore.load(fis, password);
		}
		
		// Check expiration
		final Certificate cert = keyStore.getCertificate("javu");
		// The server refuses to start once the current time is past the certificate's end of
		// validity.
		final Date expires = ((X509Certificate) cert).getNotAfter();
		if (new Date().after(expires)) {
			throw new IOException("Certificate is no longer valid!");
		}
		
		// Get the key manager factory
		final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The same password unlocks both the key store and its private keys.
		keyManagerFactory.init(keyStore, password);
		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The key store doubles as the trust store.
		trustManagerFactory.init(keyStore);
		
		
		// Get the socket factory
		final SSLContext ctx = SSLContext.getInstance("TLSv1.2");
		ctx.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), SecureRandom.getInstance("SHA1PRNG"));
		// Listens on all addresses unless the system property names one
		final String bindAddress = System.getProperty(PROP_BIND_ADDRESS);
		// A backlog of 0 lets the implementation choose its default queue length; a null address
		// binds to all local addresses.
		try (final SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(BUG_PORT, 0, bindAddress == null ? null : InetAddress.getByName(bindAddress))) {
			// Four threads over an unbounded queue: extra connections wait in the queue, and since
			// it never fills, the discard policy only applies after shutdown.
			final ThreadPoolExecutor executor = new ThreadPoolExecutor(NUM_THREADS, NUM_THREADS, 0, TimeUnit.MICROSECONDS, new LinkedBlockingQueue<>());
			executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
			
			while (true) {
				final Socket cs = ss.accept();
				// The input stream is fetched on the accepting thread; the handler reads it later
				// on a pool thread.
				final InputStream is = cs.getInputStream();
				executor.execute(() -> {
					// The number is taken before parsing, so a report that fails to parse leaves a
					// gap in the numbering.
					final File target = new File(outputDir, FILE_PREFIX + counter.getAndIncrement() + FILE_EXTENSION);
					try {
						final BugReport report;
						// Inflating mirrors the deflate stream the client writes.
						try (final InflaterInputStream iis = new InflaterInputStream(is)) {
							report = BugReport.readFromXml(iis);
						}
						try (final OutputStream os = Files.newOutputStream(target.toPath())) {
							// The stored file is the report re-serialised by toXml, encoded as
							// UTF-8, not the bytes received.
							os.write(report.toXml(3).getBytes(StandardCharsets.UTF_8));
						}
					} catch (final Throwable t) {
						// Catching Throwable keeps a bad report from ending the pool thread's task
						// abnormally; the finally closes the client socket in every case.
						Debug.error(t);
					} finally {
						try {
							cs.close();
						} catch (final IOException e) {
							// ignore...
						}
					}
				});
			}
		}
	}
	
	/**
	 * Returns the highest number found in names of the form prefix + number + extension, or -1
	 * when none match or the directory cannot be listed; a non-numeric middle part is logged and
	 * skipped.
	 */
	private static int getMaxCounter(final @NotNull File base) {
		int result = -1;
		
		final File[] matching = base.listFiles();
		if (matching != null) {
			final int prefixLen = FILE_PREFIX.length();
			final int suffixLen = FILE_EXTENSION.length();
			for (final File file : matching) {
				final String name = file.getName();
				if (name.startsWith(FILE_PREFIX) && name.endsWith(FILE_EXTENSION)) {
					// Strips prefix and extension, e.g. "bugreport_12.xml" yields "12".
					final String numStr = name.substring(prefixLen, name.length() - suffixLen);
					try {
						final int counter = Integer.parseInt(numStr);
						if (counter > result) {
							result = counter;
						}
					} catch (final NumberFormatException e) {
						Debug.error(e);
					}
				}
			}
		}
		
		return result;
	}
}
