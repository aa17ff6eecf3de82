package unnamed;

import de.torrino.ac.io.dwg.DwgReader2;
import de.torrino.ac.database.CustomClass;
import de.torrino.ac.database.UnknownEntity;

/**
 * Class providing methods to read AutoCAD DWG objects of a custom class
 *
 */
public class SimpleObjectReader extends AbstractObjectCodec<UnknownEntity> {

    private final CustomClass owner;

    public SimpleObjectReader(CustomClass owner) {
        assert owner.isEntity();
        this.owner = owner;
    }

    @Override
    protected UnknownEntity create(DwgReader2 reader) {
        return new UnknownEntity(reader.getDocument(), owner.getName());
    }

    @Override
    public String getDxfName() {
        return owner.getName();
    }

    @Override
    protected void readFields(DwgReader2 reader, ChunkRecord chunk, UnknownEntity entry) {
        reader.getDocument().reportUnsupported(getTypeName());
    }

    @Override
    public String getSubclassMarker() {
        return owner.getClassName();
    }
}
