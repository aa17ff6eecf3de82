package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Ein Balloonlayout ordnet das Popup
 * rechteckig um eine ausgezeichnete Koordinate an.
 */
public abstract class BalloonPlacer extends PopupLayout
{
    /**
     * Absolute x-Position des Popups.
     */
    protected int popupX = 0;
    /**
     * Absolute y-Position des Popups.
     */
    protected int popupY = 0;
    /**
     * Aktuelle Pfeilposition f\u00FCr das Popup. Sie wird in
     * {@link #computePosition(Rectangle)} und
     * {@link #keepInBounds()} berechnet.
     */
    protected int arrowOffset = 0;
    /**
     * Gibt an, ob die X-Koordinaten gespiegelt wurden
     */
    protected boolean flippedHorizontally = false;
    /**
     * Gibt an, ob die Y-Koordinaten gespiegelt wurden
     */
    protected boolean flippedVertically = false;
    /**
     * Der Offset des Pfeils
     */
    protected int arrowX;
    /**
     * Die Verschiebung in Querrichtung
     */
    protected int arrowY;
    /**
     * Der vom Pfeil ermittelte Mindestoffset
     * zum Rand
     */
    protected int minArrowOffset;
    // Optionen

    /**
     * H\u00E4lt das Popup innerhalb der Breite der
     * angeh\u00E4ngten Komponente.<br/>
     * Standardm\u00E4\u00DFig gesetzt
     */
    protected boolean clampEnabled = true;
    /**
     * Spiegelt das Popup, wenn es oben oder links
     * ins Negative ragen w\u00FCrde.<br/>
     * Standardm\u00E4\u00DFig gesetzt
     */
    protected boolean flipEnabled = true;
    /**
     * Legt das Popup relativ um das \u00FCbergebene Rechteck
     * herum.<br/>
     * Ist dies gegeben, dann wird die Verankerung
     * durch die Eigenschaften anchorX und anchorY bestimmt;
     * sie geben die Position innerhalb des Rechtecks an.<br/>
     * Standardm\u00E4\u00DFig nicht gesetzt.
     */
    protected boolean relativeAnchor = false;
    // setUp via setAnchor
    /**
     * Der Verankerungsschwerpunkt f\u00FCr das Popup
     */
    protected float anchorX = 0;
    /**
     * Der Verankerungsschwerpunkt f\u00FCr das Popup
     */
    protected float anchorY = 0;

    /**
     * legt den Pfeil im Balloon an
     * eine feste Position.
     */
    public BalloonPlacer(int arrowX, int arrowY)
    {
        // The configured arrow offsets. onStyleChanged pushes them to the arrow, and
        // computePosition starts from arrowX.
        this.arrowX = arrowX;
        this.arrowY = arrowY;
    }

    /**
     * \u00DCbertr\u00E4gt die Pfeilabst\u00E4nde auf den Pfeil
     * und holt den minimal m\u00F6glichen Pfeilabstand.
     */
    @Override
    protected void onStyleChanged()
    {
        // Resets the arrow to the configured offsets. Also caches its minimum offset, which
        // keepInBounds treats as the closest the arrow may come to an edge.
        popup.getStyle().setHorizontalOffset(arrowX);
        popup.getStyle().setVerticalOffset(arrowY);
        // direkt den minimal m\u00F6glichen ArrowOffset
        // vom Pfeil holen
        minArrowOffset = popup.getStyle().getMinimalHorizontalOffset();

    }

    /**
     * Soll das Popup relativ verankert werden,
     * dann wird die Verankerungsposition
     * durch {@link #setAnchor(float, float)}
     * relativ zu den Abmessungen des Rechtecks
     * definiert.
     */
    public void setRelativeAnchor(boolean shouldBeUsed)
    {
        // Takes effect on the next computePosition.
        relativeAnchor = shouldBeUsed;
    }

    /**
     * Setzt den Verankerungspunkt.<br/>
     * Er wird nur genutzt, wenn
     * <code>relativeAnchor</code> true ist.
     *
     * @see #setRelativeAnchor(boolean)
     */
    public void setAnchor(float x, float y)
    {
        // Fractions of the rectangle's size: for example, 0.5 and 1 anchor at the middle of the
        // bottom edge.
        anchorX = x;
        anchorY = y;
    }

    /**
     * Ermittle die
     * Position des entstandenen Layouts.
     */
    @Override
    public Point getPosition()
    {
        // The point at the arrow tip. It is at the bottom edge by default, or the top edge when
        // vertically flipped. x is popupX + arrowOffset in both horizontal cases.
        int x = popupX + arrowOffset;
        int y = popupY + popup.getHeight();

        if (flippedHorizontally)
        {
            x = popupX + arrowOffset;
        }
        if (flippedVertically)
        {
            y = popupY;
        }
        return new Point(x, y);
    }

    /**
     * Verschiebt das Popup so, dass es innerhalb der
     * Breite der angeh\u00E4ngten Komponente bleibt, und passt
     * dabei <code>popupX</code> und <code>arrowOffset</code> an.
     */
    protected void keepInBounds()
    {
        Dimension popupPreferredSize = popup.getPreferredSize();

        // d is how far the popup reaches past the left edge. For example, popupX = -15 gives d =
        // 15: the popup moves to 0 and the arrow shifts 15 to the left within it.
        int d = -popupX;
        // The width comes from the preferred size, the same size layoutAround applies.
        int w = popupPreferredSize.width;
        if (d > 0)
        {
            popupX += d;
            arrowOffset -= d;
            // ist der arrowOffset zu klein geworden,
            // so wird er auf den Mindestwert gesetzt
            if (arrowOffset < minArrowOffset)
            {
                // This keeps the tip on the anchor. For example, arrowX 20, minArrowOffset 8,
                // popupX -15: arrowOffset becomes 8 and popupX becomes -3, so the tip stays at 5.
                arrowOffset = minArrowOffset;
                if (flippedHorizontally)
                {
                    popupX += -d + (w - arrowX) - minArrowOffset;
                }
                else
                {
                    popupX += -d + arrowX - minArrowOffset;
                }
            }
        }

        // filtert noch alles, was \u00FCber die
        // rechte Kante der angeh\u00E4ngten Komponente geht
        d = popupX + w - popup.getAttachedComponent().getWidth();
        if (d > 0)
        {
            popupX -= d;
            arrowOffset += d;
            // gleich wie beim linken Rand
            if (arrowOffset > w - minArrowOffset)
            {
                // The arrow is capped at minArrowOffset from the popup's right edge.
                arrowOffset = w - minArrowOffset;
                if (flippedHorizontally)
                {
                    popupX += d - arrowX + minArrowOffset;
                }
                else
                {
                    // unverflipped: keep arrow at width - minArrowOffset
                    popupX += d - (w - arrowX) + minArrowOffset;
                }
            }
        }

    }

    /**
     * Man versucht, das Popup rechteckig um <code>a</code>
     * zu setzen. Das Offset wird berechnet, der
     * Pfeil und das Popup verschoben und schlie\u00DFlich
     * revalidiert.
     */
    @Override
    public void layoutAround(Rectangle a)
    {
        // computePosition must run first. It sets popupX, popupY, arrowOffset and the flip flags
        // used below.
        computePosition(a);

        // der Offset muss bei horizontaler Spiegelung
        // von der anderen Seite gemessen werden
        if (flippedHorizontally)
        {
            // A flipped arrow measures from the right edge. For example, width 200 and arrowOffset
            // 170 give an offset of 30.
            popup.getStyle().setHorizontalOffset(popup.getPreferredSize().width - arrowOffset);
        }
        else
        {
            popup.getStyle().setHorizontalOffset(arrowOffset);
        }
        popup.getStyle().flip(flippedHorizontally, flippedVertically);

        // einsetzen der neuen Grenzen
        popup.setBounds(popupX, popupY, popup.getPreferredSize().width, popup.getPreferredSize().height);

        popup.revalidate();
        // revalidate always runs, but repaint runs only when the arrow is away from its configured
        // offset.
        if (arrowOffset != arrowX)
        {
            popup.repaint();
        }
    }

    /**
     * Unterklassen berechnen hier die
     * Darstellungsposition.<br/>
     * Dazu setzen sie <code>arrowOffset, popupX</code>,
     * <code>popupY</code> und die Spiegelungsflags.
     */
    protected abstract void computePosition(Rectangle a);
}
