package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcUCS;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.ShadingSettings;
import de.torrino.ac.db.ViewDescription;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * DWG reader for a {@link AcViewport}.
 *
 * @see AcViewport
 */
/* package */class DwgViewportReader extends DwgEntityReader<AcViewport> {

    /**
     * Object type number of VIEWPORT entities.
     */
    public static final int DWG_OBJECT_TYPE = 34;

    @Override
    public @NotNull AcViewport create(@NotNull final DwgReader reader) {
        return new AcViewport(reader.getDrawing());
    }

    /**
     * Reads the viewport fields in stream order. The layout differs by version, so the version
     * checks must stay where they are.
     */
    @Override
    public void readEntityData(
            @NotNull final DwgReader reader,
            @NotNull final ObjectReadInfo info,
            @NotNull final AcViewport viewport)
            throws IOException {

        // Center point
        viewport.setCenterPoint(reader.readBitPoint3D());
        // Width in paper units
        viewport.setWidth(reader.readBitDouble());
        // Height in paper units
        viewport.setHeight(reader.readBitDouble());

        // Earlier versions than R2000 - AC 13 and AC 14 - have everything in an EED object
        final long value = viewport.getHandle().getValue();
        // R13 and R14 store everything after width and height in extended entity data, so the
        // stream reading stops here.
        if (reader.isR13R14()) {
            if (!reader.initViewportFromEED(viewport)) {
                // error reading the EED data
                throw new IOException("Initialization of VIEWPORT from its EED data failed!");
            }
            return;
        }

        // View target
        viewport.setViewTarget(reader.readBitPoint3D());
        // View direction
        viewport.setViewDirection(reader.readBitVector3D());
        // View twist angle
        viewport.setViewTwistAngle(Angle.radians(reader.readBitDouble()));
        // View height
        viewport.setViewHeight(reader.readBitDouble());
        // Lens length
        viewport.setFocalLength(reader.readBitDouble());
        // Front clip Z
        viewport.setFrontClipZ(reader.readBitDouble());
        // Back clip Z
        viewport.setBackClipZ(reader.readBitDouble());
        // Snap angle
        viewport.setSnapAngle(Angle.radians(reader.readBitDouble()));
        // View center
        viewport.setViewCenter(reader.readRawPoint2D());
        // Snap base
        viewport.setSnapBase(reader.readRawPoint2D());
        // Snap spacing
        viewport.setSnapSpacing(reader.readRawVector2D());
        // Grid spacing
        viewport.setGridSpacing(reader.readRawVector2D());
        // Circle zoom percent
        viewport.setCircleZoomPercentage(reader.readBitShort());
        // Grid major
        short gridmajor = 0;
        // The grid major value sits here in the stream from R2007 on, but it is stored later in
        // the shading settings, so it is kept in a local until then.
        if (reader.isR2007AndNewer()) {
            gridmajor = reader.readBitShort();
        }
        // Frozen layer count
        final int frozenLayerCount = reader.readBitLong();
        // Frozen layer handles
        for (int i = 0; i < frozenLayerCount; ++i) {
            // One resolver per frozen layer; a count of zero adds none. Handles that do not
            // resolve to a layer only produce a warning and are left out.
            reader.readHandleAndAddResolver(value, handle -> {
                        final AcLayer layer = handle.getObjectAs(AcLayer.class);
                        if (null == layer) {
                            reader.showHandleReferenceWarning(handle, "LAYER");
                            return;
                        }
                        viewport.addFrozenLayer(layer);
                    }
            );
        }
        // Status flags (viewport)
        viewport.setStatusFlags(ViewDescription.StatusFlags.fromInternal(reader.readBitLong()));
        // Plot style sheet
        viewport.setPlotStyleSheet(reader.readVariableText());
        // Render mode
        viewport.setRenderMode(ViewDescription.RenderMode.fromInternal(reader.readRawChar()));
        // UCS at origin
        viewport.setUcsAtOrigin(reader.readBool());
        // Own UCS
        viewport.setOwnUCS(reader.readBool());
        // UCS origin
        viewport.setUcsOrigin(reader.readBitPoint3D());
        // UCS X axis
        viewport.setUcsXAxis(reader.readBitVector3D());
        // UCS Y axis
        viewport.setUcsYAxis(reader.readBitVector3D());
        // Elevation
        viewport.setVpElevation(reader.readBitDouble());
        // Orthographic UCS type
        viewport.setOrthographicUcsType(AcUCS.OrthographicType.fromInternal(reader.readBitShort()));

        if (reader.isR2004AndNewer()) {
            // Shade plot mode
            viewport.setShadePlotMode(AcViewport.ShadePlotMode.fromInternal(reader.readBitShort()));
        }

        if (reader.isR2007AndNewer()) {
            // Major grid frequency
            ShadingSettings ss = viewport.getShadingSettings();
            // The code assumes the viewport always supplies shading settings here; with assertions
            // off, a null would fail on the next line.
            assert ss != null;
            // Uses the grid major value read earlier; it comes first in the stream but needs the
            // settings object before it can be stored.
            ss.setMajorGridLinesFrequency(gridmajor);
            // Default lightning on
            ss.setDefaultLightingOn(reader.readBool());
            // Default lightning type
            ss.setDefaultLightingType(ShadingSettings.LightingType.fromInternal(reader.readRawChar()));
            // Brightness
            ss.setBrightness(reader.readBitDouble());
            // Contrast
            ss.setContrast(reader.readBitDouble());
            // Ambient light color
            ss.setAmbientColor(new ShadingSettings.AmbientColor(reader.readCmColor()));
        }

        // Clipping boundary handle
        reader.readHandleAndAddResolver(value, viewport::setClippingBoundaryHandle);
        // Only exactly AutoCAD 2000 has an extra handle here, so this checks for that one version
        // rather than a version range.
        if (reader.getAcadVersion().equals(AcVersion.VERSION_ACAD_2000)) {
            // skipped handle
            reader.readHandle(value);
        }
        // named UCS handle
        reader.readHandleAndAddResolver(value, handle -> {
                    final AcUCS ucs = handle.getObjectAs(AcUCS.class);
                    if (null == ucs) {
                        reader.showHandleReferenceWarning(handle, "UCS");
                        return;
                    }
                    viewport.setNamedUcs(ucs);
                }
        );
        // orthographic UCS handle
        reader.readHandleAndAddResolver(value, handle -> {
                    final AcUCS ucs = handle.getObjectAs(AcUCS.class);
                    if (null == ucs) {
                        reader.showHandleReferenceWarning(handle, "UCS");
                        return;
                    }
                    viewport.setOrthographicUcs(ucs);
                }
        );

        // Trailing handles present from R2007 on, read only to consume them.
        if (reader.isR2007AndNewer()) {
            // skipped handles
            reader.readHandle(value);
            reader.readHandle(value);
            reader.readHandle(value);
            reader.readHandle(value);
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "VIEWPORT";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbViewport";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public Class<AcViewport> getDecaffClass() {
        return AcViewport.class;
    }
}
