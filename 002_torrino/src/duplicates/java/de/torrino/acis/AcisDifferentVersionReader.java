/*
 * Decorates another AcisReader so that all data still comes from that reader, while
 * getFileFormatVersion reports a fixed version chosen by the caller. Reading, entity lookup,
 * binder registration and sub-primitive calls are forwarded unchanged, so this wrapper and the
 * wrapped reader act on one shared reader. Code that branches on the format version, such as
 * AcisBlendSupport.readDataFrom, therefore decodes the same input under the substituted version.
 */
package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.function.Function;

/**
 * Wrapper for an {@link de.torrino.acis.AcisReader} that uses a different file format version.
 */
public class AcisDifferentVersionReader implements AcisReader {

    /**
     * Target of every forwarded call; its state advances whenever this wrapper is read from.
     */
    @NotNull
    private final AcisReader wrapped;
    /**
     * Returned by getFileFormatVersion in place of the wrapped reader's own version; it is neither
     * checked nor limited.
     */
    private final int version;

    /**
     * Stores the reader by reference, so calls on either object act on the same underlying reader.
     */
    public AcisDifferentVersionReader(@NotNull final AcisReader wrapped, final int version) {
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
    public int readOptionalSequenceNumber(final int defaultValue) throws AcisException {
        return wrapped.readOptionalSequenceNumber(defaultValue);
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
    public <E extends Enum<E>> E readEnum(@NotNull final Class<E> clazz, @NotNull final Function<String, E> stringMapper, @NotNull final Function<Integer, E> ordinalMapper) throws AcisException {
        return wrapped.readEnum(clazz, stringMapper, ordinalMapper);
    }

    @Override
    public boolean readBool(@NotNull final AcisBooleanEnum booleanEnum) throws AcisException {
        return wrapped.readBool(booleanEnum);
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
        // Wraps the sub-type reader again with the same version, so nested records also see the
        // substituted version instead of the wrapped reader's.
        return new AcisDifferentVersionReader(wrapped.getSubTypeReader(), version);
    }

    @Override
    public void endSubTypeRead() throws AcisException {
        // Forwarded to the wrapped reader, which is the one that handed out the sub-type reader in
        // getSubTypeReader.
        wrapped.endSubTypeRead();
    }

    @Override
    public int getFileFormatVersion() {
        // The only value not taken from the wrapped reader.
        return version;
    }

    @Nullable
    @Override
    public AcisEntity getEntity(final int entityIndex) {
        return wrapped.getEntity(entityIndex);
    }

    @Override
    public void registerEntityBinder(final int index, @NotNull final AcisEntityBinder binder) throws AcisException {
        wrapped.registerEntityBinder(index, binder);
    }

    @NotNull
    @Override
    public <T extends AcisTaggedObject> T getSubPrimitive(final int index, @NotNull final Class<T> type) throws AcisException {
        return wrapped.getSubPrimitive(index, type);
    }

    @Override
    public void registerNextSubPrimitive(@NotNull final AcisTaggedObject subPrimitive) {
        wrapped.registerNextSubPrimitive(subPrimitive);
    }
}
