/*
 * ViewFactory that answers each question by reading a static preference of MainWindow at the time
 * of the call, so a changed setting is seen the next time it is read. Nothing is cached except the
 * array of items that can take listeners. addListener and removeListener find items in that array
 * by key and pass the listener on to them, weakly or strongly.
 */
package de.torrino.app.swing;

import java.awt.Color;
import java.beans.PropertyChangeListener;

import unnamed.KeyedPreference;
import unnamed.ReduceMode;
import unnamed.ViewFactory;

/**
 * A ViewFactory implementation that simply passes all questions to the
 * corresponding settings items of the MainWindow.
 */
final class SettingsBridge implements ViewFactory {
    /**
     * Only these items accept listeners. circleSegments is read by getCircleSegments but is not
     * listed here, so a listener registered under its key attaches to nothing.
     */
    private final KeyedPreference[] propertyItems = new KeyedPreference[]{
            MainWindow.antialiasedText,
            MainWindow.skipTextHeight,
            MainWindow.skipDrawSize,
            MainWindow.reducedDrawMode,
            MainWindow.maxStaticReducedLines,
            MainWindow.maxDynamicReducedObjects,
            MainWindow.coordinatesSystemVisible,
            MainWindow.csPosition,
            MainWindow.backgroundColor,
            MainWindow.usingLinestyles,
            MainWindow.use3DViews,
            MainWindow.use3DViewports,
            MainWindow.usingLineWeight,
            MainWindow.modelLineWeightFactor,
            MainWindow.usingPointShapes,
            MainWindow.pickingEnabled,
            MainWindow.invertWheel,
            MainWindow.maxAnimationTime,
            MainWindow.drawingProxyGraphics,
            MainWindow.handlingInvisibility,
    };

    @Override
    public int getCircleSegments() {
        return MainWindow.circleSegments.getNumber();
    }

    @Override
    public Color getBackgroundColor() {
        return MainWindow.backgroundColor.getValue();
    }

    @Override
    public boolean isCoordinatesSystemVisible() {
        return MainWindow.coordinatesSystemVisible.getBoolean();
    }

    @Override
    public int getCsPosition() {
        // csPosition is a selection, so this returns the value of the selected option, not the
        // option itself.
        return MainWindow.csPosition.getSelected().getValue();
    }

    @Override
    public ReduceMode getReduceMode() {
        // The selected option's value must be a ReduceMode, or this cast fails.
        return (ReduceMode) MainWindow.reducedDrawMode.getSelected().getValue();
    }

    @Override
    public int getMaxStaticReducedLines() {
        return MainWindow.maxStaticReducedLines.getNumber();
    }

    @Override
    public int getMaxDynamicReducedObjects() {
        return MainWindow.maxDynamicReducedObjects.getNumber();
    }

    @Override
    public double getSkipDrawSize() {
        return MainWindow.skipDrawSize.getNumber();
    }

    @Override
    public double getSkipTextHeight() {
        return MainWindow.skipTextHeight.getNumber();
    }

    @Override
    public boolean isUsingLinestyles() {
        return MainWindow.usingLinestyles.getBoolean();
    }

    @Override
    public boolean isUsingLineWeight() {
        return MainWindow.usingLineWeight.getBoolean();
    }

    @Override
    public double getModelLineWeightFactor() {
        return MainWindow.modelLineWeightFactor.getNumber();
    }

    @Override
    public boolean isUsingPointShapes() {
        return MainWindow.usingPointShapes.getBoolean();
    }

    @Override
    public boolean isPickingEnabled() {
        return MainWindow.pickingEnabled.getBoolean();
    }

    @Override
    public boolean isInvertWheel() {
        return MainWindow.invertWheel.getBoolean();
    }

    @Override
    public long getMaxAnimationTime() {
        return MainWindow.maxAnimationTime.getNumber();
    }

    @Override
    public boolean isUse3DViews() {
        return MainWindow.use3DViews.getBoolean();
    }

    @Override
    public boolean isUse3DViewports() {
        return MainWindow.use3DViewports.getBoolean();
    }

    @Override
    public boolean isDrawingProxyGraphics() {
        return MainWindow.drawingProxyGraphics.getBoolean();
    }

    @Override
    public boolean isHandlingInvisibility() {
        return MainWindow.handlingInvisibility.getBoolean();
    }

    /**
     * name must not be null, because name.equals is called on it. An unknown name attaches nothing
     * and raises no error. The loop checks every item and does not stop at the first match, so the
     * listener attaches to each item with that key. The weak flag chooses addWeakListener over
     * addPropertyChangeListener.
     */
    @Override
    public void addListener(String name, PropertyChangeListener listener, boolean weak) {
        for (int i = propertyItems.length - 1; i >= 0; i--) {
            if (name.equals(propertyItems[i].getKey())) {
                if (weak) {
                    propertyItems[i].addWeakListener(listener);
                } else {
                    propertyItems[i].addPropertyChangeListener(listener);
                }
            }
        }
    }

    @Override
    public void removeListener(String name, PropertyChangeListener listener, boolean weak) {
        // The weak flag picks the matching remove call, so a listener has to be removed with the
        // same flag it was added with.
        for (int i = propertyItems.length - 1; i >= 0; i--) {
            if (name.equals(propertyItems[i].getKey())) {
                if (weak) {
                    propertyItems[i].removeWeakListener(listener);
                } else {
                    propertyItems[i].removePropertyChangeListener(listener);
                }
            }
        }
    }
}
