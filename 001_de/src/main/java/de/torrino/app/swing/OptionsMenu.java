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
     * Background color, coordinate system and render, and zoom entries, then the HiDPI submenu,
     * then grid, snap and units.
     */
    public OptionsMenu(MainWindow window, Component panel) {
        super("mbOptions");
        this.window = window;
        add(MainWindow.colorActions.create("miBgToBlack", Color.black, I18n.getDefaultLocale()));
        add(MainWindow.colorActions.create("miBgToWhite", Color.white, I18n.getDefaultLocale()));

        JMenu mCs3d = new Menu("mbCs3D");
        add(mCs3d);
        mCs3d.add(MainWindow.cs3dActions.create(I18n.getDefaultLocale()));
        mCs3d.addSeparator();
        mCs3d.add(MainWindow.renderActions.create(I18n.getDefaultLocale()));

        addSeparator();
        add(MainWindow.zoomActions.create(I18n.getDefaultLocale()));
        // The HiDPI submenu is built only when HiDPI support is enabled.
        if (MainWindow.hiDpiEnabled) {
            JMenu mHiDpi = new Menu("mbHiDpi");
            add(mHiDpi);
            ResourcedAction enlarge = new HiDpiEnlargeAction(this, "miHiDpiEnlarge", window, panel);
            ResourcedAction reduce = new HiDpiReduceAction(this, "miHiDpiReduce", window, panel);
            ResourcedAction reset = new HiDpiResetAction(this, "miHiDpiReset", window, panel);
            mHiDpi.add(enlarge);
            mHiDpi.add(reduce);
            mHiDpi.add(reset);
        }

        addSeparator();
        add(window.gridAction);

        addSeparator();
        add(window.snapAction);
        add(window.unitsAction);
    }
}
