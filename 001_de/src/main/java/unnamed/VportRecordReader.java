/*
 * Reads the body of a VPORT table record from a DWG stream into a viewport that createRecord adds
 * to the document under the given name. Fields come in strict stream order, and R2000 and R2007
 * checks decide which blocks are present; several values go to setters of other names, as the
 * inline comments note. View flags are gathered across the read and stored only once the last flag
 * bit has arrived. UCS references are handed to the reader as callbacks keyed by the record's
 * handle.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.database.DrawingMode;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.LeaderSide;
import de.torrino.ac.database.RenderMode;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.ViewportTableRecord;
import de.torrino.ac.database.VisibilityMode;

import java.io.IOException;

/**
 * Class providing methods to read AutoCAD DWG VPORT table records
 *
 */
class VportRecordReader extends AbstractTableRecordReader<ViewportTableRecord> {

    @Override
    protected ViewportTableRecord createRecord(DwgFormatReader reader, long handle, String name) {
        return reader.getDocument().addViewport(name, true);
    }

    @Override
    protected void readRecordBody(DwgFormatReader reader, ViewportTableRecord vport) throws IOException {
        // The first double is the view height and the second the width; the width is divided by
        // the height to give the aspect ratio, e.g. height 10 and width 25 give 2.5. A height of 0
        // yields an infinite or NaN ratio.
        double value = reader.readDouble();
        vport.setViewHeight(value);
        value = reader.readDouble() / value;
        vport.setAspectRatio(value);

        vport.setCenterPoint(reader.readRawPoint2d());
        vport.setTarget(reader.readPoint3d());
        vport.setDirection(reader.readCoordinate());
        vport.setTwist(Angle.fromRadians(reader.readDouble()));
        vport.setLensLength(reader.readDouble());
        vport.setFrontClipDist(reader.readDouble());
        vport.setBackClipDist(reader.readDouble());

        EnumFlags<ViewFlag> flags = ViewFlag.none;
        if (reader.readBit()) flags = flags.with(ViewFlag.Perspective);
        if (reader.readBit()) flags = flags.with(ViewFlag.FrontClipping);
        if (reader.readBit()) flags = flags.with(ViewFlag.BackClipping);
        // The fourth bit is inverted: a clear bit sets FrontClipNotAtEye.
        if (!reader.readBit()) flags = flags.with(ViewFlag.FrontClipNotAtEye);
        if (reader.isR2000OrLater()) {
            vport.setRenderModeFlag(RenderMode.fromIndex(reader.readChar()));
            // These fields are read only to advance the stream; leaving any of them out would
            // shift every later field.
            if (reader.isR2007OrLater()) {
                // not stored
                reader.readBit();
                reader.readChar();
                reader.readDouble();
                reader.readDouble();
                reader.readColorValue();
            }
        }
        vport.setLowerLeft(reader.readRawPoint2d());
        vport.setUpperRight(reader.readRawPoint2d());
        // This bit arrives after the corner points, so the flags can only be stored after them.
        if (reader.readBit()) flags = flags.with(ViewFlag.UcsFollows);

        vport.setRenderMode(flags);
        vport.setCircleSides(reader.readShort());
        // group 73, the fast zoom flag, is kept in snapOn
        vport.setSnapOn(reader.readBit());

        // The two bits become the values 1 and 2, so both set gives 3.
        short snapFlags = 0;
        if (reader.readBit()) snapFlags |= 1;
        if (reader.readBit()) snapFlags |= 2;
        // group 74, the UCS icon flags
        vport.setStatusBits(EnumFlags.fromShort(snapFlags, VisibilityMode.class));

        // group 76 (grid on) is kept in fastZoom, 75 (snap on) in ucsIconOn
        vport.setFastZoom(reader.readBit());
        vport.setGridSpacing(reader.readVector2dAlt());
        vport.setUcsIconOn(reader.readBit());
        // group 77 (snap style: 1 isometric) is kept in shadeMode, 78 (snap isopair) in ucsIconPosition
        vport.setShadeMode(DrawingMode.fromIndex(reader.readBit() ? 1 : 0));
        vport.setUcsIconPosition(LeaderSide.fromCode(reader.readShort()));
        // group 50, the snap rotation, is kept in viewMode
        vport.setViewMode(Angle.fromRadians(reader.readDouble()));

        vport.setSnapBase(reader.readRawPoint2d());
        vport.setSnapSpacing(reader.readVector2dAlt());

        long handle = vport.getHandle().getValue();

        if (reader.isR2000OrLater()) {
            reader.readBit(); // not stored
            // group 65 (UCS per viewport) is kept in gridOn
            vport.setGridOn(reader.readBit());
            vport.setFrustumA(new Point3(reader.readPoint3d()));
            vport.setFrustumB(reader.readCoordinate());
            vport.setFrustumC(reader.readCoordinate());
            reader.readDouble(); // not stored
            vport.setVisualStyle(OrthoType.fromIndex(reader.readShort()));
            if (reader.isR2007OrLater()) {
                // not stored
                reader.readShort();
                reader.readShort();

                // The results of these lookups are not kept.
                reader.getPositionAt(handle);
                reader.getPositionAt(handle);
                reader.getPositionAt(handle);
            }

            // Unlike VIEW records, these callbacks are registered for every R2000 or later record,
            // without a presence bit.
            reader.resolveReference(handle, new VportUcsSetter(this, reader, vport));
            reader.resolveReference(handle, new VportUcsClearer(this, reader, vport));
        }
    }

    @Override
    public String getDxfName() {
        return "VPORT";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbViewportTableRecord";
    }

}
