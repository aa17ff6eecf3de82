package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * An AutoCAD MLine style.
 */
public class AcMLineStyle extends AcObject<AcMLineStyle> {

    /**
     * Orders elements by offset, ascending. It is used for the sorted copy returned by
     * getSortedElements().
     */
    public static final Comparator<Element> ELEMENT_OFFSET_COMPARATOR = Comparator.comparingDouble(Element::getOffset);

    /**
     * The property name for the MLineStyle
     */
    public static final String PROPERY_MLINESTYLE = "AC.MLINESTLYE";

    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "MLINESTYLE";

    /**
     * The AutoCAD class name read/written in DXF.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMlineStyle";

    /**
     * The default for the start and end angle.
     */
    public static final Angle DEFAULT_START_ANGLE = Angle.degrees(90.0);
    public static final Angle DEFAULT_END_ANGLE = DEFAULT_START_ANGLE;
    /**
     * Only used as the typed argument to toArray(); the list always allocates a new array of the
     * right size.
     */
    private static final Element[] EMPTY_ELEMENT_ARRAY = {};

    // DXF item data and derived items

    /**
     * The name.
     */
    private String name;

    /**
     * The flags
     */
    @NotNull
    private EnumBitMask<StyleFlags> flags = StyleFlags.NONE;

    /**
     * The description
     */
    private String description;

    /**
     * The fill color
     */
    @NotNull
    private AcColor fillColor = AcColor.BYLAYER_COLOR;

    /**
     * The start angle
     */
    @NotNull
    private Angle startAngle = DEFAULT_START_ANGLE;

    /**
     * The end angle
     */
    @NotNull
    private Angle endAngle = DEFAULT_END_ANGLE;

    // AC data items
    /**
     * The elements
     */
    private List<Element> elements;

    /**
     * Constructor.
     *
     * @param drawing the drawing
     */
    public AcMLineStyle(@NotNull Drawing drawing) {
        super(drawing);
    }

    // Clone operation
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext context) {
        super.deepCopyFrom(original, context);
        // The cast is unchecked and relies on the clone framework passing an object of the same
        // class.
        AcMLineStyle src = (AcMLineStyle)original;

        this.name = src.name;
        // Flags, colors and angles are shared, not copied. Elements are rebuilt per target drawing
        // because their line types must point into that drawing.
        this.flags = src.flags;
        this.description = src.description;
        this.fillColor = src.fillColor;
        this.startAngle = src.startAngle;
        this.endAngle = src.endAngle;

        // A null element list stays null in the copy, which keeps "no elements" distinct from an
        // empty list.
        if (src.elements != null) {
            this.elements = new ArrayList<>(src.elements.size());
            for (Element srcElem: src.elements) {
                this.elements.add(new Element(srcElem, context));
            }
        }
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        if (elements != null) {
            // Each element's line type is a handle reference, so it has to be collected for
            // cloning and writing.
            elements.forEach(element -> collector.add(element.lineType));
        }
    }

    @Override
    @Nullable
    public AcMLineStyle getSameObject(@NotNull Drawing targetDrawing) {
        // Styles are matched across drawings by name only.
        return targetDrawing.getMultiLineStyle(name);
    }

    @Override
    @NotNull
    protected AcMLineStyle create(@NotNull Drawing owner) {
        return new AcMLineStyle(owner);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion targetVersion) {
        return false;
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Returns the last element (if existing).
     * @return the last element in {@link #elements}; {@code null} when none is given.
     */
    private Element lastElement() {
        if (elements == null || elements.isEmpty()) return null;
        return elements.get(elements.size() - 1);
    }

    // Setters during read

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 2:
                name = value;
                return true;
            case 3:
                description = value;
                return true;
            case 6:
                // Group 6 holds the line type name of the element most recently started by group
                // 49. A name seen before any element, or one not found in the drawing, is ignored
                // and the element keeps its BYLAYER default.
                Element lastElem = lastElement();
                if (lastElem != null) {
                    AcLineType lineType = getDrawing().getLineType(value.trim());
                    if (lineType != null) {
                        lastElem.setLineType(lineType);
                    }
                }
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 49:
                // Each 49 group (an offset) starts a new element; the 62 and 6 groups that follow
                // then apply to it.
                addElement(new Element(getDrawing(), value));
                return true;
            case 51:
                startAngle = Angle.degrees(value);
                return true;
            case 52:
                endAngle = Angle.degrees(value);
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 62:
                // A 62 group seen before any element is the fill color; after the first element it
                // is that element's color. This is why the read order of 62 versus 49 matters.
                final Element lastElem =lastElement();
                if (lastElem != null) {
                    lastElem.setColor(AcColor.fromIndex(value));                    
                } else {
                    this.fillColor = AcColor.fromIndex(value);
                }
                // Unlike the other cases, this one breaks and so also passes the group on to the
                // superclass.
                break;
            case 70:
                this.flags = StyleFlags.fromInternal(value);
                return true;
            case 71:
                // The count from group 71 only pre-sizes the list and is not checked against the
                // number of elements read. It is ignored if elements already exist.
                if (elements == null) elements = new ArrayList<>(value);
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    /**
     * Add an element.
     * @param element the element to be added
     */
    public void addElement(Element element) {
        // The list is created lazily, so elements may be null until the first addElement() or 71
        // group.
        if (elements == null) {
            elements = new LinkedList<>();
        }
        elements.add(element);
    }

    // Write and write preparation

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        super.prepareWrite(preparator);
        if (elements != null) {
            for (Element element: elements) {
                element.prepareWrite(preparator);
            }
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);

        writer.write(2, getName());
        // The write order mirrors the reading logic: fill color (62) comes before any element's
        // 49, so a reader assigns it to the style.
        writer.write(70, getFlags());
        writer.write(3, getDescription());
        writer.writeInt16(62, getFillColor().getBestMatchingColorIndex());
        writer.write(51, getStartAngle());
        writer.write(52, getEndAngle());
        if (elements == null) {
            // An absent element list is written as a count of zero.
            writer.writeInt16(71, 0);
        } else {
            writer.writeInt16(71, elements.size());
            for (Element element: elements) {
                element.write(writer);
            }
        }

        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> result) {
        super.collectProperties(result);
        result.accept(ObjectPropertyInfo.get("infMLINESTYLEname", getName(), 2));
        result.accept(ObjectPropertyInfo.get("infMLINESTYLEdescription", getDescription(), 3));

        // Add the flags (if any)
        {
            // The flag names are joined with a localized connector. With no bits set, an empty
            // list is joined.
            StyleFlags[] flagValues = StyleFlags.values();
            Collection<String> locNames = new ArrayList<>(flagValues.length);
            for (StyleFlags f: flagValues) {
                if (flags.isSet(f)) {
                    locNames.add(f.getLocalizedName());
                }
            }
            result.accept(ObjectPropertyInfo.get("infMLINESTYLEflags",
                    Types.join(I18n.getString("valFLAG_CONNECTOR"), locNames), 70));
        }

        result.accept(ObjectPropertyInfo.get("infMLINESTYLEfillColor", getFillColor(), 62));
        result.accept(ObjectPropertyInfo.get("infMLINESTYLEstartAngle", getStartAngle(), 51));
        result.accept(ObjectPropertyInfo.get("infMLINESTYLEendAngle", getEndAngle(), 52));
        result.accept(ObjectPropertyInfo.get("infMLINESTYLEnrElements", getNumberElements(), 71));
    }


    public String getName() {
        return name;
    }

    @NotNull
    public EnumBitMask<StyleFlags> getFlags() {
        return flags;
    }

    public String getDescription() {
        return description;
    }

    @NotNull
    public AcColor getFillColor() {
        return fillColor;
    }

    /**
     * Returns the fill color resolved against a supplied {@code byEntity} fallback.
     * The fallback is returned when the fill color is of type ByEntity.
     * @param byEntity the fallback
     * @return the actual color
     */
    @NotNull
    public AcColor getFillColor(@NotNull AcColor byEntity) {
        // A ByEntity fill color is resolved to the caller's color; all other types are returned
        // unchanged.
        return fillColor.getType() == AcColor.ColorType.ByEntity ? byEntity : fillColor;
    }

    @NotNull
    public Angle getStartAngle() {
        return startAngle;
    }

    @NotNull
    public Angle getEndAngle() {
        return endAngle;
    }

    public Element[] getElements() {
        // Returns a fresh array, so callers may reorder it. Returns null, not an empty array, when
        // no elements were ever added.
        if (elements != null) return elements.toArray(EMPTY_ELEMENT_ARRAY);
        return null;
    }

    public int getNumberElements() {
        return elements != null ? elements.size() : 0;
    }

    // Setters
    public void setName(String name) {
        this.name = name;
    }

    public void setFlags(@NotNull EnumBitMask<StyleFlags> flags) {
        this.flags = flags;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFillColor(@NotNull AcColor fillColor) {
        this.fillColor = fillColor;
    }

    public void setStartAngle(@NotNull Angle startAngle) {
        this.startAngle = startAngle;
    }

    public void setEndAngle(@NotNull Angle endAngle) {
        this.endAngle = endAngle;
    }

    /**
     * Sorts a copy, so the stored element order (which is also the write order) stays unchanged.
     */
    public Element[] getSortedElements() {
        Element[] result = getElements();
        if (result != null) {
            Arrays.sort(result, ELEMENT_OFFSET_COMPARATOR);
        }
        return result;
    }

    // Operations and inquiries

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.ComplexShape);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.ComplexShape);
    }


    /**
     * Bit indices follow the group 70 flag word. Indices 2, 3 and 7 have no constant here.
     */
    public enum StyleFlags implements BitFlag {
        Filled(0, "valMLINESTYLE_FLAG_FILL_ON"),
        DisplayMiters(1, "valMLINESTYLE_FLAG_DISPLAY_METERS"),
        StartCapSquare(4, "valMLINESTYLE_FLAG_START_SQUARE_CAP"),
        StartCapInnerArcs(5, "valMLINESTYLE_FLAG_START_INNER_ARCS_CAP"),
        StartCapRound(6, "valMLINESTYLE_FLAG_START_ROUND_CAP"),
        EndCapSquare(8, "valMLINESTYLE_FLAG_END_SQUARE_CAP"),
        EndCapInnerArcs(9, "valMLINESTYLE_FLAG_END_INNER_ARCS_CAP"),
        EndCapRound(10, "valMLINESTYLE_FLAG_END_ROUND_CAP"),
        ;

        private final @NotNull BitFlag flag;
        private final @NotNull String i18nTag;

        /**
         * A 16-bit mask with no flags set, matching the 16-bit value read from group 70.
         */
        public final static EnumBitMask<StyleFlags> NONE = EnumBitMask.NONE16.cast(StyleFlags.class);

        StyleFlags(int bitIndex, @NotNull String i18nTag) {
            this.flag = SimpleBitFlag.get(bitIndex);
            this.i18nTag = i18nTag;
        }

        public String getLocalizedName() {
            return I18n.getString(i18nTag);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask bitMask) {
            return flag.isSetIn(bitMask);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask bitMask) {
            return flag.setIn(bitMask);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask bitMask) {
            return flag.clearIn(bitMask);
        }

        /**
         * Converts a value found in the 70 item to a bit mask.
         * @param internalValue the internal value
         * @return the bit mask
         */
        @NotNull
        public static EnumBitMask<AcMLineStyle.StyleFlags> fromInternal(int internalValue) {
            return EnumBitMask.get16(internalValue, AcMLineStyle.StyleFlags.class);
        }

    }

    /**
     * A mline element.
     */
    public static class Element implements DxfWriteInterface, LineTypeUser {

        /**
         * The offset.
         */
        private final double offset;

        /**
         * The color.
         */
        @NotNull
        private AcColor color;

        /**
         * The line type for this element.
         */
        private AcLineType lineType;

        /**
         * Constructor with BYLAYER color and line type.
         *
         * @param drawing the drawing this element resides in
         * @param offset the offset
         */
        public Element(@NotNull Drawing drawing, double offset) {
            this(offset, AcColor.BYLAYER_COLOR, drawing.getByLayerLineType());
        }

        /**
         * Constructor with all parameters.
         *
         * @param offset the offset
         * @param color the color of the element
         * @param lineType the line type of the element
         */
        public Element(double offset, @NotNull AcColor color, @NotNull AcLineType lineType) {
            this.offset = offset;
            this.color = color;
            this.lineType = lineType;
        }

        /**
         * Constructor for copy operations.
         *
         * @param src the source element
         * @param context the cloning context
         */
        public Element(@NotNull Element src, @NotNull CloneContext context) {
            // Start with the target's BYLAYER line type, replaced by the cloned line type once it exists.
            this(src.offset, src.color, context.getTargetDrawing().getByLayerLineType());
            if (src.lineType != null) {
                context.addCloneListener(src.lineType.getHandle(), CloneContext.CloneCreation.SharedCreate, (orig, clone) -> {
                    this.lineType = clone.getObjectAs(AcLineType.class);
                });
            }
        }

        /**
         * Returns the offset
         * @return the distance the element is drawn off from the distance line
         */
        public double getOffset() {
            return offset;
        }

        @Override
        @NotNull
        public AcLineType getLineType() {
            return lineType;
        }

        @Override
        public void setLineType(@NotNull AcLineType lineType) {
            this.lineType = lineType;
        }

        /**
         * Returns the color
         * @return the color for the element
         */
        @NotNull
        public AcColor getColor() {
            return color;
        }

        /**
         * Returns the color resolved against a supplied {@code byEntity} fallback.
         * The fallback is returned when the color is of type ByEntity.
         * @param byEntity the fallback
         * @return the actual color
         */
        @NotNull
        public AcColor getColor(@NotNull AcColor byEntity) {
            if (color.getType() == AcColor.ColorType.ByEntity) return byEntity;
            return color;
        }

        /**
         * Set the color of this element.
         * @param color the color
         */
        public void setColor(@NotNull AcColor color) {
            this.color = color;
        }

        // DXF operations

        /**
         * Prepare for write.
         *
         * @param prep the write preparator
         */
        @Override
        public void prepareWrite(@NotNull WritePreparator prep) {
            // Nothing here
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            writer.writeFloat(49, offset);
            writer.writeInt16(62, color.getBestMatchingColorIndex());
            // The line type is written by name. Group 6 on read resolves it back by that name.
            writer.write(6, lineType.getName());
        }
    }

}
