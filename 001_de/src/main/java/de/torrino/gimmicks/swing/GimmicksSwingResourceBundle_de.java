package de.torrino.gimmicks.swing;

import java.util.ListResourceBundle;

public class GimmicksSwingResourceBundle_de extends ListResourceBundle {
    /**
     * German variant. Keys must match the base bundle, and any key missing here falls back to it.
     * Mnemonics "k" and "S" must occur in their matching names.
     */
    private static final Object[][] contents = {
            {"nmFileFilter", "%0-Dateien"},
            {"btCloseTab-TTT[ACTION]", "Close this tab"},
            {"XError#exception#title", "Ausnahme"},
            {"XError#button#copy-NAME[ACTION]", "Inhalt kopieren"},
            {"XError#button#copy-TTT[ACTION]", "Kopiert den Inhalt in die Zwischenablage"},
            {"XError#button#copy-MNEMO[ACTION]", "k"},
            {"XError#button#close-NAME[ACTION]", "Schließen"},
            {"XError#button#close-TTT[ACTION]", "Schließt diesen Dialog"},
            {"XError#button#close-MNEMO[ACTION]", "S"},
            {"XError!err#copy#msg", "Kopieren in die Zwischenablage ist fehlgeschlagen!\nGrund:\n%0"},
            {"XError!err#copy#title","Kopierfehler"},
            // UP-TRIANGLE, RIGHT-TRIANGLE, DOWN-TRIANGLE, LEFT-TRIANGLE
            {"CollapsiblePane.Hide.North-NAME[ACTION]", "\u25B2"},
            {"CollapsiblePane.Hide.North-TTT[ACTION]", "Seitenpaneel verstecken"},
            {"CollapsiblePane.Hide.East-NAME[ACTION]", "\u25B6"},
            {"CollapsiblePane.Hide.East-TTT[ACTION]", "Seitenpaneel verstecken"},
            {"CollapsiblePane.Hide.South-NAME[ACTION]", "\u25BC"},
            {"CollapsiblePane.Hide.South-TTT[ACTION]", "Seitenpaneel verstecken"},
            {"CollapsiblePane.Hide.West-NAME[ACTION]", "\u25C0"},
            {"CollapsiblePane.Hide.West-TTT[ACTION]", "Seitenpaneel verstecken"},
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
