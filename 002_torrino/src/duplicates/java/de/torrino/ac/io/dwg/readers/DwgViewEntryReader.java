/*
 * Reads a view table record from a DWG stream into an AcView. create fetches the view from the
 * drawing by the record name. readInternalData then reads the fields strictly in stream order:
 * view geometry, clip settings, four flag bits, version-dependent render and lighting data, the
 * UCS block, and finally object handles. The version checks on the reader decide which fields are
 * present, so each read must stay in sequence or every later field shifts. UCS references are
 * attached through resolver callbacks. The remaining methods only report the DWG type 61, the DXF
 * name and the class names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcUCS;
import de.torrino.ac.db.AcView;
import de.torrino.ac.db.TableFlags;
import de.torrino.ac.db.ViewDescription;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

/**
 * Reader for {@code AcDbViewTableRecord}
 *
 * @dwg.objectType 61
 * @dxf.sectionName TABLE VIEW
 * @dxf.objectType VIEW
 */
class DwgViewEntryReader extends DwgTableEntryReader<AcView> {

    /**
     * The DWG object type
     */
    public static final int DWG_OBJECT_TYPE = 61;

    @NotNull
    @Override
    protected AcView create(@NotNull final DwgReader reader, final long handle, @NotNull final String name) {
        // The entry object comes from the drawing's requireView lookup by record name, not from a
        // constructor call here.
        return reader.getDrawing().requireView(name);
    }

    @Override
    protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcView object)
        throws IOException {
        // Height is read before width, and both are plain doubles in the same stream, so swapping
        // these two calls would exchange the values.
        object.setHeight(reader.readBitDouble());
        object.setWidth(reader.readBitDouble());
        object.setCenter(reader.readRawPoint2D());
        object.setViewTarget(reader.readBitPoint3D());
        object.setViewDirection(reader.readBitVector3D());

        // The twist angle is held in radians in the stream and is wrapped with Angle.radians.
        object.setViewTwistAngle(Angle.radians(reader.readBitDouble()));
        object.setFocalLength(reader.readBitDouble());
        object.setFrontClipDistance(reader.readBitDouble());
        object.setBackClipDistance(reader.readBitDouble());

        // view mode flags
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
        // The fourth bit is inverted: false sets FrontClipNotAtEye and true leaves it clear. For
        // example, bits true, false, true, true give only Perspective and BackClipping.
        if (!reader.readBool()) {
            viewMode = viewMode.set(ViewDescription.StatusFlags.FrontClipNotAtEye);
        }

        object.setViewModeFlags(viewMode);

        // The view's own handle value is the base passed to every handle read below.
        final long handleSeed = object.getHandle().getValue();

        if (reader.isR2000AndNewer()) {
            object.setRenderMode(ViewDescription.RenderMode.fromInternal(reader.readRawChar()));
            // These R2007+ lighting values are read only to move past them; none of them is stored
            // on the view.
            if (reader.isR2007AndNewer()) {
                reader.readBool(); // default lighting flag
                reader.readRawChar(); // default lighting type
                reader.readBitDouble(); // brightness
                reader.readBitDouble(); // contrast
                reader.readCmColor(); // ambient light color
            }
        }

        boolean ucsOfPaperSpace = reader.readBool();
        if (ucsOfPaperSpace) {
            object.setFlag(TableFlags.ViewTargetPaper);
        }

        // Stays false before R2000, so older files skip both the UCS fields and the UCS handle
        // reads further down.
        boolean hasUcs = false;
        if (reader.isR2000AndNewer()) {
            hasUcs = reader.readBool();
            if (hasUcs) {
                object.setWithUcs(true);
                object.setUcsOrigin(reader.readBitPoint3D());
                object.setUcsAxisX(reader.readBitVector3D());
                object.setUcsAxisY(reader.readBitVector3D());
                object.setUcsElevation(reader.readBitDouble());
                object.setUcsOrthoType(AcUCS.OrthographicType.fromInternal(reader.readBitShort()));
            }
            if (reader.isR2007AndNewer()) {
                object.setCameraPlottable(reader.readBool());
            }
        }

        // Handles follow all data fields. For R2007+ the three discarded handles must be consumed
        // before the two UCS handles, and the live section handle comes last.
        if (reader.isR2000AndNewer()) {
            if (reader.isR2007AndNewer()) {
                reader.readHandle(handleSeed); // "Background" handle
                reader.readHandle(handleSeed); // "Visual Style" handle
                reader.readHandle(handleSeed); // "Sun" handle
            }
            if (hasUcs) {
                // UCS
                reader.readHandleAndAddResolver(handleSeed, handle -> {
                    final AcUCS ucs = handle.getObjectAs(AcUCS.class);
                    if (ucs == null) {
                        reader.showHandleReferenceWarning(handle, "UCS");
                    } else {
                        object.setUcs(ucs);
                    }
                });
                // UCS base
                reader.readHandleAndAddResolver(handleSeed, handle -> {
                    final AcUCS ucs = handle.getObjectAs(AcUCS.class);
                    if (ucs == null) {
                        reader.showHandleReferenceWarning(handle, "UCS");
                    } else {
                        object.setUcsBase(ucs);
                    }
                });
            }
            if (reader.isR2007AndNewer()) {
                reader.readHandle(handleSeed); // live section handle
            }
        }
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "VIEW";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbViewTableRecord";
    }

    @NotNull
    @Override
    public Class<AcView> getDecaffClass() {
        return AcView.class;
    }
}
