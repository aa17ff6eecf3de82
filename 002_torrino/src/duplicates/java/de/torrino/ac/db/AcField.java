/*
 * Holds one field object of a drawing: an evaluator id, a field code whose placeholders point at
 * child fields, four flag masks, error details, a main DataValue, a value string, handles to other
 * objects and a keyed map of extra DataValues. Reading goes through the setGroup overloads, one
 * DXF group at a time; a nested DataValue, once pushed as the active reader, receives the groups
 * that follow. write emits the same groups in a fixed order, with counts taken from the current
 * list and map sizes. deepCopyFrom fills a clone, and clone listeners patch in child fields and
 * handles later. getEvaluated builds display text by recursively substituting evaluated children
 * into the field code.
 */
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
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Indexable;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getSameObject always returns null, so a copy of a field is always a newly created instance
 * rather than a match found in the target drawing.
 */
public class AcField extends AcObject<AcField> {
    public static final String DXF_RECORD_NAME = "FIELD";
    public static final String AUTOCAD_CLASS_NAME = "AcDbField";

    /**
     * Selects how getEvaluated works: "_text" substitutes child placeholders, "AcVar" returns
     * valueString, and any other id, including this initial empty string, yields null.
     */
    @NotNull private String evaluatorId = "";
    /**
     * Filled by appending every group 2 and 3 value, so a long code read in several pieces is
     * joined in read order.
     */
    @NotNull private String fieldCode;
    @NotNull private String formatString;
    @NotNull private EnumBitMask<EvaluationFlags> evaluationFlags;
    @NotNull private EnumBitMask<FilingOptionFlags> filingOptionFlags;
    @NotNull private EnumBitMask<FieldStateFlags> fieldStateFlags;
    @NotNull private EnumBitMask<EvaluationStatusFlags> evaluationStatusFlags;
    private int evaluationErrorCode;
    @NotNull private String evaluationErrorMessage;
    /**
     * Written under the key DEFAULT_KEY with group 7; reading group 7 replaces this object with a
     * fresh DataValue.
     */
    @NotNull private DataValue value;
    /**
     * Read groups 9 and 301 are both appended here, so the stored text is their concatenation in
     * read order.
     */
    @NotNull private String valueString;
    /**
     * Order matters: the index n in a placeholder "%<\_FldIdx n>%" selects the element at position
     * n of this list.
     */
    @NotNull private List<AcField> childFields;
    @NotNull private List<AcHandle> fieldObjects;
    /**
     * A HashMap, so write emits the entries in hash iteration order, which can differ from the
     * order they were read in.
     */
    @NotNull private Map<String,DataValue> valueMap;

    public AcField(@NotNull Drawing drawing) {
        super(drawing);
        // Starting from empty strings lets setGroup append with += without producing a leading
        // "null".
        formatString = fieldCode = "";
        evaluationFlags = EvaluationFlags.NEVER;
        filingOptionFlags = FilingOptionFlags.NONE;
        fieldStateFlags = FieldStateFlags.NONE;
        // Unlike the other three masks, which start with no bits, the status starts with the
        // NotEvaluated bit set.
        evaluationStatusFlags = EvaluationStatusFlags.UNCHECKED;
        evaluationErrorMessage = "";
        value = new DataValue();
        valueString = "";
        childFields = new ArrayList<>();
        fieldObjects = new ArrayList<>();
        valueMap = new HashMap<>();
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> db, @NotNull CloneContext context) {
        super.deepCopyFrom(db, context);
        // The source must be an AcField; any other object makes this cast throw
        // ClassCastException.
        AcField dbField = (AcField) db;
        this.evaluatorId = dbField.evaluatorId;
        this.fieldCode = dbField.fieldCode;
        this.formatString = dbField.formatString;

        // The same mask objects are assigned here rather than rebuilt; the setters also replace a
        // whole mask at once.
        this.evaluationFlags = dbField.evaluationFlags;
        this.filingOptionFlags = dbField.filingOptionFlags;
        this.fieldStateFlags = dbField.fieldStateFlags;
        this.evaluationStatusFlags = dbField.evaluationStatusFlags;
        this.evaluationErrorCode = dbField.evaluationErrorCode;
        this.evaluationErrorMessage = dbField.evaluationErrorMessage;

        // The DataValue is deep cloned through the shared context so that any references it holds
        // follow the clone mapping.
        this.value = dbField.value.getDeepClone(context);
        this.valueString = dbField.valueString;
        this.childFields = new ArrayList<>(dbField.childFields.size());
        for (AcField childField : dbField.childFields) {
            // The index is taken before the add, so the callback's set(idx, f) targets the slot
            // this add creates, even when the clone is delivered later.
            final int idx = childFields.size();
            this.childFields.add(getDeepCloneOf(childField, context, CloneContext.CloneCreation.SharedCreate,
                    f -> childFields.set(idx, f)));
        }

        this.fieldObjects = new ArrayList<>(dbField.fieldObjects.size());
        for (AcHandle fieldObject : dbField.fieldObjects) {
            final int idx = fieldObjects.size();
            // A null placeholder keeps each handle at its source position until the listener
            // stores the new handle; a slot whose listener never fires stays null and is removed
            // when cloning finishes.
            this.fieldObjects.add(null);
            context.addCloneListener(fieldObject, CloneContext.CloneCreation.SharedCreate,
                    (oh, nh) -> fieldObjects.set(idx, nh));
        }

        // Keys are reused as they are; each value is deep cloned so its references follow the
        // clone context.
        this.valueMap = new HashMap<>(dbField.valueMap.size());
        for (Map.Entry<String, DataValue> dataValueEntry : dbField.valueMap.entrySet()) {
            this.valueMap.put(dataValueEntry.getKey(), dataValueEntry.getValue().getDeepClone(context));
        }

        // Clean up when cloning has finished
        context.addFinishedCloningListener(dbField.getHandle(), (oh, nh, c) -> {
            // Remove all null child fields
            for (int i=childFields.size(); --i >= 0; ) {
                // The prefix decrement starts at size-1 and stops after index 0. Going backwards
                // means a removal never shifts entries not yet checked. For example, [A, null, B]:
                // i=2 keeps B, i=1 removes the null, i=0 keeps A, giving [A, B].
                if (childFields.get(i) == null) {
                    childFields.remove(i);
                }
            }
            // Remove all null field objects
            for (int i=fieldObjects.size(); --i >= 0; ) {
                // The same backward pass as for the child fields, so the surviving handles keep
                // their relative order.
                if ((fieldObjects.get(i) == null)) {
                    fieldObjects.remove(i);
                }
            }
        });
    }

    @Override
    @Nullable
    public AcField getSameObject(@NotNull Drawing drawing) {
        // There's no point to do any look-ups for a FIELD. They always get copied.
        return null;
    }

    @Override
    @NotNull
    protected AcField create(@NotNull Drawing drawing) {
        return new AcField(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // A class register entry is needed for any version from R13 on.
        return version.isR13orNewer();
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        // Double dispatch: the visitor's AcField overload is selected at compile time here.
        visitor.visit(this);
    }

    @NotNull
    public String getEvaluatorId() {
        return evaluatorId;
    }

    public void setEvaluatorId(@NotNull String evaluatorId) {
        this.evaluatorId = evaluatorId;
    }

    @NotNull
    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(@NotNull String fieldCode) {
        this.fieldCode = fieldCode;
    }

    @Nullable
    public String getEvaluated() {
        // A switch on a String compares with equals; evaluatorId is kept non-null, since a null
        // here would throw NullPointerException. "AcVar" returns the stored valueString without
        // any computation.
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
    /**
     * A placeholder is this prefix, a decimal child index and the suffix. Because of the Java
     * escape, the prefix is the 11 characters %, <, backslash, underscore, FldIdx and a space.
     */
    public static final String FLD_IDX_PREFIX = "%<\\_FldIdx ";
    public static final String FLD_IDX_SUFFIX = ">%";
    @Nullable
    private String getEvaluatedText() {
        // Trace for fieldCode "A%<\_FldIdx 1>%B" with two children: the prefix is found at 1, so
        // "A" is appended and the scan moves to 12. The suffix is found at 13, the index "1"
        // selects child 1 and its text is appended, and the scan moves to 15. No further prefix
        // exists, and the remainder "B" is appended. An empty fieldCode skips the loop and returns
        // "".
        StringBuilder sb = new StringBuilder();
        int nextPos = 0;
        int posOfNextFieldCode = 0;
        final int last = fieldCode.length();
        while (posOfNextFieldCode < last) {
            int posOfNextDxfIndex = fieldCode.indexOf(FLD_IDX_PREFIX, posOfNextFieldCode);
            if (posOfNextDxfIndex < 0) {
                // Moving the scan position to the end makes the final substring(nextPos,
                // posOfNextFieldCode) cover the whole tail after the last placeholder.
                posOfNextFieldCode = last;
                break;
            }
            // Copies the literal text between the end of the previous placeholder, or the start,
            // and this placeholder.
            sb.append(fieldCode.substring(nextPos, posOfNextDxfIndex));

            posOfNextFieldCode = posOfNextDxfIndex + FLD_IDX_PREFIX.length();
            int dxfIndexEnd = fieldCode.indexOf(FLD_IDX_SUFFIX, posOfNextFieldCode);
            // An unterminated placeholder aborts the whole evaluation with null rather than
            // emitting partial text.
            if (dxfIndexEnd < 0) {
                Debug.error("Failed to evaluate '%0' in %1", fieldCode, this);
                return null;
            }
            // The text between prefix and suffix must parse as a plain int; extra spaces or signs
            // other than minus fail with NumberFormatException.
            String dxfIndexString = fieldCode.substring(posOfNextFieldCode, dxfIndexEnd);
            try {
                int idx = Integer.parseInt(dxfIndexString);
                // An index outside 0..size-1 makes the whole result null, as does a child that
                // cannot be evaluated.
                if (idx < 0 || idx >= childFields.size()) {
                    Debug.error("Invalid field index %0 in %1", idx, childFields.size());
                    return null;
                }
                AcField field = childFields.get(idx);
                // Children are evaluated recursively with their own evaluator ids, so a child can
                // itself be text with placeholders or a variable.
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
            // Skips past the 2-character suffix; nextPos marks where the next literal run begins.
            posOfNextFieldCode = dxfIndexEnd + FLD_IDX_SUFFIX.length();
            nextPos = posOfNextFieldCode;
        }
        // Add remainder
        sb.append(fieldCode.substring(nextPos, posOfNextFieldCode));
        return sb.toString();
    }

    @NotNull
    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(@NotNull String formatString) {
        this.formatString = formatString;
    }

    @NotNull
    public EnumBitMask<EvaluationFlags> getEvaluationFlags() {
        return evaluationFlags;
    }

    public void setEvaluationFlags(@NotNull EnumBitMask<EvaluationFlags> evaluationFlags) {
        this.evaluationFlags = evaluationFlags;
    }

    @NotNull
    public EnumBitMask<FilingOptionFlags> getFilingOptionFlags() {
        return filingOptionFlags;
    }

    public void setFilingOptionFlags(@NotNull EnumBitMask<FilingOptionFlags> filingOptionFlags) {
        this.filingOptionFlags = filingOptionFlags;
    }

    @NotNull
    public EnumBitMask<FieldStateFlags> getFieldStateFlags() {
        return fieldStateFlags;
    }

    public void setFieldStateFlags(@NotNull EnumBitMask<FieldStateFlags> fieldStateFlags) {
        this.fieldStateFlags = fieldStateFlags;
    }

    @NotNull
    public EnumBitMask<EvaluationStatusFlags> getEvaluationStatusFlags() {
        return evaluationStatusFlags;
    }

    public void setEvaluationStatusFlags(@NotNull EnumBitMask<EvaluationStatusFlags> evaluationStatusFlags) {
        this.evaluationStatusFlags = evaluationStatusFlags;
    }

    public int getEvaluationErrorCode() {
        return evaluationErrorCode;
    }

    public void setEvaluationErrorCode(int evaluationErrorCode) {
        this.evaluationErrorCode = evaluationErrorCode;
    }

    @NotNull
    public String getEvaluationErrorMessage() {
        return evaluationErrorMessage;
    }

    public void setEvaluationErrorMessage(@NotNull String evaluationErrorMessage) {
        this.evaluationErrorMessage = evaluationErrorMessage;
    }

    @NotNull
    public DataValue getValue() {
        return value;
    }

    public void setValue(@NotNull DataValue value) {
        this.value = value;
    }

    @NotNull
    public String getValueString() {
        return valueString;
    }

    public void setValueString(@NotNull String valueString) {
        this.valueString = valueString;
    }

    @NotNull
    public Indexable<AcField> getChildFields() {
        return Indexable.viewList(childFields);
    }

    /**
     * Clears the list and then refills it, so the same list instance is kept.
     */
    public void setChildFields(@NotNull Countable<AcField> fields) {
        childFields.clear();
        fields.addAllTo(childFields);
    }

    public void addChildField(@NotNull AcField field) {
        childFields.add(field);
    }

    @NotNull
    public Indexable<AcHandle> getFieldObjects() {
        return Indexable.viewList(fieldObjects);
    }

    /**
     * The parameter shadows the field, so this. names the stored list and the bare name names the
     * source.
     */
    public void setFieldObjects(@NotNull Countable<AcHandle> fieldObjects) {
        this.fieldObjects.clear();
        fieldObjects.addAllTo(this.fieldObjects);
    }

    public void addFieldObject(@NotNull AcHandle fieldObject) {
        this.fieldObjects.add(fieldObject);
    }

    @NotNull
    public Dict<String, DataValue> getValueMap() {
        return Dict.viewMap(valueMap);
    }

    /**
     * As with setFieldObjects, the parameter shadows the field; the map is cleared and refilled,
     * not replaced.
     */
    public void setValueMap(@NotNull Dict<String, DataValue> valueMap) {
        this.valueMap.clear();
        valueMap.addAllTo(this.valueMap);
    }

    /**
     * An existing entry with the same key is overwritten.
     */
    public void putValue(@NotNull String key, @NotNull DataValue value) {
        this.valueMap.put(key, value);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        // While a nested reader is active on the stack, every group goes to it first, even codes
        // this class handles itself below; the other setGroup overloads apply the same check.
        StackedDxfIOInterface stackedInterface = StackedIOHelper.getActiveReader(readState);
        if (stackedInterface != null) {
            return stackedInterface.setGroup(groupCode, value, readState);
        }
        // Field-specific codes are only interpreted inside this object's own class section;
        // outside it, groups go straight to the superclass.
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            boolean result = true;
            switch (groupCode) {
                case 1:
                    this.evaluatorId = value;
                    break;
                case 2:
                case 3:
                    this.fieldCode += value;
                    break;
                case 4:
                    this.formatString = value;
                    break;
                // The key names a new DataValue, stored in the map at once and pushed as the
                // active reader, so the following groups fill it through the stack check at the
                // top of each overload.
                case 6: {
                    DataValue child = new DataValue();
                    StackedIOHelper.pushActiveReader(readState, child);
                    this.valueMap.put(value, child);
                    break;
                }
                case 7:
                    // Any other key only logs a warning; the value is still read into the main
                    // DataValue.
                    if (!DEFAULT_KEY.equals(value)) {
                        Debug.warn("Unexpected FIELD own key '%0'", value);
                    }
                    this.value = new DataValue();
                    StackedIOHelper.pushActiveReader(readState, this.value);
                    break;
                case 9:
                case 301:
                    this.valueString += value;
                    break;
                case 300:
                    this.evaluationErrorMessage = value;
                    break;
                case 331:
                    // The handle is not known yet; the resolver appends it once the read state
                    // resolves it, not at this point.
                    readState.addHandleResolver(AcHandle.parseHandle(value), h -> this.fieldObjects.add(h));
                    break;
                case 360: {
                    // Field
                    readState.addHandleResolver(AcHandle.parseHandle(value), h -> {
                        AcField f = h.getObjectAs(AcField.class);
                        if (f == null) {
                            Debug.error("Not a FIELD: %0", h.getObject());
                        } else {
                            this.childFields.add(f);
                        }
                    });
                    break;
                }
                default:
                    // Unknown codes fall through to the superclass, whose answer becomes the
                    // return value.
                    result = super.setGroup(groupCode, value, readState);
            }
            return result;
        }
        // The class marker for this class sets up the reader stack before the superclass records
        // the marker, so the nested readers pushed by codes 6 and 7 have a stack to go on.
        if (groupCode == 100 && AUTOCAD_CLASS_NAME.equals(value)) {
            StackedIOHelper.initStack(readState);
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        // No double-valued codes belong to the field itself; such groups either reach an active
        // nested reader or the superclass.
        StackedDxfIOInterface stackedInterface = StackedIOHelper.getActiveReader(readState);
        if (stackedInterface != null) {
            return stackedInterface.setGroup(groupCode, value, readState);
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        // Short-valued groups likewise go only to an active nested reader or to the superclass.
        StackedDxfIOInterface stackedInterface = StackedIOHelper.getActiveReader(readState);
        if (stackedInterface != null) {
            return stackedInterface.setGroup(groupCode, value, readState);
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        StackedDxfIOInterface stackedInterface = StackedIOHelper.getActiveReader(readState);
        if (stackedInterface != null) {
            return stackedInterface.setGroup(groupCode, value, readState);
        }
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            boolean result = true;
            switch (groupCode) {
                // Codes 90, 93 and 97 carry entry counts. They are consumed without storing
                // because the lists and the map grow as their entries arrive, and write recomputes
                // the counts from the sizes.
                case 90:
                    // simple means to eat the value
                    break;
                case 91:
                    // The raw 32-bit value is wrapped as a mask of this enum type; bits without a
                    // constant are passed on as fromInternal handles them.
                    this.evaluationFlags = EvaluationFlags.fromInternal(value);
                    break;
                case 92:
                    this.filingOptionFlags = FilingOptionFlags.fromInternal(value);
                    break;
                case 93:
                    // simple means to eat the value
                    break;
                case 94:
                    this.fieldStateFlags = FieldStateFlags.fromInternal(value);
                    break;
                case 95:
                    this.evaluationStatusFlags = EvaluationStatusFlags.fromInternal(value);
                    break;
                case 96:
                    // The error code is kept as the raw int, with no check of its range.
                    this.evaluationErrorCode = value;
                    break;
                case 97:
                    // simple means to eat the value
                    break;
                default:
                    result = super.setGroup(groupCode, value, readState);
            }
            return result;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
        // Long-valued groups go to an active nested reader or to the superclass.
        StackedDxfIOInterface stackedInterface = StackedIOHelper.getActiveReader(readState);
        if (stackedInterface != null) {
            return stackedInterface.setGroup(groupCode, value, readState);
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
        // Binary groups go to an active nested reader or to the superclass.
        StackedDxfIOInterface stackedInterface = StackedIOHelper.getActiveReader(readState);
        if (stackedInterface != null) {
            return stackedInterface.setGroup(groupCode, value, readState);
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfOut) throws AcException {
        // The object's own drawing version decides whether anything is written: below 2004 the
        // field is skipped entirely. The format-string check below uses the output's version
        // instead.
        if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
            // Don't write
            return;
        }
        writePreamble(dxfOut);
        dxfOut.write(1, evaluatorId);
        // Written under the 2/3 code pair that setGroup concatenates when reading.
        writeExtendedString(dxfOut, 2, 3, fieldCode);
        if (!dxfOut.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            // The format string (group 4) is written only when the output version is older than
            // 2007.
            dxfOut.write(4, formatString);
        }
        // Each count goes before its entries: 90 before the 360 child handles and 97 before the
        // 331 object handles.
        dxfOut.writeInt32(90, childFields.size());
        for (AcField f : childFields) {
            dxfOut.writeHandle(360, f);
        }
        dxfOut.writeInt32(97, fieldObjects.size());
        for (AcHandle handle : fieldObjects) {
            dxfOut.write(331, handle);
        }
        dxfOut.write(91, evaluationFlags);
        dxfOut.write(92, filingOptionFlags);
        dxfOut.write(94, fieldStateFlags);
        dxfOut.write(95, evaluationStatusFlags);
        dxfOut.writeInt32(96, evaluationErrorCode);
        dxfOut.write(300, evaluationErrorMessage);
        // DEFAULT_KEY under group 7 comes right before the value's own groups, matching the
        // reader, which pushes the main DataValue when it sees group 7.
        dxfOut.write(7, DEFAULT_KEY);
        value.write(dxfOut);
        // The value string is emitted through the 301/9 pair that setGroup appends when reading.
        writeExtendedString(dxfOut, 301, 9, valueString);
        // Code 93 holds the entry count, then each entry is a group 6 key followed by that
        // DataValue's groups.
        dxfOut.writeInt32(93, valueMap.size());
        for (Map.Entry<String, DataValue> entry : valueMap.entrySet()) {
            dxfOut.write(6, entry.getKey());
            entry.getValue().write(dxfOut);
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
        // Missing fields aren't critical.
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Adds the Text flag to the basic flags; the DXF variant below returns the same
        // combination.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector c) {
        // Everything the field refers to is reported: the main value's references, the child
        // fields as objects, the raw handles, and the references inside every map value.
        super.collectReferences(c);
        value.collectReferences(c);
        c.addObjects(childFields);
        c.addHandles(fieldObjects);
        valueMap.values().forEach(v -> v.collectReferences(c));
    }

    /**
     * Evaluator id that makes getEvaluated substitute child placeholders in fieldCode.
     */
    public static final String EVALUATOR_ID_TEXT = "_text";
    /**
     * Key written with group 7 before the main value; reading any other key under group 7 only
     * triggers a warning.
     */
    public static final String DEFAULT_KEY = "ACFD_FIELD_VALUE";
    public static final String EVALUATOR_ID_VARIABLE = "AcVar";
    /**
     * Each constant's number is the bit index given to SimpleBitFlag.get, and the BitFlag methods
     * delegate to that wrapped flag.
     */
    public enum FieldStateFlags implements BitFlag {
        Initialized     (  0),
        Compiled        (  1),
        Modified        (  2),
        Evaluated       (  3),
        Cached          (  4),
        ;
        private final BitFlag flag;

        /**
         * The empty 32-bit mask, cast to this enum type; it is the constructor's default for
         * fieldStateFlags.
         */
        public static final EnumBitMask<FieldStateFlags> NONE = EnumBitMask.NONE32.cast(FieldStateFlags.class);
        FieldStateFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask bm) {
            return flag.isSetIn(bm);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask bm) {
            return flag.setIn(bm);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask bm) {
            return flag.clearIn(bm);
        }

        @NotNull
        public static EnumBitMask<FieldStateFlags> fromInternal(int internalFlags) {
            // Wraps the raw group 94 int as a typed 32-bit mask.
            return EnumBitMask.get32(internalFlags, FieldStateFlags.class);
        }
    }

    /**
     * Only bit index 0 has a constant; any other bits in a read value are left to EnumBitMask to
     * carry.
     */
    public enum FilingOptionFlags implements BitFlag {
        DontFileFieldResult      (  0),
        ;
        private final BitFlag flag;

        /**
         * The empty mask, used as the default for filingOptionFlags.
         */
        public static final EnumBitMask<FilingOptionFlags> NONE = EnumBitMask.NONE32.cast(FilingOptionFlags.class);
        FilingOptionFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask bm) {
            return flag.isSetIn(bm);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask bm) {
            return flag.setIn(bm);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask bm) {
            return flag.clearIn(bm);
        }

        @NotNull
        public static EnumBitMask<FilingOptionFlags> fromInternal(int internalFlags) {
            // Wraps the raw group 92 int as a typed 32-bit mask.
            return EnumBitMask.get32(internalFlags, FilingOptionFlags.class);
        }
    }

    public enum EvaluationFlags implements BitFlag {
        OnOpen          (  0),
        OnSave          (  1),
        InPlot          (  2),
        WhenPacked      (  3),
        OnRegeneration  (  4),
        OnDemand        (  5),
        ;
        private final BitFlag flag;

        /**
         * No evaluation trigger bits set; this is the constructor's default for evaluationFlags.
         */
        public static final EnumBitMask<EvaluationFlags> NEVER = EnumBitMask.NONE32.cast(EvaluationFlags.class);
        EvaluationFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask bm) {
            return flag.isSetIn(bm);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask bm) {
            return flag.setIn(bm);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask bm) {
            return flag.clearIn(bm);
        }

        @NotNull
        public static EnumBitMask<EvaluationFlags> fromInternal(int internalFlags) {
            // Wraps the raw group 91 int as a typed 32-bit mask.
            return EnumBitMask.get32(internalFlags, EvaluationFlags.class);
        }
    }

    public enum EvaluationStatusFlags implements BitFlag {
        NotEvaluated            (  0),
        Success                 (  1),
        NoEvaluatorFOund        (  2),
        SyntaxError             (  3),
        InvalidCode             (  4),
        InvalidContext          (  5),
        OtherError              (  6),
        ;
        private final BitFlag flag;
        public static final EnumBitMask<EvaluationStatusFlags> NONE = EnumBitMask.NONE32.cast(EvaluationStatusFlags.class);
        /**
         * A mask with only the NotEvaluated bit set, used as the constructor's default; NONE above
         * has no bits at all.
         */
        public static final EnumBitMask<EvaluationStatusFlags> UNCHECKED = EnumBitMask.get32(NotEvaluated);
        EvaluationStatusFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask bm) {
            return flag.isSetIn(bm);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask bm) {
            return flag.setIn(bm);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask bm) {
            return flag.clearIn(bm);
        }

        @NotNull
        public static EnumBitMask<EvaluationStatusFlags> fromInternal(int internalFlags) {
            // Wraps the raw group 95 int as a typed 32-bit mask.
            return EnumBitMask.get32(internalFlags, EvaluationStatusFlags.class);
        }
    }
}
