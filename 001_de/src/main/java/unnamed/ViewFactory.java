/*
 * Read-only access to rendering settings, plus listener registration for property changes; it also
 * extends DataSink. The three interface constants are implicitly static final and take their
 * values from ReduceMode.DYNAMICALLY_REDUCED and RenderOptions' 3D view and viewport flags when
 * the interface is initialized.
 */
package unnamed;

import java.awt.Color;
import java.beans.PropertyChangeListener;

public interface ViewFactory extends DataSink {
    ReduceMode DEFAULT_REDUCE_MODE = ReduceMode.DYNAMICALLY_REDUCED;
    boolean DEFAULT_CREATE_3D_VIEWS = RenderOptions.CREATE_3D_VIEWS;
    boolean DEFAULT_CREATE_3D_VPORTS = RenderOptions.CREATE_3D_VPORTS;

    int getCircleSegments();

    Color getBackgroundColor();

    boolean isCoordinatesSystemVisible();

    int getCsPosition();

    ReduceMode getReduceMode();

    int getMaxStaticReducedLines();

    int getMaxDynamicReducedObjects();

    double getSkipDrawSize();

    double getSkipTextHeight();

    boolean isUsingLinestyles();

    boolean isUsingLineWeight();

    double getModelLineWeightFactor();

    boolean isUsingPointShapes();

    boolean isPickingEnabled();

    boolean isInvertWheel();

    long getMaxAnimationTime();

    boolean isUse3DViews();

    boolean isUse3DViewports();

    boolean isDrawingProxyGraphics();

    boolean isHandlingInvisibility();

    /**
     * The weak flag is passed through on both registration and removal, so a caller that removes a
     * listener supplies the flag again.
     */
    void addListener(String propertyName, PropertyChangeListener listener, boolean weak);

    void removeListener(String propertyName, PropertyChangeListener listener, boolean weak);
}
