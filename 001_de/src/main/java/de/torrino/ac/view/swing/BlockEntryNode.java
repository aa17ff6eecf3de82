/*
 * Tree node for a block. Its label is the ContainerNode text followed by the block name in quotes.
 * When the block has an external reference state, its property collector is wrapped in
 * XRefProperties, which adds the reference path after the block's own properties.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.DrawingReference;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;

import unnamed.Predicate;

class BlockEntryNode extends ContainerNode {
    private final String label;
    final DrawingReference xRef;

    BlockEntryNode(ViewNode parent, Block block, Predicate<? super DbObject<?>> filter) {
        super(parent, block, filter);
        // The label is fixed at construction: entity text X and block name B give X "B".
        this.label = String.format("%s \"%s\"", super.toString(), block.getBlockName());
        xRef = block.getXrefState ();
    }

    @Override
    public NodeCollector getHeader() {
        if (xRef != null) {
            NodeCollector base = super.getHeader();
            return new XRefProperties(this, base);
        } else {
            return super.getHeader();
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
