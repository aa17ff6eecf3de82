/*
 * Holds the ACIS version numbers, encoded as major * 100 + minor, that decide how readers, writers
 * and the header lay out data. A letter suffix does not change the value, so all variants of a
 * version compare equal. Also declares the boundary names used with readEnum and the read/write
 * pair that each implementation fills in for its fields.
 */
package unnamed;

/**
 * Common signatures of headers and entities
 */
public interface SatConstants
{
   // Format versions
   int VERSION_1_1     = AcisFormat.encodeVersion(1, 1);

   /**
    * Equals VERSION_1_1 (101), because the letter suffix is not encoded.
    */
   int VERSION_1_1_B   = AcisFormat.encodeVersion(1, 1);

   int VERSION_1_3     = AcisFormat.encodeVersion(1, 3);
   int VERSION_1_3_B   = AcisFormat.encodeVersion(1, 3);
   int VERSION_1_3_C   = AcisFormat.encodeVersion(1, 3);
   int VERSION_1_3_D   = AcisFormat.encodeVersion(1, 3);
   /**
    * Encodes to 103, like every other 1.3 variant. AcisFormat compares against it, so only
    * versions below 103 get the base reader and writer.
    */
   int VERSION_1_3_E   = AcisFormat.encodeVersion(1, 3);
   int VERSION_1_4     = AcisFormat.encodeVersion(1, 4);
   int VERSION_1_5     = AcisFormat.encodeVersion(1, 5);
   int VERSION_1_5_B   = AcisFormat.encodeVersion(1, 5);
   int VERSION_1_5_C   = AcisFormat.encodeVersion(1, 5);
   int VERSION_1_5_D   = AcisFormat.encodeVersion(1, 5);
   /**
    * 105, the limit above which BaseSatWriter writes enum names and flag tags instead of numbers.
    */
   int VERSION_1_5_E   = AcisFormat.encodeVersion(1, 5);
   int VERSION_1_5_F   = AcisFormat.encodeVersion(1, 5);
   int VERSION_1_6     = AcisFormat.encodeVersion(1, 6);
   int VERSION_1_6_B   = AcisFormat.encodeVersion(1, 6);
   int VERSION_1_6_C   = AcisFormat.encodeVersion(1, 6);
   /**
    * Declared after the 1.6 entries, but its value is 105; comparisons depend only on the values,
    * not on the order here.
    */
   int VERSION_1_5_G   = AcisFormat.encodeVersion(1, 5);
   int VERSION_1_6_D   = AcisFormat.encodeVersion(1, 6);
   int VERSION_1_7     = AcisFormat.encodeVersion(1, 7);
   int VERSION_1_7_B   = AcisFormat.encodeVersion(1, 7);
   int VERSION_1_7_C   = AcisFormat.encodeVersion(1, 7);
   int VERSION_1_7_D   = AcisFormat.encodeVersion(1, 7);
   int VERSION_1_7_E   = AcisFormat.encodeVersion(1, 7);
   int VERSION_1_8     = AcisFormat.encodeVersion(1, 8);
   int VERSION_1_7_F   = AcisFormat.encodeVersion(1, 7);
   /**
    * 200; from this version on, AcisHeader reads and writes product, creator, date, tolerances and
    * scale.
    */
   int VERSION_2_0     = AcisFormat.encodeVersion(2, 0);
   int VERSION_2_0_B   = AcisFormat.encodeVersion(2, 0);
   int VERSION_2_1     = AcisFormat.encodeVersion(2, 1);
   int VERSION_2_2     = AcisFormat.encodeVersion(2, 2);
   int VERSION_2_2_B   = AcisFormat.encodeVersion(2, 2);
   int VERSION_2_2_C   = AcisFormat.encodeVersion(2, 2);
   int VERSION_2_2_D   = AcisFormat.encodeVersion(2, 2);
   int VERSION_2_2_E   = AcisFormat.encodeVersion(2, 2);
   int VERSION_3_0     = AcisFormat.encodeVersion(3, 0);
   int VERSION_2_1_B   = AcisFormat.encodeVersion(2, 1);
   int VERSION_3_0_B   = AcisFormat.encodeVersion(3, 0);
   int VERSION_3_0_C   = AcisFormat.encodeVersion(3, 0);
   int VERSION_4_0     = AcisFormat.encodeVersion(4, 0);
   int VERSION_4_0_B   = AcisFormat.encodeVersion(4, 0);
   int VERSION_4_0_C   = AcisFormat.encodeVersion(4, 0);
   int VERSION_4_0_D   = AcisFormat.encodeVersion(4, 0);
   int VERSION_4_0_E   = AcisFormat.encodeVersion(4, 0);
   int VERSION_4_0_F   = AcisFormat.encodeVersion(4, 0);
   int VERSION_5_0     = AcisFormat.encodeVersion(5, 0);
   int VERSION_5_0_B   = AcisFormat.encodeVersion(5, 0);
   int VERSION_5_0_C   = AcisFormat.encodeVersion(5, 0);
   int VERSION_5_0_D   = AcisFormat.encodeVersion(5, 0);
   int VERSION_5_0_E   = AcisFormat.encodeVersion(5, 0);
   int VERSION_5_0_F   = AcisFormat.encodeVersion(5, 0);
   int VERSION_6_0     = AcisFormat.encodeVersion(6, 0);
   int VERSION_5_2     = AcisFormat.encodeVersion(5, 2);
   int VERSION_6_0_B   = AcisFormat.encodeVersion(6, 0);
   int VERSION_6_0_C   = AcisFormat.encodeVersion(6, 0);
   int VERSION_6_0_D   = AcisFormat.encodeVersion(6, 0);
   int VERSION_6_0_E   = AcisFormat.encodeVersion(6, 0);
   int VERSION_7_0     = AcisFormat.encodeVersion(7, 0);
   int VERSION_7_0_B   = AcisFormat.encodeVersion(7, 0);
   int VERSION_7_0_C   = AcisFormat.encodeVersion(7, 0);
   /**
    * 700; versions from here on use the '@'-prefixed reader and writer in AcisFormat.
    */
   int VERSION_7_0_D   = AcisFormat.encodeVersion(7, 0);
   int VERSION_7_0_E   = AcisFormat.encodeVersion(7, 0);
   int VERSION_7_0_F   = AcisFormat.encodeVersion(7, 0);
   /**
    * Encodes to 20800, so these versions compare above every 7.x value.
    */
   int VERSION_208_0   = AcisFormat.encodeVersion(208, 0);
   int VERSION_212_0   = AcisFormat.encodeVersion(212, 0);
   int VERSION_215_0   = AcisFormat.encodeVersion(215, 0);
   int VERSION_218_0   = AcisFormat.encodeVersion(218, 0);

   /**
    * readEnum maps these names to 0, 1 and 2 in this order, and writeStrings turns the same
    * indices back into names.
    */
   String[] BOUNDARY_TAGS = {"open", "periodic", "closed"};

   /**
    * Reads this object from the input stream.
    *
    * @param dst
    *           the source data stream
    * @throws SatException
    *            if a broken format error occurs
    */
   void read( ObjectReader dst )
      throws SatException;

   /**
    * Writes this object to the output stream.
    *
    * @param dst
    *           the target data stream
    */
   void write( SatWriter dst );
}
