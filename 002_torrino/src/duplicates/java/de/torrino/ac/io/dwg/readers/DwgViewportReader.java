/*
 * Reads a VIEWPORT entity from a DWG stream into a new AcViewport bound to the reader's drawing.
 * readEntityData first reads the center, width and height, then branches. R13 and R14 files take
 * the remaining settings from extended entity data. Later versions read the view, snap, grid,
 * frozen layer, flag, plot style, UCS and shading fields in stream order, followed by handles.
 * Version checks decide which fields exist, so the reads must keep their exact sequence. Layer and
 * UCS references are attached through resolver callbacks.
 */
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
 * Reader for {@link AcViewport}
 *
 * @dwg.objectType 34
 * @dxf.entityType VIEWPORT
 */

class DwgViewportReader extends DwgEntityReader<AcViewport> {

    /**
     * The DWG object type for handled objects
     */
    public static final int DWG_OBJECT_TYPE = 34;

    @NotNull
    @Override
    public AcViewport create(@NotNull final DwgReader reader) {
        return new AcViewport(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcViewport object) throws IOException {
        object.setCenterPoint(reader.readBitPoint3D());

        object.setWidth(reader.readBitDouble());
        object.setHeight(reader.readBitDouble());

        final long handleSeed = object.getHandle().getValue();

        // For R13/R14 nothing more is read from this stream; a false result from
        // initViewportFromEED stops the read with an IOException.
        if (reader.isR13R14()) {
            // from EED
            if (!reader.initViewportFromEED(object)) {
                throw new IOException("Initialization of VIEWPORT from its EED data failed!");
            }
        } else {
            object.setViewTarget(reader.readBitPoint3D());

            object.setViewDirection(reader.readBitVector3D());
            // The twist angle here and the snap angle below are read as radians.
            object.setViewTwistAngle(Angle.radians(reader.readBitDouble()));
            object.setViewHeight(reader.readBitDouble());
            object.setFocalLength(reader.readBitDouble());
            object.setFrontClipZ(reader.readBitDouble());
            object.setBackClipZ(reader.readBitDouble());
            object.setSnapAngle(Angle.radians(reader.readBitDouble()));
            object.setViewCenter(reader.readRawPoint2D());

            object.setSnapBase(reader.readRawPoint2D());
            object.setSnapSpacing(reader.readRawVector2D());
            object.setGridSpacing(reader.readRawVector2D());
            object.setCircleZoomPercentage(reader.readBitShort());

            // For R2007+ the major grid frequency sits at this point in the stream but is stored
            // only later in the shading settings, so it is held in a local. Older files keep 0.
            short majorGridFreq = 0;
            if (reader.isR2007AndNewer()) {
                majorGridFreq = reader.readBitShort();
            }

            // The count gives the number of layer handles that follow; a count of 0 or less reads
            // none.
            int frozenCount = reader.readBitLong();
            for (int i = 0; i < frozenCount; i++) {
                // handle of a frozen layer
                reader.readHandleAndAddResolver(handleSeed, handle -> {
                    final AcLayer layer = handle.getObjectAs(AcLayer.class);
                    if (layer == null) {
                        reader.showHandleReferenceWarning(handle, "LAYER");
                    } else {
                        object.addFrozenLayer(layer);
                    }
                });
            }
            // Status flags arrive as one long and are decoded by fromInternal, unlike the two
            // table record readers, which build the mask bit by bit.
            object.setStatusFlags(ViewDescription.StatusFlags.fromInternal(reader.readBitLong()));

            // StyleSheet
            object.setPlotStyleSheet(reader.readVariableText());
            object.setRenderMode(ViewDescription.RenderMode.fromInternal(reader.readRawChar()));

            object.setUcsAtOrigin(reader.readBool());
            object.setOwnUCS(reader.readBool());
            object.setUcsOrigin(reader.readBitPoint3D());
            object.setUcsXAxis(reader.readBitVector3D());
            object.setUcsYAxis(reader.readBitVector3D());
            object.setVpElevation(reader.readBitDouble());
            object.setOrthographicUcsType(AcUCS.OrthographicType.fromInternal(reader.readBitShort()));
            // Shade plot mode is present from R2004 on. The shading block is nested inside that
            // check, so it is read only for R2007+.
            if (reader.isR2004AndNewer()) {
                object.setShadePlotMode(AcViewport.ShadePlotMode.fromInternal(reader.readBitShort()));

                if (reader.isR2007AndNewer()) {
                    final ShadingSettings shadingSettings = object.getShadingSettings();
                    // The shading settings must already exist on the object. With assertions
                    // disabled, a null here would fail on the next call with a
                    // NullPointerException.
                    assert shadingSettings != null;
                    shadingSettings.setMajorGridLinesFrequency(majorGridFreq);
                    shadingSettings.setDefaultLightingOn(reader.readBool());
                    shadingSettings.setDefaultLightingType(ShadingSettings.LightingType.fromInternal(reader.readRawChar()));
                    shadingSettings.setBrightness(reader.readBitDouble());
                    shadingSettings.setContrast(reader.readBitDouble());
                    shadingSettings.setAmbientColor(new ShadingSettings.AmbientColor(reader.readCmColor()));
                }
            }
            // The clipping boundary handle is handed to setClippingBoundaryHandle through the
            // resolver.
            reader.readHandleAndAddResolver(handleSeed, object::setClippingBoundaryHandle); // clipping boundary
            // This extra handle is consumed only when the version equals the 2000 constant
            // exactly, not for later versions.
            if (reader.getAcadVersion().equals(AcVersion.VERSION_ACAD_2000)) {
                reader.readHandle(handleSeed); // SectionplaneHandle
            }
            reader.readHandleAndAddResolver(handleSeed, handle -> {
                final AcUCS namedUcs = handle.getObjectAs(AcUCS.class);
                if (namedUcs == null) {
                    reader.showHandleReferenceWarning(handle, "UCS");
                } else {
                    object.setNamedUcs(namedUcs);
                }
            });
            reader.readHandleAndAddResolver(handleSeed, handle -> {
                final AcUCS orthographicUcs = handle.getObjectAs(AcUCS.class);
                if (orthographicUcs == null) {
                    reader.showHandleReferenceWarning(handle, "UCS");
                } else {
                    object.setOrthographicUcs(orthographicUcs);
                }
            });
            // These four R2007+ handles are read to move past them and are not stored.
            if (reader.isR2007AndNewer()) {
                reader.readHandle(handleSeed); // materialVSHandle
                reader.readHandle(handleSeed); // backgroundHandle
                reader.readHandle(handleSeed); // shadePlotHandle
                reader.readHandle(handleSeed); // sunHandle
            }
        }
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "VIEWPORT";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbViewport";
    }

    @NotNull
    @Override
    public Class<AcViewport> getDecaffClass() {
        return AcViewport.class;
    }
}
