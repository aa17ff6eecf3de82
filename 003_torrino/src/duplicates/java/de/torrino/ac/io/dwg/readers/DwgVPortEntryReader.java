/*
 * Reads viewport table records (type code 65) into a newly created viewport, turning stream values
 * into view, snap, grid and UCS settings. View mode bits are gathered into one status mask across
 * several reads and stored only after the UCSFOLLOW bit, which comes later in the stream. Version
 * checks add R2000 and R2007 fields, many read and discarded to keep the stream aligned. The two
 * UCS references are set through handle resolver callbacks.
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
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

/**
 * Reads a DWG {@code VPORT} object.
 */
class DwgVPortEntryReader extends DwgTableEntryReader<AcVPort> {

    public final static int DWG_OBJECT_TYPE = 65;

    @NotNull
    @Override
    protected AcVPort create(@NotNull DwgReader reader, long dwgHandle, @NotNull String name) {
        return reader.getDrawing().createViewport(name, true);
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcVPort entry) throws IOException {
        // read viewport data
        final double viewHeight = reader.readBitDouble();
        entry.setViewHeight(viewHeight);
        // The stream holds a width, turned into a ratio by dividing by the height just read: for
        // example 30 / 10 gives 3. A zero height yields infinity or NaN rather than an exception.
        entry.setAspectRatio(reader.readBitDouble() / viewHeight);
        entry.setViewCenter(reader.readRawPoint2D());
        entry.setViewTarget(reader.readBitPoint3D());
        entry.setViewDirection(reader.readBitVector3D());
        entry.setViewTwistAngle(Angle.radians(reader.readBitDouble()));
        entry.setFocalLength(reader.readBitDouble());
        entry.setFrontClipDistance(reader.readBitDouble());
        entry.setBackClipDistance(reader.readBitDouble());
        // Starts from NONE, and each set result is reassigned, so the mask builds up across the
        // reads below until setViewMode.
        EnumBitMask<ViewDescription.StatusFlags>  statusFlags = ViewDescription.StatusFlags.NONE;
        if (reader.readBool()) {    // View Mode (Perspective View)
            statusFlags = statusFlags.set(ViewDescription.StatusFlags.Perspective);
        }
        if (reader.readBool()) {    // View Mode (Front Clip ON)
            statusFlags = statusFlags.set(ViewDescription.StatusFlags.FrontClipping);
        }
        if (reader.readBool()) {    // View Mode (Back Clip ON)
            statusFlags = statusFlags.set(ViewDescription.StatusFlags.BackClipping);
        }
        // This bit is inverted: a false value marks the front clip as not at the eye.
        if (!reader.readBool()) {   // View Mode (Front Clip not at eye)
            statusFlags = statusFlags.set(ViewDescription.StatusFlags.FrontClipNotAtEye);
        }
        // Render mode exists only from R2000; the R2007 lighting block nested inside is read and
        // discarded.
        if (reader.isR2000AndNewer()) {
            entry.setRenderMode(ViewDescription.RenderMode.fromInternal(reader.readRawChar()));

            if (reader.isR2007AndNewer()) {
                reader.readBool();      // default lighting on
                reader.readRawChar();   // default lighting type
                reader.readBitDouble(); // brightness
                reader.readBitDouble(); // contrast
                reader.readCmColor();   // ambient color
            }
        }
        entry.setLowerLeftCorner(reader.readRawPoint2D());
        entry.setUpperRightCorner(reader.readRawPoint2D());
        // UCSFOLLOW is the last view-mode bit in the stream, which is why setViewMode waits until
        // after the corner points.
        if (reader.readBool()) {    // UCSFOLLOW
            statusFlags = statusFlags.set(ViewDescription.StatusFlags.UcsFollows);
        }
        entry.setViewMode(statusFlags);
        entry.setCircleZoomPercent(reader.readBitShort());
        entry.setFastZoom(reader.readBool());

        // UCSICON
        short iconFlags = 0;
        // The two UCSICON bits are combined into a value from 0 to 3 before mapping; for example
        // true then false gives 1.
        if (reader.readBool()) {    // UCSICON (bit 0 value)
            iconFlags |= 1;
        }
        if (reader.readBool()) {    // UCSICON (bit 1 value)
            iconFlags |= 2;
        }
        entry.setUcsIconFlags(UcsIconFlags.fromInternal(iconFlags));

        // Snap data
        entry.setShowGrid(        reader.readBool());
        entry.setGridSpacing(     reader.readRawVector2D());
        entry.setUseSnap(         reader.readBool());
        // A true bit selects isometric snap, false the standard style.
        entry.setSnapStyle(       reader.readBool() ? SnapStyle.Isometric : SnapStyle.Standard);
        entry.setSnapIsopair(     IsometricPlane.fromInternal(reader.readBitShort()));
        entry.setSnapAngle(       Angle.radians(reader.readBitDouble()));
        entry.setSnapBase(        reader.readRawPoint2D());
        entry.setSnapSpacing(     reader.readRawVector2D());

        // The entry's own handle is taken once here and passed to every handle read below.
        long dwgHandle = entry.getHandle().getValue();
        if (reader.isR2000AndNewer()) {
            // This presence flag is read but decides nothing; the later R2007 handle reads do not
            // depend on it.
            reader.readBool(); // has background object handle
            entry.setUcsVp(reader.readBool());
            entry.setUcsOrigin(reader.readBitPoint3D());
            entry.setUcsXAxis(reader.readBitVector3D());
            entry.setUcsYAxis(reader.readBitVector3D());
            reader.readBitDouble(); // UCS elevation
            entry.setUcsOrthoType(AcUCS.OrthographicType.fromInternal(reader.readBitShort()));
            // R2007 adds two shorts and three object handles that are read without being stored.
            if (reader.isR2007AndNewer()) {
                reader.readBitShort();       // shade plot type
                reader.readBitShort();       // visual style type
                reader.readHandle(dwgHandle); // background object
                reader.readHandle(dwgHandle); // shade plot object
                reader.readHandle(dwgHandle); // visual style object
            }

            // The first UCS handle sets the viewport's UCS and the second its base UCS; a target
            // that is not a UCS only produces a warning.
            reader.readHandleAndAddResolver(dwgHandle, dependency -> {
                AcUCS ucs = dependency.getObjectAs(AcUCS.class);
                if (ucs == null) {
                    reader.showHandleReferenceWarning(dependency, "UCS");
                } else {
                    entry.setUcs(ucs);
                }
            });
            reader.readHandleAndAddResolver(dwgHandle, dependency -> {
                AcUCS ucs = dependency.getObjectAs(AcUCS.class);
                if (ucs == null) {
                    reader.showHandleReferenceWarning(dependency, "UCS");
                } else {
                    entry.setUcsBase(ucs);
                }
            });
        }
    }


    @NotNull
    @Override
    public String getDxfObjectType() {
        return "VPORT";
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns {@code AcDbViewportTableRecord}
     */
    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbViewportTableRecord";
    }
}
