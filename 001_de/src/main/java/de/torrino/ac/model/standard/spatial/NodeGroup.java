package de.torrino.ac.model.standard.spatial;

import unnamed.Transform3D;

/**
 * A group of nodes.
 */
public interface NodeGroup extends Node {

  /**
   * Adds n as a child of this group.
   */
  public void addChild(Node n);

  public Transform3D getContext();

}
