package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * The DefaultLayout positions the popup above the given
 * rectangle, flipping it below or to the left if needed.
 */
public class DefaultLayout extends BalloonPlacer
{
    /**
     * legt den Pfeil im Balloon an
     * eine feste Position.
     */
    public DefaultLayout(int arrowX, int arrowY)
    {
        super(arrowX, arrowY);
    }

    /**
     * Die Methode berechnet die Position des Popups
     * in Relation zu den Parametern <code>flipEnabled</code>,
     * <code>relativeAnchor</code>.<br/>
     * Ist <code>clampEnabled</code> gesetzt,
     * so wird {@link #keepInBounds()} benutzt.
     */
    @Override
    protected void computePosition(Rectangle a)
    {
        Dimension popupPreferredSize = popup.getPreferredSize();

        int w = popupPreferredSize.width;
        int h = popupPreferredSize.height;

        // The flags are reset on every pass, so an earlier flip does not carry over.
        flippedHorizontally = false;
        flippedVertically = false;

        arrowOffset = arrowX;

        if (relativeAnchor)
        {
            // Anchor inside a: with a.x 100, width 40 and anchorX 0.5, the anchor is 120.
            // Subtracting arrowOffset puts the tip there. intValue truncates toward zero.
            popupX = new Float(a.x + a.width * anchorX).intValue() - arrowOffset;
            popupY = new Float(a.y + a.height * anchorY).intValue() - h;
        }
        else
        {
            popupX = a.x;
            // Without a relative anchor, the popup sits directly above a with left edges aligned.
            popupY = a.y - h;
        }

        // spiegeln, wenn das Popup oben oder links hinausragt
        if (flipEnabled)
        {
            if (popupY < 0)
            {
                flippedVertically = true;

                if (relativeAnchor)
                {
                    // Moves the popup so that its top, instead of its bottom, is at the anchor.
                    popupY += h;
                }
                else
                {
                    // Places the popup directly below a.
                    popupY = a.y + a.height;
                }
            }

            if (popupX < 0)
            {
                flippedHorizontally = true;
                if (relativeAnchor)
                {
                    // Mirrors the popup around the anchor. Together with the flipped arrowOffset
                    // below, popupX + arrowOffset still hits the anchor.
                    popupX -= w - 2 * arrowOffset;
                }
                else
                {
                    // Aligns the right edges of the popup and a.
                    popupX = a.x + a.width - w;
                }
                // flip arrow offset as well
                arrowOffset = w - arrowOffset;
            }
        }

        if (clampEnabled)
        {
            // Clamping runs after flipping, so it sees the final flip state.
            keepInBounds();
        }
    }
}
