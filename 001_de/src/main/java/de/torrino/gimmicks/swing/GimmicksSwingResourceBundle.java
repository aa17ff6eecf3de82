package de.torrino.gimmicks.swing;

import java.util.ListResourceBundle;

public class GimmicksSwingResourceBundle extends ListResourceBundle {
    /**
     * Keys are a base key plus a suffix such as -NAME, -TTT or -MNEMO with [ACTION], as I18nAction
     * reads them. %0 is a placeholder filled in by the caller. Mnemonic values must be single
     * characters, because only the first character is used.
     */
    private static final Object[][] contents = {
            {"nmFileFilter", "%0 Files"},
            {"btCloseTab-TTT[ACTION]", "Close this tab"},
            {"XError#exception#title", "Exception"},
            {"XError#button#copy-NAME[ACTION]", "Copy Content"},
            {"XError#button#copy-TTT[ACTION]", "Copies the relevant information to the clipboard"},
            {"XError#button#copy-MNEMO[ACTION]", "o"},
            {"XError#button#close-NAME[ACTION]", "Close"},
            {"XError#button#close-TTT[ACTION]", "Closes this dialog"},
            {"XError#button#close-MNEMO[ACTION]", "C"},
            {"XError!err#copy#msg", "Copying to clipboard failed!\nReason:\n%0"},
            {"XError!err#copy#title","Copy Failure"},
            // UP-TRIANGLE, RIGHT-TRIANGLE, DOWN-TRIANGLE, LEFT-TRIANGLE
            {"CollapsiblePane.Hide.North-NAME[ACTION]", "\u25B2"},
            {"CollapsiblePane.Hide.North-TTT[ACTION]", "Hide this panel"},
            {"CollapsiblePane.Hide.East-NAME[ACTION]", "\u25B6"},
            {"CollapsiblePane.Hide.East-TTT[ACTION]", "Hide this panel"},
            {"CollapsiblePane.Hide.South-NAME[ACTION]", "\u25BC"},
            {"CollapsiblePane.Hide.South-TTT[ACTION]", "Hide this panel"},
            {"CollapsiblePane.Hide.West-NAME[ACTION]", "\u25C0"},
            {"CollapsiblePane.Hide.West-TTT[ACTION]", "Hide this panel"},
    };

    /**
     * Gets the contents of this {@code ResourceBundle} as
     * an array of {@code Object} arrays.
     *
     * <p> Each item in this table has a key/value
     * pair.  The key, located in index 0 of the subarray,
     * is a {@code String}.  The value, located in index 1 of
     * the subarray, is a {@code String}.
     *
     * @return an array of {@code Object} arrays representing
     * the key/value pairs contained in this {@code ResourceBundle}
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared array itself, so callers must not modify it.
        return contents;
    }
}
