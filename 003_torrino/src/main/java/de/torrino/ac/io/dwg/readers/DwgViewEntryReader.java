/*
 * Decodes one named view table record into an AcView taken from the drawing by its entry name.
 * readInternalData consumes the stream strictly in order: view geometry, then four booleans folded
 * into a mode mask, then version-gated render and UCS data, and finally handle references. The UCS
 * references are resolved through callbacks registered on the reader rather than at once. Every
 * read must match the file's layout for its version, because skipping or reordering one value
 * shifts all later ones.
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
 * DWG reader for a {@link AcView} entry.
 *
 * @see AcView
 */
/* package */class DwgViewEntryReader extends DwgTableEntryReader<AcView> {

    public static final int DWG_OBJECT_TYPE = 61;

    @Override
    protected @NotNull AcView create(@NotNull final DwgReader reader, final long handleValue, final @NotNull String name) {
        // handleValue is not used here; the view comes from the drawing by name through
        // requireView.
        return reader.getDrawing().requireView(name);
    }

    @Override
    protected void readInternalData(
            @NotNull final DwgReader reader,
            @NotNull final AcView view)
            throws IOException {

        // Height
        view.setHeight(reader.readBitDouble());
        // Width
        view.setWidth(reader.readBitDouble());
        // Center
        view.setCenter(reader.readRawPoint2D());
        // Target
        view.setViewTarget(reader.readBitPoint3D());
        // Direction
        view.setViewDirection(reader.readBitVector3D());
        // Twist angle
        view.setViewTwistAngle(Angle.radians(reader.readBitDouble()));
        // Lens length
        view.setFocalLength(reader.readBitDouble());
        // Front clip
        view.setFrontClipDistance(reader.readBitDouble());
        // Back clip
        view.setBackClipDistance(reader.readBitDouble());
        // Prepare View Mode Flags
        EnumBitMask<ViewDescription.StatusFlags> mask = ViewDescription.StatusFlags.NONE;
        // Perspective
        if (reader.readBool()) {
            mask = mask.set(ViewDescription.StatusFlags.Perspective);
        }
        // Front Clipping On
        if (reader.readBool()) {
            mask = mask.set(ViewDescription.StatusFlags.FrontClipping);
        }
        // Back Clipping On
        if (reader.readBool()) {
            mask = mask.set(ViewDescription.StatusFlags.BackClipping);
        }
        // -> Front Clipping At Eye?
        if (!reader.readBool()) {
            // The stored bit means front clipping at the eye, so the flag is set when the bit is
            // false, the inverse of the three checks above.
            mask = mask.set(ViewDescription.StatusFlags.FrontClipNotAtEye);
        }
        // Done with View Mode Flags
        view.setViewModeFlags(mask);

        // The view's own handle value is the base passed to every handle read below.
        final long value = view.getHandle().getValue();

        // Render Mode enum (for version >= R2000)
        if (reader.isR2000AndNewer()) {
            // The render mode is stored as a raw char and exists only from R2000.
            view.setRenderMode(ViewDescription.RenderMode.fromInternal(reader.readRawChar()));
            // R2007 and newer store five more values after the render mode. They are read only to
            // advance the stream, and dropping them would misplace every later field.
            if (reader.isR2007AndNewer()) {
                // skipped values
                reader.readBool();
                reader.readRawChar();
                reader.readBitDouble();
                reader.readBitDouble();
                reader.readCmColor();
            }
        }

        // paper space view
        if (reader.readBool()) {
            // This boolean is read in every version. The flag is only ever set here, never
            // cleared.
            view.setFlag(TableFlags.ViewTargetPaper);
        }

        // withUcs is declared outside the version check because the handle section reuses it.
        // Before R2000 it stays false, so neither the UCS data nor its two handles are read.
        boolean withUcs = false;
        if (reader.isR2000AndNewer()) {
            // with UCS?
            withUcs = reader.readBool();
            if (withUcs) {
                view.setWithUcs(true);
                view.setUcsOrigin(reader.readBitPoint3D());
                view.setUcsAxisX(reader.readBitVector3D());
                view.setUcsAxisY(reader.readBitVector3D());
                view.setUcsElevation(reader.readBitDouble());
                view.setUcsOrthoType(AcUCS.OrthographicType.fromInternal(reader.readBitShort()));
            }
            // Camera plottable follows the UCS block and exists only from R2007.
            if (reader.isR2007AndNewer()) {
                // camera plottable
                view.setCameraPlottable(reader.readBool());
            }
        }

        // handles

        if (reader.isR2000AndNewer()) {
            // R2007 and newer place three unused handles before the UCS handles, so they must be
            // consumed first.
            if (reader.isR2007AndNewer()) {
                // skipped handles
                reader.readHandle(value);
                reader.readHandle(value);
                reader.readHandle(value);
            }
            if (withUcs) {
                // The callback checks that the referenced object is an AcUCS. Otherwise it only
                // warns and leaves the view's UCS unset.
                reader.readHandleAndAddResolver(value, handle -> {
                    final AcUCS result = handle.getObjectAs(AcUCS.class);
                    if (null == result) {
                        reader.showHandleReferenceWarning(handle, "UCS");
                    } else {
                        view.setUcs(result);
                    }
                });
                // The second UCS handle fills the base UCS, with the same type check and warning.
                reader.readHandleAndAddResolver(value, handle -> {
                    final AcUCS result = handle.getObjectAs(AcUCS.class);
                    if (null == result) {
                        reader.showHandleReferenceWarning(handle, "UCS");
                    } else {
                        view.setUcsBase(result);
                    }
                });
            }
            // One more R2007 handle follows the UCS handles and is read only to finish the
            // object's handle data.
            if (reader.isR2007AndNewer()) {
                // skipped handle
                reader.readHandle(value);
            }
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "VIEW";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbViewTableRecord";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        // Reports the same fixed type code as DWG_OBJECT_TYPE.
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public Class<AcView> getDecaffClass() {
        return AcView.class;
    }
}
