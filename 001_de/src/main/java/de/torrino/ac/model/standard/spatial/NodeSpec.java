package de.torrino.ac.model.standard.spatial;

import unnamed.DxfSource2;

/**
 * Specification of a node with start, end, middle and child spatial nodes.
 */
public interface NodeSpec extends DxfSource2 {

	SpatialNode getStart();

	SpatialNode getEnd();

	SpatialNode[] getChildren();

	SpatialNode getMiddle();

}
