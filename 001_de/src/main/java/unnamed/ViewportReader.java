/*
 * Reads a VIEWPORT entity from a DWG stream into a Viewport. readFields takes fields strictly in
 * stream order, gating some of them on the drawing version. For handle fields it registers
 * ObjectResolver callbacks with reader.resolveReference under this viewport's handle. Those
 * callbacks later set the frozen layers, the clipping boundary and the two UCS references. R13 and
 * R14 records stop after centre, width and height.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.ColorType;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.ExtensionData;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.RenderMode;
import de.torrino.ac.database.ShadeMode;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.Viewport;

import java.io.IOException;

/**
 * Class providing methods to read AutoCAD DWG VIEWPORT entities
 *
 */
class ViewportReader extends AbstractObjectCodec<Viewport> {

    @Override
    protected Viewport create(DwgFormatReader reader) {
        return new Viewport(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord chunk, Viewport viewport) throws IOException {

        viewport.setCenter(new Point3(reader.readPoint3d()));
        viewport.setWidth(reader.readDouble());
        viewport.setHeight(reader.readDouble());

        // Every reference and getPositionAt call below is keyed by this one handle value.
        long handle = viewport.getHandle().getValue();

        // Older records end here. The early return skips all view data and every reference
        // registration.
        if (reader.isR13OrR14()) {
            reader.validateViewport(viewport);
            return;
        }

        viewport.setViewTarget(new Point3(reader.readPoint3d()));
        viewport.setViewDirection(new Vector3(reader.readCoordinate()));

        viewport.setViewTwistAngle(Angle.fromRadians(reader.readDouble()));
        viewport.setViewHeight(reader.readDouble());
        viewport.setFocalLength(reader.readDouble());
        viewport.setFrontClipZ(reader.readDouble());
        viewport.setBackClipZ(reader.readDouble());
        viewport.setSnapAngle(Angle.fromRadians(reader.readDouble()));
        viewport.setViewCenter(new Point3(reader.readRawPoint2d()));
        viewport.setSnapBase(new Point3(reader.readRawPoint2d()));
        viewport.setSnapSpacing(new Vector2D(reader.readVector2dAlt()));
        viewport.setGridSpacing(new Vector2D(reader.readVector2dAlt()));

        viewport.setCircleZoomPercent(reader.readShort());
        // Pre-2007 data has no such short, so the value stays 0. It is kept until the shading
        // block, where it is stored as group 61.
        short snapFlags = 0;
        if (reader.isR2007OrLater()) {
            snapFlags = reader.readShort();
        }
        // One ViewportLayerSetter is registered per frozen-layer handle. A count of zero or less
        // registers none.
        int n = reader.readSignedInt();
        for (int i = 0; i < n; i++) {
            reader.resolveReference(handle, new ViewportLayerSetter(this, reader, viewport));
        }

        int viewFlags = reader.readSignedInt();
        viewport.setStatusBits(ViewFlag.fromValue(viewFlags));
        viewport.setPlotStyleSheet(reader.readStringValue());

        viewport.setRenderMode(RenderMode.fromIndex(reader.readChar()));
        viewport.setUcsAtOrigin(reader.readBit());
        viewport.setOwnUcs(reader.readBit());
        viewport.setUcsOrigin(new Point3(reader.readPoint3d()));
        viewport.setUcsXAxis(new Vector3(reader.readCoordinate()));
        viewport.setUcsYAxis(new Vector3(reader.readCoordinate()));

        viewport.setElevation2(reader.readDouble());
        viewport.setOrthoType(OrthoType.fromIndex(reader.readShort()));
        // Shade plot mode exists only from R2004, and the 2007 shading values are nested inside
        // that check.
        if (reader.isR2004OrLater()) {
            viewport.setShadePlotMode(ShadeMode.fromIndex(reader.readShort()));
            if (reader.isR2007OrLater()) {
                // The shading settings are kept as the group values of their DXF form: 61 major
                // grid lines, 292 default lighting, 282 lighting type, 141 brightness, 142
                // contrast, 63 or 421 ambient colour.
                ExtensionData styleRecord = viewport.getExtensionData();
                // Checked only with assertions enabled. Without them, a null here fails at the
                // next call.
                assert (styleRecord != null);
                styleRecord.onShort((short) 61, snapFlags, null);
                styleRecord.onShort((short) 292, (short) (reader.readBit() ? 1 : 0), null);
                styleRecord.onShort((short) 282, (short) reader.readChar(), null);
                styleRecord.onDouble((short) 141, reader.readDouble(), null);
                styleRecord.onDouble((short) 142, reader.readDouble(), null);
                final Colour ambient = reader.readColorValue();
                // A true colour is stored as an int under 421; any other kind is stored as a short
                // index under 63.
                if (ambient.getKind() == ColorType.TrueColor)
                    styleRecord.onInt((short) 421, ambient.getColorIndex(), null);
                else
                    styleRecord.onShort((short) 63, ambient.getShortIndex(), null);
            }
        }

        // Registration order follows the order of handles in the stream: clipping boundary, then
        // named UCS, then orthographic UCS.
        reader.resolveReference(handle, new ViewportEntityHandler(this, viewport));

        // For that version, getPositionAt is called once more and its result dropped before the
        // UCS references.
        if (reader.getVersion().equals(DrawingVersion.EXTRA_HANDLE_VERSION)) reader.getPositionAt(handle);
        reader.resolveReference(handle, new ViewportUcsSetter(this, reader, viewport));
        reader.resolveReference(handle, new ViewportUcsClearer(this, reader, viewport));

        // R2007 and later add four more getPositionAt calls after the UCS references, with results
        // ignored.
        if (reader.isR2007OrLater()) {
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
