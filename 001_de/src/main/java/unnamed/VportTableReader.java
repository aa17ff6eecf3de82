package unnamed;

import de.torrino.ac.database.IsoPlane;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.RenderMode;
import de.torrino.ac.database.SnapFlags;
import de.torrino.ac.database.SnapStyle;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.Viewport2;
import de.torrino.ac.io.dwg.DwgBitReader;

import java.io.IOException;

/**
 * Class providing methods to read AutoCAD DWG VPORT table records
 *
 */
class VportTableReader extends AbstractTableRecordReader<Viewport2> {

    @Override
    protected Viewport2 createRecord(DwgBitReader reader, long handle, String name) {
        return reader.getDocument().getViewportRecord(name, true);
    }

    @Override
    protected void readRecordBody(DwgBitReader reader, Viewport2 vport) throws IOException {
        double value = reader.readBitDouble();
        vport.setViewHeight(value);
        value = reader.readBitDouble() / value;
        vport.setAspectRatio(value);

        vport.setViewCenter(reader.readPoint2D());
        vport.setViewTarget(reader.readPoint3D());
        vport.setViewDirection(reader.readVector3D());
        vport.setTwistAngle(Angle.fromValue(reader.readBitDouble()));
        vport.setLensLength(reader.readBitDouble());
        vport.setFrontClipping(reader.readBitDouble());
        vport.setBackClipping(reader.readBitDouble());

        EnumFlags flags = ViewFlag.NO_FLAGS;
        if (reader.readBit()) flags = flags.with(ViewFlag.Perspective);
        if (reader.readBit()) flags = flags.with(ViewFlag.FrontClipping);
        if (reader.readBit()) flags = flags.with(ViewFlag.BackClipping);
        if (!reader.readBit()) flags = flags.with(ViewFlag.FrontClipNotAtEye);
        if (reader.isNewerFormat()) {
            vport.setRenderMode(RenderMode.fromCode(reader.readByte()));
            if (reader.isLatestFormat()) {
                // not stored
                reader.readBit();
                reader.readByte();
                reader.readBitDouble();
                reader.readBitDouble();
                reader.readColor();
            }
        }
        vport.setLowerLeft(reader.readPoint2D());
        vport.setUpperRight(reader.readPoint2D());
        if (reader.readBit()) flags = flags.with(ViewFlag.UcsFollows);

        vport.setViewFlags(flags);
        vport.setCircleZoom(reader.readBitShort());
        vport.setFastZoom(reader.readBit());

        short snapFlags = 0;
        if (reader.readBit()) snapFlags |= 1;
        if (reader.readBit()) snapFlags |= 2;
        vport.setSnapFlags(SnapFlags.fromBits(snapFlags));

        vport.setGridOn(reader.readBit());
        vport.setGridSpacing(reader.readVector2D());
        vport.setSnapOn(reader.readBit());
        vport.setSnapStyle(reader.readBit() ? SnapStyle.Isometric : SnapStyle.Standard);
        vport.setIsoPlane(IsoPlane.fromCode(reader.readBitShort()));
        vport.setSnapRotation(Angle.fromValue(reader.readBitDouble()));

        vport.setSnapBase(reader.readPoint2D());
        vport.setSnapSpacing(reader.readVector2D());

        long handle = vport.getHandle().getValue();

        if (reader.isNewerFormat()) {
            reader.readBit(); // not stored
            vport.setUcsPerViewport(reader.readBit());
            vport.setUcsOrigin(reader.readPoint3D());
            vport.setUcsXAxis(reader.readVector3D());
            vport.setUcsYAxis(reader.readVector3D());
            reader.readBitDouble(); // not stored
            vport.setOrthographicType(OrthoType.fromIndex(reader.readBitShort()));
            if (reader.isLatestFormat()) {
                // not stored
                reader.readBitShort();
                reader.readBitShort();

                reader.readHandle(handle);
                reader.readHandle(handle);
                reader.readHandle(handle);
            }

            reader.resolveHandle(handle, new VportUcsSetter(this, reader, vport));
            reader.resolveHandle(handle, new VportUcsClearer(this, reader, vport));
        }
    }

    @Override
    public String getTypeName() {
        return "VPORT";
    }

    @Override
    public String getSubclassName() {
        return "AcDbViewportTableRecord";
    }

}
