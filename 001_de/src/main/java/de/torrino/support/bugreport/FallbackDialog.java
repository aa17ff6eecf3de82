/*
 * Modal dialog that shows an apology, the stack trace of the given throwable and an email notice,
 * with save and close buttons. The save button gets a FallbackSaveListener; the close button and
 * the window listener get close handlers; all three receive the same Preferences. The window
 * bounds and save directory live in static preference objects, loaded here and written back by
 * saveAndClose, and both steps are skipped when prefs is null.
 */
package de.torrino.support.bugreport;

import java.awt.BorderLayout;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

import de.torrino.i18n.I18n;

import unnamed.DirectoryPreference;
import unnamed.FilePreference;
import unnamed.LocalizedButton;
import unnamed.LocalizedLabel;
import unnamed.Settings;
import unnamed.WindowBoundsPreference;

class FallbackDialog extends JDialog {
    /**
     * Static, so every instance of the dialog shares the same bounds setting.
     */
    private static final WindowBoundsPreference boundsSetting = new WindowBoundsPreference("DIA_BUG_REPORT_FALLBACK_BOUNDS");
    /**
     * Unlike the bounds setting this one is package-visible, and it is also shared by every
     * instance.
     */
    static final FilePreference saveDirSetting = new DirectoryPreference("DIA_BUG_REPORT_FALLBACK_SAVE_DIR");

    FallbackDialog(final BugReportDialog owner, final ErrorSnapshot report, Throwable ex, final Preferences prefs) {
        // The final true makes the dialog modal to its owner.
        super(owner, I18n.getString("BugReportFallbackDialog.title"), true);

        final Box box = Box.createVerticalBox();

        box.add(new LocalizedLabel("BugReportFallbackDialog.msgSorry"));
        final String stacktrace = Settings.toStackTrace(ex);
        box.add(new JScrollPane(new ReportTextArea(stacktrace)));
        box.add(new LocalizedLabel("BugReportFallbackDialog.msgEmail"));

        getContentPane().add(box, BorderLayout.CENTER);

        final Box buttonBox = Box.createHorizontalBox();
        LocalizedButton lb;
        lb = new LocalizedButton("BugReportFallbackDialog.btSave");
        buttonBox.add(lb);
        lb.addActionListener(new FallbackSaveListener(this, report, prefs));

        buttonBox.add(Box.createHorizontalGlue());

        lb = new LocalizedButton("BugReportFallbackDialog.btClose");
        buttonBox.add(lb);
        lb.addActionListener(new FallbackCloseListener(this, prefs));

        buttonBox.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(buttonBox, BorderLayout.SOUTH);

        // Without prefs nothing is loaded, and the static settings keep whatever values they
        // already hold.
        if (prefs != null) {
            boundsSetting.load(prefs);
            saveDirSetting.load(prefs);
        }

        // When no stored bounds can be applied, the dialog is sized to its content and centred
        // over the owner.
        if (! boundsSetting.applyBounds(this)) {
            pack();
            setLocationRelativeTo(owner);
        }

        addWindowListener(new FallbackWindowCloser(this, prefs));
    }

    /**
     * Stores the bounds and save directory only when prefs is non-null, and disposes the dialog in
     * either case.
     */
    final void saveAndClose(final Preferences prefs) {
        if (prefs != null) {
            boundsSetting.saveWindowBounds(prefs, this);
            saveDirSetting.save(prefs);
        }
        dispose();
    }
}
