/*
 * Toolbar whose add method gives I18nAction buttons labels from ActionLabels, looked up by the
 * action's base key and the button's locale. Once labelled, any button that has an icon has its
 * text cleared, so it shows only the icon. Other actions keep the default JToolBar button.
 */
package de.torrino.app.swing;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import unnamed.ActionLabels;

import de.torrino.gimmicks.swing.I18nAction;

class ActionToolBar extends JToolBar {
    final MainWindow owner;

    ActionToolBar(MainWindow owner, int orientation) {
        super(orientation);
        this.owner = owner;
    }

    @Override
    public JButton add(Action action) {
        JButton button = super.add(action);
        if (action instanceof I18nAction) {
            ActionLabels.applyToButton(button, ((I18nAction) action).getBaseKey(), button.getLocale());
            if (button.getIcon() != null) {
                // This runs after applyToButton, so it sees the icon the labels may have just set.
                button.setText(null);
            }
        }
        return button;
    }
}
