package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

import net.java.balloontip.BalloonTip;

/**
 * Ein PopupLayout legt eine popupartige Komponente
 * in Abh\u00E4ngigkeit von der angeh\u00E4ngten (attached)
 * Komponente fest.
 */
public abstract class PopupLayout
{
    protected BalloonTip popup = null;
    /**
     * One listener instance per layout, so the same object can be removed again later.
     */
    private PropertyChangeListener styleListener = new StyleChangeListener(this);

    /**
     * Diese Methode h\u00E4ngt einen BalloonTip an
     * und meldet sich f\u00FCr \u00C4nderungen der Eigenschaft 'style' an.
     */
    public final void attach(BalloonTip tab)
    {
        // The listener only reacts to later changes, so the current style is applied right away
        // here.
        popup = tab;
        popup.addPropertyChangeListener("style", styleListener);
        // initial die Eigenschaften setzen
        onStyleChanged();
    }

    /**
     * Die Eigenschaft 'style' der Komponente hat sich ge\u00E4ndert.
     * Dann muss m\u00F6glicherweise die Tab wieder
     * neu an die Gegebenheiten des Darstellungseinfluss
     * angepasst werden.
     */
    protected abstract void onStyleChanged();

    /**
     * Ermittle die
     * Position des entstandenen Layouts.
     */
    public abstract Point getPosition();

    /**
     * Das Popup wird um r herum positioniert.
     *
     * @param r Das Rechteck, um das herum der BalloonTip gelegt wird.
     */
    public abstract void layoutAround(Rectangle r);

    /**
     * L\u00F6scht den Listener an der angeh\u00E4ngten Komponente.
     */
    @Override
    protected void finalize() throws Throwable
    {
        // The listener is removed only when this layout is finalized. Until then the popup holds
        // the listener, and through it this layout.
        if (popup != null)
        {
            popup.removePropertyChangeListener("style", styleListener);
        }
        super.finalize();
    }
}
