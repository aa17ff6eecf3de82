package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac3dFace;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;

import java.io.IOException;

/**
 * A reader for 3D face entities.
 *
 */
class Dwg3dFaceReader extends DwgEntityReader<Ac3dFace> {
    public static final int DWG_OBJECT_TYPE = 28;

    @Override
    @NotNull
    protected Ac3dFace create(@NotNull DwgReader reader) {
        return new Ac3dFace(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull Ac3dFace entity) throws IOException {
        // R13/R14 store full bit coded corners and always have edge flags; newer files use the
        // compact form.
        if (reader.isR13R14()) {
            readInternalDataR13R14(reader, entity);
        } else {
            readInternalDataR2000Plus(reader, entity);
        }
    }

    private void readInternalDataR2000Plus(@NotNull DwgReader reader, @NotNull Ac3dFace entity) throws IOException {
        /* (1 bit) RL - hasNoInvisibleLines */
        boolean hasNoInvisibleLines = reader.readBool();
        /* (1 bit) RL - Z is zero */
        boolean zIsZero = reader.readBool();
        /* (3) 10 RD - first corner of face */
        /* (3) 11 DD - second corner of face (default value: 1st corner) */
        /* (3) 12 DD - third corner of face (default value: 2nd corner) */
        /* (3) 13 DD - fourth corner of face (default value: 3rd corner) */
        double px = reader.readRawDouble();
        double py = reader.readRawDouble();
        // With the zero flag set, no Z is stored for the first corner and it is taken as 0.
        double pz = zIsZero ? 0 : reader.readRawDouble();
        ImmutablePoint3D p0 = new ImmutablePoint3D(px, py, pz);
        // Each later corner is stored relative to the one before it as default; if corner 2 is
        // left at its default, it equals corner 1.
        IPoint3D p1 = reader.readPoint3DWithDefault(p0);
        IPoint3D p2 = reader.readPoint3DWithDefault(p1);
        IPoint3D p3 = reader.readPoint3DWithDefault(p2);
        entity.setCorners(p0, p1, p2, p3);
        /* (1)  70 BS - invisible flags edge flag (only present if there are invisible lines) */
        if (!hasNoInvisibleLines) {
            entity.setInvisibleLines(reader.readBitShort());
        }
    }

    private void readInternalDataR13R14(@NotNull DwgReader reader, @NotNull Ac3dFace entity) throws IOException {
        /* (3) 10  BD3 - first corner of face */
        /* (3) 11  BD3 - second corner of face */
        /* (3) 12  BD3 - third corner of face */
        /* (3) 13  BD3 - fourth corner of face */
        entity.setCorners(reader.readBitPoint3D(), reader.readBitPoint3D(), reader.readBitPoint3D(), reader.readBitPoint3D());
        /* (1)  70 BS - invisible flags edge flag */
        entity.setInvisibleLines(reader.readBitShort());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
       return "3DFACE";
    }

    @Override
    @NotNull
    public String getAcClass() {
      return "AcDbFace";
    }
}
