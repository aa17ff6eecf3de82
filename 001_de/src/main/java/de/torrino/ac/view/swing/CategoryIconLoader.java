/*
 * Gives a category item a placeholder icon at once, then posts a medium-priority task that renders
 * the real icon. The placeholder is the shared wait image centered on a square as wide as the
 * owner's cells and filled with the background color. It is rebuilt only when the size or color
 * changes, and the task reads the stored size and color when it renders.
 */
package de.torrino.ac.view.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import unnamed.Settings;
import unnamed.TaskPriority;

class CategoryIconLoader {

  CategoryIconLoader(final CategoryTabs owner) {
    this.owner = owner;
  }

  /** Current icon size. */
  int       iconSize;

  /** Current background color. */
  Color     iconColor;

  /** Loading icon, reused. */
  private Icon      icon;

  /**
   * Analyzes the current icon and source parameters and updates the icon if necessary.
   */
  private synchronized Icon createIcon() {
    // The cached icon is reused unless the cell width or background color changed; on the first
    // call iconColor is null, so the test fails and an icon is built.
    if (iconSize != owner.computeCellWidth() ||
        !owner.listeners.getBackgroundColor().equals(iconColor)) {
      iconSize = owner.computeCellWidth();
      iconColor = owner.listeners.getBackgroundColor();

      final BufferedImage img = Settings.createImage(iconSize, iconSize);
      final Graphics g = img.getGraphics();
      g.setColor(iconColor);
      g.fillRect(0, 0, iconSize, iconSize);
      // Integer division centers the wait image; for example, size 32 with a 16-pixel image draws
      // it at 8,8.
      g.drawImage(CategoryTabs.waitIcon.getImage(),
          (iconSize - CategoryTabs.waitIcon.getIconWidth()) / 2,
          (iconSize - CategoryTabs.waitIcon.getIconHeight()) / 2,
          CategoryTabs.waitIcon.getImageObserver());
      g.dispose();

      icon = new ImageIcon(img);
    }

    return icon;
  }

  void requestIcon(final CategoryItem item) {
    item.setIcon(createIcon());
    // The placeholder is set before the task is posted, so the item shows something until the task
    // replaces it.
    owner.controller.post(TaskPriority.Medium, owner.owner, (Runnable) new IconLoadTask(this, item));
  }

  final CategoryTabs owner;
}
