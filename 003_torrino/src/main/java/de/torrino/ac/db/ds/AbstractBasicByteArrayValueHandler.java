/*
 * Builds a byte array value for DS data out of DXF groups. A length group opens a buffer that is
 * kept in the shared state map, and array groups append chunks to it. The next unrelated group, or
 * finish(), turns the collected bytes into a value through createValue.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Handler for byte array values in DS data.
 * Base version.
 */
abstract class AbstractBasicByteArrayValueHandler implements ValueHandler<byte[]> {

  /**
   * Key under which the buffer under construction is kept in the caller's state map between calls.
   */
  private static final String BOS_KEY = "BYTESTREAM";

  @Override
  @NotNull
  public Result<byte[]> read(@NotNull final DxfGroup group, @NotNull final Map<String, Object> state) {
    if (group.getCode() == ByteArrayDsValue.LENGTH_GROUP_CODE) {
      assert state.get(BOS_KEY) == null;
      // The length only sets the buffer's initial capacity. The bytes actually appended decide the
      // size of the resulting value.
      state.put(BOS_KEY, new ByteArrayOutputStream(group.int32Value()));
      return Result.unfinished();
    }
    final ByteArrayOutputStream bos = (ByteArrayOutputStream) state.get(BOS_KEY);
    // Without a preceding length group there is no buffer, so any other group here is an internal
    // error.
    if (bos == null) {
      throw new AcInternalException(String.format("Unexpected group code: %s!", group.getCode()));
    }
    if (group.getCode() == ByteArrayDsValue.ARRAY_GROUP_CODE) {
      try {
        bos.write(group.byteArrayValue());
      } catch (IOException e) {
        Debug.fatal(e);
      }
      return Result.unfinished();
    }
    // Any group code other than the length or array code ends the value collected so far.
    return Result.finishedUnread(createValue(bos.toByteArray()));
  }

  @NotNull
  @Override
  public DsValue<byte[]> read(@NotNull final byte[] value) {
    return createValue(value);
  }

  @Nullable
  @Override
  public DsValue<byte[]> finish(@NotNull final Map<String, Object> state) {
    final ByteArrayOutputStream bos = (ByteArrayOutputStream) state.get(BOS_KEY);
    if (bos == null) {
      return null;
    }
    // Dropping the key lets a later length group in the same state pass the assertion in read.
    state.remove(BOS_KEY);
    return createValue(bos.toByteArray());
  }

  protected abstract DsValue<byte[]> createValue(byte[] buffer);

}
