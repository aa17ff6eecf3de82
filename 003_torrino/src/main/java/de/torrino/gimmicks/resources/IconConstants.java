package de.torrino.gimmicks.resources;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons shared by the swing components. The images are missing, so each icon is a blank
 * 16x16 placeholder.
 */
public interface IconConstants {
    /** Icon of something switched on. */
    Icon SWITCHED_ON_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    /** Icon of something switched off. */
    Icon SWITCHED_OFF_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    /** Icon of a mixed on/off state. */
    Icon TOGGLE_ON_OFF_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    /** Icon of something frozen. */
    Icon FROZEN_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    /** Icon of something thawed. */
    Icon THAWED_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    /** Icon of a mixed frozen/thawed state. */
    Icon TOGGLE_FROZEN_THAWED_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
