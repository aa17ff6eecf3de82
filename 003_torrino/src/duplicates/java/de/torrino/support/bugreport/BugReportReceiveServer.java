/*
 * Runs a standalone TLS server that receives compressed bug reports and stores each one as a
 * numbered XML file. main loads a keystore from the first argument, rejects an expired
 * certificate, opens a server socket on BUG_PORT and then accepts connections forever on the main
 * thread. Each connection is handed to a fixed pool of NUM_THREADS workers, which inflate the
 * stream, parse it into a BugReport and write it out again as XML. The static counter is seeded
 * from the highest number already in the output directory and gives every worker a distinct file
 * name.
 */
package de.torrino.support.bugreport;

import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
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
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A Server for receiving and storing bug reports.
 *
 */
public class BugReportReceiveServer {
    /**
     * This is also the default port of BugReporter and the port that BugSendTest sends to.
     */
    public static final int BUG_PORT = 56495;
    public static final int NUM_THREADS = 4;

    private static final String FILE_PREFIX = "bugreport_";
    private static final String FILE_EXTENSION = ".xml";
    /**
     * Shared by all workers; getAndIncrement hands out each number once, even when workers run
     * concurrently.
     */
    private static AtomicInteger counter;

    public static void main(String[] args) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {
        Debug.initFromProperties(124L);
        Debug.connectToLogging();

        if (args.length < 1) {
            System.err.println("Need 1 or 2 arguments: keyfile [output-dir]");
            System.exit(1);
        }

        final String keyPassValue = System.getenv("BUGREPORT_KEYSTORE_PASSWORD");
        // The keystore password comes from the BUGREPORT_KEYSTORE_PASSWORD environment variable,
        // or from a fixed literal when it is unset; the same password unlocks both the store and
        // its keys.
        final char[] keyPass = (keyPassValue == null ? "KEYSTORE_PASSWORD" : keyPassValue).toCharArray();
        FileInputStream fis = new FileInputStream(args[0]);
        final File outputDir = (args.length <= 1) ? new File("") : new File(args[1]);
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                throw new IOException("Cannot create output directory " + outputDir + "!");
            }
        }
        // Numbering continues after existing reports: with bugreport_7.xml and bugreport_12.xml
        // present the next file is bugreport_13.xml, and an empty directory starts at
        // bugreport_0.xml.
        counter = new AtomicInteger(getMaxCounter(outputDir) + 1);

        final KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(fis, keyPass);
        final Certificate cert = ks.getCertificate("javu");
        final X509Certificate x509Cert = (X509Certificate) cert;
        final Date notAfter = x509Cert.getNotAfter();
        Date now = new Date();
        // Startup fails once the certificate stored under alias javu is past its notAfter date.
        if (now.after(notAfter)) {
            throw new IOException("Certificate is no longer valid!");
        }

        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, keyPass);
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore supplies both the server key and the trusted certificates for the TLS
        // 1.2 context.
        tmf.init(ks);
        final SSLContext sc = SSLContext.getInstance("TLSv1.2");
        sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), SecureRandom.getInstance("SHA1PRNG"));
        SSLServerSocketFactory ssocketFactory = sc.getServerSocketFactory();
        SSLServerSocket socket = (SSLServerSocket) ssocketFactory.createServerSocket(BUG_PORT);

        // The pool has four core and four maximum threads and an unbounded queue. Connections
        // beyond four wait in the queue, so the discard policy only applies after the pool is shut
        // down.
        ThreadPoolExecutor tpe = new ThreadPoolExecutor(NUM_THREADS, NUM_THREADS, 0, TimeUnit.MICROSECONDS, new LinkedBlockingQueue<>());
        tpe.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());

        while (true) {
            final Socket s = socket.accept();
            final InputStream inputStream = s.getInputStream();
            tpe.execute(() -> {
                // create file
                final File outputFile = new File(outputDir, FILE_PREFIX + counter.getAndIncrement() + FILE_EXTENSION);
                try {
                    // read the report
                    final BugReport br;
                    try (
                        final InflaterInputStream iis = new InflaterInputStream(inputStream)
                    ) {
                        br = BugReport.readFromXml(iis);
                    }
                    try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                        // The report is serialised again through BugReport.toXml rather than
                        // copied byte for byte, and it is stored as UTF-8.
                        fos.write(br.toXml(3).getBytes("utf-8"));
                    }
                } catch (Throwable th) {
                    // Any failure, including malformed input, is only logged, so one bad
                    // connection does not stop the worker.
                    Debug.error(th);
                } finally {
                    try {
                        // The socket is closed on every path, whether the report was stored or
                        // not.
                        s.close();
                    } catch (IOException e1) {
                        // ignored
                    }
                }
            });
        }
    }

    /**
     * Checks all files in the given directory having our name pattern and returns the maximum
     * of these counters.
     * @param dir the directory
     * @return the maximum, or -1
     */
    private static int getMaxCounter(@NotNull File dir) {
        // Starting at -1 makes the caller's +1 give 0 when no file matches or the directory cannot
        // be listed.
        int result = -1;
        final File[] files = dir.listFiles();
        if (files != null) {
            final int len1 = FILE_PREFIX.length();
            final int len2 = FILE_EXTENSION.length();
            for (File f : files) {
                final String name = f.getName();
                if (name.startsWith(FILE_PREFIX) && name.endsWith(FILE_EXTENSION)) {
                    // Strips the prefix and the extension, so bugreport_12.xml yields 12; a name
                    // such as bugreport_x.xml fails to parse, is logged and is skipped.
                    final String counterString = name.substring(len1, name.length() - len2);
                    try {
                        int i = Integer.parseInt(counterString);
                        if (i > result) {
                            result = i;
                        }
                    } catch (NumberFormatException e) {
                        Debug.error(e);
                    }
                }
            }
        }
        return result;
    }


}
