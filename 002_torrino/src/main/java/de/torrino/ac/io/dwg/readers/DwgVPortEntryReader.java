/*
 * Reads a viewport table record from a DWG stream into an AcVPort that is created by name in the
 * drawing. readInternalData reads the fields in stream order: view size and geometry, clip bits,
 * version-dependent render and lighting data, window corners, a UCS-follows bit, then zoom, icon,
 * grid and snap settings. For R2000+ the UCS block and handles follow. The view mode mask is built
 * across several reads and stored once all five bits are known. Several values are read and
 * dropped only so that later reads stay aligned.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcUCS;
import de.torrino.ac.db.AcVPort;
import de.torrino.ac.db.IsometricPlane;
import de.torrino.ac.db.SnapStyle;
import de.torrino.ac.db.UcsIconFlags;
import de.torrino.ac.db.ViewDescription;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

/**
 * Reader for {@code AcDbViewportTableRecord}s
 *
 * @dwg.objectType 65
 * @dxf.objectType VPORT
 */
class DwgVPortEntryReader extends DwgTableEntryReader<AcVPort> {

    /**
     * The DWG object type
     */
    public static final int DWG_OBJECT_TYPE = 65;

    @NotNull
    @Override
    protected AcVPort create(@NotNull final DwgReader reader, final long handle, @NotNull final String name) {
        return reader.getDrawing().createViewport(name, true);
    }

    @Override
    protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcVPort object) throws IOException {
        // The first double is the view height, and the second is divided by it to give the stored
        // aspect ratio: for example, height 10 and value 15 give 1.5. A zero height yields
        // infinity or NaN under double division.
        double height = reader.readBitDouble();
        object.setViewHeight(height);
        double aspect = reader.readBitDouble();
        object.setAspectRatio(aspect / height);
        object.setViewCenter(reader.readRawPoint2D());
        object.setViewTarget(reader.readBitPoint3D());
        object.setViewDirection(reader.readBitVector3D());

        object.setViewTwistAngle(Angle.radians(reader.readBitDouble()));
        object.setFocalLength(reader.readBitDouble());
        object.setFrontClipDistance(reader.readBitDouble());
        object.setBackClipDistance(reader.readBitDouble());

        // flags
        EnumBitMask<ViewDescription.StatusFlags> viewMode = ViewDescription.StatusFlags.NONE;
        if (reader.readBool()) {
            viewMode = viewMode.set(ViewDescription.StatusFlags.Perspective);
        }
        if (reader.readBool()) {
            viewMode = viewMode.set(ViewDescription.StatusFlags.FrontClipping);
        }
        if (reader.readBool()) {
            viewMode = viewMode.set(ViewDescription.StatusFlags.BackClipping);
        }
        // This bit is inverted: false sets FrontClipNotAtEye.
        if (!reader.readBool()) {
            viewMode = viewMode.set(ViewDescription.StatusFlags.FrontClipNotAtEye);
        }
        if (reader.isR2000AndNewer()) {
            object.setRenderMode(ViewDescription.RenderMode.fromInternal(reader.readRawChar()));

            // The R2007+ lighting values are read only to advance the stream and are not stored.
            if (reader.isR2007AndNewer()) {
                reader.readBool(); // default lighting
                reader.readRawChar(); // default lighting type
                reader.readBitDouble(); // brightness
                reader.readBitDouble(); // contrast
                reader.readCmColor(); // ambient light color
            }
        }
        object.setLowerLeftCorner(reader.readRawPoint2D());
        object.setUpperRightCorner(reader.readRawPoint2D());
        // The UCS-follows bit comes after the window corners in the stream, which is why viewMode
        // is stored only at this point.
        if (reader.readBool()) {
            viewMode = viewMode.set(ViewDescription.StatusFlags.UcsFollows);
        }
        object.setViewMode(viewMode);

        object.setCircleZoomPercent(reader.readBitShort());

        object.setFastZoom(reader.readBool());
        // Two bits are packed into a short before decoding: the first gives 1 and the second gives
        // 2, so both true yields 3.
        short iconFlags = 0;
        if (reader.readBool()) {
            iconFlags |= 1;
        }
        if (reader.readBool()) {
            iconFlags |= 2;
        }
        object.setUcsIconFlags(UcsIconFlags.fromInternal(iconFlags));

        object.setShowGrid(reader.readBool());
        object.setGridSpacing(reader.readRawVector2D());

        object.setUseSnap(reader.readBool());
        // A true bit selects the isometric snap style and false selects the standard one.
        object.setSnapStyle(reader.readBool() ? SnapStyle.Isometric : SnapStyle.Standard);
        object.setSnapIsopair(IsometricPlane.fromInternal(reader.readBitShort()));
        object.setSnapAngle(Angle.radians(reader.readBitDouble()));
        object.setSnapBase(reader.readRawPoint2D());
        object.setSnapSpacing(reader.readRawVector2D());

        // Base value passed to every handle read that follows.
        final long handleSeed = object.getHandle().getValue();

        if (reader.isR2000AndNewer()) {
            // The plottable flag and the elevation below are consumed but not kept on the object.
            reader.readBool(); // plottable flag
            object.setUcsVp(reader.readBool());
            object.setUcsOrigin(reader.readBitPoint3D());
            object.setUcsXAxis(reader.readBitVector3D());
            object.setUcsYAxis(reader.readBitVector3D());
            reader.readBitDouble(); // "elevation"
            object.setUcsOrthoType(AcUCS.OrthographicType.fromInternal(reader.readBitShort()));

            // For R2007+ the shade plot mode, visual retention and three handles are skipped. They
            // must be read before the UCS handles that follow.
            if (reader.isR2007AndNewer()) {
                reader.readBitShort(); // shade plot mode
                reader.readBitShort(); // "Visual Retention"
                reader.readHandle(handleSeed);
                reader.readHandle(handleSeed);
                reader.readHandle(handleSeed);
            }
            // UCS handle
            reader.readHandleAndAddResolver(handleSeed, handle -> {
                final AcUCS ucs = handle.getObjectAs(AcUCS.class);
                if (ucs == null) {
                    reader.showHandleReferenceWarning(handle, "UCS");
                } else {
                    object.setUcs(ucs);
                }
            });

            // UCS base handle
            reader.readHandleAndAddResolver(handleSeed, handle -> {
                final AcUCS ucs = handle.getObjectAs(AcUCS.class);
                if (ucs == null) {
                    reader.showHandleReferenceWarning(handle, "UCS");
                } else {
                    object.setUcsBase(ucs);
                }
            });
        }
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "VPORT";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbViewportTableRecord";
    }

    @NotNull
    @Override
    public Class<AcVPort> getDecaffClass() {
        return AcVPort.class;
    }
}
