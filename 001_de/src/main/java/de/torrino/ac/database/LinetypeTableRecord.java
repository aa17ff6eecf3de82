package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * A Linetype table record.
 */
public class LinetypeTableRecord extends SymbolTableRecord<LinetypeTableRecord> implements LinetypeSource {
    /**
     * Group code 3.
     */
    private String description;
    /**
     * Read from and written as group 72; setAlignment fires an event only when the value really
     * changes.
     */
    private short alignment = 65; // 'A'
    /**
     * Group code 40. After reading or setPattern it holds the sum of the absolute element lengths.
     */
    private double patternLength;
    /**
     * Elements in file order, or null for a solid line. Group 49 starts a new element, and later
     * element codes go to the last one.
     */
    private List<LinetypeElement> pattern;
    /**
     * Set true in onEnd when an element's flags differ from allTypes; only the special-record
     * branch sets it back to false.
     */
    private boolean hasComplexElements;

    LinetypeTableRecord(Document doc) {
        // The default name makes this record special, so finishReading never keeps a pattern for
        // it.
        this("Continuous", doc);
    }

    LinetypeTableRecord(String name, Document doc) {
        super(name, doc);
    }

    @Override
    protected void copyFrom(DbObject src, CopyContext context) {
        super.copyFrom(src, context);
        final LinetypeTableRecord source = (LinetypeTableRecord) src;
        this.description = source.description;
        this.alignment = source.alignment;
        this.patternLength = source.patternLength;
        // A null source pattern leaves this record's pattern as it was.
        if (source.pattern != null) {
            // Deep copy of the elements, with their text style references resolved through the
            // copy context.
            this.pattern = new ArrayList<LinetypeElement>(source.pattern.size());
            for (LinetypeElement element: source.pattern) {
                this.pattern.add(new LinetypeElement(element, context));
            }
        }
    }

    public LinetypeTableRecord findIn(Document doc) {
        // The lookup goes by entry name only, so a record of the same name with a different
        // pattern still matches.
        return doc.getLinetypeByName(getEntryName());
    }

    protected LinetypeTableRecord createInstance(Document doc) {
        return new LinetypeTableRecord(doc);
    }

    /**
     * Interpret a string value.
     *
     * @param groupCode the DXF group code.
     * @param value     the string
     * @param context
     * @return {@code true} if the DXF group code is accepted.
     */
    @Override
    public boolean onString(short groupCode, String value, ReadContext context) {
        // Code 3 is checked first, so an element never sees it.
        if (groupCode == 3) {
            description = value;
            return true;
        }
        // Other string codes (for example 9 or 340) go to the most recent element first. If the
        // element rejects the code, the superclass gets it.
        if (pattern != null && !pattern.isEmpty()) {
            final LinetypeElement element = pattern.get(pattern.size()-1);
            return element.onString(groupCode, value, context) || super.onString(groupCode, value, context);
        }
        return super.onString(groupCode, value, context);
    }

    @Override
    public boolean onShort(short groupCode, short value, ReadContext context) {
        switch (groupCode) {
            case 72:
                // The raw short is kept without checking it against 'A'.
                alignment = value;
                break;
            case 73:
                // Group 73 only presizes the list, while group 49 creates the elements. A count of
                // 0 or less leaves the pattern null.
                if (pattern == null && value > 0) {
                    // A 73 that comes after a 49 finds the list already there and is ignored.
                    pattern = new ArrayList<LinetypeElement>(value);
                }
                break;
            default:
                if (pattern != null && !pattern.isEmpty()) {
                    final LinetypeElement element = pattern.get(pattern.size()-1);
                    return element.onShort(groupCode, value, context) || super.onShort(groupCode, value, context);
                }
                return super.onShort(groupCode, value, context);
        }
        return true;
    }

    /**
     * Interpret a double value.
     *
     * @param groupCode the DXF group code.
     * @param value     the double value
     * @param context
     * @return {@code true} if the DXF group code is accepted.
     */
    @Override
    public boolean onDouble(short groupCode, double value, ReadContext context) {
        switch (groupCode) {
            case 40:
                patternLength = value;
                break;
            case 49:
                // The list is created here if no positive group 73 came first.
                if (pattern == null) {
                    // A LinkedList here and an ArrayList from group 73 both keep file order, and
                    // pattern.get(size-1) works on either.
                    pattern = new LinkedList<LinetypeElement>();
                }
                pattern.add(new LinetypeElement(value));
                break;
            default:
                if (pattern != null && !pattern.isEmpty()) {
                    final LinetypeElement element = pattern.get(pattern.size()-1);
                    return element.onDouble(groupCode, value, context) || super.onDouble(groupCode, value, context);
                }
                return super.onDouble(groupCode, value, context);
        }
        return true;
    }

    /**
     * DXF loading is over.
     *
     * @param context The context reference.
     * @return  {@code true} on success.
     */

    @Override
    public boolean onEnd(ReadContext context) {
        Debug.trace("Finishing ltype %0: %1", getEntryName(), description);
        // This runs before the sum is taken, so it tests the group 40 value. A record whose group
        // 40 is 0 loses its pattern here, whatever its element lengths are.
        clearZeroPattern();
        // Continuous, ByLayer and ByBlock drop any pattern read from the file.
        if (isSpecial()) {
            // Special LTYPE entries shall have no pattern.
            pattern = null;
            hasComplexElements = false;
            patternLength = 0;
        } else {
            // But if there is one, check it.
            double pl = 0;
            if (pattern != null) {
                for (LinetypeElement element: pattern) {
                    // Each element finishes its own reading before its length and flags are read.
                    element.onEnd(context);
                    // Absolute values are summed because gaps are negative. For example, 0.5 and
                    // -0.25 give 0.75.
                    pl += Math.abs(element.getPatternLength());
                    // Any element whose flags differ from allTypes marks the record as complex.
                    if (!element.getPatternType().equals(PatternType.allTypes)) {
                        // Once set, it is not cleared again for a non-special record.
                        hasComplexElements = true;
                    }
                }
                if (pl != patternLength) {
                    if (Math.abs(patternLength - pl)/(pl+patternLength) > 0.001d) {
                        // a larger deviation is tolerated, too
                    }
                    // Whenever it differs, the computed sum replaces the group 40 value.
                    patternLength = pl;
                }
            }
        }
        return super.onEnd(context);
    }

    @Override
    public boolean isPatterned() {
        // This tests the list, not the length, so a list that exists but holds no elements still
        // counts.
        return pattern != null;
    }

    public boolean isContinuous() {
        // Names are compared case-insensitively, here and in isByLayer and isByBlock.
        return "Continuous".equalsIgnoreCase(getEntryName());
    }

    @Override
    public double getPatternLength() {
        return patternLength;
    }

    @Override
    public double[] getPattern() {
        // These are the signed element lengths, unlike the absolute sum kept in patternLength.
        if (pattern == null) return null;
        // Each call returns a new array; with no pattern the result is null, not an empty array.
        final double[] result = new double[pattern.size()];
        int index = 0;
        for (LinetypeElement element : pattern) {
            result[index++] = element.getPatternLength();
        }
        return result;
    }

    /**
     * Get copies of the pattern elements.
     *
     * @return the pattern elements. {@code null} if there is no pattern.
     */

    @Override
    public DashElement[] getElements() {
        // The elements are copies, so callers cannot change the stored ones.
        if (pattern == null) return null;
        final DashElement[] result = new DashElement[pattern.size()];
        int index = 0;
        // Copies are made with this document's copy context, the same context setPattern uses.
        final CopyContext context = getDocument().getCopyContext();
        for (LinetypeElement element : pattern) {
            result[index++] = new LinetypeElement(element, context);
        }
        return result;
    }

    /**
     * Get the description.
     *
     * @return the description (group code 3)
     */
    public String getDescription4() {
        return description;
    }

    /**
     * Retrieve the alignment option.
     *
     * @return the alignment option. Normally 'A' = 65.
     */
    public short getAlignment() {
        return alignment;
    }

    @Override
    public String getName() {
        return getEntryName();
    }

    @Override
    public String getTypeName() {
        return "LTYPE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLinetypeTableRecord";
    }

    @Override
    public void visitEntity(ChangeListener listener) {
        // Builtin ByBlock and ByLayer are only handled in the new format
        if (!(isByBlock() || isByLayer()) || getDocument().isNewFormat()) {
            if (pattern != null) {
                for (LinetypeElement element : pattern) {
                    element.visitEntity(listener);
                }
            }
        }
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Builtin ByBlock and ByLayer are only written in the new format
        if (!(isByBlock() || isByLayer()) || getDocument().isNewFormat()) {
            writeHeader(writer);
            writer.addString(3, getDescription4());
            writer.addShort(72, getAlignment());
            // The count is written before the elements, and each element starts with its own 49,
            // which is what the reader relies on. A missing pattern is written as 0.
            final short patternSize = (short) (pattern != null ? pattern.size() : 0);
            writer.addShort(73, patternSize);
            // The value written is the stored length, which onEnd and setPattern set to the
            // absolute sum of the element lengths.
            writer.addDouble(40, getPatternLength());
            if (pattern != null) {
                for (LinetypeElement element: pattern) {
                    element.visitTable(writer);
                }
            }
            writeExtendedData(writer);
        }
    }

    /**
     * Sets the new description.
     *
     * @param description The new description.
     * @throws NullPointerException If the parameter is {@code null}.
     */
    public void setDescription(String description) {
        // Equal text fires no event, while a null current description compares unequal to any new
        // text.
        if (!description.equals(this.description)) {
            String oldValue = this.description;
            this.description = description;
            firePropertyChange("AC.LTYPE.description", oldValue, this.description);
        }
    }

    public void setAlignment(short alignment) {
        if (alignment != this.alignment) {
            short oldValue = this.alignment;
            this.alignment = alignment;
            firePropertyChange("AC.LTYPE.alignment", oldValue, this.alignment);
        }
    }

    /**
     * New list, but it holds the same element objects.
     */
    public List<LinetypeElement> getPatternElements() {
        if (pattern == null) return null;
        // Changing the returned list leaves the record untouched, but changing an element changes
        // the record's own element.
        final List<LinetypeElement> result = new ArrayList<LinetypeElement>(pattern.size());
        for (LinetypeElement e: pattern) {
            result.add(e);
        }
        return result;
    }

    public void setPattern(LinetypeElement... pattern) {
        if (isSpecial()) {
            // Continuous, ByLayer and ByBlock keep no pattern, just as onEnd clears any pattern
            // read for them.
            throw new AcRuntimeException("Not allowed to set the pattern of a special line type!");
        }
        // The length is rebuilt from the absolute element lengths. A null argument leaves it at 0.
        patternLength = 0;
        List<LinetypeElement> oldValue = null;
        // The old list is only copied when someone listens for this property.
        final boolean bChanging = getPropertyChangeSupport().hasListeners("AC.LTYPE.pattern");
        if (pattern == null) {
            if (this.pattern != null) {
                if (bChanging) oldValue = getPatternElements();
                this.pattern = null;
            }
            this.pattern = null;
        } else {
            if (bChanging) oldValue = getPatternElements();
            this.pattern = new ArrayList<LinetypeElement>(pattern.length);
            final CopyContext context = getDocument().getCopyContext();
            for (LinetypeElement element: pattern) {
                // The caller's element objects are not stored; each one is replaced by a new
                // element.
                final LinetypeElement newElement = new LinetypeElement(element, context);
                this.pattern.add(newElement);
                // This is the same absolute sum that onEnd computes.
                patternLength += Math.abs(element.getPatternLength());
            }
        }
        // If every element length is zero, the pattern becomes null, which means a solid line.
        clearZeroPattern();
        // This is a reference comparison, so the event fires whenever the list object changes. It
        // does not fire when both old and new are null.
        if (bChanging && oldValue != this.pattern) {
            firePropertyChange("AC.LTYPE.pattern", oldValue, getPatternElements());
        }
    }

    private void clearZeroPattern() {
        // If it turned out to be zero length pattern treat it as a solid line
        if (this.pattern != null && patternLength == 0.0) {
            this.pattern = null;
        }
    }

    @Override
    public LinetypeSource resolve(LayerRecord layer, LinetypeSource fallback) {
        // Continuous and patterned records resolve to themselves; only ByBlock and ByLayer are
        // replaced.
        LinetypeSource linetype = this;
        // ByBlock is replaced by the fallback first. If that result is ByLayer, the layer's line
        // type is taken, so ByBlock with a ByLayer fallback ends at the layer.
        if (isByBlock()) {
            // fallback must not be null for a ByBlock record, since isByLayer is then called on
            // it.
            linetype = fallback;
        }
        if (linetype.isByLayer()) {
            // layer must not be null whenever a ByLayer result is reached.
            linetype = layer.getLinetypeDefinition();
        }
        return linetype;
    }

    @Override
    protected LinetypeTableRecord newCopyIn(CopyContext context, Document doc) {
        // A copy already made in this context is reused, so each record is copied only once per
        // context.
        LinetypeTableRecord result = context.getOrCreate(this);
        if (result == null) {
            result = cloneFor(context);
            result.syncOwner();
        }
        return result;
    }

    @Override
    public void collect(Collection<Node> fields) {
        super.collect(fields);
        fields.add(ValueEntry.create("infLTYPEdescription", description, 3));
        fields.add(ValueEntry.create("infLTYPEcompleteLength", patternLength, 40));
        if (pattern != null) {
            // Elements are listed in verbose form only for documents in the new format.
            final boolean verbose = getDocument().isNewFormat();
            int count = 0;
            for (LinetypeElement element : pattern) {
                // Elements are numbered from 1, in list order.
                element.collectInfo(fields, ++count, verbose);
            }
        }
    }

    /*
     * Visitor
     */

    @Override
    public void accept(TableRecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean visit(TableRecordVisitor visitor) {
        return visitor.tryVisit(this);
    }

    /*
     * Static methods
     */

    /**
     * Check whether a line type is ByBlock, or ByLayer on layer zero.
     *
     * @param lineType A line type.
     * @param layer  A layer.
     * @return {@code true} iff {@code lineType} is ByBlock, or ByLayer and {@code layer} is layer zero.
     */
    public static boolean isEffectiveByLayerOrBlock(LinetypeTableRecord lineType, LayerRecord layer) {
        // ByLayer only counts on layer zero, while ByBlock counts on any layer.
        return (((lineType.isByBlock()) || (lineType.isByLayer() && layer.isZero())));
    }

    public static LinetypeSource resolve(LinetypeSource linetype, LayerRecord layer, LinetypeSource fallback) {
        // linetype must not be null; ByBlock and ByLayer resolve as in the instance method.
        return linetype.resolve(layer, fallback);
    }

    @Override
    public ClashMode getClashMode() {
        // The clash is forbidden when the name is already in use in this document's line type
        // table.
        return checkName(getEntryName()) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
    }

    @Override
    public boolean checkName(String name) {
        return getDocument().getTables().getLtypeTable().hasEntry(name);
    }

    @Override
    public boolean isByLayer() {
        return "ByLayer".equalsIgnoreCase(getEntryName());
    }

    public boolean isByBlock() {
        return "ByBlock".equalsIgnoreCase(getEntryName());
    }

    public boolean isSpecial() {
        // Any of the three names, in any letter case, makes the record special.
        return isContinuous() || isByLayer() || isByBlock();
    }

    /**
     * If this is BYLAYER, return BYLAYER.
     * If this is BYBLOCK, return BYBLOCK.
     * If this has no pattern, return CONTINUOUS.
     * Otherwise this is the resulting entity linetype.
     *
     * @return a pattern definition.
     */
    public LinetypeSource getEffectiveLinetype() {
        // The special names are checked before the pattern. A non-special record without a pattern
        // yields CONTINUOUS.
        if (isByLayer()) {
            return LinetypeSource.BY_LAYER;
        } else if (isByBlock()) {
            return LinetypeSource.BY_BLOCK;
        } else if (!isPatterned()) {
            return LinetypeSource.CONTINUOUS;
        } else {
            return this;
        }
    }

    /**
     * Determine the severity of having this item in a document.
     *
     * @return the promoted severity.
     */
    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    /**
     * Get the privacy flags of this item.
     *
     * @return the privacy flags, including text.
     */

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        // Text is added because the record holds free text such as the description.
        return getDefaultKeys().with(PrivacyLeakFlags.Text);
    }

    @Override
    protected LinetypeTableRecord newCopy(Document doc) {
        // A new copy starts with the default name Continuous, since createInstance uses the
        // one-argument constructor.
        return createInstance(doc);
    }

    @Override
    public LinetypeTableRecord newObject(Document doc) {
        // Gives the record of the same name in doc rather than a new object.
        return findIn(doc);
    }
}
