/*
 * Builds the Options menu from setting objects held statically on MainWindow and from actions held
 * by the window. The menu has background color items, a coordinate system submenu, the app
 * settings menu, a HiDPI font submenu that is added only sometimes, then the settings action, then
 * the export and import actions. The HiDPI actions get this menu and resize fonts through its
 * window field.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;
import de.torrino.i18n.I18n;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JMenu;

import unnamed.Menu;

// Options menu
class OptionsMenu extends Menu {

    final MainWindow window;

    /**
     * Background color entries, the coordinate system submenu (display on/off and position), the
     * look and feel submenu, then the HiDPI submenu, then the settings dialog, and the export and
     * import of the settings.
     */
    public OptionsMenu(MainWindow window, Component panel) {
        super("mbOptions");
        this.window = window;
        // The default locale is read each time an item is built, so every item uses the locale
        // that is current while this constructor runs.
        add(MainWindow.backgroundColor.createMenuItem("miBgToBlack", Color.black, I18n.getDefaultLocale()));
        add(MainWindow.backgroundColor.createMenuItem("miBgToWhite", Color.white, I18n.getDefaultLocale()));

        JMenu mCs3d = new Menu("mbCs3D");
        add(mCs3d);
        mCs3d.add(MainWindow.coordinatesSystemVisible.createMenuItem(I18n.getDefaultLocale()));
        mCs3d.addSeparator();
        mCs3d.add(MainWindow.csPosition.createMenu(I18n.getDefaultLocale()));

        addSeparator();
        add(MainWindow.appSettings.createMenu(I18n.getDefaultLocale()));
        // The HiDPI submenu is added only if MainWindow.hiDpi is set when the menu is built;
        // changing the flag later does not add or remove it.
        if (MainWindow.hiDpi) {
            JMenu mHiDpi = new Menu("mbHiDpi");
            add(mHiDpi);
            // Each HiDPI action gets this menu, because it reads the window to resize from
            // menu.window.
            ResourcedAction enlarge = new HiDpiEnlargeAction(this, "miHiDpiEnlarge", window, panel);
            ResourcedAction reduce = new HiDpiReduceAction(this, "miHiDpiReduce", window, panel);
            ResourcedAction reset = new HiDpiResetAction(this, "miHiDpiReset", window, panel);
            mHiDpi.add(enlarge);
            mHiDpi.add(reduce);
            mHiDpi.add(reset);
        }

        addSeparator();
        // The settings, export and import actions are read from the window, so the window must
        // have set them before it builds this menu.
        add(window.settingsAction);

        addSeparator();
        add(window.exportPrefsAction);
        add(window.importPrefsAction);
    }
}
