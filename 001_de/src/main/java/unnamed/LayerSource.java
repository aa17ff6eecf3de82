/*
 * Supplies a named set of layer records, their default layer and the owning document.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LayerRecord;

public interface LayerSource {
    LayerRecord[] getLayers();

    LayerRecord getDefaultLayer();

    String getName();

    Document getDocument();
}
