/*
 * Reads the text-specific part of annotation scale context data. After the base class reads the
 * common part, readEntityRelatedData delegates to readContextData, which reads the horizontal
 * adjust, the rotation, the position and the adjustment point in that stream order.
 * readContextData is static and accepts any SimpleTextContextData, so it uses no state of this
 * reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcTextContextData;
import de.torrino.ac.db.SimpleText;
import de.torrino.ac.db.context.SimpleTextContextData;
import de.torrino.ac.db.context.TextContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

class DwgTextContextDataReader extends DwgAnnotationScaleContextDataReader<AcTextContextData, TextContextData> {
    @Override
    protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo readInfo, @NotNull AcHandledObject<?> owningEntity, @NotNull TextContextData contextData) throws IOException {
        readContextData(reader, contextData);
    }

    static void readContextData(@NotNull DwgReader reader, @NotNull SimpleTextContextData<?> contextData) throws IOException {

        contextData.setHorizontalAdjust(SimpleText.HorizontalAdjust.fromInternal(reader.readBitShort()));
        // The rotation is stored in radians as a bit double and wrapped as an Angle.
        contextData.setRotationAngle(Angle.radians(reader.readBitDouble()));
        // Both points are raw 2D points and carry no z value.
        contextData.setPosition(reader.readRawPoint2D());
        contextData.setAdjustmentPoint(reader.readRawPoint2D());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "ACDB_TEXTOBJECTCONTEXTDATA_CLASS";
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbTextObjectContextData";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        // This class has no fixed DWG type code, so null is returned.
        return null;
    }

    @NotNull
    @Override
    protected AcTextContextData create(@NotNull DwgReader reader) {
        return new AcTextContextData(reader.getDrawing());
    }

    @NotNull
    @Override
    public Class<AcTextContextData> getDecaffClass() {
        return AcTextContextData.class;
    }
}
