package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.LineWeight;
import de.torrino.ac.db.TableFlags;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

/**
 * dwg reader for layer table entries (LAYER)
 */
class DwgLayerEntryReader extends DwgTableEntryReader<AcLayer>
{
  /**
   * Fixed dwg object type number for layer table entries.
   */
  public static final int DWG_OBJECT_TYPE = 51;

  private final static short FLAG_FROZEN = 1; // layer is frozen; otherwise, layer is thawed
  private final static short FLAG_INVISIBILITY = 2; // layer is switched off
  private final static short FLAG_AUTO_FROZEN = 4; // layer is frozen by default in new viewports
  private final static short FLAG_LOCKED = 8; // layer is locked
  private final static short FLAG_PLOTTING = 0x10; // set if the layer plots (bit 4)

  /**
   * number of shifts to extract the line weight value from the internal rep.
   */
  private final static int LINEWEIGHT_SHIFT = 5;


  /**
   * Table entries use their table name as the DXF type.
   */
  @Override
  @NotNull
  public String getDxfObjectType()
  {
    return "LAYER";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    return DWG_OBJECT_TYPE;
  }

  @NotNull
  @Override
  public String getAcClass()
  {
    return "AcDbLayerTableRecord";
  }

  /**
   * The layer is looked up or created by name, so an existing layer of that name is reused.
   */
  @Override
  @NotNull
  protected AcLayer create(@NotNull DwgReader reader, long handle, @NotNull String name)
  {
    return reader.getDrawing().requireLayer(name);
  }

  @Override
  protected void readInternalData(@NotNull DwgReader reader, @NotNull AcLayer layer) throws IOException
  {
    // the entry name is already handled in create(reader, handle, name)
    EnumBitMask flags = layer.getFlags();
    // R13/R14 stores four single bits, while later versions pack the flags and the line weight
    // into one short.
    if (reader.isR13R14()) {
      // frozen; otherwise, thawed
      if (reader.readBool()) flags = flags.set(TableFlags.LayerFrozen);
      // switched off
      layer.setSwitchedOn(!reader.readBool());
      // frozen by default in new VPORTs
      if (reader.readBool()) flags = flags.set(TableFlags.LayerAutoFrozen);
      // locked
      if (reader.readBool()) flags = flags.set(TableFlags.LayerLocked);
    } else {
      // bit 0 = frozen; otherwise, thawed
      // bit 1 = switched off
      // bit 2 = frozen by default in new VPORTs
      // bit 3 = locked
      // bit 4 = plotting flag
      // bits 5-9 = line weight
      short dwgFlags = reader.readBitShort();
      // Bits 5 to 9 hold the line weight index, 0 to 31; for example, flags 0x00A0 shift to 5.
      layer.setLineWeightEnum(LineWeight.byIndex((short) ((dwgFlags >>> LINEWEIGHT_SHIFT) & 0x1F)));
      flags = flags
          .setTo(TableFlags.LayerFrozen, (dwgFlags & FLAG_FROZEN) != 0)
          .setTo(TableFlags.LayerAutoFrozen, (dwgFlags & FLAG_AUTO_FROZEN) != 0)
          .setTo(TableFlags.LayerLocked, (dwgFlags & FLAG_LOCKED) != 0)
          .setTo(TableFlags.LayerPlotting, (dwgFlags & FLAG_PLOTTING) != 0);
      // Bit 1 set means the layer is off.
      layer.setSwitchedOn((dwgFlags & FLAG_INVISIBILITY) == 0);
    }
    layer.setFlags(flags);
    // 62     CMC     Color number
    // 420    BL      True color
    // 430    TV      Color book name
    layer.setAcColor(reader.readCmColor());
    // Called after flags and color are set, since the visibility is derived from them.
    layer.updateInitialVisibility();
    final long handle = layer.getHandle().getValue();
    // skipped handle
    reader.readHandle(handle);
    if (reader.isR2000AndNewer()) {
      // 390    H       Plotstyle (hard pointer); R2000+ only
      reader.readHandleAndAddResolver(handle, handle1 -> {
        final AcObject plotStyle = handle1.getObjectAs(AcObject.class);
        if (plotStyle == null) reader.showHandleReferenceWarning(handle1, "PLOTSTYLE");
        else layer.setPlotStyle(plotStyle);
      });
      if (reader.isR2007AndNewer()) {
        // 347    H       Material
        reader.readHandleAndAddResolver(handle, handle1 -> {
          final AcMaterial material = handle1.getObjectAs(AcMaterial.class);
          if (material == null) reader.showHandleReferenceWarning(handle1, "MATERIAL");
          else layer.setMaterial(material);
        });
      }
    }
    // 6      H       Linetype (hard pointer)
    reader.readHandleAndAddResolver(handle, handle1 -> {
      final AcLineType lineType = handle1.getObjectAs(AcLineType.class);
      if (lineType == null) reader.showHandleReferenceWarning(handle1, "LTYPE");
      else layer.setLineType(lineType);
    });
    // R2013+ files carry one more handle that must be consumed.
    if (reader.isR2013AndNewer()) {
      // R2013+: unknown handle (skipped)
      reader.readHandle(handle);
    }
  }

  @NotNull
  @Override
  public Class<AcLayer> getDecaffClass()
  {
    return AcLayer.class;
  }
}
