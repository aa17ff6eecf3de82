package unnamed;

import de.torrino.ac.database.CustomClass;
import de.torrino.ac.database.UnknownEntity;
import de.torrino.ac.io.dwg.DwgBitReader;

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
    protected UnknownEntity createEntry(DwgBitReader reader) {
        return new UnknownEntity(reader.getDocument(), owner.getName());
    }

    @Override
    public String getTypeName() {
        return owner.getName();
    }

    @Override
    protected void readBody(DwgBitReader reader, ChunkRecord chunk, UnknownEntity entry) {
        reader.getDocument().reportUnsupported(getTypeName());
    }

    @Override
    public String getSubclassName() {
        return owner.getClassName();
    }
}
