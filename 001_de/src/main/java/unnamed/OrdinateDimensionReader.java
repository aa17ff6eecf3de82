/*
 * Reads an ordinate dimension. The shared fields come from DimensionCodec, followed by three 3D
 * points and one flag byte that can mark the dimension as measuring along X.
 */
package unnamed;

import de.torrino.ac.database.DimensionFlag;
import de.torrino.ac.database.DimensionType;
import de.torrino.ac.database.OrdinateDimension;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class OrdinateDimensionReader extends DimensionCodec<OrdinateDimension> {
    @Override
    protected DimensionType getDimensionObject() {
        return DimensionType.Ordinate;
    }

    @Override
    protected OrdinateDimension create(DwgFormatReader reader) {
        return new OrdinateDimension(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, OrdinateDimension ordinateDimension) throws IOException {
        // The shared dimension fields come first in the stream, so the three point reads below
        // depend on this call running before them.
        super.readFields(reader, bitStream, ordinateDimension);
        ordinateDimension.setDefinitionPoint(reader.readPoint3d());
        ordinateDimension.setDefiningPoint(reader.readPoint3d());
        ordinateDimension.setLeaderPoint(reader.readPoint3d());
        // Only bit 0 of the char is tested: a value of 3 adds OrdinateX and 2 does not. The flag
        // is only ever added here, never cleared.
        if ((reader.readChar() & 1) != 0) {     // bit flag
            ordinateDimension.setFlags(ordinateDimension.getFlags().with(DimensionFlag.OrdinateX));
        }
    }
}
