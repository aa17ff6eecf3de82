/*
 * Fixed interface colors, plus a title string looked up from Settings by this interface's class.
 * The selection color reuses the background color.
 */
package de.torrino.app.swing;

import java.awt.Color;

import unnamed.Settings;

public interface Palette {

    String TITLE = Settings.get(Palette.class);
    // Background
    Color BACKGROUND_COLOR = new Color(0x9999CC);
    // Border
    Color BORDER_COLOR = new Color(0x8080A8);
    // Selection FG
    Color SELECTION_COLOR = BACKGROUND_COLOR;
    // Foreground
    Color FOREGROUND_COLOR = Color.black;
    // Error color
    Color ERROR_COLOR = Color.red;
}
