package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

public enum VertexType implements NamedFlag, BitSetOperations
{
   /**
    * The numbers are bit positions, not masks. Position 2 is unused, so the bits go 0, 1, 3, 4, 5,
    * 6, 7.
    */
   CurveFit(0, "AcVertex#TypeFlag#CurveFit"),
   ValidTangent(1, "AcVertex#TypeFlag#Tangent"),
   SplineFit(3, "AcVertex#TypeFlag#SplineFit"),
   SplineControl(4, "AcVertex#TypeFlag#SplineControl"),
   Polyline3D(5, "AcVertex#TypeFlag#3D"),
   PolyMesh(6, "AcVertex#TypeFlag#PolyMesh"),
   PolyFace(7, "AcVertex#TypeFlag#PolyFace");

   private final BitSetOperations flagBits;
   private final String flagName;

   public static final EnumFlags<VertexType> ALL = EnumFlags.FACTORY.allOf(VertexType.class);
   public static final EnumFlags<VertexType> POLYMESH_FLAGS = EnumFlags.of(PolyMesh, PolyFace);
   public static final EnumFlags<VertexType> FIT_FLAGS = EnumFlags.of(CurveFit, SplineFit);
   public static final EnumFlags<VertexType> POLYFACE_FLAGS = EnumFlags.of(PolyFace);
   /**
    * These sets are built with ofSet, while those above use of; the two factories are kept as
    * written.
    */
   public static final EnumFlags<VertexType> TANGENT_FLAGS = EnumFlags.ofSet(CurveFit, ValidTangent, SplineFit, SplineControl);
   public static final EnumFlags<VertexType> POLYLINE3D_FLAGS = EnumFlags.ofSet(Polyline3D, SplineFit, SplineControl);
   public static final EnumFlags<VertexType> MESH_FLAGS = EnumFlags.ofSet(PolyMesh, SplineFit, SplineControl);

   VertexType(int bit, String flagName)
   {
      // Each constant's bit operations are looked up once by bit position and reused by the set
      // operations below.
      this.flagBits = CodecRegistry.of(bit);
      this.flagName = flagName;
   }

   @Override
   public String getName()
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
    * The raw code-70 value is turned into the flag set for its set bits.
    */
   public static EnumFlags<VertexType> forBits(int bits)
   {
      return EnumFlags.fromBits(bits, VertexType.class);
   }
}
