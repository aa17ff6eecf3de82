package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import de.torrino.autocad.Document;
import unnamed.Angle;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * {@code MLINESTYLE} object: the lines a multiline is drawn with, its caps and its fill.
 */
public class MlineStyle extends EntityBase<MlineStyle> {

    /** Orders elements by their offset, from the lowest to the highest. */
    private static final Comparator<MlineElement> OFFSET_ORDER = new MlineElementOffsetComparator();

    /**
     * Both cap angles start at 90 degrees and stay so when groups 51 and 52 are absent.
     */
    private static final Angle DEFAULT_ANGLE = Angle.fromDegrees(90.0);

    private String name = "";
    private String description = "";
    private EnumFlags<MLineStyleFlag> flags = MLineStyleFlag.flagType;
    /**
     * By layer until a group 62 arrives before the first element.
     */
    private Colour fillColor = Colour.byLayer;
    private Angle startAngle = DEFAULT_ANGLE;
    private Angle endAngle = DEFAULT_ANGLE;
    /**
     * Kept in read or insertion order, which is the order written back; group 62 and 6 values
     * attach to the last entry.
     */
    private final List<MlineElement> elements = new ArrayList<>();

    public MlineStyle(Document document) {
        super(document);
    }

    @Override
    protected void copyFrom(DbObject<?> source, CopyContext context) {
        super.copyFrom(source, context);
        final MlineStyle other = (MlineStyle) source;
        name = other.name;
        description = other.description;
        flags = other.flags;
        fillColor = other.fillColor;
        startAngle = other.startAngle;
        endAngle = other.endAngle;
        // Clearing first makes the element list match the source, so a second copy does not add to
        // it.
        elements.clear();
        for (MlineElement element : other.elements) {
            // The copy starts without a line type and gets the copied one through the context.
            final MlineElement copy = new MlineElement(element);
            // Elements without a line type are copied as they are and ask the context for nothing.
            if (element.getLineType() != null) {
                context.copyObject(element.getLineType().getHandle(), CreateMode.SharedCreate, copy);
            }
            elements.add(copy);
        }
    }

    /**
     * The style of the same name in the other document, if there is one.
     */
    @Override
    public MlineStyle newObject(Document destinationDb) {
        return destinationDb.getMultilineStyle(name);
    }

    @Override
    protected MlineStyle newCopy(Document destinationDb) {
        return new MlineStyle(destinationDb);
    }

    @Override
    protected MlineStyle newCopyIn(CopyContext mappingContext, Document destinationDb) {
        return cloneFor(mappingContext);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EnumFlags<MLineStyleFlag> getFlags() {
        return flags;
    }

    public void setFlags(EnumFlags<MLineStyleFlag> flags) {
        this.flags = flags;
    }

    public void setFillColor(Colour fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Returns the fill colour: a by-entity fill takes the given colour of the multiline.
     *
     * @param parent the colour of the multiline
     * @return the colour to fill with
     */
    public Colour resolveColor(Colour parent) {
        return fillColor.getKind() == ColorType.ByEntity ? parent : fillColor;
    }

    public void setStartAngle(Angle startAngle) {
        this.startAngle = startAngle;
    }

    public void setEndAngle(Angle endAngle) {
        this.endAngle = endAngle;
    }

    public void addElement(MlineElement element) {
        elements.add(element);
    }

    public int getElementCount() {
        return elements.size();
    }

    /**
     * Returns the elements ordered by their offset, in a fresh array.
     *
     * @return the sorted elements
     */
    public MlineElement[] getSortedElements() {
        // Sorting a separate array leaves the stored order, and so the saved order, unchanged.
        final MlineElement[] result = elements.toArray(new MlineElement[elements.size()]);
        Arrays.sort(result, OFFSET_ORDER);
        return result;
    }

    private MlineElement lastElement() {
        // Null before the first group 49, which is how groups 62 and 6 tell style data from
        // element data.
        return elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    // Load

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 2:
                name = value;
                return true;
            case 3:
                description = value;
                return true;
            case 6: {
                // The line type belongs to the element last started by group 49; unknown names
                // keep the by-layer line type.
                final MlineElement element = lastElement();
                if (element != null) {
                    // Blanks around the name are dropped before the lookup; a group 6 before any
                    // element is ignored.
                    final LinetypeTableRecord lineType = getDocument().findLinetypeByName(value.trim());
                    if (lineType != null) {
                        element.setLineType(lineType);
                    }
                }
                return true;
            }
        }
        return super.onString(code, value, context);
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 49:
                // Each offset starts a new element; the following 62 and 6 groups belong to it.
                addElement(new MlineElement(getDocument(), value));
                return true;
            case 51:
                startAngle = Angle.fromDegrees(value);
                return true;
            case 52:
                endAngle = Angle.fromDegrees(value);
                return true;
        }
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 62: {
                // Before the first element group 62 is the fill colour, afterwards the colour of
                // the last element.
                final MlineElement element = lastElement();
                if (element != null) {
                    element.setColor(Colour.indexed(value));
                } else {
                    fillColor = Colour.indexed(value);
                }
                return true;
            }
            case 70:
                flags = MLineStyleFlag.fromCode(value);
                return true;
            // The count is not kept: the list grows with each group 49, and saving writes the real
            // size.
            case 71:
                // The element count; the elements themselves follow.
                return true;
        }
        return super.onShort(code, value, context);
    }

    // Save

    @Override
    public void visitTable(CountingWriter writer) {
        writeFields(writer);
        writer.addString(2, name);
        writer.writeEnumBitmask(70, flags);
        writer.addString(3, description);
        // Written before the elements, so a reader takes this 62 as the fill colour, as onShort
        // does.
        writer.addShort(62, fillColor.getShortIndex());
        writer.addDouble(51, startAngle.getDegrees());
        writer.addDouble(52, endAngle.getDegrees());
        // Taken from the list, so the count always matches the elements written after it.
        writer.addShort(71, elements.size());
        for (MlineElement element : elements) {
            element.visitTable(writer);
        }
        writeExtras(writer);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "MLINESTYLE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbMlineStyle";
    }
}
