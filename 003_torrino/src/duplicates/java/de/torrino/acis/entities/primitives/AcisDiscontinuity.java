/*
 * Reads, writes and lists three arrays of doubles, one each for x, y and z. Each array is stored
 * as an int count followed by that many values. readDataFrom and writeDataTo handle the arrays in
 * the same x, y, z order, so whatever is written reads back in the same order. dumpTo prints each
 * array with Arrays.toString under the given name prefix.
 */
package de.torrino.acis.entities.primitives;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Empty;

import java.util.Arrays;
import java.util.stream.DoubleStream;

/**
 * A discontinuity.
 */
public class AcisDiscontinuity implements AcisObject {

   /**
    * These stay null until readDataFrom runs; the private no-argument constructor does not set
    * them.
    */
   private double[] xInfo, yInfo, zInfo;

   private AcisDiscontinuity() {}

   public AcisDiscontinuity(@NotNull AcisReader reader) throws AcisException {readDataFrom(reader);}

   @Override
   public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
      xInfo = readInfo(reader);
      yInfo = readInfo(reader);
      zInfo = readInfo(reader);
   }

   /**
    * Reads the count, then that many doubles. A negative count aborts with AcisException, and zero
    * returns the shared empty array without building anything. Example: count 2 followed by 1.5
    * and 3.0 yields [1.5, 3.0].
    */
   private static double[] readInfo(@NotNull AcisReader reader) throws AcisException {
      int len = reader.readInt();
      if (len < 0) {
         throw new AcisException("Invalid discontinuity info length: " + len);
      }
      if (len == 0) {
         return Empty.DOUBLE_ARRAY;
      }
      final DoubleStream.Builder builder = DoubleStream.builder();
      for (int i = 0; i < len; ++i) {
         builder.add(reader.readDouble());
      }
      return builder.build().toArray();
   }

   @Override
   public void writeDataTo(@NotNull AcisWriter writer) {
      writeInfo(writer, xInfo);
      writeInfo(writer, yInfo);
      writeInfo(writer, zInfo);
   }

   /**
    * The count goes first, mirroring readInfo, so the stored length tells the reader how many
    * doubles to consume.
    */
   private void writeInfo(@NotNull AcisWriter writer, @NotNull double[] info) {
      writer.writeInt(info.length);
      for (double d : info) {
         writer.writeDouble(d);
      }
   }

   public void dumpTo(@NotNull NamedPropertyList list, @NotNull String name) {
      list.add(name + "X Discontinuity Info", Arrays.toString(xInfo));
      list.add(name + "Y Discontinuity Info", Arrays.toString(yInfo));
      list.add(name + "Z Discontinuity Info", Arrays.toString(zInfo));
   }
}
