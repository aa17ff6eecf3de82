/*
 * Supplies the default English texts for the dialog keys through ListResourceBundle, which calls
 * getContents and builds its key lookup from the returned pairs. Keys are the literal strings the
 * dialog code asks for. For example, FileChooserActionListener asks for "Select output file",
 * "errSecurity" and "titleSecurity". DialogsResourceBundle_en extends this class without adding
 * rows, so English lookups get these same texts. The _de and _pt_BR classes are separate tables
 * that reuse the same keys with translated texts.
 */
package de.torrino.ac.swing.dialogs;

import java.util.ListResourceBundle;

/**
 * When bundles are loaded by base name through ResourceBundle.getBundle, this class is the base
 * bundle, and any locale without a better match falls back to its table. Only
 * DialogsResourceBundle_en subclasses it. The German and Brazilian Portuguese tables extend
 * ListResourceBundle directly and do not inherit these rows through Java inheritance.
 */
public class DialogsResourceBundle extends ListResourceBundle {
    /**
     * Each row is a {key, text} pair, and ListResourceBundle throws NullPointerException if either
     * is null. Most keys equal their English text: "A4 (portrait)" maps to "A4 (portrait)" here
     * and to "A4 (Hochformat)" in the German table. A key must therefore be copied exactly into
     * every locale table, including the -NAME[ACTION] and -TTT[ACTION] suffixes and the double dot
     * in ReadErrorDialog..dl2large. The "Format Footnote" text begins with a newline and puts %0
     * in quotes where it names an option. ReadErrorDialog.request mixes <p> markup with a %d byte
     * count, whereas other entries use %0.
     */
    static private final Object[][] contents = {

            {"Ok-NAME[ACTION]", "Ok"},
            {"Cancel-NAME[ACTION]", "Cancel"},
            {"Add-NAME[ACTION]", "Add"},
            {"Delete-NAME[ACTION]", "Delete"},
            {"Change-NAME[ACTION]", "Change"},
            {"Up-NAME[ACTION]", "Move Up"},
            {"Down-NAME[ACTION]", "Move Down"},
            {"Save as Postscript", "Save as Postscript"},
            {"Save as PDF", "Save as PDF"},
            {"Save as SVG", "Save as SVG"},
            {"Save to file:-NAME[ACTION]", "Save to file:"},
            {"Select...-NAME[ACTION]", "Select..."},
            {"Select output file", "Select output file"},
            {"Pipe to command:-NAME[ACTION]", "Pipe to command:"},
            {"Select command", "Select command"},

            {"rotate image-NAME[ACTION]", "rotate image"},
            {"paint monochrome-NAME[ACTION]", "paint monochrome"},
            {"Paper format:-NAME[ACTION]", "Paper format (*):"},
            {"Format Footnote",
                    "\n" +
                            "(*) This is the format the printer outputs the paper. Nearly all printers will output only portrait formats!\n" +
                            "     Use option \"%0\" to rotate your output."},
            {"Paper width:-NAME[ACTION]", "Paper width:"},
            {"Paper height:-NAME[ACTION]", "Paper height:"},
            {"Left margin:-NAME[ACTION]", "Left margin:"},
            {"Right margin:-NAME[ACTION]", "Right margin:"},
            {"Top margin:-NAME[ACTION]", "Top margin:"},
            {"Bottom margin:-NAME[ACTION]", "Bottom margin:"},
            {"Horizontal alignment:-NAME[ACTION]", "Horizontal alignment:"},
            {"Vertical alignment:-NAME[ACTION]", "Vertical alignment:"},

            {"ReadErrorDialog.title", "Error during read"},
            {"ReadErrorDialog.intro", "Sorry, but the following error occured:"},
            {"ReadErrorDialog.request", "<p>If possible please send a bug report." +
                    " You'll be able to to so after clicking on <b>Details...</b> below." +
                    " Sending a report would include a small portion of %d bytes of your file." +
                    " Nothing will be send if you don't decide to do so." +
                    " Sending requires direct internet access.</p>"},
            {"ReadErrorDialog.analysis", "Recommendations"},
            {"ReadErrorDialog.recommendCont", "Continue loading this file?"},
            {"ReadErrorDialog.risks", "Privacy Leak Risks when sending Bug Report"},
            {"ReadErrorDialog.noRisk", "No risk of leaking out proprietary data is found."},
            {"ReadErrorDialog.lowRisk", "There is a <b>low risk</b> that proprietary data may leak out."},
            {"ReadErrorDialog.highRisk", "There is a <b>high risk</b> that proprietary data may leak out."},
            {"ReadErrorDialog.neverAgain-NAME[ACTION]", "Never show me this dialog again!"},
            {"ReadErrorDialog.btDetails-NAME[ACTION]", "Details..."},
            {"ReadErrorDialog.btDetails-TTT[ACTION]", "Shows a new dialog allowing you to learn more what would be sent if you would choose to do so"},
            {"ReadErrorDialog.btContinue-NAME[ACTION]", "Continue loading"},
            {"ReadErrorDialog.btContinue-TTT[ACTION]", "This will ignore the error and try to continue loading the file"},
            {"ReadErrorDialog.btCancel-NAME[ACTION]", "Stop loading"},
            {"ReadErrorDialog.btCancel-TTT[ACTION]", "This will cancel loading the file"},
            {"ReadErrorDialog..dl2large.title", "Too much data"},
            {"ReadErrorDialog..dl2large.msg", "Sorry! The amount of data (%0) is too large to be handled."},


            {"Left", "Left"},
            {"Center", "Center"},
            {"Right", "Right"},
            {"Top", "Top"},
            {"Bottom", "Bottom"},

            {"user defined", "user defined"},

            {"Letter/US (portrait)", "Letter/US (portrait)"},
            {"Letter/US (landscape)", "Letter/US (landscape)"},


            {"Legal/US (portrait)", "Legal/US (portrait)"},
            {"Legal/US (landscape)", "Legal/US (landscape)"},

            {"Executive/US (portrait)", "Executive/US (portrait)"},
            {"Executive/US (landscape)", "Executive/US (landscape)"},

            {"Tabloid/US (portrait)", "Tabloid/US (portrait)"},
            {"Tabloid/US (landscape)", "Tabloid/US (landscape)"},


            {"A4 (portrait)", "A4 (portrait)"},
            {"A4 (landscape)", "A4 (landscape)"},

            {"A3 (portrait)", "A3 (portrait)"},
            {"A3 (landscape)", "A3 (landscape)"},

            {"A2 (portrait)", "A2 (portrait)"},
            {"A2 (landscape)", "A2 (landscape)"},

            {"A1 (portrait)", "A1 (portrait)"},
            {"A1 (landscape)", "A1 (landscape)"},

            {"A0 (portrait)", "A0 (portrait)"},
            {"A0 (landscape)", "A0 (landscape)"},


            {"B5 (portrait)", "B5 (portrait)"},
            {"B5 (landscape)", "B5 (landscape)"},

            {"B4 (portrait)", "B4 (portrait)"},
            {"B4 (landscape)", "B4 (landscape)"},

            {"B3 (portrait)", "B3 (portrait)"},
            {"B3 (landscape)", "B3 (landscape)"},

            {"B2 (portrait)", "B2 (portrait)"},
            {"B2 (landscape)", "B2 (landscape)"},

            {"B1 (portrait)", "B1 (portrait)"},
            {"B1 (landscape)", "B1 (landscape)"},

            {"B0 (portrait)", "B0 (portrait)"},
            {"B0 (landscape)", "B0 (landscape)"},
            {"errSecurity", "Cannot perform due to security restrictions: %0"},
            {"titleSecurity", "Security Problem"}
    };

    /**
     * Liefert alle Schlüssel und Texte in einem Bedarfsarray.
     *
     * @return Array mit Texten
     */
    public Object[][] getContents() {
        // Returns the one static table itself rather than a copy. Every instance of this class and
        // of DialogsResourceBundle_en therefore reads the same array, and ListResourceBundle takes
        // its pairs from it when it builds its lookup.
        return contents;
    }
}
