/*
 * Turns a document into the node specification for its spatial nodes.
 */
package de.torrino.ac.model.standard.spatial;

public interface NodeSpecFactory { 

	NodeSpec resolve(de.torrino.autocad.Document document);
	
}
