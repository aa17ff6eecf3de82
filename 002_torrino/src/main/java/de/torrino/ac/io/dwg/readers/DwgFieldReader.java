/*
 * Reads a FIELD object: evaluator and code strings, child field handles, value handles, flags,
 * error info, the value, its string and a named value map. Handles are resolved by callbacks, so
 * the resolved lists may end up in another order. The raw handle values are kept in file order,
 * and a late runner afterwards rebuilds both lists in that order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcField;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class for FIELD reading.
 *
 * @see AcField
 */
class DwgFieldReader extends DwgObjectReader<AcField> {
  @Override
  protected @NotNull AcField create(@NotNull DwgReader reader) {
    return new AcField(reader.getDrawing());
  }

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcField object) throws IOException {
    // The field's own handle is the owner passed with every deferred handle resolver.
    final long ownerHandle = object.getHandle().getValue();
    object.setEvaluatorId(reader.readVariableText());
    object.setFieldCode(reader.readVariableText());

    final int numChildFields = reader.readBitLong();
    // A negative count is rejected with an IOException before any handle is read; the value handle
    // count below follows the same rule.
    if (numChildFields < 0) {
      throw new IOException("Invalid number of child fields: " + numChildFields + "!");
    }

    final List<Long> childFieldHandleList = new ArrayList<>();
    for (int i = 0; i < numChildFields; i++) {
      // Each raw handle value is stored in file order, no matter when its resolver runs.
      childFieldHandleList.add(reader.readHandleAndAddResolver(ownerHandle, h -> {
        final AcField child = h.getObjectAs(AcField.class);
        // A child that is not a FIELD is logged and skipped.
        if (child == null) Debug.warn("Not a FIELD: %0", h.getObject());
        else object.getChildFields().add(child);
      }));
    }
    final long[] childFieldHandles = childFieldHandleList.stream().mapToLong(Long::longValue).toArray();
    final int numValueHandles = reader.readBitLong();
    if (numValueHandles < 0) {
      throw new IOException("Invalid number of value handles: " + numValueHandles + "!");
    }
    final List<Long> valueHandleList = new ArrayList<>();
    for (int i = 0; i < numValueHandles; i++) {
      // Value handles are kept as handles without any type check.
      valueHandleList.add(reader.readHandleAndAddResolver(ownerHandle, h -> object.getFieldObjects().add(h)));
    }
    final long[] valueHandles = valueHandleList.stream().mapToLong(Long::longValue).toArray();

    // The format string is only read when the reader is not in R2007-and-newer mode; otherwise the
    // flags follow directly.
    if (!reader.isR2007AndNewer()) {
      object.setFormatString(reader.readVariableText());
    }
    object.setEvaluationFlags(AcField.EvaluationFlags.fromInternal(reader.readBitLong()));
    object.setFilingOptionFlags(AcField.FilingOptionFlags.fromInternal(reader.readBitLong()));
    object.setFieldStateFlags(AcField.FieldStateFlags.fromInternal(reader.readBitLong()));
    object.setEvaluationStatusFlags(AcField.EvaluationStatusFlags.fromInternal(reader.readBitLong()));
    object.setEvaluationErrorCode(reader.readBitLong());
    object.setEvaluationErrorMessage(reader.readVariableText());

    object.setValue(DwgAcadTableReader.readValue(reader, ownerHandle));

    object.setValueString(reader.readVariableText());

    // This bit long has to be consumed to reach the map count.
    reader.readBitLong(); // ignored

    // Each map entry is a text key followed by a value in the same encoding as the main value.
    final int num = reader.readBitLong();
    for (int i = 0; i < num; i++) {
      object.getValueMap().put(reader.readVariableText(), DwgAcadTableReader.readValue(reader, ownerHandle));
    }

    // restore the order of children and field objects as given in the file
    reader.addLateRunner(() -> {
      final List<AcField> childFields = object.getChildFields();
      // Reordering runs only when every child handle was resolved into a field. At the first
      // position that differs from the file order, the whole list is rebuilt by handle lookup. For
      // example, file order 0x20, 0x10 with resolved order 0x10, 0x20 fails at position 0 and
      // yields field 0x20 then field 0x10.
      if (childFields.size() == childFieldHandles.length) {
        for (int i = 0; i < childFieldHandles.length; i++) {
          final AcField pointed = childFields.get(i);
          if (pointed.getHandle().getValue() != childFieldHandles[i]) {
            final Map<Long, AcField> fieldMap = new HashMap<>();
            childFields.forEach(f -> fieldMap.put(f.getHandle().getValue(), f));
            // If a handle value appears twice, the map keeps one field for it and both positions
            // get that field.
            object.setChildFields(Indexable.initByIndex(childFieldHandles.length, idx -> fieldMap.get(childFieldHandles[idx])).toList());
            break;
          }
        }
      } else {
        // The counts differ, so positions can't be matched and the resolved order is left
        // unchanged.
        Debug.error("Could not resolve some sub fields for %0! Giving up on reorder.", object);
      }
      final List<AcHandle> fieldObjects = object.getFieldObjects();
      // The value handles are reordered the same way, keyed by handle value.
      if (fieldObjects.size() == valueHandles.length) {
        for (int i = 0; i < valueHandles.length; i++) {
          final AcHandle pointed = fieldObjects.get(i);
          if (pointed.getValue() != valueHandles[i]) {
            final Map<Long, AcHandle> fieldMap = new HashMap<>();
            fieldObjects.forEach(h -> fieldMap.put(h.getValue(), h));
            object.setFieldObjects(Indexable.initByIndex(valueHandles.length, idx -> fieldMap.get(valueHandles[idx])).toList());
            break;
          }
        }
      } else {
        Debug.error("Could not resolve some value handles for %0! Giving up on reorder.", object);
      }
    });
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "FIELD";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    return null;
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbField";
  }

  @Override
  public @NotNull Class<AcField> getDecaffClass() {
    return AcField.class;
  }
}
