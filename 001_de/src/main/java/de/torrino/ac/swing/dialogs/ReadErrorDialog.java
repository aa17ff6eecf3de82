/*
 * Shows a read error as an HTML report with buttons to open a bug report, continue, or cancel. The
 * report gives a heading and introduction, the stack trace of the cause, the attachment size, a
 * recommendation, and a list of privacy risks, each marked high or low. The continue and cancel
 * listeners set the package-visible proceed flag before disposing the dialog, and callers read it
 * through isProceed afterwards, along with isNeverAgain for the checkbox. Window bounds are loaded
 * from a static store and the given Preferences node. saveAndClose writes them back before
 * disposing.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.ac.database.PrivacyLeakFlags;
import de.torrino.ac.database.ErrorReport;
import de.torrino.ac.database.Severity;
import de.torrino.i18n.I18n;
import de.torrino.i18n.TextUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;

import unnamed.CheckBox;
import unnamed.EnumFlags;
import unnamed.LocalizedButton;
import unnamed.Settings;
import unnamed.WindowBoundsPreference;

/**
 * Dialog, welcher eine Fehlermeldung plus Erklärung plus Risiko-Abschätzung anzeigt.
 */
public class ReadErrorDialog extends JDialog
{
    //**********************************************************************
    // Members
    //**********************************************************************

    /**
     * Checkbox für "Nie wieder anzeigen".
     */
    private final JCheckBox neverAgainBox;
    /**
     * Gespeicherte Bounds; the main window saves the same object with its settings at exit.
     */
    public static final WindowBoundsPreference boundsStore = new WindowBoundsPreference("DIA_READ_ERROR_BOUNDS");
    /**
     * Ergebnis-Flag
     */
    boolean proceed = false;

    //**********************************************************************
    // Constructors and Initializers
    //**********************************************************************

    /**
     * Standard-Konstruktor
     *
     * @param parent Eltern-Fenster
     * @param error  aufgetretener Lesefehler
     * @param prefs  Preferences-Node f&uuml;r Bounds-Speicherung
     */
    public ReadErrorDialog(Window parent, ErrorReport error, Preferences prefs)
    {
        super(parent);
        // With DISPOSE_ON_CLOSE and proceed starting false, closing through the window frame
        // counts as cancelling.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(I18n.getString("ReadErrorDialog.title"));
        // Contentpane
        Box southBox = Box.createVerticalBox();

        getContentPane().add(southBox, BorderLayout.CENTER);
        // Erklärungstext
        StringBuilder sb = new StringBuilder();

        sb.append("<html><body>");
        sb.append("<h1>").append(I18n.getString("ReadErrorDialog.title")).append("</h1>");
        sb.append("<p>").append(I18n.getString("ReadErrorDialog.intro")).append("</p>");
        // The cause's stack trace goes inside pre, so its line breaks and indentation are kept.
        sb.append("<pre>").append(TextUtil.toHtml(Settings.toStackTrace(error.getCause()))).append("</pre>");
        // The request text is a format string that receives the attachment size in bytes.
        sb.append(String.format(I18n.getString("ReadErrorDialog.request"), error.getAttachment().length));
        sb.append("<h2>").append(I18n.getString("ReadErrorDialog.analysis")).append("</h2>");
        // Weitermachen
        sb.append("<h3>").append(I18n.getString("ReadErrorDialog.recommendCont")).append("</h3>");
        // getDetails yields the same Severity value that later decides whether continuing is
        // allowed; its message is the recommendation text.
        sb.append("<p>").append(error.getDetails().getMessage()).append("</p>");
        // Risiken ..
        sb.append("<h3>").append(I18n.getString("ReadErrorDialog.risks")).append("</h3>");

        sb.append("<ul>");
        EnumFlags<PrivacyLeakFlags> risks = error.getCategory();

        // An empty flag set gives a single no-risk item. Otherwise each set flag gets its display
        // name plus a high- or low-risk line, chosen by isDwgFlag.
        if (risks.isEmpty())
            sb.append("<li>")
                    .append(I18n.getString("ReadErrorDialog.noRisk"))
                    .append("</li>");
        else
            for (PrivacyLeakFlags flag : EnumFlags.toEnumSet(risks, PrivacyLeakFlags.class))
            {
                sb.append("<li>").append(flag.getDisplayName()).append("<br/>");
                sb.append(I18n.getString(flag.isDwgFlag()
                                ? "ReadErrorDialog.highRisk" : "ReadErrorDialog.lowRisk"))
                        .append("</li>");
            }
        sb.append("</ul>");
        JEditorPane jep = new JEditorPane("text/html", sb.toString());

        jep.setEditable(false);
        // Fixing the width at 800 with an effectively unbounded height makes the HTML view wrap at
        // that width, so the preferred height read next matches the wrapped text.
        jep.setSize(new Dimension(800, Short.MAX_VALUE));
        Dimension size = jep.getPreferredSize();

        jep.setPreferredSize(new Dimension(800, size.height));
        southBox.add(jep);
        neverAgainBox = new CheckBox(
                "ReadErrorDialog.neverAgain", false);
        southBox.add(neverAgainBox);
        // Buttons
        Box box = Box.createHorizontalBox();

        getContentPane().add(box, BorderLayout.SOUTH);
        box.setBorder(BorderFactory.createEtchedBorder());
        JButton button = new LocalizedButton("ReadErrorDialog.btDetails");

        // The details listener gets the same Preferences node for the report dialog it opens.
        button.addActionListener(new DetailsListener(this, error, prefs));
        box.add(button);
        box.add(Box.createHorizontalGlue());
        JButton btContinue
                = new LocalizedButton("ReadErrorDialog.btContinue");

        btContinue.addActionListener(new ContinueListener(this));
        // A fatal error disables continuing, so only details and cancel remain, and proceed can
        // only end up false.
        btContinue.setEnabled(error.getDetails() != Severity.Fatal);
        box.add(btContinue);
        JButton btCancel
                = new LocalizedButton("ReadErrorDialog.btCancel");

        btCancel.addActionListener(new CancelListener(this));
        box.add(btCancel);
        // Bounds laden
        if (prefs != null)
            boundsStore.load(prefs);
        // When applyBounds returns false, the dialog is packed to its preferred size and centred
        // on the parent, if there is one.
        if (!boundsStore.applyBounds(this))
        {
            pack();
            if (parent != null)
                setLocationRelativeTo(parent);
        }
        // The listener receives the same node that the bounds were loaded from.
        addWindowListener(new PrefsCloseListener(this, prefs));
    }

    /**
     * Soll der Dialog nie wieder angezeigt werden?
     *
     * @return Ja/Nein-Status
     */
    public boolean isNeverAgain()
    {
        // The checkbox keeps its state after disposal, so this can be read once the dialog has
        // closed.
        return neverAgainBox.isSelected();
    }

    /**
     * Soll mit dem Laden des Dokuments fortgefahren werden?
     * Entspricht "Fortfahren" bzw. "Abbrechen".
     *
     * @return Ja/Nein-Status
     */
    public boolean isProceed()
    {
        // True only after the continue button; cancel sets it false, and closing the window leaves
        // its initial false.
        return proceed;
    }

    /**
     * Dialog wird gerade geschlossen, inkl. seiner Bounds speichern.
     *
     * @param prefs Preferences-Node f&uuml;r Bounds-Speicherung
     */
    final void saveAndClose(Preferences prefs)
    {
        // Without a node the bounds are not written, but the dialog is still disposed.
        if (prefs != null)
            boundsStore.saveWindowBounds(prefs, this);
        this.dispose();
    }
}
