package unnamed;

import java.awt.Color;
import java.beans.PropertyChangeListener;

public interface ViewFactory extends DataSink {
    /**
     * These defaults take their values from ReduceMode and RenderOptions.
     */
    ReduceMode DEFAULT_REDUCE_MODE = ReduceMode.DYNAMICALLY_REDUCED;
    boolean DEFAULT_CREATE_3D_VIEWS = RenderOptions.CREATE_3D_VIEWS;
    boolean DEFAULT_CREATE_3D_VPORTS = RenderOptions.CREATE_3D_VPORTS;

    int getPrecision();

    Color getBackgroundColor();

    boolean isClipped();

    int getLineWidth();

    ReduceMode getReduceMode();

    int getOffsetX();

    int getOffsetY();

    double getDepth();

    double getOriginX();

    boolean isEditable();

    boolean isVisible();

    boolean isAntialiased();

    boolean isFilled();

    double getOriginY();

    boolean isStroked();

    boolean isSelected();

    long getSeed();

    boolean isShaded();

    boolean isLocked();

    boolean isHidden();

    /**
     * Registers for changes of the named property only; weak is passed through together with the
     * listener.
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener, boolean weak);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener, boolean weak);
}
