package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This persistent object describes a field.
 */
public class AcField extends AcObject<AcField> {

  /**
   * The name of the DXF record which defines this type of object.
   */
  public static final String DXF_RECORD_NAME = "FIELD";

  /**
   * The official name of the AutoCAD class this object is based on.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbField";

  /**
   * The key which is used for non-specific values.
   */
  public static final String DEFAULT_KEY = "ACFD_FIELD_VALUE";

  /** Evaluation flags. */
  @NotNull
  private EnumBitMask<EvaluationFlags> evaluationFlags = EvaluationFlags.NEVER;

  /** Filing option flags. */
  @NotNull
  private EnumBitMask<FilingOptionFlags> filingOptionFlags = FilingOptionFlags.NONE;

  /** Field state flags. */
  @NotNull
  private EnumBitMask<FieldStateFlags> fieldStateFlags = FieldStateFlags.NONE;

  /** Evaluation status flags. */
  @NotNull
  private EnumBitMask<EvaluationStatusFlags> evaluationStatusFlags = EvaluationStatusFlags.UNCHECKED;

  /** Evaluation error code. */
  private int evaluationErrorCode;

  /** The field value. */
  @NotNull
  private DataValue value = new DataValue();

  /** The format string. */
  @NotNull
  private String formatString = "";

  /**
   * Id of the evaluator which evaluates the field.
   */
  @NotNull
  private String evaluatorId = "";

  /** Field code (argument of the field function). */
  @NotNull
  private String fieldCode = "";

  /**
   * This field is present in the file but is not documented.
   */
  @NotNull
  private String valueString = "";

  /**
   * This field is present in the file but is not documented.
   */
  @NotNull
  private String evaluationErrorMessage = "";

  /** Children of this field object. */
  @NotNull
  private List<AcField> childFields = new LinkedList<>();

  /** ObjectId to object dependency (what object(s) is referenced by this field). */
  @NotNull
  private List<AcHandle> fieldObjects = new LinkedList<>();

  /** The value map, where owners can store different values for different keys. */
  @NotNull
  private Map<String, DataValue> valueMap = new HashMap<>();


  /**
   * Create a new object instance. This constructor should only be used by the
   * drawing instance to create an instance for e.g. reading the drawing file.
   */
  public AcField(@NotNull final Drawing drawing) {
    super(drawing);
  }

  /**
   * Copies every field state from a source of the same class. Strings and flag masks are shared by
   * reference, while the value and every value-map entry are deep-cloned. Child fields and
   * referenced handles are filled in by clone listeners, because their clones may not exist yet
   * when this method runs.
   */
  @Override
  protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcField sourceField = (AcField)source;
    this.evaluatorId = sourceField.evaluatorId;
    this.fieldCode = sourceField.fieldCode;
    this.formatString = sourceField.formatString;
    this.evaluationFlags = sourceField.evaluationFlags;
    this.filingOptionFlags = sourceField.filingOptionFlags;
    this.fieldStateFlags = sourceField.fieldStateFlags;
    this.evaluationStatusFlags = sourceField.evaluationStatusFlags;
    this.evaluationErrorCode = sourceField.evaluationErrorCode;
    this.evaluationErrorMessage = sourceField.evaluationErrorMessage;
    this.value = sourceField.value.getDeepClone(context);
    this.valueString = sourceField.valueString;
    // An ArrayList is used so the clone listeners can replace slots by index cheaply.
    this.childFields = new ArrayList<>(sourceField.childFields.size());
    for (AcField sourceChild: sourceField.childFields) {
      // The slot index is captured before the add, so the listener later overwrites exactly this
      // child's slot even if more entries follow.
      final int index = childFields.size();
      // The returned element may be only a placeholder. The listener puts the clone into the same
      // position once it is created, which keeps the source order.
      childFields.add(getDeepCloneOf(sourceChild, context, CloneContext.CloneCreation.SharedCreate,
          clonedChild -> childFields.set(index, clonedChild)));
    }
    this.fieldObjects = new ArrayList<>(sourceField.fieldObjects.size());
    for (AcHandle fieldObjectHandle: sourceField.fieldObjects) {
      // Every handle first reserves a null slot. The listener fills it in later, so positions
      // match the source list.
      final int index = fieldObjects.size();
      // placeholder, replaced when the clone is known
      fieldObjects.add(null);
      context.addCloneListener(fieldObjectHandle, CloneContext.CloneCreation.SharedCreate,
          (sourceHandle, clonedHandle) -> fieldObjects.set(index, clonedHandle));
    }
    // Each entry is deep-cloned, so changing a value in the copy never touches the source's
    // values.
    this.valueMap = new HashMap<>(sourceField.valueMap.size());
    for (final Map.Entry<String, DataValue> entry: sourceField.valueMap.entrySet()) {
      valueMap.put(entry.getKey(), entry.getValue().getDeepClone(context));
    }

    // after everything is done, cleanup the lists by removing null entries
    context.addFinishedCloningListener(sourceField.getHandle(),
        (sourceHandle, clonedHandle, cloneContext) -> {
                  // Slots whose listener never fired stay null and are dropped here. The loop
                  // walks backwards so a removal does not shift entries that have not been checked
                  // yet.
                  for (int i = childFields.size() - 1; i >= 0; --i) {
                    if (childFields.get(i) == null) {
                      childFields.remove(i);
                    }
                  }
                  // The same backward removal applies to handles that never got a clone.
                  for (int i = fieldObjects.size() - 1; i >= 0; --i) {
                    if (fieldObjects.get(i) == null) {
                      fieldObjects.remove(i);
                    }
                  }
                }
    );
  }

  /**
   * This always returns null, so a field is never matched to an existing object of another
   * drawing.
   */
  @Nullable
  @Override
  public AcField getSameObject(@NotNull Drawing drawing) {
    return null;
  }


  @Override
  @NotNull
  protected AcField create(@NotNull final Drawing drawing) {
    return new AcField(drawing);
  }

  /**
   * Registration is needed only for R13 or newer versions.
   */
  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return version.isR13orNewer();
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public void accept(@NotNull final AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Returns the evaluator ID.
   *
   * @return the evaluator ID
   */
  @NotNull
  public String getEvaluatorId() {
    return evaluatorId;
  }

  /**
   * Sets the evaluator ID.
   *
   * @param evaluatorId the evaluator ID
   */
  public void setEvaluatorId(@NotNull final String evaluatorId) {
    this.evaluatorId = evaluatorId;
  }

  /**
   * Gets the field code. The field code has no length restrictions.
   *
   * @return the field code
   */
  @NotNull
  public String getFieldCode() {
    return fieldCode;
  }

  /**
   * Sets the field code.
   *
   * @param fieldCode the field code
   */
  public void setFieldCode(@NotNull final String fieldCode) {
    this.fieldCode = fieldCode;
  }

  /** Evaluator id of text fields whose field code holds placeholders for child fields. */
  public static final String EVALUATOR_ID_TEXT = "_text";
  /** Evaluator id of variable fields which keep their value as value string. */
  public static final String EVALUATOR_ID_VARIABLE = "AcVar";
  /** Start of a child field placeholder in a field code. */
  public static final String FLD_IDX_PREFIX = "%<\\_FldIdx ";
  /** End of a child field placeholder in a field code. */
  public static final String FLD_IDX_SUFFIX = ">%";

  /**
   * Text fields expand their child placeholders, and variable fields return the stored value
   * string. Any other evaluator id gives null.
   *
   * @return the evaluated text, {@code null} if it cannot be evaluated
   */
  @Nullable
  public String getEvaluated() {
    switch (evaluatorId) {
      case EVALUATOR_ID_TEXT:
        return getEvaluatedText();
      case EVALUATOR_ID_VARIABLE:
        return getValueString();
      default:
        Debug.error("Cannot support evaluator id '%0'.", evaluatorId);
        return null;
    }
  }

  @Nullable
  private String getEvaluatedText() {
    StringBuilder sb = new StringBuilder();
    int nextPos = 0;
    int posOfNextFieldCode = 0;
    final int last = fieldCode.length();
    // posOfNextFieldCode points just past the last handled placeholder, and nextPos marks
    // where the pending plain text starts.
    while (posOfNextFieldCode < last) {
      int posOfNextDxfIndex = fieldCode.indexOf(FLD_IDX_PREFIX, posOfNextFieldCode);
      if (posOfNextDxfIndex < 0) {
        posOfNextFieldCode = last;
        break;
      }
      sb.append(fieldCode, nextPos, posOfNextDxfIndex);

      posOfNextFieldCode = posOfNextDxfIndex + FLD_IDX_PREFIX.length();
      int dxfIndexEnd = fieldCode.indexOf(FLD_IDX_SUFFIX, posOfNextFieldCode);
      if (dxfIndexEnd < 0) {
        Debug.error("Failed to evaluate '%0' in %1", fieldCode, this);
        return null;
      }
      String dxfIndexString = fieldCode.substring(posOfNextFieldCode, dxfIndexEnd);
      try {
        int idx = Integer.parseInt(dxfIndexString);
        if (idx < 0 || idx >= childFields.size()) {
          Debug.error("Invalid field index %0 in %1", idx, childFields.size());
          return null;
        }
        AcField field = childFields.get(idx);
        String childString = field.getEvaluated();
        if (childString == null) {
          Debug.error("Could not evaluate sub field %0 for field %1, giving up!", field, this);
          return null;
        }
        sb.append(childString);
      } catch (NumberFormatException e) {
        Debug.error("Incorrect number %0 in %1", dxfIndexString, this);
        return null;
      }
      // Continue searching after ">%", so the suffix is never copied into the result.
      posOfNextFieldCode = dxfIndexEnd + FLD_IDX_SUFFIX.length();
      nextPos = posOfNextFieldCode;
    }
    // Add remainder
    sb.append(fieldCode, nextPos, posOfNextFieldCode);
    return sb.toString();
  }

  /**
   * Gets the format string. This is used to format the result of evaluation.
   *
   * @return the format string
   */
  @NotNull
  public String getFormatString() {
    return formatString;
  }

  /**
   * Sets the format string.
   *
   * @param formatString the format string
   */
  public void setFormatString(@NotNull final String formatString) {
    this.formatString = formatString;
  }

  /**
   * Returns the evaluation flags.
   *
   * @return the evaluation flags
   */
  @NotNull
  public EnumBitMask<EvaluationFlags> getEvaluationFlags() {
    return evaluationFlags;
  }

  /**
   * Sets the evaluation flags.
   *
   * @param evaluationFlags the evaluation flags
   */
  public void setEvaluationFlags(@NotNull final EnumBitMask<EvaluationFlags> evaluationFlags) {
    this.evaluationFlags = evaluationFlags;
  }

  /**
   * Returns the filing option flags.
   *
   * @return the filing option flags
   */
  @NotNull
  public EnumBitMask<FilingOptionFlags> getFilingOptionFlags() {
    return filingOptionFlags;
  }

  /**
   * Sets the filing option flags.
   *
   * @param filingOptionFlags the filing option flags
   */
  public void setFilingOptionFlags(@NotNull final EnumBitMask<FilingOptionFlags> filingOptionFlags) {
    this.filingOptionFlags = filingOptionFlags;
  }

  /**
   * Returns the field state flags.
   * The meaning of {@link FieldStateFlags#Evaluated} and {@link FieldStateFlags#Cached}
   * are not clear.
   *
   * @return the field state flags
   */
  @NotNull
  public EnumBitMask<FieldStateFlags> getFieldStateFlags() {
    return fieldStateFlags;
  }

  /**
   * Sets the field state flags.
   *
   * @param fieldStateFlags the field state flags
   */
  public void setFieldStateFlags(@NotNull final EnumBitMask<FieldStateFlags> fieldStateFlags) {
    this.fieldStateFlags = fieldStateFlags;
  }

  /**
   * Returns the evaluation status flags.
   *
   * @return the evaluation status flags
   */
  @NotNull
  public EnumBitMask<EvaluationStatusFlags> getEvaluationStatusFlags() {
    return evaluationStatusFlags;
  }

  /**
   * Sets the evaluation status flags.
   *
   * @param evaluationStatusFlags the evaluation status flags
   */
  public void setEvaluationStatusFlags(@NotNull final EnumBitMask<EvaluationStatusFlags> evaluationStatusFlags) {
    this.evaluationStatusFlags = evaluationStatusFlags;
  }

  /**
   * Returns the evaluation error code.
   *
   * @return the evaluation error code
   */
  public int getEvaluationErrorCode() {
    return evaluationErrorCode;
  }

  /**
   * Sets the evaluation error code.
   *
   * @param evaluationErrorCode the evaluation error code
   */
  public void setEvaluationErrorCode(int evaluationErrorCode) {
    this.evaluationErrorCode = evaluationErrorCode;
  }

  /**
   * Gets the evaluation error message.
   *
   * @return the evaluation error message
   */
  @NotNull
  public String getEvaluationErrorMessage() {
    return evaluationErrorMessage;
  }

  /**
   * Sets the evaluation error message.
   *
   * @param evaluationErrorMessage the evaluation error message
   */
  public void setEvaluationErrorMessage(@NotNull final String evaluationErrorMessage) {
    this.evaluationErrorMessage = evaluationErrorMessage;
  }

  /**
   * Returns the value of this field.
   *
   * @return the value of this field
   */
  @NotNull
  public DataValue getValue() {
    return value;
  }

  /**
   * Sets the value of this field.
   *
   * @param value the value of this field
   */
  public void setValue(@NotNull DataValue value) {
    this.value = value;
  }

  /**
   * Gets the value string.
   *
   * @return the value string
   */
  @NotNull
  public String getValueString() {
    return valueString;
  }

  /**
   * Sets the value string.
   *
   * @param valueString the value string
   */
  public void setValueString(@NotNull final String valueString) {
    this.valueString = valueString;
  }

  /**
   * Gets the child fields.
   *
   * @return the child fields
   */
  @NotNull
  public List<AcField> getChildFields() {
    return childFields;
  }

  /**
   * Sets the child fields.
   *
   * @param childFields the child fields
   */
  public void setChildFields(@NotNull final List<AcField> childFields) {
    this.childFields = childFields;
  }

  /**
   * Gets all objects of the dwg that are referenced by this field.
   *
   * @return a list of handles of field objects
   */
  @NotNull
  public List<AcHandle> getFieldObjects() {
    return fieldObjects;
  }

  /**
   * Sets the field objects.
   *
   * @param fieldObjects the field objects
   */
  public void setFieldObjects(@NotNull final List<AcHandle> fieldObjects) {
    this.fieldObjects = fieldObjects;
  }

  /**
   * Returns the value map.
   * @return the value map.
   */
  @NotNull
  public Map<String, DataValue> getValueMap() {
    return valueMap;
  }

  /**
   * Sets the value map.
   * @param valueMap the value map to set
   */
  public void setValueMap(@NotNull Map<String, DataValue> valueMap) {
    this.valueMap = valueMap;
  }

  /**
   * While a DataValue is being read, it is the active reader and receives every group first. Only
   * when no reader is active are the groups interpreted as field properties.
   */
  @Override
  public boolean setGroup(short type, @NotNull String value, @NotNull final DxfReadState state) {
    final StackedDxfIOInterface reader = StackedIOHelper.getActiveReader(state);
    if (reader != null) {
      return reader.setGroup(type, value, state);
    }

    // Field groups are interpreted only inside the AcDbField subclass section. Outside it,
    // everything falls through to the base class.
    if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (type) {
        case 1:   this.evaluatorId = value;               return true;

        // Both codes are appended in order, so a long field code split over several groups is
        // rebuilt as one string. A second FIELD record read into the same object would append to
        // the old text.
        case 2:
        case 3:   this.fieldCode = fieldCode + value;     return true;

        case 4:   this.formatString = value;              return true;

        // The group value is the key. The new DataValue becomes the active reader, so the groups
        // that follow belong to it until it is popped. A repeated key replaces the earlier map
        // entry.
        case 6:   final DataValue dv = new DataValue();
                  StackedIOHelper.pushActiveReader(state, dv);
                  valueMap.put(value, dv);
                  return true;

        // Any key is accepted here. A key other than the default one only produces a warning and
        // still sets the field's own value.
        case 7:   if (!DEFAULT_KEY.equals(value)) {
                    Debug.warn("Unexpected FIELD own key '%0'", value);
                  }
                  this.value = new DataValue();
                  StackedIOHelper.pushActiveReader(state, this.value);
                  return true;

        // Like the field code, the value string is accumulated from all 9 and 301 groups in the
        // order they arrive.
        case 9:
        case 301: this.valueString = valueString + value; return true;

        case 300: this.evaluationErrorMessage = value;    return true;

        // Children are added only when the handle is resolved after reading. Children therefore
        // appear in resolution order, and a handle that resolves to a non-field is logged and
        // skipped.
        case 360: state.addHandleResolver(AcHandle.parseHandle(value), (owner) -> {
                      final AcField fld = owner.getObjectAs(AcField.class);
                      if (fld == null) {
                        Debug.error("Not a FIELD: %0", owner.getObject());
                      } else {
                        childFields.add(fld);
                      }
                    });
                  return true;

        // Referenced objects are collected lazily in the same way, with no check of their type.
        case 331: state.addHandleResolver(AcHandle.parseHandle(value),
                                          (owner) -> fieldObjects.add(owner));
                  return true;
      }
    } else if (type == 100 && AUTOCAD_CLASS_NAME.equals(value)) {
      // The reader stack is set up as soon as the AcDbField subclass marker arrives, before any of
      // its groups. Codes 6 and 7 depend on this stack.
      StackedIOHelper.initStack(state);
    }

    // Unhandled codes, and handled codes outside the subclass section, go to the base class.
    return super.setGroup(type, value, state);
  }

  /**
   * The numeric overloads only forward to an active DataValue reader. The field itself keeps no
   * values of these types.
   */
  @Override
  public boolean setGroup(short type, double value, @NotNull final DxfReadState state) {
    final StackedDxfIOInterface reader = StackedIOHelper.getActiveReader(state);
    if (reader != null) {
      return reader.setGroup(type, value, state);
    }
    return super.setGroup(type, value, state);
  }

  @Override
  public boolean setGroup(short type, short value, @NotNull final DxfReadState state) {
    final StackedDxfIOInterface reader = StackedIOHelper.getActiveReader(state);
    if (reader != null) {
      return reader.setGroup(type, value, state);
    }
    return super.setGroup(type, value, state);
  }

  @Override
  public boolean setGroup(short type, int value, @NotNull final DxfReadState state) {
    final StackedDxfIOInterface reader = StackedIOHelper.getActiveReader(state);
    if (reader != null) {
      return reader.setGroup(type, value, state);
    }

    // Only the flag, status and error-code groups are stored. The count groups are derived from
    // the lists when writing.
    if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (type) {
        // The child count is recomputed from the collected 360 handles when writing.
        case 90:  // number of children, ignored
                  return true;

        case 91:  this.evaluationFlags = EvaluationFlags.fromInternal(value); return true;
        case 92:  this.filingOptionFlags = FilingOptionFlags.fromInternal(value); return true;
        // The value-map size is recomputed from the 6 entries when writing.
        case 93:  return true;
        case 94:  this.fieldStateFlags = FieldStateFlags.fromInternal(value); return true;
        case 95:  this.evaluationStatusFlags = EvaluationStatusFlags.fromInternal(value); return true;
        case 96:  this.evaluationErrorCode = value; return true;
        case 97:  // just ignore, this equals the number of 331 entries.
                  return true;
      }
    }

    return super.setGroup(type, value, state);
  }

  @Override
  public boolean setGroup(short type, long value, @NotNull final DxfReadState state) {
    final StackedDxfIOInterface reader = StackedIOHelper.getActiveReader(state);
    if (reader != null) {
      return reader.setGroup(type, value, state);
    }
    return super.setGroup(type, value, state);
  }

  @Override
  public boolean setGroup(short type, @NotNull byte[] value, @NotNull DxfReadState state) {
    final StackedDxfIOInterface reader = StackedIOHelper.getActiveReader(state);
    if (reader != null) {
      return reader.setGroup(type, value, state);
    }
    return super.setGroup(type, value, state);
  }

  /**
   * Write order matters because reading depends on it. The counts come before their entries, the
   * own value is written after code 7, and each map value is written right after its 6 key, so
   * reading can push the matching reader.
   */
  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    // Nothing is written at all when the version is older than 2004.
    if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
      return;
    }
    writePreamble(writer);
    writer.write(1, evaluatorId);
    // The field code is split between codes 2 and 3. Reading appends both, so the full string
    // comes back.
    writeExtendedString(writer, 2, 3, fieldCode);
    // The format string (code 4) is written only for versions older than 2007.
    if (!writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
      writer.write(4, formatString);
    }
    writer.writeInt32(90, childFields.size());
    for (AcField field: childFields) {
      writer.writeHandle(360, field);
    }
    // The count of 97 is written from the list size. Reading ignores it.
    writer.writeInt32(97, fieldObjects.size());
    for (AcHandle fieldObject: fieldObjects) {
      writer.write(331, fieldObject);
    }
    writer.write(91, evaluationFlags);
    writer.write(92, filingOptionFlags);
    writer.write(94, fieldStateFlags);
    writer.write(95, evaluationStatusFlags);
    writer.writeInt32(96, evaluationErrorCode);
    writer.write(300, evaluationErrorMessage);

    // the field's own value is written under the default key
    writer.write(7, DEFAULT_KEY);
    // The value follows the default key immediately, because reading code 7 pushes the reader that
    // consumes these groups.
    value.write(writer);
    // The value string is split between 301 and 9. Reading concatenates both codes, so the full
    // string comes back.
    writeExtendedString(writer, 301, 9, valueString);
    // The map size goes under 93, which reading ignores. The map's iteration order decides the
    // order of the key/value pairs.
    writer.writeInt32(93, valueMap.size());
    for (java.util.Map.Entry<String, DataValue> vme: valueMap.entrySet()) {
      writer.write(6, vme.getKey());
      vme.getValue().write(writer);
    }
  }

  @Override
  @NotNull
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  /**
   * The Text flag is added to the basic flags, since field code, values and messages hold user
   * text.
   */
  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
  }

  //-- helper enums --------------------------------------------------------

  /**
   * Evaluation flags.
   */
  public enum EvaluationFlags implements BitFlag {
    OnOpen(0),
    OnSave(1),
    InPlot(2),
    WhenPacked(3),
    OnRegeneration(4),
    OnDemand(5);

    /** No flags set.*/
    public static final EnumBitMask<EvaluationFlags> NEVER = EnumBitMask.NONE32.cast(EvaluationFlags.class);

    @NotNull
    private final BitFlag flag;

    /**
     * Each constant wraps a SimpleBitFlag built from its index. The bit tests of the whole mask
     * are delegated to that flag.
     */
    EvaluationFlags(int index) {
      this.flag = SimpleBitFlag.get(index);
    }

    @Override
    public boolean isSetIn(@NotNull final BitMask mask) {
      return flag.isSetIn(mask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull final BitMask mask) {
      return flag.setIn(mask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull final BitMask mask) {
      return flag.clearIn(mask);
    }

    /**
     * This wraps a raw 32-bit group value without checking it. Bits with no constant are kept in
     * the mask but reported by no constant.
     */
    @NotNull
    public static EnumBitMask<EvaluationFlags> fromInternal(final int i) {
      return EnumBitMask.get32(i, EvaluationFlags.class);
    }
  }

  /**
   * Filing option flags.
   */
  public enum FilingOptionFlags implements BitFlag {
    DontFileFieldResult(0);

    /** No flags set.*/
    public static final EnumBitMask<FilingOptionFlags> NONE = EnumBitMask.NONE32.cast(FilingOptionFlags.class);

    @NotNull
    private final BitFlag flag;

    FilingOptionFlags(int index) {
      this.flag = SimpleBitFlag.get(index);
    }

    @Override
    public boolean isSetIn(@NotNull final BitMask mask) {
      return flag.isSetIn(mask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull final BitMask mask) {
      return flag.setIn(mask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull final BitMask mask) {
      return flag.clearIn(mask);
    }

    @NotNull
    public static EnumBitMask<FilingOptionFlags> fromInternal(final int i) {
      return EnumBitMask.get32(i, FilingOptionFlags.class);
    }
  }

  /**
   * Field state flags.
   */
  public enum FieldStateFlags implements BitFlag {
    Initialized(0),
    Compiled(1),
    Modified(2),
    Evaluated(3),
    Cached(4);

    /** No flags set.*/
    public static final EnumBitMask<FieldStateFlags> NONE = EnumBitMask.NONE32.cast(FieldStateFlags.class);

    @NotNull
    private final BitFlag flag;

    FieldStateFlags(int index) {
      this.flag = SimpleBitFlag.get(index);
    }

    @Override
    public boolean isSetIn(@NotNull final BitMask mask) {
      return flag.isSetIn(mask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull final BitMask mask) {
      return flag.setIn(mask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull final BitMask mask) {
      return flag.clearIn(mask);
    }

    @NotNull
    public static EnumBitMask<FieldStateFlags> fromInternal(final int i) {
      return EnumBitMask.get32(i, FieldStateFlags.class);
    }
  }

  /**
   * Evaluation status flags.
   */
  public enum EvaluationStatusFlags implements BitFlag {
    /**
     * The default mask of a new field, UNCHECKED, has only NotEvaluated set. NONE has no bits at
     * all.
     */
    NotEvaluated(0),
    Success(1),
    NoEvaluatorFOund(2),
    SyntayError(3),
    InvalidCode(4),
    InvalidContext(5),
    OtherError(6);

    /** No flags set.*/
    public static final EnumBitMask<EvaluationStatusFlags> NONE = EnumBitMask.NONE32.cast(EvaluationStatusFlags.class);

    /** Only the {@link #NotEvaluated} flag set.*/
    public static final EnumBitMask<EvaluationStatusFlags> UNCHECKED = EnumBitMask.get32(EvaluationStatusFlags.NotEvaluated);

    @NotNull
    private final BitFlag flag;

    EvaluationStatusFlags(int index) {
      this.flag = SimpleBitFlag.get(index);
    }

    @Override
    public boolean isSetIn(@NotNull final BitMask mask) {
      return flag.isSetIn(mask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull final BitMask mask) {
      return flag.setIn(mask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull final BitMask mask) {
      return flag.clearIn(mask);
    }

    @NotNull
    public static EnumBitMask<EvaluationStatusFlags> fromInternal(final int i) {
      return EnumBitMask.get32(i, EvaluationStatusFlags.class);
    }
  }
}
