/*
 * Supplies layer records, a display name, the default layer and optionally the document, all taken
 * from a loaded Document. The layer records are snapshotted into one flat array when the source is
 * built. The document can later be swapped with setDocument without affecting the layers.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LayerRecord;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class DxfSource implements LayerSource
{
    private Document document;
    private final String name;
    private final LayerRecord[] layers;
    private final Collection<Object> excluded =
            Collections2.synchronizedList(new LinkedList<Object>());
    private final LayerRecord currentLayer;

    public DxfSource(final Document doc, final boolean keepDocument)
    {
        // Without keepDocument no reference to the document is held, so getDocument returns null
        // until setDocument is called.
        document = keepDocument ? doc : null;
        // The array is sized by the number of records across all layer tables.
        int count = 0;
        for (List<LayerRecord> layerList : doc.getLayerList().values())
        {
            count += layerList.size();
        }
        layers = new LayerRecord[count];
        int idx = 0;
        // Records are copied list after list, in the iteration order of the layer map's values.
        for (List<LayerRecord> layerList : doc.getLayerList().values())
        {
            for (final LayerRecord record : layerList)
            {
                layers[idx++] = record;
            }
        }

        final String f = doc.getFileName();
        // Documents without a file name still get a usable name.
        name = f == null ? "dxf.dxf" : f;
        currentLayer = doc.getHeader().getCurrentLayer();
    }

    @Override
    public LayerRecord[] getLayers()
    {
        // Returns the internal array itself, so changes a caller makes to it are seen by this
        // source.
        return layers;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public LayerRecord getDefaultLayer()
    {
        return currentLayer;
    }

    @Override
    public Document getDocument()
    {
        return document;
    }

    public void setDocument(final Document document)
    {
        this.document = document;
    }
}
