/*
 * Bare component whose painting is handed entirely to the owning view. Its update skips the
 * default background clear and paints directly, and Swing double buffering is off for it.
 */
package de.torrino.ac.view.swing.spatial;

import java.awt.Graphics;

import javax.swing.JComponent;

import unnamed.DataSink;

class ProjectionCanvas extends JComponent {

  final ProjectionViewComponent owner;

  ProjectionCanvas(final ProjectionViewComponent owner) {
    super();
    this.owner = owner;
    setDoubleBuffered(false);
    setOpaque(true);
    setMinimumSize(DataSink.defaultSize);
  }

  public void update(final Graphics g) {
    paint(g);
  }

  public void paint(final Graphics g) {
    owner.paint(g);
  }
}
