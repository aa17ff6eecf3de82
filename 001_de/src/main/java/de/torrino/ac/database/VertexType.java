/*
 * Flags that a polyline or mesh vertex can carry. Each constant gets a number that goes to
 * CodecRegistry.of, and the BitSetOperations it returns backs the constant's isSubsetOf, and and
 * or; no constant uses the number 2. The static sets group flags for callers, such as the fit
 * flags, the mesh flags and the face record. forBits turns a raw short, such as the group 70 value
 * read in AbstractVertex.onShort, into a typed flag set. getLabel returns the constant's label
 * key, not a display text.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

public enum VertexType implements Labeled, BitSetOperations
{
   CurveFit(0, "AcVertex#TypeFlag#CurveFit"),
   ValidTangent(1, "AcVertex#TypeFlag#Tangent"),
   SplineFit(3, "AcVertex#TypeFlag#SplineFit"),
   SplineControl(4, "AcVertex#TypeFlag#SplineControl"),
   Polyline3D(5, "AcVertex#TypeFlag#3D"),
   PolyMesh(6, "AcVertex#TypeFlag#PolyMesh"),
   PolyFace(7, "AcVertex#TypeFlag#PolyFace");

   private final BitSetOperations flagBits;
   private final String flagName;

   /**
    * The empty 16-bit set, cast to this enum type; flag fields can start from it.
    */
   public static final EnumFlags<VertexType> NONE = EnumFlags.EMPTY_16.cast(VertexType.class);
   /**
    * PolyMesh and PolyFace together; a vertex with either bit falls in this set.
    */
   public static final EnumFlags<VertexType> POLYGON_MESH_VERTEX = EnumFlags.ofElementsInterned16(PolyMesh, PolyFace);
   public static final EnumFlags<VertexType> FIT_FLAGS = EnumFlags.ofElementsInterned16(CurveFit, SplineFit);
   public static final EnumFlags<VertexType> FACE_RECORD = EnumFlags.ofElementsInterned16(PolyFace);
   /**
    * These sets are 32 bit wide, while those above are interned 16 bit sets; the two factories are
    * kept as written.
    */
   public static final EnumFlags<VertexType> TANGENT_FLAGS = EnumFlags.ofElements32(CurveFit, ValidTangent, SplineFit, SplineControl);
   public static final EnumFlags<VertexType> POLYLINE3D_FLAGS = EnumFlags.ofElements32(Polyline3D, SplineFit, SplineControl);
   public static final EnumFlags<VertexType> MESH_FLAGS = EnumFlags.ofElements32(PolyMesh, SplineFit, SplineControl);

   VertexType(int bit, String flagName)
   {
      this.flagBits = CodecRegistry.of(bit);
      this.flagName = flagName;
   }

   @Override
   public String getLabel()
   {
      return flagName;
   }

   @Override
   public boolean isSubsetOf(BitField other)
   {
      return flagBits.isSubsetOf(other);
   }

   @Override
   public BitField and(BitField other)
   {
      return flagBits.and(other);
   }

   @Override
   public BitField or(BitField other)
   {
      return flagBits.or(other);
   }

   /**
    * Wraps the low bits of the given int as a 16-bit flag set of this enum through
    * EnumFlags.fromShort.
    */
   public static EnumFlags<VertexType> forBits(int bits)
   {
      return EnumFlags.fromShort(bits, VertexType.class);
   }
}
