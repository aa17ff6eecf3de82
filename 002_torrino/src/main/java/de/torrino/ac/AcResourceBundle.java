package de.torrino.ac;

import java.util.ListResourceBundle;

/**
 * <p>This class is the "property file".
 * All entries of this file (see {@link #getContents}) can be used as key to get messages.
 */
public class AcResourceBundle extends ListResourceBundle {

    /**
     * Just returns the contents.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself. Every key here should also exist in
        // AcResourceBundle_de. Keys missing from a locale bundle fall back to this base bundle.
        return contents;
    }

    /**
     * The storage place for the message keys and message strings.
     */
    private static final Object[][] contents = new Object[][]{
        {"msgReadDuration", "Loading took %0 ms."},
        {"msgConvDuration", "Conversion took %0 ms."},
        {"msgStartingConv", "Starting conversion into internal model"},
        {"msgFinishedConv", "Conversion successfully finished."},
        {
            "askDirectBlockNesting",
            "<html>%0 inserts itself via %2.<br/>Remove inserting entity?"
        },
        {
            "askIndirectBlockNesting",
            "<html>%0 inserted via %2 creates infinite loop.<br/>Remove inserting entity?"
        },
        {
            "msgRemovedNestedInsertion",
            "Removed insertion %0 of block \"%2\" to avoid infinite block insertion loop!"
        },
			{
					"askTableHasEmptyName1",
					"<html>Item %0 has an empty name.<br/>Fix it?"
			},
			{
					"msgFixedEmptyName",
					"Previously nameless item %0 was christened \"%1\"!"
			},
			{"msgAutoRepairedNothing", "Automatic repair found no problems."},
			{"msgAutoRepairedIssues", "Automatically repaired %0 problems. "},
			{"msgAutoRepaired1Issue", "Automatically repaired one problem. "},
			{"de.torrino.ac.BasicAcDrawingLoader#UNSUPPORTED_ZIP_FORMAT_ERROR", "Unsupported ZIP format! Please try to unpack the ZIP with other means."},
    };
}
