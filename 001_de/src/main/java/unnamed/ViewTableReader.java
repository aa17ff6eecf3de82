package unnamed;

import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.RenderMode;
import de.torrino.ac.database.TableFlags;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.ViewTableRecord;
import de.torrino.ac.io.dwg.DwgBitReader;

import java.io.IOException;

/**
 * Class providing methods to read AutoCAD DWG VIEW table records
 *
 */
class ViewTableReader extends AbstractTableRecordReader<ViewTableRecord> {

    @Override
    protected ViewTableRecord createRecord(DwgBitReader reader, long handle, String name) {
        return reader.getDocument().getViewRecord(name);
    }

    @Override
    protected void readRecordBody(DwgBitReader reader, ViewTableRecord view) throws IOException {

        view.setViewHeight(reader.readBitDouble());
        view.setViewWidth(reader.readBitDouble());
        view.setViewCenter(reader.readPoint2D());
        view.setViewTarget(reader.readPoint3D());
        view.setViewDirection(reader.readVector3D());
        view.setTwistAngle(Angle.fromValue(reader.readBitDouble()));
        double focalLength = reader.readBitDouble();
        view.setLensLength(focalLength);
        view.setFrontClipping(reader.readBitDouble());
        view.setBackClipping(reader.readBitDouble());
        EnumFlags flags = ViewFlag.NO_FLAGS;
        if (reader.readBit()) flags = flags.with(ViewFlag.Perspective);
        if (reader.readBit()) flags = flags.with(ViewFlag.FrontClipping);
        if (reader.readBit()) flags = flags.with(ViewFlag.BackClipping);
        if (!reader.readBit()) flags = flags.with(ViewFlag.FrontClipNotAtEye);

        view.setViewFlags(flags);

        long handle = view.getHandle().getValue();
        if (reader.isNewerFormat()) {
            view.setRenderMode(RenderMode.fromCode(reader.readByte()));
            if (reader.isLatestFormat()) {
                // not stored
                reader.readBit();
                reader.readByte();
                reader.readBitDouble();
                reader.readBitDouble();
                reader.readColor();
            }
        }

        if (reader.readBit()) view.setTableFlag(TableFlags.ViewTargetPaper);

        boolean hasUcsReferences = false;
        if (reader.isNewerFormat()) {
            hasUcsReferences = reader.readBit();

            if (hasUcsReferences) {
                view.setUcsAssociated(true);
                view.setUcsOrigin(reader.readPoint3D());
                view.setUcsXAxis(reader.readVector3D());
                view.setUcsYAxis(reader.readVector3D());

                view.setUcsElevation(reader.readBitDouble());

                view.setOrthographicType(OrthoType.fromIndex(reader.readBitShort()));
            }

            if (reader.isLatestFormat()) {
                view.setCameraPlottable(reader.readBit());
            }
        }

        if (reader.isNewerFormat()) {
            if (reader.isLatestFormat()) {
                reader.readHandle(handle);
                reader.readHandle(handle);
                reader.readHandle(handle);
            }

            if (hasUcsReferences) {
                reader.resolveHandle(handle, new ViewUcsSetter(this, reader, view));
                reader.resolveHandle(handle, new ViewUcsClearer(this, reader, view));
            }

            if (reader.isLatestFormat()) {
                reader.readHandle(handle);
            }
        }
    }

    @Override
    public String getTypeName() {
        return "VIEW";
    }

    @Override
    public String getSubclassName() {
        return "AcDbViewTableRecord";
    }
}
