/*
 * Property collector that first lets a wrapped collector add its entries, if there is one, then
 * adds the block node's external reference path together with an XRefPropertyProvider for that
 * reference.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ValueEntry;

import java.util.Collection;

class XRefProperties implements NodeCollector {
    final NodeCollector delegate;
    final BlockEntryNode node;
    XRefProperties(BlockEntryNode node, NodeCollector delegate) {
        this.node = node;
        this.delegate = delegate;
    }
    @Override
    public void collect(Collection<Node> list) {
        // A null delegate is skipped, so only the path entry is added.
        if (delegate != null) delegate.collect(list);
        // node.xRef is non-null here because BlockEntryNode creates this only when xRef is set.
        list.add(ValueEntry.create("propXRef", this.node.xRef.getPath(), new XRefPropertyProvider(this.node.xRef)));
    }
}
