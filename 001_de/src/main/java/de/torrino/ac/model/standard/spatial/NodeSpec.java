/*
 * Gives the model-space, paper-space, default-layout and child nodes of a layer source.
 */
package de.torrino.ac.model.standard.spatial;

import unnamed.LayerSource;

public interface NodeSpec extends LayerSource {

	SpatialNode getModelSpace();

	SpatialNode getPaperSpace();

	SpatialNode[] getChildren();

	SpatialNode getDefaultLayout();

}
