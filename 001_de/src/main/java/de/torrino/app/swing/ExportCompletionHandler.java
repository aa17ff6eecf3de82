/*
 * Listener that finishes an export once its background task reports a result. It first resets the
 * progress listener, if there is one, to 0.0. It then finishes the drawer and closes the output
 * stream. Last, it shows an error dialog if the task failed.
 */
package de.torrino.app.swing;

import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.Frame;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.swing.JOptionPane;

import unnamed.BackgroundTask;
import unnamed.AbstractDrawer;
import unnamed.LoadListener;

class ExportCompletionHandler implements LoadListener {
    final AbstractDrawer writer;
    final OutputStream stream;
    final Frame frame;
    final AbstractExportAction owner;

    ExportCompletionHandler(AbstractExportAction owner, AbstractDrawer exportWriter, OutputStream stream, Frame frame) {
        this.owner = owner;
        this.writer = exportWriter;
        this.stream = stream;
        this.frame = frame;
    }

    @Override
    public void onResult(BackgroundTask task) {
        if (owner.context.getProgressListener() != null) {
            owner.context.getProgressListener().onStep(0.0);
        }
        // The writer is finished before the stream is closed, so anything it writes while
        // finishing still goes to an open stream.
        writer.finish();
        try {
            // A failure to close is only logged; it does not stop the task's own failure from
            // being reported.
            stream.close();
        } catch (IOException ex) {
            Debug.error(ex);
        }

        try {
            // Cleanup above runs whether or not the task failed. A failure shows the throwable's
            // message in a dialog whose title is looked up with a null locale.
            task.throwIfFailed();
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(frame, t.getMessage(), I18n.getStringForLocale("diaError", (Locale) null), JOptionPane.ERROR_MESSAGE);
        }
    }
}
