/*
 * Builds a bug report from a made-up read error and sends it: to localhost on BUG_PORT when run
 * without arguments, and to BUG_SERVER when any argument is given.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.MissingSeverity;
import de.torrino.ac.db.PrivacyLeakFlags;
import de.torrino.ac.db.ReadErrorHandler;

import java.io.IOException;

/**
 * Sends a test bug report, to localhost if no arguments are given.
 */
public class BugSendTest {
    public static void main(String[] args) throws IOException {
        final String host = args.length == 0 ? "localhost" : BugReporter.BUG_SERVER;
        // The error info carries a dummy IOException, the Dxf format and a fixed seven-byte array.
        ReadErrorHandler.ErrorInfo errorInfo = new ReadErrorHandler.ErrorInfo(new IOException("FooBar!"), FileFormat.Dxf, AcVersion.VERSION_ACAD_2000.toString(), MissingSeverity.Unknown, PrivacyLeakFlags.ALL, null, new byte[]{1,2,3,4,5,6,7});
        BugReport bugReport = new BugReport(errorInfo);
        new BugReporter(host, BugReportReceiveServer.BUG_PORT).send(bugReport);
    }
}
