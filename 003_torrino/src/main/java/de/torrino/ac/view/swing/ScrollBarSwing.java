/*
 * Scroll bar over a fixed range of 0 to 10000 whose step sizes follow the visible extent. Each
 * model change sets the unit step to 1/120 and the block step to 1/3 of the extent.
 */
package de.torrino.ac.view.swing;

import de.torrino.gimmicks.ExtendedAdjustable;

import javax.swing.JScrollBar;

/**
 * Swing scrollbar.
 */
 public class ScrollBarSwing extends JScrollBar implements ExtendedAdjustable {

    private static final int MAX_VALUE = 10000;

    private static final double RELATIVE_UNIT_STEP = (1d / 120d);

    private static final double RELATIVE_BLOCK_STEP = (1d / 3d);

    private static final long serialVersionUID = 900317148098959236L;

    /**
     * Konstruiert einen neuen <code>ScrollBarSwing</code>.
     *
     * @param orientation Orientierung, eine der Konstanten {@link #HORIZONTAL} oder {@link #VERTICAL}
     */
    public ScrollBarSwing(int orientation) {
        // Starts at value 0 with extent 10000, so the whole range is visible. The increments are
        // recomputed only when the model later changes.
        super(orientation, 0, MAX_VALUE, 0, MAX_VALUE);
        getModel().addChangeListener(e -> {
            int ext = getModel().getExtent();
            // For example, extent 6000 gives unit 50 and block 2000. Extent 100 gives unit 0,
            // raised to 1, and block 33, so neither step can be zero.
            int unit = (int) (ext * RELATIVE_UNIT_STEP);
            int block = (int) (ext * RELATIVE_BLOCK_STEP);
            if (unit == 0)
                unit = 1;
            if (block == 0)
                block = 1;
            setUnitIncrement(unit);
            setBlockIncrement(block);
        });
    }
}
