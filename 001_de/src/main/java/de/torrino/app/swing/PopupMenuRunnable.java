/*
 * Sets up font scaling for the popup menu. It first adds mouse-wheel scaling on the owner for the
 * menu, then applies the font-size delta stored in MainWindow.hiResDelta.
 */
package de.torrino.app.swing;

import java.awt.Component;

import javax.swing.JPopupMenu;

import unnamed.FontSizer;

class PopupMenuRunnable implements Runnable {
    final JPopupMenu menu;
    final MainWindow owner;

    PopupMenuRunnable(MainWindow owner, JPopupMenu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void run() {
        FontSizer.addMouseWheelScaling(owner, new Component[]{menu});

        int appliedDelta = MainWindow.hiResDelta.getValue();
        // Integer.MIN_VALUE means no delta has been stored yet. In that case the delta is computed
        // from the default screen and stored. A stored delta other than zero is applied to both
        // the owner and the menu, and zero leaves the sizes as they are.
        if (appliedDelta == Integer.MIN_VALUE) {
            // first start
            int initialDelta = FontSizer.initForDefaultScreen();
            MainWindow.hiResDelta.setValue(initialDelta);
        } else if (appliedDelta != 0) {
            FontSizer.adjustFontSizes(appliedDelta, new Component[]{owner, menu});
        }
    }
}
