package unnamed;

import de.torrino.ac.io.dwg.DwgReader2;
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
class ViewTableReader extends AbstractTableRecordReader<ViewTableRecord> {

    @Override
    protected ViewTableRecord createRecord(DwgReader2 reader, long handle, String name) {
        return reader.getDocument().getViewRecord(name);
    }

    @Override
    protected void readRecordBody(DwgReader2 reader, ViewTableRecord view) throws IOException {

        view.setViewHeight(reader.readDouble());
        view.setViewWidth(reader.readDouble());
        view.setViewCenter(reader.readDirection2d());
        view.setViewTarget(reader.readPoint3d());
        view.setViewDirection(reader.readCoordinate());
        view.setTwistAngle(Angle.fromValue(reader.readDouble()));
        double focalLength = reader.readDouble();
        view.setLensLength(focalLength);
        view.setFrontClipping(reader.readDouble());
        view.setBackClipping(reader.readDouble());
        EnumFlags flags = ViewFlag.NO_FLAGS;
        if (reader.readBit()) flags = flags.with(ViewFlag.Perspective);
        if (reader.readBit()) flags = flags.with(ViewFlag.FrontClipping);
        if (reader.readBit()) flags = flags.with(ViewFlag.BackClipping);
        if (!reader.readBit()) flags = flags.with(ViewFlag.FrontClipNotAtEye);

        view.setViewFlags(flags);

        long handle = view.getHandle().getValue();
        if (reader.hasFlagH()) {
            view.setRenderMode(RenderMode.fromCode(reader.readChar()));
            if (reader.hasFlagJ()) {
                // not stored
                reader.readBit();
                reader.readChar();
                reader.readDouble();
                reader.readDouble();
                reader.readColorValue();
            }
        }

        if (reader.readBit()) view.setTableFlag(TableFlags.ViewTargetPaper);

        boolean hasUcsReferences = false;
        if (reader.hasFlagH()) {
            hasUcsReferences = reader.readBit();

            if (hasUcsReferences) {
                view.setUcsAssociated(true);
                view.setUcsOrigin(reader.readPoint3d());
                view.setUcsXAxis(reader.readCoordinate());
                view.setUcsYAxis(reader.readCoordinate());

                view.setUcsElevation(reader.readDouble());

                view.setOrthographicType(OrthoType.fromIndex(reader.readShort()));
            }

            if (reader.hasFlagJ()) {
                view.setCameraPlottable(reader.readBit());
            }
        }

        if (reader.hasFlagH()) {
            if (reader.hasFlagJ()) {
                reader.getPositionAt(handle);
                reader.getPositionAt(handle);
                reader.getPositionAt(handle);
            }

            if (hasUcsReferences) {
                reader.resolveHandle(handle, new ViewUcsSetter(this, reader, view));
                reader.resolveHandle(handle, new ViewUcsClearer(this, reader, view));
            }

            if (reader.hasFlagJ()) {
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
