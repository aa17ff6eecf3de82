/*
 * Listener given to every drag that DragStarter starts, holding a reference back to it.
 */
package de.torrino.ac.view.swing.combined;

import java.awt.dnd.DragSourceAdapter;

class DragEndAdapter extends DragSourceAdapter {
  final DragStarter parent;

  DragEndAdapter(DragStarter k) {
    super();
    this.parent = k;
  }
}
