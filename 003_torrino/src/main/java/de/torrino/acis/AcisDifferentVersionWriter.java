/*
 * Wraps another AcisWriter and forwards every write call to it unchanged, except
 * getFileFormatVersion, which reports the version given at construction. Writing code that
 * branches on the version, like AcisBlendSupport.writeDataTo or the header, therefore emits the
 * layout of that version while the output still goes to the wrapped writer. Unlike the reader
 * counterpart, sub-type definitions need no extra wrapper, because start and end are plain
 * forwarded calls.
 */
package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Write a file, but tell everybody that we are a different version.
 * We simply forward all calls to a real writer.
 *
 */
public class AcisDifferentVersionWriter implements AcisWriter {

  @NotNull
  private final AcisWriter wrapped;

  /**
   * Returned by getFileFormatVersion instead of the wrapped writer's version.
   */
  private final int version;

  public AcisDifferentVersionWriter(@NotNull final AcisWriter wrapped, final int version) {
    super();
    this.wrapped = wrapped;
    this.version = version;
  }

  @Override
  public void writeOptionalSequenceNumber(final int sequenceNumber) {
    wrapped.writeOptionalSequenceNumber(sequenceNumber);
  }

  @Override
  public void writeLineFeed() {
    wrapped.writeLineFeed();
  }

  @Override
  public void writeInt(final int val) {
    wrapped.writeInt(val);
  }

  @Override
  public void writeInt64(final long val) {
    wrapped.writeInt64(val);
  }

  @Override
  public void writeRawInt(final int val) {
    wrapped.writeRawInt(val);
  }

  @Override
  public void writeIndex(@Nullable AcisEntity subEntity) {
    wrapped.writeIndex(subEntity);
  }

  @Override
  public void writeDouble(final double val) {
    wrapped.writeDouble(val);
  }

  @Override
  public void writeVector(@NotNull IVector3D vector) {
    wrapped.writeVector(vector);
  }

  @Override
  public void writePosition(@NotNull IPoint3D position) {
    wrapped.writePosition(position);
  }

  @Override
  public void writeString(@NotNull String text) {
    wrapped.writeString(text);
  }

  @Override
  public <E extends Enum<E>> void writeEnum(@NotNull E value, @NotNull BiFunction<E, Integer, String> toTag,
          @NotNull Function<E, Integer> toId) {
    wrapped.writeEnum(value, toTag, toId);
  }

  @Override
  public void writeBool(@NotNull AcisBooleanEnum type, boolean value) {
    wrapped.writeBool(type, value);
  }

  @Override
  public void writeKeyword(@NotNull String text) {
    wrapped.writeKeyword(text);
  }

  @Override
  public void writeEndOfRecord() {
    wrapped.writeEndOfRecord();
  }

  @Override
  public void startSubTypeDefinition() {
    wrapped.startSubTypeDefinition();
  }

  @Override
  public void endSubTypeDefinition() {
    wrapped.endSubTypeDefinition();
  }

  @Override
  public int getFileFormatVersion() {
    // The only method that does not delegate, so every version check in writing code sees this
    // value.
    return version;
  }

  @Override
  public boolean isBinaryFormat() {
    return wrapped.isBinaryFormat();
  }

  @Override
  public int registerSubPrimitive(@NotNull AcisTaggedObject subEntity) {
    // Registration is forwarded, so sub-primitive indices are numbered in the wrapped writer's
    // register and stay consistent with writes made without the wrapper.
    return wrapped.registerSubPrimitive(subEntity);
  }

}
