package unnamed;

import de.torrino.ac.io.dwg.DwgReader2;
import de.torrino.ac.database.IsoPlane;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.RenderMode;
import de.torrino.ac.database.SnapFlags;
import de.torrino.ac.database.SnapStyle;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.Viewport2;

import java.io.IOException;

/**
 * Class providing methods to read AutoCAD DWG VPORT table records
 *
 */
class VportTableReader extends AbstractTableRecordReader<Viewport2> {

    @Override
    protected Viewport2 createRecord(DwgReader2 reader, long handle, String name) {
        return reader.getDocument().getViewportRecord(name, true);
    }

    @Override
    protected void readRecordBody(DwgReader2 reader, Viewport2 vport) throws IOException {
        double value = reader.readDouble();
        vport.setViewHeight(value);
        value = reader.readDouble() / value;
        vport.setAspectRatio(value);

        vport.setViewCenter(reader.readDirection2d());
        vport.setViewTarget(reader.readPoint3d());
        vport.setViewDirection(reader.readCoordinate());
        vport.setTwistAngle(Angle.fromValue(reader.readDouble()));
        vport.setLensLength(reader.readDouble());
        vport.setFrontClipping(reader.readDouble());
        vport.setBackClipping(reader.readDouble());

        EnumFlags flags = ViewFlag.NO_FLAGS;
        if (reader.readBit()) flags = flags.with(ViewFlag.Perspective);
        if (reader.readBit()) flags = flags.with(ViewFlag.FrontClipping);
        if (reader.readBit()) flags = flags.with(ViewFlag.BackClipping);
        if (!reader.readBit()) flags = flags.with(ViewFlag.FrontClipNotAtEye);
        if (reader.hasFlagH()) {
            vport.setRenderMode(RenderMode.fromCode(reader.readChar()));
            if (reader.hasFlagJ()) {
                // not stored
                reader.readBit();
                reader.readChar();
                reader.readDouble();
                reader.readDouble();
                reader.readColorValue();
            }
        }
        vport.setLowerLeft(reader.readDirection2d());
        vport.setUpperRight(reader.readDirection2d());
        if (reader.readBit()) flags = flags.with(ViewFlag.UcsFollows);

        vport.setViewFlags(flags);
        vport.setCircleZoom(reader.readShort());
        vport.setFastZoom(reader.readBit());

        short snapFlags = 0;
        if (reader.readBit()) snapFlags |= 1;
        if (reader.readBit()) snapFlags |= 2;
        vport.setSnapFlags(SnapFlags.fromBits(snapFlags));

        vport.setGridOn(reader.readBit());
        vport.setGridSpacing(reader.readVector2dAlt());
        vport.setSnapOn(reader.readBit());
        vport.setSnapStyle(reader.readBit() ? SnapStyle.Isometric : SnapStyle.Standard);
        vport.setIsoPlane(IsoPlane.fromCode(reader.readShort()));
        vport.setSnapRotation(Angle.fromValue(reader.readDouble()));

        vport.setSnapBase(reader.readDirection2d());
        vport.setSnapSpacing(reader.readVector2dAlt());

        long handle = vport.getHandle().getValue();

        if (reader.hasFlagH()) {
            reader.readBit(); // not stored
            vport.setUcsPerViewport(reader.readBit());
            vport.setUcsOrigin(reader.readPoint3d());
            vport.setUcsXAxis(reader.readCoordinate());
            vport.setUcsYAxis(reader.readCoordinate());
            reader.readDouble(); // not stored
            vport.setOrthographicType(OrthoType.fromIndex(reader.readShort()));
            if (reader.hasFlagJ()) {
                // not stored
                reader.readShort();
                reader.readShort();

                reader.getPositionAt(handle);
                reader.getPositionAt(handle);
                reader.getPositionAt(handle);
            }

            reader.resolveHandle(handle, new VportUcsSetter(this, reader, vport));
            reader.resolveHandle(handle, new VportUcsClearer(this, reader, vport));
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
