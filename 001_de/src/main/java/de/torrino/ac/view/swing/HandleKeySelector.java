package de.torrino.ac.view.swing;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Selects the handle whose hexadecimal value starts with the digits typed so far.
 */
class HandleKeySelector implements JComboBox.KeySelectionManager {
    /**
     * The typed prefix persists between key presses. It is only shortened by backspace, never
     * cleared here.
     */
    final StringBuilder typedKeys;
    final Vector<HandleItem> handles;
    final SearchHandleAction owner;

    HandleKeySelector(SearchHandleAction owner, Vector<HandleItem> handles) {
        this.owner = owner;
        this.handles = handles;
        typedKeys = new StringBuilder();
    }

    /**
     * Only hexadecimal digits and backspace are handled; typed digits build up a prefix and
     * backspace removes the last digit.
     */
    public int selectionForKey(char c, ComboBoxModel cbModel) {
        boolean success = false;
        if (Character.digit(c, 16) >= 0) {
            success = true;
            // Stored in upper case so that lower- and upper-case keys build the same prefix.
            typedKeys.append(Character.toUpperCase(c));
        } else if (c == '\b') {
            final int len = typedKeys.length();
            if (len > 0) {
                typedKeys.setLength(len - 1);
                success = true;
            }
        }
        // Any other key, or a prefix emptied by backspace, selects nothing and returns -1.
        if (success && typedKeys.length() > 0) {
            return DocumentTreePanel.findVectorIndex(handles, typedKeys.toString());
        }
        return -1;
    }
}
