/*
 * Opens the settings dialog, anchored on the component that fired the action. The dialog gets a
 * localised title, the stored dialog bounds, and an item tree built from MainWindow.allGroup for
 * the default locale.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.i18n.I18n;
import de.torrino.util.settings.swing.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Shows the settings dialog
 */
class SettingsDialogAction extends I18nAction {
    final MainWindow owner;

    SettingsDialogAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The event source is cast to JComponent, so this action has to be fired from a Swing
        // component such as a button or menu item. Any other source throws ClassCastException.
        new SettingsDialog(
                (JComponent) event.getSource(),
                I18n.getString("diaSettings"),
                MainWindow.settingsDialogBounds,
                MainWindow.allGroup.createItem(I18n.getDefaultLocale())
        ).setVisible(true);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
