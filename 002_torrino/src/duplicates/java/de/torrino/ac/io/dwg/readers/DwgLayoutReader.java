package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcLayout;
import de.torrino.ac.db.AcUCS;
import de.torrino.ac.db.AcVPort;
import de.torrino.ac.db.AcView;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.LookupFlags;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * dwg reader for layout objects (LAYOUT)
 */
class DwgLayoutReader extends DwgObjectReader<AcLayout>
{
  /**
   * Fixed dwg object type number for LAYOUT.
   */
  public static final int DWG_OBJECT_TYPE = 82;

  @Override
  @NotNull
  protected AcLayout create(@NotNull DwgReader reader)
  {
    return reader.createLayout();
  }

  @SuppressWarnings("OverlyNestedMethod")
  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcLayout layout) throws IOException
  {
    // AcDbPlotSettings data comes first
    DwgPlotSettingsReader.readPlotSettings(reader, layout.getPlotSettings(), layout);
    // 1        TV      Layout name
    layout.setName(reader.readVariableText());
    // 71       BS      Tab order
    layout.setTabOrder(reader.readBitShort());
    // 70       BS      Layout flags
    layout.setLayoutFlags(AcLayout.LayoutFlags.fromInternal(reader.readBitShort()));
    // 13       3BD     UCS origin
    layout.setUcsOrigin(reader.readBitPoint3D());
    // 10       2RD     Minimum limits (2D point)
    layout.setMinLimits(reader.readRawPoint2D());
    // 11       2RD     Maximum limits (2D point)
    layout.setMaxLimits(reader.readRawPoint2D());
    // 12       3BD     Insertion base (3D point)
    layout.setInsertionBase(reader.readBitPoint3D());
    // 16       3BD     UCS X - axis (3D vector)
    layout.setUcsXAxis(reader.readBitVector3D());
    // 17       3BD     UCS Y - axis (3D vector)
    layout.setUcsYAxis(reader.readBitVector3D());
    // 146      BD      Elevation
    layout.setElevation(reader.readBitDouble());
    // 76       BS      UCS orthographic type
    layout.setUcsOrthoType(AcUCS.OrthographicType.fromInternal(reader.readBitShort()));
    // 14       3BD     Minimum extents (3D point)
    layout.setMinExtent(reader.readBitPoint3D());
    // 15       3BD     Maximum extents (3D point)
    layout.setMaxExtent(reader.readBitPoint3D());
    final long handle = layout.getHandle().getValue();
    // R2004+ stores the plot view handle; it resolves to the view name, not the view object.
    if (reader.isR2004AndNewer()) {
      // R2004+:
      //          H       Plot view (soft pointer)
      reader.readHandleAndAddResolver(handle, handle1 -> {
        final AcView scaleFrom = handle1.getObjectAs(AcView.class);
        if (scaleFrom == null) reader.showHandleReferenceWarning(handle1, "VIEW");
        else layout.getPlotSettings().setPlotViewName(scaleFrom.getName());
      });
      // R2007+ adds a visual style handle that is read only to stay aligned.
      if (reader.isR2007AndNewer()) {
        //        H       Visual style (soft pointer), skipped
        reader.readHandle(handle);
      }
    }
    // 330      H       Associated paper space block record
    reader.readHandleAndAddResolver(handle, handle1 -> {
      final AcBlockRecord blockRecord = handle1.getObjectAs(AcBlockRecord.class);
      if (blockRecord == null) reader.showHandleReferenceWarning(handle1, "BLOCK_RECORD");
      else layout.setPaperSpaceBlockRecord(blockRecord);
    });
    // 331      H       Last active viewport (soft pointer)
    reader.readHandleAndAddResolver(handle, handle1 -> {
      // The last active viewport may be a viewport entity or a VPORT table entry; the entity is
      // tried first without a warning, so that a miss can fall back.
      final AcViewport viewport = handle1.getObjectAs(AcViewport.class, LookupFlags.ALLOW_FAILURE);
      if (viewport != null) layout.setViewport(viewport);
      else {
        final AcVPort viewPort = handle1.getObjectAs(AcVPort.class);
        if (viewPort != null) layout.setViewport(viewPort);
        else reader.showHandleReferenceWarning(handle1, "VIEWPORT/VPORT");
      }
    });
    // 345      H       UCS (soft pointer)
    reader.readHandleAndAddResolver(handle, handle1 -> {
      final AcUCS ucs = handle1.getObjectAs(AcUCS.class);
      if (ucs == null) reader.showHandleReferenceWarning(handle1, "UCS");
      else layout.setNamedUcs(ucs);
    });
    // 346      H       Base UCS (soft pointer)
    reader.readHandleAndAddResolver(handle, handle1 -> {
      final AcUCS ucs = handle1.getObjectAs(AcUCS.class);
      if (ucs == null) reader.showHandleReferenceWarning(handle1, "UCS");
      else layout.setBaseUcs(ucs);
    });
    // R2004+ ends with a counted list of handles that are read but not stored; a count of zero or
    // less reads none.
    if (reader.isR2004AndNewer()) {
      //          BL      Number of following handles, which are skipped
      final int objectCount = reader.readBitLong();
      for (int i = 0; i < objectCount; ++i) {
        reader.readHandle(handle);
      }
    }
  }

  @Override
  @NotNull
  public String getDxfObjectType()
  {
    return "LAYOUT";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    return DWG_OBJECT_TYPE;
  }

  @Override
  @NotNull
  public String getAcClass()
  {
    return "AcDbLayout";
  }

  @Override
  @NotNull
  public Class<AcLayout> getDecaffClass()
  {
    return AcLayout.class;
  }

}
