/*
 * Collects the property rows shown for an XRefNode. These are the reference path and load state,
 * the real path while loading is busy, and a formatted load error if one was stored. Once a child
 * is loaded, a final row says whether any block of the loaded drawing refers back to this same
 * reference.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.LoadState;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlocksSection;
import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ValueEntry;
import de.torrino.i18n.ExceptionFormatter;
import de.torrino.util.debug.Debug;

import java.util.Collection;

class XRefNodeProperties implements NodeCollector {

    XRefNodeProperties(XRefNode node) {
        this.node = node;
    }

    @Override
    public void collect(Collection<Node> dst) {
        dst.add(ValueEntry.create("propXRefRefPath", node.xRef.getPath()));
        final LoadState lastState = node.xRef.getState();
        dst.add(ValueEntry.create("propXRefState", lastState));
        // The real path is listed only while the state reports busy.
        if (lastState.isBusy()) {
            dst.add(ValueEntry.create("propXRefRealPath", node.xRef.getRealPath()));
        }
        if (node.loadError != null) {
            dst.add(ValueEntry.create("propXRefLoadError", ExceptionFormatter.format(node.loadError)));
        }
        if (node.childNode != null) {
            // A non-null childNode means a Loaded state was applied, so getResult returns the
            // loaded document here.
            final BlocksSection blocks = node.xRef.getResult().getBlocks();
            if (blocks == null) {
                Debug.d("XRef'ing drawing, but no blocks!");
                // With no blocks section, no propXRefReferenced row is added at all.
                return;
            }
            for (final Block block : blocks.getBlocks()) {
                // Requires the block's xref state to be this same reference object and a positive
                // record handle. The first match adds true and stops, so at most one
                // propXRefReferenced row is ever added.
                if ((block.getXrefState() == node.xRef) && (block.getRecordHandle() > 0)) {
                    dst.add(ValueEntry.create("propXRefReferenced", true));
                    return;
                }
            }
            dst.add(ValueEntry.create("propXRefReferenced", false));
        }
    }

    final XRefNode node;
}
