package unnamed;

import de.torrino.autocad.FileVersion;
import de.torrino.ac.database.AmbientColor;
import de.torrino.ac.database.LightingType;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.RenderMode;
import de.torrino.ac.database.ShadeMode;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.ViewportSettings;
import de.torrino.ac.io.dwg.DwgBitReader;

import java.io.IOException;

/**
 * Class providing methods to read AutoCAD DWG VIEWPORT entities
 *
 */
class ViewportReader extends AbstractObjectCodec<Viewport> {

    @Override
    protected Viewport createEntry(DwgBitReader reader) {
        return new Viewport(reader.getDocument());
    }

    @Override
    protected void readBody(DwgBitReader reader, ChunkRecord chunk, Viewport viewport) throws IOException {

        viewport.setCenter(reader.readPoint3D());
        viewport.setWidth(reader.readBitDouble());
        viewport.setHeight(reader.readBitDouble());

        long handle = viewport.getHandle().getValue();

        if (reader.isLegacyFormat()) {
            reader.readLegacyViewport(viewport);
            return;
        }

        viewport.setViewTarget(reader.readPoint3D());
        viewport.setViewDirection(reader.readVector3D());

        viewport.setTwistAngle(Angle.fromValue(reader.readBitDouble()));
        viewport.setViewHeight(reader.readBitDouble());
        viewport.setLensLength(reader.readBitDouble());
        viewport.setFrontClipping(reader.readBitDouble());
        viewport.setBackClipping(reader.readBitDouble());
        viewport.setSnapAngle(Angle.fromValue(reader.readBitDouble()));
        viewport.setViewCenter(reader.readPoint2D());
        viewport.setSnapBase(reader.readPoint2D());
        viewport.setSnapSpacing(reader.readVector2D());
        viewport.setGridSpacing(reader.readVector2D());

        viewport.setCircleZoom(reader.readBitShort());
        short snapFlags = 0;
        if (reader.isLatestFormat()) {
            snapFlags = reader.readBitShort();
        }
        int n = reader.readBitLong();
        for (int i = 0; i < n; i++) {
            reader.resolveHandle(handle, new ViewportLayerSetter(this, reader, viewport));
        }

        int viewFlags = reader.readBitLong();
        viewport.setStatusFlags(ViewFlag.fromMask(viewFlags));
        viewport.setStyleSheet(reader.readText());

        viewport.setRenderMode(RenderMode.fromCode(reader.readByte()));
        viewport.setUcsAtOrigin(reader.readBit());
        viewport.setUcsPerViewport(reader.readBit());
        viewport.setUcsOrigin(reader.readPoint3D());
        viewport.setUcsXAxis(reader.readVector3D());
        viewport.setUcsYAxis(reader.readVector3D());

        viewport.setUcsElevation(reader.readBitDouble());
        viewport.setOrthographicType(OrthoType.fromIndex(reader.readBitShort()));
        if (reader.isExtendedFormat()) {
            viewport.setShadePlotMode(ShadeMode.fromCode(reader.readBitShort()));
            if (reader.isLatestFormat()) {
                ViewportSettings styleRecord = viewport.getSettings();
                assert (styleRecord != null);
                styleRecord.setSnapFlags(snapFlags);
                styleRecord.setDefaultLighting(reader.readBit());
                styleRecord.setLightingType(LightingType.fromCode(reader.readByte()));
                styleRecord.setBrightness(reader.readBitDouble());
                styleRecord.setContrast(reader.readBitDouble());
                styleRecord.setAmbientColor(new AmbientColor(reader.readColor()));
            }
        }

        reader.resolveHandle(handle, new ViewportEntityHandler(this, viewport));

        if (reader.getVersion().equals(FileVersion.EXTRA_HANDLE_VERSION)) reader.readHandle(handle);
        reader.resolveHandle(handle, new ViewportUcsSetter(this, reader, viewport));
        reader.resolveHandle(handle, new ViewportUcsClearer(this, reader, viewport));

        if (reader.isLatestFormat()) {
            reader.readHandle(handle);
            reader.readHandle(handle);
            reader.readHandle(handle);
            reader.readHandle(handle);
        }
    }

    @Override
    public String getTypeName() {
        return "VIEWPORT";
    }

    @Override
    public String getSubclassName() {
        return "AcDbViewport";
    }

}
