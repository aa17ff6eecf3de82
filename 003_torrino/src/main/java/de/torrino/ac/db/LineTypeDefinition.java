package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.FlatShape3D;
import de.torrino.util.EnumBitMask;

/**
 * Definition of a line type.
 */
public interface LineTypeDefinition {
   /**
    * Gets the name of this line type
    *
    * @return line type name
    */
   String getName();

   /**
    * Checks whether this line type is continuous
    *
    * @return {@code true} iff the line type is continuous
    */
   boolean isContinuous();

   /**
    * Gets the length of this line type
    *
    * @return line type length
    */
   double getPatternLength();

   /**
    * Checks whether this line type is complex.
    *
    * @return {@code true} iff the line type is complex
    */
   boolean isComplexPattern();

   /**
    * Gets the <em>simplified</em> pattern of the line type.
    * This does not reflect shapes etc.
    * The return value may be {@code null} if there is no pattern available.
    *
    * @return simplified pattern of line type
    */
   @Nullable
   double[] getSimplifiedPattern();

   /**
    * Gets the full pattern of this line type
    * The return value may be {@code null} if there is no pattern available.
    *
    * @return full pattern of line type
    */
   @Nullable
   LineTypePatternEntry[] getPattern();

   /**
    * Gets a description for this {@code LineType}, e.g., <code>__________</code> for a continuous line
    *
    * @return description
    */
   String getDescription();

   /**
    * Gets the alignment of the pattern.
    *
    * @return alignment
    */
   short getAlignment();

   /**
    * Gets the line type which is effectively used.
    *
    * @param layer the layer, used for ByLayer line types
    * @param color the block's line type, used for ByBlock line types
    * @return effective line type
    */
   @NotNull
   LineTypeDefinition getEffectiveLineType(@NotNull AcLayer layer, @NotNull LineTypeDefinition color);

   /**
    * Checks whether {@code this} line type is the ByLayer line type.
    *
    * @return {@code true} iff {@code this} is the ByLayer line type
    */
   boolean isByLayer();

   /**
    * Checks whether {@code this} line type is the ByBlock line type.
    *
    * @return {@code true} iff {@code this} is the ByBlock line type
    */
   boolean isByBlock();

   /**
    * Checks if this line type has a pattern
    *
    * @return {@code true} iff this line type has a pattern
    */
   boolean hasPattern();

   /**
    * One entry of a line type pattern. Simple entries only carry a length, while the other getters
    * describe an embedded shape or text.
    */
   interface LineTypePatternEntry {
      double getLength();

      @NotNull
      EnumBitMask<PatternTypeFlags> getType();

      short getShapeNumber();

      @Nullable
      AcTextStyle getStyle();

      double getScale();

      @NotNull
      Angle getRotation();

      double getXOffset();

      double getYOffset();

      @Nullable
      String getText();

      @Nullable
      FlatShape3D<?> getExtendedShape();

      /**
       * SimpleLineTypePatternEntry always answers true here.
       */
      boolean isSimple();

      boolean isExtendedAndLoaded();
   }

   /**
    * A "line type definition" for ByBlock line types.
    * The block's line type is used.
    */
   LineTypeDefinition LTYPE_BYBLOCK = new LineTypeDefinition() {
      @Override
      public String getName() {
         return "ByBlock";
      }

      @Override
      public boolean isContinuous() {
         // ByBlock is no real pattern: it reports continuous with no pattern. Resolve it with
         // getEffectiveLineType() before drawing.
         return true;
      }

      @Override
      public double getPatternLength() {
         return 0;
      }

      @Override
      public boolean isComplexPattern() {
         return false;
      }

      @Override
      public double[] getSimplifiedPattern() {
         return null;
      }

      @Override
      public LineTypePatternEntry[] getPattern() {
         return null;
      }

      @Override
      public String getDescription() {
         return "ByBlock";
      }

      @Override
      public short getAlignment() {
         return 0;
      }

      // The second parameter is the enclosing block's line type, and it is returned unchanged.
      @Override
      public @NotNull LineTypeDefinition getEffectiveLineType(@NotNull final AcLayer layer, @NotNull final LineTypeDefinition color) {
         return color;
      }

      @Override
      public boolean isByLayer() {
         return false;
      }

      @Override
      public boolean isByBlock() {
         return true;
      }

      @Override
      public boolean hasPattern() {
         // Always false, so callers testing hasPattern() fall back to continuous drawing for the
         // unresolved placeholder.
         return false;
      }
   };

   /**
    * A "line type definition" for ByLayer line types.
    * The layer's line type is used.
    */
   LineTypeDefinition LTYPE_BYLAYER = new LineTypeDefinition() {
      @Override
      public String getName() {
         return "ByLayer";
      }

      @Override
      public boolean isContinuous() {
         // Like ByBlock, this placeholder reports continuous and patternless until it is resolved
         // through the layer.
         return true;
      }

      @Override
      public double getPatternLength() {
         return 0;
      }

      @Override
      public boolean isComplexPattern() {
         return false;
      }

      @Override
      public double[] getSimplifiedPattern() {
         return null;
      }

      @Override
      public LineTypePatternEntry[] getPattern() {
         return null;
      }

      @Override
      public String getDescription() {
         return "ByLayer";
      }

      @Override
      public short getAlignment() {
         return 0;
      }

      // Resolves to the layer's line type and ignores the block line type.
      @Override
      public @NotNull LineTypeDefinition getEffectiveLineType(@NotNull final AcLayer layer, @NotNull final LineTypeDefinition color) {
         return layer.getLineType();
      }

      @Override
      public boolean isByLayer() {
         return true;
      }

      @Override
      public boolean isByBlock() {
         return false;
      }

      @Override
      public boolean hasPattern() {
         return false;
      }
   };

   /**
    * A "line type definition" for continuous line types.
    */
   LineTypeDefinition LTYPE_CONTINUOUS = new LineTypeDefinition() {
      @Override
      public String getName() {
         return "Continuous";
      }

      @Override
      public boolean isContinuous() {
         return true;
      }

      @Override
      public double getPatternLength() {
         return 0;
      }

      @Override
      public boolean isComplexPattern() {
         return false;
      }

      @Override
      public double[] getSimplifiedPattern() {
         return null;
      }

      @Override
      public LineTypePatternEntry[] getPattern() {
         return null;
      }

      @Override
      public String getDescription() {
         return "________________";
      }

      @Override
      public short getAlignment() {
         return 0;
      }

      // Continuous is already final, so both arguments are ignored and this constant is returned.
      @Override
      public @NotNull LineTypeDefinition getEffectiveLineType(@NotNull final AcLayer layer, @NotNull final LineTypeDefinition color) {
         return this;
      }

      @Override
      public boolean isByLayer() {
         return false;
      }

      @Override
      public boolean isByBlock() {
         return false;
      }

      @Override
      public boolean hasPattern() {
         // Continuous has no pattern, so getSimplifiedPattern() and getPattern() both return null.
         return false;
      }
   };

   /**
    * A simple implementation of a line type pattern entry.
    * The implementation is immutable.
    */
   class SimpleLineTypePatternEntry implements LineTypePatternEntry {
      /**
       * The only state of a simple entry. The constructor does not check the length.
       */
      private final double length;

      public SimpleLineTypePatternEntry(final double length) {
         this.length = length;
      }

      @Override
      public double getLength() {
         return length;
      }

      /**
       * Simple entries always report the simple pattern type flags, whatever their length.
       */
      @Override
      public @NotNull EnumBitMask<PatternTypeFlags> getType() {
         return PatternTypeFlags.PATTERN_TYPE_SIMPLE;
      }

      /**
       * A simple entry has no shape, text, style or placement. The following getters return
       * neutral values: 0, null or a zero angle.
       */
      @Override
      public short getShapeNumber() {
         return 0;
      }

      @Override
      public @Nullable AcTextStyle getStyle() {
         return null;
      }

      @Override
      public double getScale() {
         return 0;
      }

      @Override
      public @NotNull Angle getRotation() {
         return Angle.ZERO_DEGREES;
      }

      @Override
      public double getXOffset() {
         return 0.0;
      }

      @Override
      public double getYOffset() {
         return 0.0;
      }

      @Override
      public @Nullable String getText() {
         return null;
      }

      @Override
      public @Nullable FlatShape3D<?> getExtendedShape() {
         return null;
      }

      @Override
      public boolean isSimple() {
         return true;
      }

      @Override
      public boolean isExtendedAndLoaded() {
         // Simple entries never have an extended shape, so this is always false.
         return false;
      }
   }

}
