/*
 * Implements AcisWriter so that every output call does nothing, while sub-primitive registrations
 * still go to a BasicSubPrimitiveRegister. Running an object's writeDataTo against it therefore
 * yields only the sub-primitives that object registers, with the indices the register assigns,
 * readable through getSubEntities. Version-dependent write branches follow the version given at
 * construction, so the registrations match what a write at that version would make.
 */
package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A writer which writes nothing, but keeps track of registered sub primitives.
 *
 */
public class AcisNullWriter implements AcisWriter {
  private final int version;

  @NotNull
  private final BasicSubPrimitiveRegister subEntityRegister = new BasicSubPrimitiveRegister();

  public AcisNullWriter(int version) {
    this.version = version;
  }

  @Override
  public void writeOptionalSequenceNumber(int expectedSequenceNumber) {
  }

  @Override
  public void writeLineFeed() {
  }

  @Override
  public void writeInt(int val) {
  }

  @Override
  public void writeInt64(long val) {
  }

  @Override
  public void writeRawInt(int val) {
  }

  @Override
  public void writeIndex(@Nullable AcisEntity subEntity) {
  }

  @Override
  public void writeDouble(double val) {
  }

  @Override
  public void writeVector(@NotNull IVector3D vector) {
  }

  @Override
  public void writePosition(@NotNull IPoint3D position) {
  }

  @Override
  public void writeString(@NotNull String text) {
  }

  @Override
  public <E extends Enum<E>> void writeEnum(@NotNull E value, @NotNull BiFunction<E, Integer, String> toTag, @NotNull Function<E, Integer> toId) {
  }

  @Override
  public void writeBool(@NotNull AcisBooleanEnum desiredType, boolean value) {
  }

  @Override
  public void writeKeyword(@NotNull String text) {
  }

  @Override
  public void writeEndOfRecord() {
  }

  @Override
  public void startSubTypeDefinition() {
  }

  @Override
  public void endSubTypeDefinition() {
  }

  @Override
  public int getFileFormatVersion() {
    // Writing code branches on this value, so it decides which fields and sub-primitives a pass
    // through this writer touches.
    return version;
  }

  @Override
  public boolean isBinaryFormat() {
    // Always reports the text format, so code that branches on the format takes the text-format
    // path.
    return false;
  }

  @Override
  public int registerSubPrimitive(@NotNull AcisTaggedObject subEntity) {
    // Returns the index the register assigns, so callers get the same kind of result as from a
    // real writer.
    return subEntityRegister.registerSubPrimitive(subEntity);
  }

  public @NotNull Map<AcisTaggedObject, Integer> getSubEntities() {
    // Returns the register's map of every object registered through this writer, keyed by object
    // with its assigned index.
    return subEntityRegister.getRegisteredSubEntities();
  }

}
