/*
 * Supplies the English texts for this package's message keys as a ListResourceBundle; as the base
 * bundle without locale suffix, Java's ResourceBundle lookup also falls back to it for keys a
 * locale bundle lacks.
 */
package de.torrino.ac;

import java.util.ListResourceBundle;

/**
 * Default (English) resources of this package.
 */
public class AcResourceBundle extends ListResourceBundle {
    /**
     * Each row pairs a key with its text; %0 and %2 mark parameter slots filled in by the code
     * that formats the message, and the last key joins a class name and a constant name with '#'.
     */
    private static final Object[][] contents = {
            { "msgReadDuration" ,               "Loading took %0 ms." },
            { "msgConvDuration" ,               "Conversion took %0 ms." },
            { "msgStartingConv" ,               "Starting conversion into internal model" },
            { "msgFinishedConv" ,               "Conversion successfully finished." },
            { "askDirectBlockNesting" ,         "<html>%0 inserts itself via %2.<br/>Remove inserting entity?"},
            { "askIndirectBlockNesting" ,       "<html>%0 inserted via %2 creates infinite loop.<br/>Remove inserting entity?"},
            { "msgRemovedNestedInsertion" ,     "Removed insertion %0 of block \"%2\" to avoid infinite block insertion loop!"},
            { "msgAutoRepairedNothing" ,        "Automatic repair found no problems."},
            { "msgAutoRepairedIssues" ,         "Automatically repaired %0 problems. "},
            { "msgAutoRepaired1Issue" ,         "Automatically repaired one problem. "},
            // Messages of BasicAcDrawingLoader
            { "de.torrino.ac.BasicAcDrawingLoader#UNSUPPORTED_ZIP_FORMAT_ERROR" , "Unsupported ZIP format! Please try to unpack the ZIP with other means."},
    };


    /**
     * ListResourceBundle reads this array lazily to fill its lookup table; a null key or value
     * there makes that load fail with a NullPointerException.
     */
    public Object[][] getContents() {
        return contents;
    }
}
