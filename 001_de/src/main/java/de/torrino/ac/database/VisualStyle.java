/*
 * Holds a visual style's settings, split across face, edge and other property objects plus an
 * override state per property, and reads and writes them as DXF group codes. The format version,
 * first derived from the document version, decides the encoding: version 1 routes each group by
 * its code, while versions 2 and 3 read properties positionally in a fixed list order tracked by a
 * StyleCounter stored on the ReadContext. Group 177 sets the version and installs that counter, so
 * it must arrive before the property groups, and group 176 records each property's override state.
 * visitTable writes the same sequences back in the order the readers expect.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;

import java.util.EnumMap;
import java.util.Map;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.FloatElement;
import unnamed.Int16Value;
import unnamed.Int32Value;
import unnamed.OverrideState;
import unnamed.ReadContext;
import unnamed.Selection;
import unnamed.StringGroupValue;
import unnamed.StyleCounter;
import unnamed.VisualStyleType;

/**
 * A visual style.
 */
public class VisualStyle extends NamedObject<VisualStyle> {

   /**
    * Shared by every instance and returned as is by getSupportedTypes.
    */
   static final EnumFlags<ProxyCapability> TYPES = ProxyCapability.ALL_EXTENDED_FLAGS;

   /**
    * Encoding of the property list: 1 means groups are matched by code, 2 selects version2Settings
    * and 3 or more selects version3Settings; reading clamps values below 1 to 1 and writing caps
    * values above 3 at 3.
    */
   short formatVersion;
   private VisualStyleType displayStyle;
   /**
    * Holds one override state per property; the constructor sets every property in ALL_PROPERTIES
    * to Set, and visitTable calls ordinal on the state of each written property, so each of those
    * needs an entry here.
    */
   private final Map<VisualStyleProperty,OverrideState> propertyStates = new EnumMap<VisualStyleProperty, OverrideState>(VisualStyleProperty.class);
   /**
    * Package-visible so the property handler classes in this package, such as FaceShortProperty,
    * can read and write these objects directly.
    */
   DimensionDisplayOptions faceProps;
   DrawingProperties edgeProps;
   HatchSettings otherProps;
   /**
    * Read from group 291 as value != 0 and written as a boolean under the same group.
    */
   private boolean flagSet;
   /**
    * Read from group 45 only in format version 1, and written only for targets older than MIDDLE.
    */
   private double brightness;

   /**
    * Property order for format versions 0 and 1; visitTable writes these 30 entries in this
    * sequence, which adds FaceColor and EdgeStyleApplication to the version 2 list.
    */
   static final VisualStyleProperty[] baseSettings = {
         VisualStyleProperty.FaceLightingModel,
         VisualStyleProperty.FaceLightingQuality,
         VisualStyleProperty.FaceColorMode,
         VisualStyleProperty.FaceShadingModifiers,
         VisualStyleProperty.FaceOpacityLevel,
         VisualStyleProperty.FaceSpecularLevel,
         VisualStyleProperty.FaceColor,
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
         VisualStyleProperty.EdgeStyleApplication,
         VisualStyleProperty.DisplayFlags,
         VisualStyleProperty.DisplayBrightness,
         VisualStyleProperty.DisplayShadowFlags
   };

   /**
    * Positional order for format version 2: the property at the counter's index receives the next
    * group read, so reordering these 28 entries changes both reading and writing.
    */
   static final VisualStyleProperty[] version2Settings = {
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
    * Version 3 order: the 28 version 2 entries followed by 30 more, 58 in all; this length is
    * written as a second group 70 and compared against that group when it is read.
    */
   static final VisualStyleProperty[] version3Settings = {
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
         VisualStyleProperty.DisplayShadowFlags,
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
         VisualStyleProperty.DisplayFocusWidth,
   };

   /**
    * Creates an empty style.
    * @param document the owner
    */
   VisualStyle(Document document) {
      // An empty name is used here; group 2 in onString sets the real name while reading.
      this(document, "");
   }

   /**
    * Creates an empty style.
    * @param document the owner
    * @param name the style name
    */
   VisualStyle(Document document, String name) {
      super(name, document);
      // Example: a document at least HIGHEST gives version 3, one at least MIDDLE but below
      // HIGHEST gives 2, and anything older gives 1.
      if (document.getVersion().isAtLeast(DrawingVersion.HIGHEST)) {
         formatVersion = 3;
      } else if (document.getVersion().isAtLeast(DrawingVersion.MIDDLE)) {
         formatVersion = 2;
      } else {
         formatVersion = 1;
      }
      displayStyle = VisualStyleType.Wireframe3D;
      faceProps = new DimensionDisplayOptions();
      edgeProps = new DrawingProperties();
      otherProps = new HatchSettings();
      // Every property starts as Set until group 176 entries are read.
      for (final VisualStyleProperty property : VisualStyleProperty.ALL_PROPERTIES) {
         propertyStates.put(property, OverrideState.Set);
      }
   }

   /**
    * Returns the states of the properties.
    * Return value is never <code>null</code>.
    *
    * @return the states of the properties
    */
   public Map<VisualStyleProperty, OverrideState> getPropertyStates() {
      // Returns the field itself, so changes made by callers alter what visitTable writes.
      return propertyStates;
   }

   /**
    * Returns the display style.
    *
    * @return the display style
    */
   public VisualStyleType getDisplayStyle() {
      return displayStyle;
   }

   /**
    * Sets the display style.
    *
    * @param displayStyle the display style
    */
   public void setDisplayStyle(final VisualStyleType displayStyle) {
      this.displayStyle = displayStyle;
   }

   /**
    * Returns the format version.
    *
    * @return the format version
    */
   public short getFormatVersion() {
      return formatVersion;
   }

   /**
    * Sets the format version.
    *
    * @param formatVersion the format version
    */
   public void setFormatVersion(short formatVersion) {
      // No range check here: visitTable caps values above 3 at 3 and treats 0 like 1, and
      // getActiveSettings asserts at least 2.
      this.formatVersion = formatVersion;
   }

   public void setFlagSet(boolean flagSet) {
      this.flagSet = flagSet;
   }
   public void setBrightness(double brightness) {
      this.brightness = brightness;
   }

   /**
    * Returns the same object the edge handler classes modify, so changes through it are seen by
    * them.
    */
   public DrawingProperties getEdgeProps() {
      return edgeProps;
   }

   public HatchSettings getOtherProps() {
      return otherProps;
   }

   @Override
   protected void copyFrom(final DbObject other, final CopyContext context) {
      // Copies into this style's existing sub-objects instead of replacing them, and the cast
      // requires other to be a VisualStyle; formatVersion is not copied and stays as derived from
      // this object's own document.
      super.copyFrom(other, context);
      final VisualStyle source = (VisualStyle)other;
      displayStyle = source.displayStyle;
      displayStyle = source.displayStyle;
      faceProps.copyFrom(source.faceProps);
      edgeProps.copyFrom(source.edgeProps);
      otherProps.copyFrom(source.otherProps);
      brightness = source.brightness;
      flagSet = source.flagSet;
      // Overwrites states key by key, so any key absent from the source keeps its current state
      // here.
      for (final Map.Entry<VisualStyleProperty, OverrideState> entry : source.propertyStates.entrySet()) {
         propertyStates.put(entry.getKey(), entry.getValue());
      }
   }

   @Override
   public boolean checkName(final String name) {
      return false;
   }

   /**
    * Valid only for the positional formats: 2 selects version2Settings, and any other value, 3
    * included, selects version3Settings.
    */
   private VisualStyleProperty[] getActiveSettings() {
      assert formatVersion >= 2;
      return formatVersion == 2 ? version2Settings : version3Settings;
   }

   /**
    * Version 1 takes group 45 as brightness and sends other codes to the handler found by code;
    * versions 2 and 3 pass the value to the handler of the property at the counter's current
    * index, and anything not consumed goes to the superclass.
    */
   @Override
   public boolean onDouble(final short code, final double value, final ReadContext reader) {
      switch (formatVersion) {
      case 1: {
         if (code == 45) {
            brightness = value;
            return true;
         }
         final EntryHandler handler = VisualStyleProperty.findByCode(code);
         if (handler != null) {
            if (handler.acceptEntry(this, new FloatElement(code, value))) {
               return true;
            }
         }
         break;
      }
      case 2:
      case 3: {
         // The counter exists only after group 177 gave a version of 2 or more and until the
         // list's last group 176, so outside that window the double goes to the superclass.
         final StyleCounter counter = (StyleCounter)reader.getAttribute("AcDbVisualStyle.Counter");
         if (counter != null) {
            final VisualStyleProperty[] settings = getActiveSettings();
            // Example: if the counter's index is 13 in version 2, the double goes to
            // EdgeCreaseAngle's handler.
            final VisualStyleProperty setting = settings[counter.getIndex()];
            final EntryHandler handler = setting.getHandler();
            if (handler.acceptEntry(this, new FloatElement(code, value))) {
               return true;
            }
         }
      }
      // Case 3 falls into this branch, which only breaks, so a declined value still reaches the
      // superclass call.
      default:
         break;
      }
      return super.onDouble(code, value, reader);
   }

   /**
    * Handles groups 70, 174, 177 and 291 itself whatever the format version; any other short is
    * matched by code in version 1 or by counter position in versions 2 and 3.
    */
   @Override
   public boolean onShort(final short code, final short value, final ReadContext reader) {
      switch (code) {

         // Group 70 can arrive twice: the first, remembered through the TypeRead attribute, is the
         // display style ordinal, and a second is the property count, expected only for HIGHEST
         // targets and compared with the active list length, for example 58 in version 3.
         case 70:
            if (reader.getAttribute("AcDbVisualStyle.TypeRead") == null) {
               // The current display style is passed to fromOrdinal as its second argument.
               displayStyle = VisualStyleType.fromOrdinal(value, displayStyle);
               reader.putAttribute("AcDbVisualStyle.TypeRead", Boolean.TRUE);
            } else {
               if (reader.getTarget().isAtLeast(DrawingVersion.HIGHEST)) {
                  if (value != getActiveSettings().length) {
                     Debug.warn("Unexpected length of accessable properties: %0 instead of %1!", value, getActiveSettings().length);
                  }
               } else {
                  Debug.warn("Second Group 70 (%0) encountered although version is %1", value, getVersion());
               }
            }
            return true;
         case 174:
            // Group 174 goes straight to the edge properties' arrow heads, whatever the version.
            edgeProps.setArrowHeads(Selection.fromCode(value));
            return true;
         case 177:
            // Example: 0 or a negative value becomes 1; 2, 3 or anything higher also installs a
            // fresh counter so the following groups are read positionally; a value above 3 is
            // stored unchanged and later uses version3Settings.
            formatVersion = value;
            if (formatVersion < 1) {
               formatVersion = 1;
            } else if (formatVersion >= 2) {
               reader.putAttribute("AcDbVisualStyle.Counter", new StyleCounter());
            }
            return true;
         case 291:
            // Any nonzero value counts as true.
            flagSet = value != 0;
            return true;
         default:
            switch (formatVersion) {
            case 1: {
               // Version 1 matches the handler by group code alone, with no counter involved.
               final EntryHandler handler = VisualStyleProperty.findByCode(code);
               if (handler != null) {
                  if (handler.acceptEntry(this, new Int16Value(code, value))) {
                     return true;
                  }
               }
               break;
            }
            default: {
               final StyleCounter counter = (StyleCounter)reader.getAttribute("AcDbVisualStyle.Counter");
               if (counter != null) {
                  // Group 176 closes one property: its value becomes that property's override
                  // state, with Set passed as the default to fromOrdinal.
                  if (code == 176) {
                     final VisualStyleProperty[] settings = getActiveSettings();
                     final VisualStyleProperty setting = settings[counter.getIndex()];
                     propertyStates.put(setting, OverrideState.fromOrdinal(value, OverrideState.Set));
                     // Once the counter's count equals the list length (28 or 58) the attribute is
                     // removed, ending positional reading for this object.
                     if (counter.getCount() == settings.length) {
                        reader.removeAttribute("AcDbVisualStyle.Counter");
                     }
                     return true;
                  } else {
                     // Any other code is treated as a value of the property at the current index;
                     // if its handler declines, the group falls through to the superclass.
                     final VisualStyleProperty[] settings = getActiveSettings();
                     final VisualStyleProperty setting = settings[counter.getIndex()];
                     final EntryHandler handler = setting.getHandler();
                     if (handler.acceptEntry(this, new Int16Value(code, value))) {
                        return true;
                     }
                  }
               }
            }
            break;
            }
            return super.onShort(code, value, reader);
      }
   }

   /**
    * Version 1 treats group 420 as a true colour for the face fill colour and otherwise matches by
    * code; other versions use the counter's current property, as onDouble does.
    */
   @Override
   public boolean onInt(final short code, final int value, final ReadContext reader) {
      switch (formatVersion) {
      case 1: {
         if (code == 420) {
            // The int is passed whole to Colour.trueColor.
            faceProps.setFillColor(Colour.trueColor(value));
            return true;
         }
         final EntryHandler handler = VisualStyleProperty.findByCode(code);
         if (handler != null) {
            if (handler.acceptEntry(this, new Int32Value(code, value))) {
               return true;
            }
         }
         break;
      }
      default: {
         final StyleCounter counter = (StyleCounter)reader.getAttribute("AcDbVisualStyle.Counter");
         if (counter != null) {
            final VisualStyleProperty[] settings = getActiveSettings();
            final VisualStyleProperty setting = settings[counter.getIndex()];
            final EntryHandler handler = setting.getHandler();
            if (handler.acceptEntry(this, new Int32Value(code, value))) {
               return true;
            }
         }
      }
      break;
      }
      // Reached by both a declined version 1 value and a missing or declining counter handler.
      return super.onInt(code, value, reader);
   }

   /**
    * Group 2 always sets the name; in version 1 every other string goes to the superclass, while
    * later versions offer it first to the counter's current property.
    */
   @Override
   public boolean onString(final short code, final String value, final ReadContext reader) {
      switch (code) {
         case 2:
            setName(value);
            return true;
         default:
            switch (formatVersion) {
            case 1:
               break;
            default: {
               final StyleCounter counter = (StyleCounter)reader.getAttribute("AcDbVisualStyle.Counter");
               if (counter != null) {
                  final VisualStyleProperty[] settings = getActiveSettings();
                  final VisualStyleProperty setting = settings[counter.getIndex()];
                  final EntryHandler handler = setting.getHandler();
                  if (handler.acceptEntry(this, new StringGroupValue(code, value))) {
                     return true;
                  }
               }
            }
            break;
            }
            return super.onString(code, value, reader);
      }
   }

   /**
    * Writes the name, the display style ordinal, and for MIDDLE and newer targets the version and
    * flag, then the property list; older targets get flag and brightness after the list.
    */
   @Override
   public void visitTable(final CountingWriter writer) {
      write(writer, true);

      writer.addString(2, getName());
      writer.addShort(70, displayStyle.ordinal());
      if (writer.getTarget().isAtLeast(DrawingVersion.MIDDLE)) {
         // Capped at 3 because only three list layouts exist: a stored 4 is written as 3 and laid
         // out as version 3.
         writer.addShort(177, Math.min(formatVersion, 3));
         writer.addBoolean(291, flagSet);
      }

      VisualStyleProperty[] settings = baseSettings;
      if (formatVersion > 3) {
         Debug.error("Unsupported format version %0, fallback to %1", formatVersion, 3);
      }
      // Versions 0 and 1 write baseSettings with no override states; 2 and 3 follow each
      // property's entries with a group 176 holding its override ordinal.
      switch (Math.min(formatVersion, 3)) {
      case 0:
      case 1:
         for (final VisualStyleProperty property : settings) {
            final EntryHandler handler = property.getHandler();
            handler.writeEntries(writer, this);
         }
         break;
      default:
         switch(Math.min(formatVersion, 3)) {
         case 2:
            settings = version2Settings;
            break;
         default:
            // The second group 70 carries the property count: here the version is at least 3, so
            // getActiveSettings gives version3Settings and the value is 58.
            writer.addShort(70, getActiveSettings().length);
            settings = version3Settings;
            break;
         }
         for (final VisualStyleProperty property : settings) {
            final EntryHandler handler = property.getHandler();
            handler.writeEntries(writer, this);
            // This state must exist, since ordinal is called on it directly.
            final OverrideState state = propertyStates.get(property);
            writer.addShort(176, state.ordinal());
         }
         break;
      }
      // For older targets flag and brightness come after the list, matching version 1 reading,
      // where group 45 is brightness.
      if (!writer.getTarget().isAtLeast(DrawingVersion.MIDDLE)) {
         writer.addBoolean(291, flagSet);
         writer.addDouble(45, brightness);
      }

      writeExtendedData(writer);
   }

   @Override
   public void accept(final Visitor visitor) {
      visitor.visit(this);
   }

   @Override
   protected VisualStyle newCopy(final Document document) {
      return new VisualStyle(document);
   }

   @Override
   protected boolean isSupported(final DrawingVersion version) {
      // Only R13 or later drawings can hold this object.
      return version.isR13OrLater();
   }

   @Override
   public EnumFlags<ProxyCapability> getSupportedTypes() {
      return TYPES;
   }

   @Override
   public String getTypeName() {
      return "VISUALSTYLE";
   }

   @Override
   public String getSubclassMarker() {
      return "AcDbVisualStyle";
   }

   @Override
   public Severity getPersistence() {
      return Severity.Venial;
   }

   @Override
   public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
      // Adds Name to the default keys, so the style name is counted among the property keys.
      return getDefaultKeys().with(PrivacyLeakFlags.Name);
   }

   /**
    * An index colour (read from the preceding group 62) keeps its index and gets the low 24 bits of
    * value as its RGB; for example 0x12345678 keeps 0x345678. Any other colour is built directly
    * from value.
    */
   static void applyColorIndex(final ValueAccessor accessor, final VisualStyle style, final int value) {
      // The accessor's current colour picks the branch, so a preceding group must already have set
      // it. Example: a true colour holder with value 0x00FF8000 gets Colour.trueColor(0x00FF8000),
      // and no masking is applied on that branch.
      final Colour colour = accessor.getValue(style);
      accessor.setValue(style, (colour.isSpecialKind()
            ? Colour.create(colour.getShortIndex(), value & 0xFFFFFF, 0x1000000, null)
            : Colour.trueColor(value)));
   }

   @Override
   public VisualStyle newObject(final Document document) {
      return cloneFor(document);
   }

   public VisualStyle cloneFor(final Document document) {
      return null;
   }
}
