/*
 * Reads FIELD objects. It reads the name and expression first. It then reads two count-prefixed
 * handle lists: child fields and referenced objects. Next come the evaluation settings, the
 * formatted value, and a list of named values. Each handle list registers one resolver per counted
 * entry, using the field's own handle value.
 */
package unnamed;

import de.torrino.ac.database.DataValue;
import de.torrino.ac.database.FieldEntity;
import de.torrino.ac.database.FieldEvaluationState;
import de.torrino.ac.database.FieldEvaluationStatus;
import de.torrino.ac.database.FieldResultFlag;
import de.torrino.ac.database.FieldUpdateTrigger;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class FieldReader extends AbstractEntryCodec<FieldEntity> {
  @Override
  protected FieldEntity create(DwgFormatReader reader) {
    return new FieldEntity(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, FieldEntity fieldEntity) throws IOException {
    long handleValue = fieldEntity.getHandle().getValue();
    fieldEntity.setFieldName(reader.readStringValue());
    fieldEntity.setExpression(reader.readStringValue());
    int childCount = reader.readSignedInt();
    for (int i = 0; i < childCount; i++) {
      // A new FieldHandleCollector is made for each child reference. Each one adds the resolved
      // child to this field.
      reader.resolveReference(handleValue, new FieldHandleCollector(this, fieldEntity));
    }

    int objectCount = reader.readSignedInt();
    for (int i = 0; i < objectCount; i++) {
      reader.resolveReference(handleValue, new FieldEntryCollector(this, fieldEntity));
    }

    // The separate format string exists only before R2007. Newer files go straight to the
    // evaluation codes.
    if (!reader.isR2007OrLater()) {
      fieldEntity.setFormat(reader.readStringValue());
    }

    fieldEntity.setEvaluationTime(FieldUpdateTrigger.fromCode(reader.readSignedInt()));
    fieldEntity.setFlags(FieldResultFlag.fromCode(reader.readSignedInt()));
    fieldEntity.setUpdateMethod(FieldEvaluationState.fromCode(reader.readSignedInt()));
    fieldEntity.setTextAlignment(FieldEvaluationStatus.fromCode(reader.readSignedInt()));
    fieldEntity.setPrecision(reader.readSignedInt());
    fieldEntity.setFieldFormat(reader.readStringValue());
    // Table values are read with the owning handle value so that any handles inside them can be
    // resolved relative to it.
    fieldEntity.setFieldValue(TableObjectReader.readTableValue(handleValue, reader));
    fieldEntity.setDescription(reader.readStringValue());
    // value read but not used
    reader.readSignedInt();
    // Each named value is a string key followed by a table value, stored into the field's value
    // map.
    int valueCount = reader.readSignedInt();
    for (int i = 0; i < valueCount; i++) {
      String text = reader.readStringValue();
      DataValue dataValue = TableObjectReader.readTableValue(handleValue, reader);
      fieldEntity.getFieldValues().put(text, dataValue);
    }

  }

  @Override
  public String getDxfName() {
    return "FIELD";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbField";
  }
}
