package de.torrino.ac.view.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JToolBar;

/**
 * Lays out the items of a tool bar from left to right and wraps them into further rows when the
 * tool bar is not wide enough. Items are centered vertically in their row.
 */
class ToolBarLayout implements LayoutManager {
    /** Pixels between neighbours in a row and between rows. */
    private static final int GAP = 2;

    /**
     * Layout reads the components and size of this tool bar only; the parent passed to the
     * callbacks is ignored.
     */
    private final JToolBar toolBar;

    ToolBarLayout(final JToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void addLayoutComponent(final String name, final Component comp) {
        // the components are taken from the tool bar
    }

    @Override
    public void removeLayoutComponent(final Component comp) {
        // the components are taken from the tool bar
    }

    /** The preferred height depends on the current width: the more rows, the taller. */
    @Override
    public Dimension preferredLayoutSize(final Container parent) {
        return layout(false);
    }

    /** The widest and the tallest item, since each item may get a row of its own. */
    @Override
    public Dimension minimumLayoutSize(final Container parent) {
        final Dimension size = new Dimension();
        // The tree lock keeps components from being added or removed while their sizes are read.
        synchronized (toolBar.getTreeLock()) {
            for (final Component component : toolBar.getComponents()) {
                if (component.isVisible()) {
                    final Dimension cs = component.getMinimumSize();
                    size.width = Math.max(size.width, cs.width);
                    size.height = Math.max(size.height, cs.height);
                }
            }
        }
        final Insets insets = toolBar.getInsets();
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }

    @Override
    public void layoutContainer(final Container parent) {
        layout(true);
    }

    /**
     * Fills the rows and, if asked to, places the items.
     *
     * @param place whether the items get their bounds
     * @return the size of all rows, insets included
     */
    private Dimension layout(final boolean place) {
        // Both sizing and placing run under the tree lock, so rows are computed from one
        // consistent component list.
        synchronized (toolBar.getTreeLock()) {
            final Insets insets = toolBar.getInsets();
            // Before the tool bar has a width everything goes into one row.
            final int width = toolBar.getWidth() > 0
                    ? toolBar.getWidth() - insets.left - insets.right
                    : Integer.MAX_VALUE;
            final Component[] components = toolBar.getComponents();
            int totalWidth = 0;
            int y = insets.top;
            int rowStart = 0;
            int rowWidth = 0;
            int rowHeight = 0;
            for (int i = 0; i < components.length; i++) {
                final Component component = components[i];
                if (!component.isVisible()) {
                    continue;
                }
                final Dimension cs = component.getPreferredSize();
                // A row takes at least one item, however wide.
                if (rowWidth > 0 && rowWidth + GAP + cs.width > width) {
                    if (place) {
                        // The finished row ends before index i; the current item starts the next
                        // row.
                        placeRow(components, rowStart, i, insets.left, y, rowHeight);
                    }
                    totalWidth = Math.max(totalWidth, rowWidth);
                    y += rowHeight + GAP;
                    // Hidden items between rows fall into one row's index range, and placeRow
                    // skips them.
                    rowStart = i;
                    rowWidth = 0;
                    rowHeight = 0;
                }
                // GAP is added only between items, never before the first item of a row.
                rowWidth += (rowWidth > 0 ? GAP : 0) + cs.width;
                rowHeight = Math.max(rowHeight, cs.height);
            }
            // The loop never closes the last row, so it is placed here.
            if (place) {
                placeRow(components, rowStart, components.length, insets.left, y, rowHeight);
            }
            // The last row's width still counts toward the widest row.
            totalWidth = Math.max(totalWidth, rowWidth);
            // With no visible items, both rowHeight and totalWidth stay 0, so the size is just the
            // insets.
            return new Dimension(totalWidth + insets.left + insets.right, y + rowHeight + insets.bottom);
        }
    }

    /**
     * Places the visible items of one row.
     */
    private static void placeRow(final Component[] components, final int from, final int to, final int left, final int top,
                                 final int rowHeight) {
        int x = left;
        for (int i = from; i < to; i++) {
            final Component component = components[i];
            if (component.isVisible()) {
                final Dimension cs = component.getPreferredSize();
                // For example, a 16 pixel high item in a 24 pixel high row starts 4 pixels below
                // the row top.
                component.setBounds(x, top + (rowHeight - cs.height) / 2, cs.width, cs.height);
                x += cs.width + GAP;
            }
        }
    }
}
