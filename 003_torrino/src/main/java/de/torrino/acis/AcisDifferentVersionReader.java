/*
 * Wraps another AcisReader and forwards every read and lookup to it, except getFileFormatVersion,
 * which returns the version fixed at construction. Version-dependent reading code, such as the
 * threshold checks in entity readDataFrom methods, then decides by this version while the data
 * itself still comes from the wrapped reader's stream. Sub-type readers are wrapped in turn, so
 * the override holds through nested reads.
 */
package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.function.Function;

/**
 * Read a file, but tell everybody that we are a different version.
 *
 */
public class AcisDifferentVersionReader implements AcisReader {

  @NotNull
  private final AcisReader wrapped;
  
  /**
   * The version every caller of getFileFormatVersion sees, independent of the wrapped reader's own
   * version.
   */
  private final int version;
  
  public AcisDifferentVersionReader(@NotNull final AcisReader wrapped, final int version) {
    super();
    this.wrapped = wrapped;
    this.version = version;
  }

  @Override
  public boolean isBinaryFormat() {
    return wrapped.isBinaryFormat();
  }

  @Override
  public boolean isAtEOR() {
    return wrapped.isAtEOR();
  }

  @Override
  public int readOptionalSequenceNumber(final int expectedSequenceNumber) throws AcisException {
    return wrapped.readOptionalSequenceNumber(expectedSequenceNumber);
  }

  @Override
  public int readInt() throws AcisException {
    return wrapped.readInt();
  }

  @Override
  public long readInt64() throws AcisException {
    return wrapped.readInt64();
  }

  @Override
  public int readRawInt() throws AcisException {
    return wrapped.readRawInt();
  }

  @Override
  public int readIndex() throws AcisException {
    return wrapped.readIndex();
  }

  @Override
  public double readDouble() throws AcisException {
    return wrapped.readDouble();
  }

  @NotNull
  @Override
  public IVector3D readVector() throws AcisException {
    return wrapped.readVector();
  }

  @NotNull
  @Override
  public IPoint3D readPosition() throws AcisException {
    return wrapped.readPosition();
  }

  @NotNull
  @Override
  public String readString() throws AcisException {
    return wrapped.readString();
  }

  @NotNull
  @Override
  public <E extends Enum<E>> E readEnum(@NotNull Class<E> type, @NotNull Function<String, E> fromTag,
          @NotNull Function<Integer, E> fromId) throws AcisException {
    return wrapped.readEnum(type, fromTag, fromId);
  }

  @Override
  public boolean readBool(@NotNull AcisBooleanEnum desiredType) throws AcisException {
    return wrapped.readBool(desiredType);
  }

  @Override
  public String readKeyword() throws AcisException {
    return wrapped.readKeyword();
  }

  @Override
  public String readRest() throws AcisException {
    return wrapped.readRest();
  }

  @Override
  public void readEndOfRecord() throws AcisException {
    wrapped.readEndOfRecord();
  }

  @NotNull
  @Override
  public AcisReader getSubTypeReader() throws AcisException {
    // Wrapping the nested reader keeps the overridden version for sub-type data. Returning the
    // wrapped reader's sub-reader directly would expose its own version again.
    return new AcisDifferentVersionReader(wrapped.getSubTypeReader(), version);
  }

  @Override
  public void endSubTypeRead() throws AcisException {
    wrapped.endSubTypeRead();
  }

  @Override
  public int getFileFormatVersion() {
    // The only method that does not delegate.
    return version;
  }

  @Nullable
  @Override
  public AcisEntity getEntity(int index) {
    // Entity lookups and binder registrations go to the wrapped reader, so indices refer to the
    // same entity table as reads made without the wrapper.
    return wrapped.getEntity(index);
  }

  @Override
  public void registerEntityBinder(int index, @NotNull AcisEntityBinder binder) throws AcisException {
    wrapped.registerEntityBinder(index, binder);
  }

  @NotNull
  @Override
  public <T extends AcisTaggedObject> T getSubPrimitive(int index, @NotNull Class<T> primitiveClass) throws AcisException {
    return wrapped.getSubPrimitive(index, primitiveClass);
  }

  @Override
  public void registerNextSubPrimitive(@NotNull AcisTaggedObject object) {
    wrapped.registerNextSubPrimitive(object);
  }
}
