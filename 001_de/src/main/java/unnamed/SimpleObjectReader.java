/*
 * Reads entities of a custom DXF class into UnknownEntity placeholders named by the owning class's
 * DXF record name. readFields reads no fields and only reports that name to the document as an
 * unknown entity.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.database.DxfClass;
import de.torrino.ac.database.UnknownEntity;

/**
 * Class providing methods to read AutoCAD DWG objects of a custom class
 *
 */
public class SimpleObjectReader extends AbstractObjectCodec<UnknownEntity> {

    /**
     * Supplies the DXF name and the subclass marker for every record this reader handles.
     */
    private final DxfClass owner;

    public SimpleObjectReader(DxfClass owner) {
        // Checked only when Java assertions are enabled.
        assert owner.isEntity();
        this.owner = owner;
    }

    @Override
    protected UnknownEntity create(DwgFormatReader reader) {
        return new UnknownEntity(reader.getDocument(), owner.getDxfRecordName());
    }

    @Override
    public String getDxfName() {
        return owner.getDxfRecordName();
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord chunk, UnknownEntity entry) {
        reader.getDocument().reportUnknownEntity(getDxfName());
    }

    @Override
    public String getSubclassMarker() {
        return owner.getCppClassName();
    }
}
