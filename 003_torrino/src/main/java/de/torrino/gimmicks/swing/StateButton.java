package de.torrino.gimmicks.swing;

import de.torrino.annotation.NotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Painting shared by buttons which show a state or open a popup.
 */
public final class StateButton {
    private StateButton() {
    }

    /**
     * Fill a half-transparent triangle in the bottom-right corner of a button, black on bright
     * backgrounds and white on dark ones. Nothing is painted on buttons smaller than 8 pixels.
     * @param g2d       graphics of the button
     * @param backColor background color of the button
     * @param size      size of the button
     */
    public static void paintPopupIndicator(@NotNull Graphics2D g2d, @NotNull Color backColor, @NotNull Dimension size) {
        if (size.width < 8 || size.height < 8) {
            return;
        }
        // Index 2 of the HSB array is the brightness, from 0 to 1.
        final float brightness = Color.RGBtoHSB(backColor.getRed(), backColor.getGreen(), backColor.getBlue(), null)[2];
        final Color markerColor = brightness >= 0.5f ? Color.black : Color.white;
        // Alpha 0x80 makes the marker about half transparent.
        g2d.setColor(new Color(markerColor.getRed(), markerColor.getGreen(), markerColor.getBlue(), 0x80));
        // The marker side is a quarter of the smaller side, minus one. Example: a 24x24 button
        // gives 5 pixels, inset 3 pixels from the corner.
        final float markerSize = .25f * Math.min(size.width, size.height) - 1;
        final GeneralPath path = new GeneralPath();
        path.moveTo(size.width - 3, size.height - 3);
        path.lineTo(size.width - 3, size.height - 3 - markerSize);
        path.lineTo(size.width - 3 - markerSize, size.height - 3);
        path.closePath();
        g2d.fill(path);
    }
}
