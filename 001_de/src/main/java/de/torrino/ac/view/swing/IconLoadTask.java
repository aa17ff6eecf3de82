/*
 * Renders the item's source at the loader's current icon size and background color and installs
 * the result, replacing the placeholder and notifying the item's listeners.
 */
package de.torrino.ac.view.swing;

import javax.swing.ImageIcon;

class IconLoadTask implements Runnable {

  IconLoadTask(final CategoryIconLoader owner, final CategoryItem item) {
    this.owner = owner;
    this.target = item;
  }

  @Override
  public void run() {
    target.setIcon(new ImageIcon(target.getSource().render(owner.iconSize, owner.iconColor)));
  }

  final CategoryIconLoader owner;
  final CategoryItem target;
}
