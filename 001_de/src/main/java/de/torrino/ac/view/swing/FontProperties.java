/*
 * Collects the display properties of a FontNode's font: its name, its type, the type's description
 * as location when there is one, and whether the font is substituted.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ValueEntry;

import java.util.Collection;

class FontProperties implements NodeCollector {
    final FontNode node;
    FontProperties(FontNode node) {
        this.node = node;
    }
    @Override
    public void collect(Collection<Node> list) {
        list.add(ValueEntry.create("propFontName", node.font.getName()));
        list.add(ValueEntry.create("propFontFont", node.font.getType().toString()));
        String location = node.font.getType().getDescription();
        // When the description is null, the location entry is left out, so three or four entries
        // are added.
        if (location != null) list.add(ValueEntry.create("propFontLocation", location));
        list.add(ValueEntry.create("propFontSubst", node.font.isSubstituted()));
    }
}
