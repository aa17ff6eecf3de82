/*
 * Decodes a VISUALSTYLE record. It reads the name and display style, and also the format version
 * and flag bit when the file is R2010 or later. The format version then picks a property layout.
 * Versions 0 and 1 read the faceAndEdgeSettings values alone. Versions 2 and 3 read
 * legacyFaceEdgeSettings, with an override state after each value. An optional brightness and the
 * pre-R2010 flag bit follow, and version 3 then adds the displaySettings block. The order of each
 * property array is the order in the stream, so reordering entries misreads every value after
 * them.
 */
package unnamed;

import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.RegionReader;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.database.VisualStyleProperty;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;
import java.util.Map;

/**
 * Reads {@link VisualStyle} instances from a DWG file.
 *
 */
class VisualStyleReader extends AbstractEntryCodec<VisualStyle> {
  /**
   * Properties read for format versions 0 and 1.
   */
  private static final VisualStyleProperty[] faceAndEdgeSettings = {
      VisualStyleProperty.FaceLightingModel,
      VisualStyleProperty.FaceLightingQuality,
      VisualStyleProperty.FaceColorMode,
      VisualStyleProperty.FaceOpacityLevel,
      VisualStyleProperty.FaceSpecularLevel,
      VisualStyleProperty.FaceMonoColor,
      VisualStyleProperty.FaceShadingModifiers,
      VisualStyleProperty.EdgeStyleModel,
      VisualStyleProperty.EdgeDisplayFlags,
      VisualStyleProperty.EdgeIntersectionColor,
      VisualStyleProperty.EdgeObscuredColor,
      VisualStyleProperty.EdgeObscuredLineType,
      VisualStyleProperty.EdgeCreaseAngle,
      VisualStyleProperty.EdgeModifierFlags,
      VisualStyleProperty.EdgeColor,
      VisualStyleProperty.EdgeOpacityLevel,
      VisualStyleProperty.EdgeWidth,
      VisualStyleProperty.EdgeOverhang,
      VisualStyleProperty.EdgeJitterQuantity,
      VisualStyleProperty.EdgeSilhouetteColor,
      VisualStyleProperty.EdgeSilhouetteWidth,
      VisualStyleProperty.EdgeHaloGap,
      VisualStyleProperty.EdgeNumIsoLines,
      VisualStyleProperty.EdgeHidePrecision,
      VisualStyleProperty.EdgeStyleApplication,
      VisualStyleProperty.EdgeIntersectionLineType,
      VisualStyleProperty.DisplayFlags,
      VisualStyleProperty.DisplayBrightness,
      VisualStyleProperty.DisplayShadowFlags
  };
  /**
   * Properties read together with their override states for format versions 2 and 3.
   */
  private static final VisualStyleProperty[] legacyFaceEdgeSettings = {
      VisualStyleProperty.FaceLightingModel,
      VisualStyleProperty.FaceLightingQuality,
      VisualStyleProperty.FaceColorMode,
      VisualStyleProperty.FaceShadingModifiers,
      VisualStyleProperty.FaceOpacityLevel,
      VisualStyleProperty.FaceSpecularLevel,
      VisualStyleProperty.FaceMonoColor,
      VisualStyleProperty.EdgeStyleModel,
      VisualStyleProperty.EdgeDisplayFlags,
      VisualStyleProperty.EdgeIntersectionColor,
      VisualStyleProperty.EdgeObscuredColor,
      VisualStyleProperty.EdgeObscuredLineType,
      VisualStyleProperty.EdgeIntersectionLineType,
      VisualStyleProperty.EdgeCreaseAngle,
      VisualStyleProperty.EdgeModifierFlags,
      VisualStyleProperty.EdgeColor,
      VisualStyleProperty.EdgeOpacityLevel,
      VisualStyleProperty.EdgeWidth,
      VisualStyleProperty.EdgeOverhang,
      VisualStyleProperty.EdgeJitterQuantity,
      VisualStyleProperty.EdgeSilhouetteColor,
      VisualStyleProperty.EdgeSilhouetteWidth,
      VisualStyleProperty.EdgeHaloGap,
      VisualStyleProperty.EdgeNumIsoLines,
      VisualStyleProperty.EdgeHidePrecision,
      VisualStyleProperty.DisplayFlags,
      VisualStyleProperty.DisplayBrightness,
      VisualStyleProperty.DisplayShadowFlags
  };
  /**
   * Additional properties read for format version 3.
   */
  private static final VisualStyleProperty[] displaySettings = {
      VisualStyleProperty.DisplayUseDrawOrder,
      VisualStyleProperty.DisplayViewportTransparency,
      VisualStyleProperty.DisplayLighting,
      VisualStyleProperty.DisplayPosterizeEffect,
      VisualStyleProperty.DisplayMonochromeEffect,
      VisualStyleProperty.DisplayBlurEffect,
      VisualStyleProperty.DisplayPencilEffect,
      VisualStyleProperty.DisplayBloomEffect,
      VisualStyleProperty.DisplayPastelEffect,
      VisualStyleProperty.DisplayBlurAmount,
      VisualStyleProperty.DisplayPencilAngle,
      VisualStyleProperty.DisplayPencilScale,
      VisualStyleProperty.DisplayPencilPattern,
      VisualStyleProperty.DisplayPencilColor,
      VisualStyleProperty.DisplayBloomThreshold,
      VisualStyleProperty.DisplayBloomRadius,
      VisualStyleProperty.DisplayTintColor,
      VisualStyleProperty.FaceAdjustment,
      VisualStyleProperty.DisplayPostContrast,
      VisualStyleProperty.DisplayPostBrightness,
      VisualStyleProperty.DisplayPostPower,
      VisualStyleProperty.DisplayTintEffect,
      VisualStyleProperty.DisplayBloomIntensity,
      VisualStyleProperty.DisplayColor,
      VisualStyleProperty.DisplayTransparency,
      VisualStyleProperty.EdgeWiggleQuantity,
      VisualStyleProperty.EdgeTexturePath,
      VisualStyleProperty.DisplayDepthOfField,
      VisualStyleProperty.DisplayFocusDistance,
      VisualStyleProperty.DisplayFocusWidth
  };

  @Override
  protected VisualStyle create(DwgFormatReader reader) {
    // The record is supplied by the reader, not built here.
    return reader.getVisualStyle();
  }

  @Override
  protected void readFields(DwgFormatReader reader, VisualStyle tableRecord) throws IOException {
    tableRecord.setName(reader.readStringValue());
    // The current display style is passed as the fallback, so an ordinal that does not match is
    // expected to leave the value unchanged.
    tableRecord.setDisplayStyle(VisualStyleType.fromOrdinal(reader.readSignedInt(), tableRecord.getDisplayStyle()));
    // Before R2010 the format version is not read from the stream, and the switch below uses
    // whatever value the record already holds.
    if (reader.isR2010OrLater()) {
      tableRecord.setFormatVersion(reader.readShort());
      tableRecord.setFlagSet(reader.readBit());
    }

    short fmtV = tableRecord.getFormatVersion();
    // The format version picks the layout: 0 and 1 read 29 bare values, 2 and 3 read 28
    // value-and-state pairs, and any other value aborts the read.
    switch (fmtV) {
      case 0:
      case 1:
        // This adapter reads group codes as one char and shorts natively.
        DwgStreamAdapter rr = new DwgStreamAdapter(reader);
        VisualStyleProperty[] settings = faceAndEdgeSettings;
        for (VisualStyleProperty setting : settings) {
          // Each property's handler pulls its own value type through the adapter, so the number of
          // bits consumed varies by property.
          setting.getHandler().loadValue(tableRecord, rr);
        }
        break;
      case 2:
      case 3:
        // Versions 2 and 3 use the legacy adapter, which reads shorts and group codes as full
        // 32-bit ints and keeps only the low 16 bits.
        readProperties(new LegacyDwgStreamAdapter(reader), reader, legacyFaceEdgeSettings, tableRecord);
        break;
      default:
        // For example, a format version of 4 fails with "Unsupported format version 4 for
        // VISUALSTYLE!".
        throw new IOException(String.format("Unsupported format version %d for VISUALSTYLE!", fmtV));
    }
    // The brightness double is present only when the file version equals this one constant
    // exactly.
    if (DrawingVersion.VERSION_WITH_BRIGHTNESS.equals(reader.getVersion())) {
      tableRecord.setBrightness(reader.readDouble());
    }
    // Older files store the flag bit here, after the properties, instead of next to the format
    // version.
    if (!reader.isR2010OrLater()) {
      tableRecord.setFlagSet(reader.readBit());
    }
    // The 30 display settings come after the flag bit and the optional brightness, so they are
    // only readable once those are consumed.
    if (fmtV == 3) {
      readProperties(new LegacyDwgStreamAdapter(reader), reader, displaySettings, tableRecord);
    }
  }

  /**
   * Reads the given properties together with their override states.
   * @param rr the region reader
   * @param reader the DWG reader
   * @param properties array of properties to read
   * @param tableRecord the visual style to write to
   * @throws IOException if i/o has an error
   */
  private static void readProperties(RegionReader rr,
                                     DwgFormatReader reader,
                                     VisualStyleProperty[] properties,
                                     VisualStyle tableRecord) throws IOException {
    // The map is fetched once, and each property's state is put into it as the property is read.
    Map<VisualStyleProperty, OverrideState> propertyStates = tableRecord.getPropertyStates();
    for (VisualStyleProperty prop : properties) {
      // The value comes through the region adapter, but the override state after it is read as a
      // native short straight from the DWG reader.
      prop.getHandler().loadValue(tableRecord, rr);
      // Set is passed as the fallback for a state ordinal that does not match, and a property that
      // repeats overwrites its earlier state.
      propertyStates.put(prop, OverrideState.fromOrdinal(reader.readShort(), OverrideState.Set));
    }
  }

  @Override
  public String getDxfName() {
    return "VISUALSTYLE";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbVisualStyle";
  }
}
