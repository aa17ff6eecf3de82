/*
 * Reads the body of a VIEW table record from a DWG stream into the view that createRecord returns
 * for the record's name. Fields are read in strict stream order, and release checks decide which
 * blocks are present, so each read depends on the ones before it. UCS references are not read
 * inline; they are handed to the reader as callbacks keyed by the record's handle.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.RenderMode;
import de.torrino.ac.database.TableFlags;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.ViewTableRecord;

import java.io.IOException;

/**
 * Class providing methods to read AutoCAD DWG VIEW table records
 *
 */
class ViewRecordReader extends AbstractTableRecordReader<ViewTableRecord> {

    @Override
    protected ViewTableRecord createRecord(DwgFormatReader reader, long handle, String name) {
        // The record is whatever the document's findView gives for this name; the handle argument
        // is not used here.
        return reader.getDocument().findView(name);
    }

    @Override
    protected void readRecordBody(DwgFormatReader reader, ViewTableRecord view) throws IOException {

        view.setHeight(reader.readDouble());
        view.setWidth(reader.readDouble());
        view.setCenter(reader.readRawPoint2d());
        view.setTarget(reader.readPoint3d());
        view.setViewDirection(reader.readCoordinate());
        view.setTwistAngle(Angle.fromRadians(reader.readDouble()));
        double focalLength = reader.readDouble();
        view.setFocus(focalLength);
        view.setFrontClipDistance(reader.readDouble());
        view.setBackClipDistance(reader.readDouble());
        // Four bits follow in fixed order; the fourth is inverted, so a clear bit sets
        // FrontClipNotAtEye and a set bit leaves it out.
        EnumFlags<ViewFlag> flags = ViewFlag.none;
        if (reader.readBit()) flags = flags.with(ViewFlag.Perspective);
        if (reader.readBit()) flags = flags.with(ViewFlag.FrontClipping);
        if (reader.readBit()) flags = flags.with(ViewFlag.BackClipping);
        if (!reader.readBit()) flags = flags.with(ViewFlag.FrontClipNotAtEye);

        view.setViewMode(flags);

        // This handle value keys the callbacks and position lookups below.
        long handle = view.getHandle().getValue();
        if (reader.isR2000OrLater()) {
            view.setRenderMode(RenderMode.fromIndex(reader.readChar()));
            // These R2007 fields are read only to advance the stream; leaving any of them out
            // would shift every later field.
            if (reader.isR2007OrLater()) {
                // not stored
                reader.readBit();
                reader.readChar();
                reader.readDouble();
                reader.readDouble();
                reader.readColorValue();
            }
        }

        // A clear bit leaves the ViewTargetPaper flag as it is rather than clearing it.
        if (reader.readBit()) view.setFlag(TableFlags.ViewTargetPaper, true);

        // This stays false before R2000, so older files never register the UCS callbacks below.
        boolean hasUcsReferences = false;
        if (reader.isR2000OrLater()) {
            hasUcsReferences = reader.readBit();

            if (hasUcsReferences) {
                // group 72 (UCS associated) is kept in perspective, 110/111/112 in camera position/look/up,
                // 146 (UCS elevation) in depthFactor, 79 (ortho type) in sideOrientation
                view.setPerspective(true);
                view.setCameraPosition(reader.readPoint3d());
                view.setLookDirection(reader.readCoordinate());
                view.setUpDirection(reader.readCoordinate());

                view.setDepthFactor(reader.readDouble());

                view.setSideOrientation(OrthoType.fromIndex(reader.readShort()));
            }

            if (reader.isR2007OrLater()) {
                view.setCameraPlottable(reader.readBit());
            }
        }

        if (reader.isR2000OrLater()) {
            if (reader.isR2007OrLater()) {
                // The results of these position lookups are not kept.
                reader.getPositionAt(handle);
                reader.getPositionAt(handle);
                reader.getPositionAt(handle);
            }

            if (hasUcsReferences) {
                // Two callbacks are registered on the record's handle, setter first, each given
                // this reader, the format reader and the view.
                reader.resolveReference(handle, new ViewUcsSetter(this, reader, view));
                reader.resolveReference(handle, new ViewUcsClearer(this, reader, view));
            }

            if (reader.isR2007OrLater()) {
                reader.getPositionAt(handle);
            }
        }
    }

    @Override
    public String getDxfName() {
        return "VIEW";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbViewTableRecord";
    }
}
