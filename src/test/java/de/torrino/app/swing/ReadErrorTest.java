/*
 * Drives the read-error path through the dialogs, end to end. A loader thread asks a
 * PromptDialogHandler whether to go on with a substantial DWG error report and stays blocked
 * meanwhile. The test opens the details, sends the bug report, and takes the fallback's save. It
 * saves the report as a zip, then answers Stop and checks that the handler returned false. Last,
 * it loads that zip as a drawing and expects the error dialog's message.
 */
package de.torrino.app.swing;

import de.torrino.ac.database.ErrorReport;
import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.PrivacyLeakFlags;
import de.torrino.ac.database.Severity;
import de.torrino.i18n.I18n;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import unnamed.EnumFlags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class ReadErrorTest {

	@AfterEach
	void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	@Test
	void aReadErrorOffersTheBugReportWhichIsSavedAsZipWhenTheServerCannotBeReached(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// no report server listens on this machine
		System.setProperty("bugreport.server.host", "localhost");
		final MainWindow w = Gui.start();
		// the bundle the report dialogs register when their classes load
		I18n.addResourceBundle("de.torrino.support.bugreport.BugReportResourceBundle");
		final ErrorReport report = new ErrorReport(new IOException("bad object"), FileFormat.Dwg, "AC1015", Severity.Substantial,
				EnumFlags.EMPTY_32.cast(PrivacyLeakFlags.class), null, new byte[] { 1, 2, 3 });
		// the loader asks from its own thread, as DWG reading does
		final AtomicBoolean proceed = new AtomicBoolean(true);
		// accepts blocks until the read-error dialog is answered, so it runs on its own thread
		// while this thread clicks through the dialogs; proceed starts as true, so the later false
		// can only come from the Stop answer.
		final Thread loader = new Thread(() -> proceed.set(new PromptDialogHandler(w, w.getPreferences()).accepts(report)));
		loader.start();

		Gui.click(Gui.window(I18n.getString("ReadErrorDialog.title")), I18n.getString("ReadErrorDialog.btDetails-NAME[ACTION]"));
		Gui.click(Gui.window(I18n.getString("BugReportDialog.title")), I18n.getString("BugReportDialog.btSend-NAME[ACTION]"));
		Gui.click(Gui.window(I18n.getString("BugReportFallbackDialog.title")), I18n.getString("BugReportFallbackDialog.btSave-NAME[ACTION]"));
		final Window save = Gui.window(I18n.getString("BugReportFallbackDialog.dlgSave.title"));
		final Path zip = dir.resolve("report.zip");
		final JFileChooser chooser = Gui.find(save, JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(zip.toFile());
			chooser.approveSelection();
			return null;
		});
		// Opening the zip fails while it is missing or half written, so the check is repeated
		// until the report.xml entry can be read.
		Gui.waitFor("the saved report", () -> {
			try (ZipFile z = new ZipFile(zip.toFile())) {
				return z.getEntry("report.xml") != null;
			} catch (IOException e) {
				// not there yet, or not written whole
				return false;
			}
		});

		// Stop ends the read
		Gui.click(Gui.window(I18n.getString("ReadErrorDialog.title")), I18n.getString("ReadErrorDialog.btCancel-NAME[ACTION]"));
		// The join is bounded by Gui.TIMEOUT; if the loader still waits, proceed stays true and
		// the assertion below fails instead of hanging.
		loader.join(Gui.TIMEOUT);
		assertFalse(proceed.get());

		// a zip that holds no drawing: the error says so
		w.loadFile(zip.toString(), false);
		final JOptionPane error = Gui.find(Gui.window(I18n.getString("diaError")), JOptionPane.class, p -> true);
		assertEquals("This Zip file holds no drawing the viewer can read!", Gui.onEdt(error::getMessage));
	}
}
