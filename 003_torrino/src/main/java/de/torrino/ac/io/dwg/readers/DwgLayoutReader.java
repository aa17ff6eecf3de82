/*
 * Reads layout objects from a DWG stream. readObjectData first lets DwgPlotSettingsReader fill in
 * the embedded plot settings. It then reads the layout's own name, tab order, flags, UCS, limits,
 * insertion base and extents, and finally the handles. Referenced objects are attached through
 * resolver callbacks that warn and skip on an unexpected type, and several handles are read only
 * to keep the stream in step. The getters report the DXF name, the class name, the DWG type code
 * and the Java class for this reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcLayout;
import de.torrino.ac.db.AcUCS;
import de.torrino.ac.db.AcVPort;
import de.torrino.ac.db.AcView;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Deserialization for {@link AcLayout AcLayouts}.
 */
class DwgLayoutReader extends DwgObjectReader<AcLayout> {
    public static final int DWG_OBJECT_TYPE = 82;
    public static final String AC_CLASS = "AcDbLayout";

    @Override
    protected @NotNull AcLayout create(@NotNull DwgReader reader) {
        return reader.createLayout();
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcLayout layout) throws IOException {
        // Must come first: the plot settings precede the layout fields in the stream, and a later
        // resolver writes into the same plot settings.
        DwgPlotSettingsReader.readPlotSettings(reader, layout.getPlotSettings(), layout);

        // 1
        layout.setName(reader.readVariableText());

        // 71
        layout.setTabOrder(reader.readBitShort());

        // 70
        layout.setLayoutFlags(AcLayout.LayoutFlags.fromInternal(reader.readBitShort()));

        // 10
        layout.setUcsOrigin(reader.readBitPoint3D());

        // 12
        layout.setMinLimits(reader.readRawPoint2D());

        // 13
        layout.setMaxLimits(reader.readRawPoint2D());

        // 14
        layout.setInsertionBase(reader.readBitPoint3D());

        // 15
        layout.setUcsXAxis(reader.readBitVector3D());

        // 16
        layout.setUcsYAxis(reader.readBitVector3D());

        // 146
        layout.setElevation(reader.readBitDouble());

        // 76
        layout.setUcsOrthoType(AcUCS.OrthographicType.fromInternal(reader.readBitShort()));

        // 17 / 147
        layout.setMinExtent(reader.readBitPoint3D());

        // 11 / 148
        layout.setMaxExtent(reader.readBitPoint3D());

        long baseHandle = layout.getHandle().getValue();

        // R2004 and newer store a plot view handle; only the view's name is copied into the plot
        // settings, not the view object.
        if (reader.isR2004AndNewer()) {

            // 330
            reader.readHandleAndAddResolver(baseHandle, handle -> {
                AcView objectAs = handle.getObjectAs(AcView.class);
                if (objectAs == null) {
                    reader.showHandleReferenceWarning(handle, "VIEW");
                    return;
                }
                layout.getPlotSettings().setPlotViewName(objectAs.getName());
            });

            // R2007 and newer add one more handle that is read and not used.
            if (reader.isR2007AndNewer()) {
                // 331
                reader.readHandle(baseHandle);
            }
        }

        // 330
        reader.readHandleAndAddResolver(baseHandle, handle -> {
            AcBlockRecord block = handle.getObjectAs(AcBlockRecord.class);
            if (block == null) {
                reader.showHandleReferenceWarning(handle, "BLOCK_RECORD");
                return;
            }
            layout.setPaperSpaceBlockRecord(block);
        });

        // 331
        reader.readHandleAndAddResolver(baseHandle, handle -> {
            AcViewport viewport = handle.getObjectAs(AcViewport.class);
            if (viewport != null) {
                layout.setViewport(viewport);
                return;
            }
            AcVPort vport = handle.getObjectAs(AcVPort.class);
            if (vport != null) {
                layout.setViewport(vport);
                return;
            }
            reader.showHandleReferenceWarning(handle, "VIEWPORT/VPORT");
        });

        // 345
        reader.readHandleAndAddResolver(baseHandle, handle -> {
            AcUCS ucs = handle.getObjectAs(AcUCS.class);
            if (ucs == null) {
                reader.showHandleReferenceWarning(handle, "UCS");
                return;
            }
            layout.setNamedUcs(ucs);
        });

        // 346
        reader.readHandleAndAddResolver(baseHandle, handle -> {
            AcUCS ucs = handle.getObjectAs(AcUCS.class);
            if (ucs == null) {
                reader.showHandleReferenceWarning(handle, "UCS");
                return;
            }
            layout.setBaseUcs(ucs);
        });

        // R2004 and newer end with a counted list of handles that are read only to advance the
        // stream; a count of zero or less reads none.
        if (reader.isR2004AndNewer()) {
            // 361*
            int cnt = reader.readBitLong();
            for (int i = 0; i < cnt; ++i) {
                reader.readHandle(baseHandle);
            }
        }
    }

    /**
     * Retrieves the Object Type of the Object
     * to be serialized or deserialized.
     *
     * @return the {@code DXF} Object Type
     */
    @Override
    public @NotNull String getDxfObjectType() {
        return "LAYOUT";
    }

    @Override
    public @NotNull String getAcClass() {
        return AC_CLASS;
    }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    return DWG_OBJECT_TYPE;
  }

  /**
   * The class of the objects this reader produces.
   */
  @Override
  @NotNull
  public Class<AcLayout> getDecaffClass()
  {
    return AcLayout.class;
  }
}
