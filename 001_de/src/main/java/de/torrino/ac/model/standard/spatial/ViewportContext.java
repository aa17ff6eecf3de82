/*
 * Style context that answers the "Draw.CurrentViewport" property with the owning viewport's name
 * and passes every other property lookup to the underlying context.
 */
package de.torrino.ac.model.standard.spatial;

import unnamed.DelegatingStyle;
import unnamed.NodeKey;

/**
* Context subclass which provides the name of the current viewport.
*/
class ViewportContext extends DelegatingStyle {
  final SpatialViewport owner;

  ViewportContext(SpatialViewport owner, NodeKey underlying) {
    super(underlying);
    this.owner = owner;
  }

  @Override
  public Object getProperty(String key, Object defValue) {
    // The default value is ignored for this key.
    if ("Draw.CurrentViewport".equals(key)) {
      return (owner.viewportName);
    } else {
      return super.getProperty(key, defValue);
    }
  }
}
