/*
 * Tints the tab of a given panel toward red on the event thread, as requested by
 * CombiTabbedPane.highlightTab after a load error.
 */
package de.torrino.ac.view.swing.combined;

import java.awt.Color;

class TabHighlighter implements Runnable {
    final DrawingDisplayPanel panel;
    final CombiTabbedPane tabbedPane;

    TabHighlighter(CombiTabbedPane j, DrawingDisplayPanel p) {
        super();
        this.tabbedPane = j;
        this.panel = p;
    }

    @Override
    public void run() {
        int i = tabbedPane.getTabCount() - 1;
        // Searches from the last tab; if the panel's tab was closed meanwhile, i ends at -1 and
        // nothing changes.
        for (; i >= 0; --i) {
            if (tabbedPane.getComponentAt(i) == panel) {
                break;
            }
        }
        if (i >= 0) {
            Color c = tabbedPane.getBackgroundAt(i);
            // Moves red two thirds of the way to 255. For example, 200 becomes (200+510)/3 = 236
            // and 255 stays 255, while green and blue are kept.
            Color hilight = new Color((c.getRed() + 510) / 3, c.getGreen(), c
                    .getBlue());
            tabbedPane.setBackgroundAt(i, hilight);
        }
    }
}
