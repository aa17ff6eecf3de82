package unnamed;

import de.torrino.ac.io.dwg.DwgReader2;
import de.torrino.autocad.EntityType;
import de.torrino.ac.database.AmbientColor;
import de.torrino.ac.database.LightingType;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.RenderMode;
import de.torrino.ac.database.ShadeMode;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.ViewportSettings;

import java.io.IOException;

/**
 * Class providing methods to read AutoCAD DWG VIEWPORT entities
 *
 */
class ViewportReader extends AbstractObjectCodec<Viewport> {

    @Override
    protected Viewport create(DwgReader2 reader) {
        return new Viewport(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader2 reader, ChunkRecord chunk, Viewport viewport) throws IOException {

        viewport.setCenter(reader.readPoint3d());
        viewport.setWidth(reader.readDouble());
        viewport.setHeight(reader.readDouble());

        long handle = viewport.getHandle().getValue();

        if (reader.isFlagG()) {
            reader.isSupportedClass(viewport);
            return;
        }

        viewport.setViewTarget(reader.readPoint3d());
        viewport.setViewDirection(reader.readCoordinate());

        viewport.setTwistAngle(Angle.fromValue(reader.readDouble()));
        viewport.setViewHeight(reader.readDouble());
        viewport.setLensLength(reader.readDouble());
        viewport.setFrontClipping(reader.readDouble());
        viewport.setBackClipping(reader.readDouble());
        viewport.setSnapAngle(Angle.fromValue(reader.readDouble()));
        viewport.setViewCenter(reader.readDirection2d());
        viewport.setSnapBase(reader.readDirection2d());
        viewport.setSnapSpacing(reader.readVector2dAlt());
        viewport.setGridSpacing(reader.readVector2dAlt());

        viewport.setCircleZoom(reader.readShort());
        short snapFlags = 0;
        if (reader.hasFlagJ()) {
            snapFlags = reader.readShort();
        }
        int n = reader.readSignedInt();
        for (int i = 0; i < n; i++) {
            reader.resolveHandle(handle, new ViewportLayerSetter(this, reader, viewport));
        }

        int viewFlags = reader.readSignedInt();
        viewport.setStatusFlags(ViewFlag.fromMask(viewFlags));
        viewport.setStyleSheet(reader.readText());

        viewport.setRenderMode(RenderMode.fromCode(reader.readChar()));
        viewport.setUcsAtOrigin(reader.readBit());
        viewport.setUcsPerViewport(reader.readBit());
        viewport.setUcsOrigin(reader.readPoint3d());
        viewport.setUcsXAxis(reader.readCoordinate());
        viewport.setUcsYAxis(reader.readCoordinate());

        viewport.setUcsElevation(reader.readDouble());
        viewport.setOrthographicType(OrthoType.fromIndex(reader.readShort()));
        if (reader.hasFlagI()) {
            viewport.setShadePlotMode(ShadeMode.fromCode(reader.readShort()));
            if (reader.hasFlagJ()) {
                ViewportSettings styleRecord = viewport.getSettings();
                assert (styleRecord != null);
                styleRecord.setSnapFlags(snapFlags);
                styleRecord.setDefaultLighting(reader.readBit());
                styleRecord.setLightingType(LightingType.fromCode(reader.readChar()));
                styleRecord.setBrightness(reader.readDouble());
                styleRecord.setContrast(reader.readDouble());
                styleRecord.setAmbientColor(new AmbientColor(reader.readColorValue()));
            }
        }

        reader.resolveReference(handle, new ViewportEntityHandler(this, viewport));

        if (reader.getVersion().equals(EntityType.EXTRA_HANDLE_VERSION)) reader.getPositionAt(handle);
        reader.resolveHandle(handle, new ViewportUcsSetter(this, reader, viewport));
        reader.resolveHandle(handle, new ViewportUcsClearer(this, reader, viewport));

        if (reader.hasFlagJ()) {
            reader.getPositionAt(handle);
            reader.getPositionAt(handle);
            reader.getPositionAt(handle);
            reader.getPositionAt(handle);
        }
    }

    @Override
    public String getDxfName() {
        return "VIEWPORT";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbViewport";
    }

}
