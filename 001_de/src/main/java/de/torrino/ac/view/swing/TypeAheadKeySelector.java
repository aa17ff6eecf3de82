/*
 * Type-ahead for the title combo box. It collects the typed digits and maps them to a list index
 * through `DocumentTreePanel.findInsertIndex`.
 */
package de.torrino.ac.view.swing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Finds an Object in the list starting with all typed keys.
 */
class TypeAheadKeySelector implements JComboBox.KeySelectionManager {
    /**
     * The buffer lasts for the life of the selector, which is one per dialog, so the digits typed
     * so far accumulate across key presses.
     */
    final StringBuilder typedKeys;
    final String[] names;
    final SearchTitleAction owner;

    TypeAheadKeySelector(SearchTitleAction owner, String[] names) {
        this.owner = owner;
        this.names = names;
        typedKeys = new StringBuilder();
    }

    /**
     * The combo box model argument is not read. The search runs on the `names` array.
     */
    public int selectionForKey(char c, ComboBoxModel cbModel) {
        boolean success = false;
        // Only digits and backspace change the buffer. Any other key returns -1 and leaves the
        // buffer as it is.
        switch (c) {
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
                success = true;
                typedKeys.append(c);
                break;
            case '\b':
                final int len = typedKeys.length();
                // Backspace on an empty buffer does nothing and returns -1.
                if (len > 0) {
                    typedKeys.setLength(len - 1);
                    success = true;
                }
                break;
        }
        if (success) {
            // Each accepted key searches again with the whole buffer. Typing "1" and then "2"
            // searches for "12".
            return DocumentTreePanel.findInsertIndex(names, typedKeys.toString());
        }
        else {
            return -1;
        }
    }
}
