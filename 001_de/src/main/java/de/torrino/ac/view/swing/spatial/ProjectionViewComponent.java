/*
 * Spatial view whose Swing component is a ProjectionCanvas painting through this view, and whose
 * reduce mode comes from the copied view's options when present.
 */
package de.torrino.ac.view.swing.spatial;

import java.awt.Component;

import de.torrino.ac.view.standard.spatial.SpatialView2;

import unnamed.ReduceMode;
import unnamed.ViewFactory;

public class ProjectionViewComponent extends de.torrino.ac.view.standard.spatial.SpatialView {
  private final ViewFactory model;

  public ProjectionViewComponent(final SpatialView2 copy) {
    super(copy);
    model = copy.getOptions();
  }

  protected Component createComponent() {
    return new ProjectionCanvas(this);
  }

  public ReduceMode getReduceMode() {
    // Falls back to the inherited mode when the source view had no options.
    return model != null ? model.getReduceMode() : super.getReduceMode();
  }
}
