package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;

/**
 * An object holding section settings for objects to generate section block definitions (AutoCAD).
 */
@SuppressWarnings({"OverlyComplexClass"})
public class AcSectionSettings extends AcObject<AcSectionSettings>
{
    // Group codes of the block markers: a type block opens with code 1, a geometry block with code
    // 2 (GRP_END - 1 = 2), and both blocks close with code 3. The readers below test exactly these
    // codes in their string switches, so the codes and the readers must change together.
    private static final short GRP_END = 3;
    private static final String SUFFIX_END = "End";

    public static final String DXF_RECORD_NAME = "SECTION_SETTINGS";
    @SuppressWarnings({"HardCodedStringLiteral"})
    public static final String AUTOCAD_CLASS_NAME = "AcDbSectionSettings";

    private static final String TYPE_MARKER = "SectionTypeSettings";
    // The start and end markers are matched by both code and text when reading, so the text
    // written here must equal what the nested readers compare against.
    public static final DxfGroup DXF_TYPE_START_MARKER = new DxfStringGroup((short)1, TYPE_MARKER);
    private static final String TYPE_END_MARKER = TYPE_MARKER + SUFFIX_END;
    public static final DxfGroup DXF_TYPE_END_MARKER = new DxfStringGroup(GRP_END, TYPE_END_MARKER);
    private static final String GEOMETRY_MARKER = "SectionGeometrySettings";
    public static final DxfGroup DXF_GEOMETRY_START_MARKER = new DxfStringGroup((short)(GRP_END - 1), GEOMETRY_MARKER);
    private static final String GEOMETRY_END_MARKER = GEOMETRY_MARKER + SUFFIX_END;
    public static final DxfGroup DXF_GEOMETRY_END_MARKER = new DxfStringGroup(GRP_END, GEOMETRY_END_MARKER);

    private int sectionTypeValue;
    private final ArrayList<TypeSettings> typeSettingsList = new ArrayList<>();

    public AcSectionSettings(final @NotNull Drawing drawing)
    {
        super(drawing);
    }

    /**
     * @return the "Section Type Value" of this object.
     */
    public int getSectionTypeValue()
    {
        return sectionTypeValue;
    }

    /**
     * Sets the "Section Type Value" for this object.
     * @param sectionTypeValue the new value
     */
    public void setSectionTypeValue(final int sectionTypeValue)
    {
        this.sectionTypeValue = sectionTypeValue;
    }

    /**
     * @return An Indexable of the {@link TypeSettings} embedded in this object.
     */
    public @NotNull Indexable<TypeSettings> getTypeSettings()
    {
        return Indexable.viewList(typeSettingsList);
    }

    /**
     * Adds new {@link TypeSettings} to this object.
     * @return the new {@link TypeSettings} object.
     */
    public @NotNull TypeSettings addNewTypeSettings()
    {
        final TypeSettings nts = new TypeSettings();
        typeSettingsList.add(nts);
        return nts;
    }

    /**
     * Removes the provided {@link TypeSettings} from this object.
     * @param ts the {@link TypeSettings} to remove.
     * @return {@code true} if this object contained an equal {@link TypeSettings}.
     */
    public boolean removeTypeSettings(final @NotNull TypeSettings ts)
    {
        // Removal is by identity because TypeSettings does not override equals.
        return typeSettingsList.remove(ts);
    }

    @Override
    protected boolean needsClassRegister(final @NotNull AcVersion version)
    {
        // Registered as a class for every version.
        return true;
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags()
    {
        return CapabilityFlags.NO_PROXY_WARN;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity()
    {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @Nullable AcSectionSettings getSameObject(final @NotNull Drawing drawing)
    {
        return null;
    }

    @Override
    protected @NotNull AcSectionSettings create(final @NotNull Drawing drawing)
    {
        return new AcSectionSettings(drawing);
    }

    @Override
    public void accept(final @NotNull AcObjectVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public @NotNull String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        writePreamble(writer, true);
        writer.writeInt32(90, sectionTypeValue);
        // The count goes before the type blocks because reading group 91 calls initStack, which
        // prepares the reader stack that each following start marker pushes onto. The number
        // itself is not stored. On reading, the list size comes only from the start markers that
        // follow.
        writer.writeInt32(91, typeSettingsList.size());
        for (final TypeSettings ts: typeSettingsList) {
            ts.write(writer);
        }
    }

    @Override
    public boolean setGroup(final short gCode, final @NotNull String gTxt, final @NotNull DxfReadState s)
    {
        // While a nested block is open, every group goes to the innermost reader and its answer is
        // returned as is. A group that reader rejects is reported as unhandled and never reaches
        // this object or its superclass. Codes 90 and 91 inside a block therefore never overwrite
        // this object's fields.
        final StackedDxfIOInterface cReader = StackedIOHelper.getActiveReader(s);
        if (cReader != null) {
            return cReader.setGroup(gCode, gTxt, s);
        }
        // Only a code 1 group with the exact marker text starts a type block, and any other code 1
        // group falls through to the superclass. The element is appended before it is pushed, so
        // it stays in the list even if its end marker never arrives.
        if (DXF_TYPE_START_MARKER.getCode() == gCode && gTxt.equals(TYPE_MARKER)) {
            final TypeSettings nts = new TypeSettings();
            typeSettingsList.add(nts);
            StackedIOHelper.pushActiveReader(s, nts);
            return true;
        }
        return super.setGroup(gCode, gTxt, s);
    }

    @Override
    public boolean setGroup(final short gCode, final double gDouble, final @NotNull DxfReadState s)
    {
        final StackedDxfIOInterface cReader = StackedIOHelper.getActiveReader(s);
        if (cReader != null) {
            return cReader.setGroup(gCode, gDouble, s);
        }
        return super.setGroup(gCode, gDouble, s);
    }

    @Override
    public boolean setGroup(final short gCode, final short gShort, final @NotNull DxfReadState s)
    {
        final StackedDxfIOInterface cReader = StackedIOHelper.getActiveReader(s);
        if (cReader != null) {
            return cReader.setGroup(gCode, gShort, s);
        }
        return super.setGroup(gCode, gShort, s);
    }

    @Override
    public boolean setGroup(final short gCode, final int iVal, final @NotNull DxfReadState s)
    {
        final StackedDxfIOInterface cReader = StackedIOHelper.getActiveReader(s);
        if (cReader != null) {
            return cReader.setGroup(gCode, iVal, s);
        }
        switch (gCode)
        {
            case 90:
                sectionTypeValue = iVal;
                return true;
            case 91:
                // The count is not compared with the number of type blocks that follow.
                StackedIOHelper.initStack(s);
                return true;
        }
        return super.setGroup(gCode, iVal, s);
    }

    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> source,
                                final @NotNull CloneContext ctx)
    {
        super.deepCopyFrom(source, ctx);
        final AcSectionSettings src = (AcSectionSettings)source;
        sectionTypeValue = src.sectionTypeValue;
        // TypeSettings is an inner class, so each copy made here is bound to this object. Its
        // GeometrySettings are therefore created for this object's drawing.
        fill(typeSettingsList, src.typeSettingsList, ts -> new TypeSettings(ts, ctx));
    }

    @Override
    protected void collectReferences(final @NotNull HandleCollector collector)
    {
        super.collectReferences(collector);
        typeSettingsList.forEach(ts -> ts.collectReferences(collector));
    }

    @Override
    public boolean finishRead(final @NotNull DxfReadState s) {
        // The results of the nested finishRead calls are ignored, and only the superclass result
        // is returned.
        for (final TypeSettings ts : typeSettingsList) {
            ts.finishRead(s);
        }
        return super.finishRead(s);
    }

    /**
     * Section type geometry settings for a {@link TypeSettings} object.
     * This inner class represents "SectionGeometrySettings" ... "SectionGeometrySettingsEnd" blocks inside a
     * "SectionTypeSettings" ... "SectionTypeSettingsEnd" block.
     */
    @SuppressWarnings({"ClassWithTooManyFields", "OverlyComplexInnerClass"})
    public class GeometrySettings implements StackedDxfIOInterface
    {
        private int sectionTypeValue;
        private int geometryCount;
        private int bitFlagsValue;
        private short colorIndex;
        private @Nullable AcLayer layer;
        private @NotNull AcLineType lineType;
        private double lineTypeScale = 1.0;
        private @NotNull String plotStyleName = "";
        private short lineWeightEnum;
        private short faceTransparency = 50;
        private short edgeTransparency = 50;
        private short hatchPatternTypeValue;            // Enums.Hatch.PatternType
        private @NotNull String hatchPatternName = "";
        private @NotNull Angle hatchAngle = Angle.ZERO_RADIANS;
        private double hatchScale = 1.0;
        private double hatchSpacing = 1.0;

        /**
         * Creates a new element with default values.
         * @param drawing the current {@link Drawing}
         */
        private GeometrySettings(final @NotNull Drawing drawing)
        {
            colorIndex = 256;               // by layer
            lineType = drawing.getDefaultLineType();            // supposedly "Continuous"
        }

        /**
         * Creates a deep copy of {@code source}.
         * @param source the element to copy.
         * @param ctx the context for the copy.
         */
        GeometrySettings(final @NotNull GeometrySettings source, final @NotNull CloneContext ctx)
        {
            // This starts from the defaults of the target drawing, so lineType is non-null before
            // the clone listener runs. The listener then replaces it with the cloned line type, or
            // keeps the default if the clone is not an AcLineType.
            this(ctx.getTargetDrawing());
            sectionTypeValue = source.sectionTypeValue;
            geometryCount = source.geometryCount;
            bitFlagsValue = source.bitFlagsValue;
            colorIndex = source.colorIndex;
            // A source without a layer leaves the copy's layer null, and write then emits an empty
            // layer name.
            if (source.layer != null) {
                ctx.addCloneListener(source.layer.getHandle(),
                                     CloneContext.CloneCreation.SharedCreate,
                                     (a, b) -> layer = b.getObjectAs(AcLayer.class));
            }
            ctx.addCloneListener(source.lineType.getHandle(),
                                 CloneContext.CloneCreation.SharedCreate,
                                 (a, b) -> lineType = Types.notNull(b.getObjectAs(AcLineType.class), lineType));
            lineTypeScale = source.lineTypeScale;
            plotStyleName = source.plotStyleName;
            lineWeightEnum = source.lineWeightEnum;
            faceTransparency = source.faceTransparency;
            edgeTransparency = source.edgeTransparency;
            hatchPatternTypeValue = source.hatchPatternTypeValue;
            hatchPatternName = source.hatchPatternName;
            hatchAngle = source.hatchAngle;
            hatchScale = source.hatchScale;
            hatchSpacing = source.hatchSpacing;
        }

        void collectReferences(final @NotNull HandleCollector collector)
        {
            collector.add(layer);
            collector.add(lineType);
        }

        /**
         * @return the "Section Type Value" of this element.
         */
        public int getSectionTypeValue()
        {
            return sectionTypeValue;
        }

        /**
         * Sets the "Section Type Value" for this element.
         * @param sectionTypeValue the section type value (see {@link #getSectionTypeValue()})
         */
        public void setSectionTypeValue(final int sectionTypeValue)
        {
            this.sectionTypeValue = sectionTypeValue;
        }

        /**
         * @return the "Geometry Count" of this element.
         */
        public int getGeometryCount()
        {
            return geometryCount;
        }

        /**
         * Sets the geometry counts for this element.
         * @param geometryCount the new "geometry count"
         */
        public void setGeometryCount(final int geometryCount)
        {
            this.geometryCount = geometryCount;
        }

        /**
         * @return the bit flags of this element.
         */
        public int getBitFlagsValue()
        {
            return bitFlagsValue;
        }

        /**
         * Sets the bit flags for this element (see {@link #getBitFlagsValue()}.
         * @param bitFlagsValue the new bit flags
         */
        public void setBitFlagsValue(final int bitFlagsValue)
        {
            this.bitFlagsValue = bitFlagsValue;
        }

        /**
         * @return the colour index for geometry of this element.
         */
        public short getColorIndex()
        {
            return colorIndex;
        }

        /**
         * Sets the colour index for this element (see {@link #getColorIndex()}.
         * @param colorIndex the new colour index
         */
        public void setColorIndex(final short colorIndex)
        {
            this.colorIndex = colorIndex;
        }

        /**
         * @return the layer for geometry of this element.
         */
        public @Nullable AcLayer getLayer()
        {
            return layer;
        }

        /**
         * Sets the layer for geometry of this element.
         * @param layer the new layer, which has to belong to the same {@link Drawing} as {@code this}
         */

        public void setLayer(final @Nullable AcLayer layer)
        {
            checkSameDrawing(layer);
            this.layer = layer;
        }

        /**
         * @return the line type for the geometry of this element.
         */
        public @NotNull AcLineType getLineType()
        {
            return lineType;
        }

        /**
         * Sets the line type for geometry of this element.
         * @param lineType the new line type, which has to belong to the same {@link Drawing} as {@code this}
         */

        public void setLineType(final @NotNull AcLineType lineType)
        {
            checkSameDrawing(lineType);
            this.lineType = lineType;
        }

        /**
         * @return the line type scale for geometry of this element.
         */
        public double getLineTypeScale()
        {
            return lineTypeScale;
        }

        /**
         * Sets the line type scale for geometry of this element.
         * @param lineTypeScale the new line type scale
         */
        public void setLineTypeScale(final double lineTypeScale)
        {
            this.lineTypeScale = lineTypeScale;
        }

        /**
         * @return the name of the plot style for geometry of this element.
         */
        public @NotNull String getPlotStyleName()
        {
            return plotStyleName;
        }

        /**
         * Sets the plot style for the geometry of this element.
         * @param plotStyleName the new plot style.
         */
        public void setPlotStyleName(final @NotNull String plotStyleName)
        {
            this.plotStyleName = plotStyleName;
        }

        /**
         * @return the line weight enum for geometry of this element.
         */
        public short getLineWeightEnum()
        {
            return lineWeightEnum;
        }

        /**
         * Sets the line weight enum for geometry of this element.
         * @param lineWeightEnum the new line weight enum.
         */
        public void setLineWeightEnum(final short lineWeightEnum)
        {
            this.lineWeightEnum = lineWeightEnum;
        }

        /**
         * @return the percentage of transparency for the face
         * @see #getEdgeTransparency()
         */
        public short getFaceTransparency()
        {
            return faceTransparency;
        }

        /**
         * Sets the percentage of transparency for the face
         * @param faceTransparency the new transparency
         * @see #setEdgeTransparency(short)
         */
        public void setFaceTransparency(final short faceTransparency)
        {
            this.faceTransparency = faceTransparency;
        }

        /**
         * @return the percentage of transparency for the edges (outlines)
         * @see #getFaceTransparency()
         */
        public short getEdgeTransparency()
        {
            return edgeTransparency;
        }

        /**
         * Sets the percentage of transparency for the edges
         * @param edgeTransparency the new transparency
         * @see #setFaceTransparency(short)
         */
        public void setEdgeTransparency(final short edgeTransparency)
        {
            this.edgeTransparency = edgeTransparency;
        }

        /**
         * @return the hatch pattern type of geometry of this element.
         * Uses values from Enums.Hatch.PatternType in AutoCAD
         */
        public short getHatchPatternTypeValue()
        {
            return hatchPatternTypeValue;
        }

        /**
         * Sets the hatch pattern type for geometry of this element.
         * @param hatchPatternTypeValue the new hatch pattern type
         */
        public void setHatchPatternTypeValue(final short hatchPatternTypeValue)
        {
            this.hatchPatternTypeValue = hatchPatternTypeValue;
        }

        /**
         * @return the hatch pattern name of geometry of this element.
         */
        public @NotNull String getHatchPatternName()
        {
            return hatchPatternName;
        }

        /**
         * Sets the hatch pattern name for geometry of this element.
         * @param hatchPatternName the new hatch pattern name
         */
        public void setHatchPatternName(final @NotNull String hatchPatternName)
        {
            this.hatchPatternName = hatchPatternName;
        }

        /**
         * @return the hatch angle for geometry of this element.
         */
        public @NotNull Angle getHatchAngle()
        {
            return hatchAngle;
        }

        /**
         * Sets the hatch angle for geometry of this element.
         * @param hatchAngle the new hatch angle
         */
        public void setHatchAngle(final @NotNull Angle hatchAngle)
        {
            this.hatchAngle = hatchAngle;
        }

        /**
         * @return the hatch scale for the section geometries.
         */
        public double getHatchScale()
        {
            return hatchScale;
        }

        /**
         * Sets the hatch scale for geometry of this element.
         * @param hatchScale the new hatch scale
         */
        public void setHatchScale(final double hatchScale)
        {
            this.hatchScale = hatchScale;
        }

        /**
         * @return the hatch spacing for geometry of this element.
         */
        public double getHatchSpacing()
        {
            return hatchSpacing;
        }

        /**
         * Sets the hatch spacing for geometry of this element.
         * @param hatchSpacing the new hatch spacing
         */
        public void setHatchSpacing(final double hatchSpacing)
        {
            this.hatchSpacing = hatchSpacing;
        }

        @Override
        public boolean setGroup(final short gCode, final double gDouble, final @NotNull DxfReadState state)
        {
            switch (gCode) {
                case 40:
                    lineTypeScale = gDouble;
                    return true;
                case 41:
                    // The hatch angle is read as radians, matching write, which emits
                    // hatchAngle.radians() under the same code 41.
                    hatchAngle = Angle.radians(gDouble);
                    return true;
                case 42:
                    hatchScale = gDouble;
                    return true;
                case 43:
                    hatchSpacing = gDouble;
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(final short gCode, final short gShort, final @NotNull DxfReadState state)
        {
            switch (gCode)
            {
                case 62:
                    colorIndex = gShort;
                    return true;
                case 70:
                    faceTransparency = gShort;
                    return true;
                case 71:
                    edgeTransparency = gShort;
                    return true;
                case 72:
                    hatchPatternTypeValue = gShort;
                    return true;
                case 370:
                    lineWeightEnum = gShort;
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(final short gCode, final int iVal, final @NotNull DxfReadState state)
        {
            switch (gCode)
            {
                case 90:
                    sectionTypeValue = iVal;
                    return true;
                case 91:
                    geometryCount = iVal;
                    return true;
                case 92:
                    bitFlagsValue = iVal;
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(final short gCode, final long lVal, final @NotNull DxfReadState state)
        {
            return false;           // no longs for element
        }

        @Override
        public boolean setGroup(final short gCode, final @NotNull String gTxt, final @NotNull DxfReadState state)
        {
            // Inside a geometry block, codes 1 and 2 are the plot style and the hatch pattern
            // name, not markers. Only the code 3 end marker is recognised here, so a hatch pattern
            // name equal to a marker text opens no block.
            switch (gCode)
            {
                case 1:
                    plotStyleName = gTxt;
                    return true;
                case 2:
                    hatchPatternName = gTxt;
                    return true;
                case 3:
                    // The end marker pops this element, and following groups go to the enclosing
                    // TypeSettings. Any other code 3 text is rejected.
                    if (GEOMETRY_END_MARKER.equals(gTxt)) {
                        StackedIOHelper.popActiveReader(state);
                        return true;
                    }
                    break;
                case 6:
                    // An unknown line type name keeps the current line type, so lineType never
                    // becomes null.
                    lineType = Types.notNull(state.getDrawing().getLineType(gTxt), lineType);
                    return true;
                case 8:
                    // An empty name, which write emits for a null layer, leaves the layer
                    // unchanged. A null layer therefore stays null across a write and read.
                    if (!gTxt.isEmpty()) {
                        layer = state.getDrawing().getLayer(gTxt);
                    }
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(final short gCode, final @NotNull byte[] data, final @NotNull DxfReadState state)
        {
            return false;           // no byte[] for element
        }

        /**
         * Finish reading of this element.
         * @param state the current {@link DxfReadState}
         * @return {@code true} on success
         */
        @Override
        public boolean finishRead(final @NotNull DxfReadState state)
        {
            // TODO: Check values
            return true;
        }

        @Override
        public void prepareWrite(final @NotNull WritePreparator wp)
        {
        }

        @Override
        public void write(final @NotNull ExtendedDxfWriter writer) throws AcException
        {
            // The end marker must come last because reading it pops this reader. Any group written
            // after it would be handed to the enclosing TypeSettings.
            writer.write(DXF_GEOMETRY_START_MARKER);
            writer.writeInt32(90, sectionTypeValue);
            writer.writeInt32(91, geometryCount);
            writer.writeInt32(92, bitFlagsValue);
            writer.writeInt16(62, colorIndex);
            writer.write(8, layer != null ? layer.getName() : "");
            writer.write(6, lineType.getName());
            writer.writeFloat(40, lineTypeScale);
            writer.write(1, plotStyleName);
            writer.writeInt16(370, lineWeightEnum);
            writer.writeInt16(70, faceTransparency);
            writer.writeInt16(71, edgeTransparency);
            writer.writeInt16(72, hatchPatternTypeValue);
            writer.write(2, hatchPatternName);
            writer.writeFloat(41, hatchAngle.radians());
            writer.writeFloat(42, hatchScale);
            writer.writeFloat(43, hatchSpacing);
            writer.write(DXF_GEOMETRY_END_MARKER);
        }

        @Override
        public void childPopped(final @NotNull DxfReadState state, final @NotNull StackedDxfIOInterface formerChild) { }
    }

    /**
     * Section type settings for a {@link AcSectionSettings} object.
     * This inner class represents "SectionTypeSettings" ... "SectionTypeSettingsEnd" blocks inside an
     * {@link AcSectionSettings} object.
     */
    public class TypeSettings implements StackedDxfIOInterface
    {
        private int sectionTypeValue;
        private int generationOptionFlagsValue;
        private final ArrayList<AcHandle> sourceObjectHandles = new ArrayList<>();
        private @Nullable AcHandle targetBlockHandle;
        private @NotNull String destinationFileName = "";
        private final ArrayList<GeometrySettings> geometrySettingsList = new ArrayList<>();

        /**
         * Creates a new element with default values.
         */
        private TypeSettings() { }

        /**
         * Creates a deep copy of {@code source}.
         * @param source the element to copy.
         * @param ctx the context for the copy.
         */
        private TypeSettings(final @NotNull TypeSettings source, final @NotNull CloneContext ctx)
        {
            this.sectionTypeValue = source.sectionTypeValue;
            this.generationOptionFlagsValue = source.generationOptionFlagsValue;
            // Source handles are added back through clone listeners. The copy's list stays empty
            // until the listeners run and is filled in the order they are called.
            source.sourceObjectHandles.forEach(h ->
                                               ctx.addCloneListener(h,
                                                                    CloneContext.CloneCreation.SharedCreate,
                                                                    (a, b) -> sourceObjectHandles.add(b)));
            if (source.targetBlockHandle != null) {
                ctx.addCloneListener(source.targetBlockHandle,
                                     CloneContext.CloneCreation.SharedCreate,
                                     (a, b) -> targetBlockHandle = b);
            }
            this.destinationFileName = source.destinationFileName;
            // GeometrySettings created here are bound to the same AcSectionSettings as this copy
            // and use its drawing for their defaults.
            fill(this.geometrySettingsList, source.geometrySettingsList, gs -> new GeometrySettings(gs, ctx));
        }

        void collectReferences(final @NotNull HandleCollector collector)
        {
            collector.addHandles(sourceObjectHandles);
            collector.add(targetBlockHandle);
        }

        /**
         * @return the section type value
         */
        public int getSectionTypeValue()
        {
            return sectionTypeValue;
        }

        /**
         * Sets the section type value.
         * @param st the new section type value
         */
        public void setSectionTypeValue(final int st)
        {
            sectionTypeValue = st;
        }

        /**
         * @return the flags for "generation options" of this section type.
         */
        public int getGenerationOptionFlagsValue()
        {
            return generationOptionFlagsValue;
        }

        /**
         * Sets the flags for "generation options" of this section type.
         * @param generationOptionFlagsValue the new generation option flags
         * @see #getGenerationOptionFlagsValue()
         */
        public void setGenerationOptionFlagsValue(final int generationOptionFlagsValue)
        {
            this.generationOptionFlagsValue = generationOptionFlagsValue;
        }

        /**
         * @return an Indexable of the source object {@link AcHandle}s of this section block type.
         */
        public @NotNull Indexable<AcHandle> getSourceObjectHandles()
        {
            return Indexable.viewList(sourceObjectHandles);
        }

        /**
         * Adds a new source object handle.
         * @param h a source object handle
         */
        public void addSourceObjectHandle(final @NotNull AcHandle h)
        {
            sourceObjectHandles.add(h);
        }

        /**
         * Removes the provided {@code h} handle.
         * @param h a source object handle
         * @return {@code true} when the handle was a source object handle
         */
        public boolean removeSourceObjectHandle(final @NotNull AcHandle h)
        {
            return sourceObjectHandles.remove(h);
        }

        /**
         * @return the target block handle.
         */
        public @Nullable AcHandle getTargetBlockHandle()
        {
            return targetBlockHandle;
        }

        /**
         * Sets the target block handle.
         * @param targetBlockHandle the new target block handle
         */
        public void setTargetBlockHandle(final @Nullable AcHandle targetBlockHandle)
        {
            this.targetBlockHandle = targetBlockHandle;
        }

        /**
         * @return the "Destination File Name".
         */
        public @NotNull String getDestinationFileName()
        {
            return destinationFileName;
        }

        /**
         * Sets the destination file name for this section type.
         * @param destinationFileName the new destination file name.
         */
        public void setDestinationFileName(final @NotNull String destinationFileName)
        {
            this.destinationFileName = destinationFileName;
        }

        /**
         * @return the {@link GeometrySettings} of this section block type.
         */
        public @NotNull Indexable<GeometrySettings> getGeometrySettings()
        {
            return Indexable.viewList(geometrySettingsList);
        }

        /**
         * Sets the {@link GeometrySettings} for this section block type.
         * @param gsv the new {@link GeometrySettings}s
         */
        public void setGeometrySettings(final @NotNull Countable<GeometrySettings> gsv)
        {
            // Elements are taken as they are, not copied. One created for another
            // AcSectionSettings stays bound to that object and its drawing, and the same instance
            // may end up in more than one list.
            fill(geometrySettingsList, gsv, gs -> gs);
        }

        /**
         * Creates a new {@link GeometrySettings} object and adds it to this section type.
         * @return the new {@link GeometrySettings} object
         */
        public @NotNull GeometrySettings addNewGeometrySettings()
        {
            // The element is created for the drawing of the enclosing object, so its default line
            // type comes from that drawing.
            final GeometrySettings gs = new GeometrySettings(getDrawing());
            geometrySettingsList.add(gs);
            return gs;
        }

        /**
         * Removes the provided section {@link GeometrySettings} from this object.
         * @param gs the {@link GeometrySettings} to remove.
         * @return {@code true} if this object contained an equal element.
         */
        public boolean removeGeometrySettings(final @NotNull GeometrySettings gs)
        {
            // Removal is by identity because GeometrySettings does not override equals.
            return geometrySettingsList.remove(gs);
        }

        @Override
        public boolean setGroup(final short gCode, final double gDouble, final @NotNull DxfReadState state)
        {
            return false;           // no doubles for type settings
        }

        @Override
        public boolean setGroup(final short gCode, final short gShort, final @NotNull DxfReadState state)
        {
            return false;           // no shorts for type settings
        }

        @Override
        public boolean setGroup(final short gCode, final int iVal, final @NotNull DxfReadState state)
        {
            switch (gCode)
            {
                case 90:
                    sectionTypeValue = iVal;
                    return true;
                case 91:
                    generationOptionFlagsValue = iVal;
                    return true;
                case 92:
                    // The counts in groups 92 and 93 are not kept. They only empty the lists, so
                    // the entries that follow start from an empty list, and the size comes from
                    // what actually follows.
                    sourceObjectHandles.clear();
                    return true;
                case 93:
                    geometrySettingsList.clear();
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(final short gCode, final long lVal, final @NotNull DxfReadState state)
        {
            return false;           // no longs for type settings
        }

        @Override
        public boolean setGroup(final short gCode, final @NotNull String gTxt, final @NotNull DxfReadState state)
        {
            switch (gCode)
            {
                case 1:
                    destinationFileName = gTxt;
                    return true;
                case 2:
                    // A code 2 group opens a geometry block only with the exact marker text. The
                    // new element is appended before it is pushed. Other code 2 texts are
                    // rejected.
                    if (GEOMETRY_MARKER.equals(gTxt))
                    {
                        final GeometrySettings nss = new GeometrySettings(getDrawing());
                        geometrySettingsList.add(nss);
                        StackedIOHelper.pushActiveReader(state, nss);
                        return true;
                    }
                    break;
                case 3:
                    if (TYPE_END_MARKER.equals(gTxt))
                    {
                        StackedIOHelper.popActiveReader(state);
                        return true;
                    }
                    break;
                case 330:
                    // A zero handle is skipped. Other source handles are appended by the state's
                    // resolver, so they appear only once the state resolves them.
                    final long hVal = AcHandle.parseHandle(gTxt);
                    if (hVal != 0) {
                        state.addHandleResolver(hVal, sourceObjectHandles::add);
                    }
                    return true;
                case 331:
                    // The target block handle is set through a resolver and keeps its previous
                    // value until the state resolves it.
                    state.addHandleResolver(AcHandle.parseHandle(gTxt), h -> targetBlockHandle = h);
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(final short gCode, final @NotNull byte[] data, final @NotNull DxfReadState state)
        {
            return false;           // no byte[] for type settings
        }

        /**
         * Finish reading of this type settings (finishes its geometry settings).
         * @param state the current {@link DxfReadState}
         * @return {@code true} on success
         */
        @Override
        public boolean finishRead(final @NotNull DxfReadState state)
        {
            // Trimming only drops spare capacity after reading and does not change the contents.
            geometrySettingsList.trimToSize();
            geometrySettingsList.forEach(gs -> gs.finishRead(state));
            return true;
        }

        @Override
        public void prepareWrite(final @NotNull WritePreparator wp)
        {
        }

        @Override
        public void write(final @NotNull ExtendedDxfWriter writer) throws AcException
        {
            writer.write(DXF_TYPE_START_MARKER);
            writer.writeInt32(90, sectionTypeValue);
            writer.writeInt32(91, generationOptionFlagsValue);
            // The handle count precedes the 330 groups to match the reader, which clears the
            // handle list on group 92 and then collects the handles that follow.
            writer.writeInt32(92, sourceObjectHandles.size());
            for (final AcHandle h : sourceObjectHandles) {
                writer.write(330, h);
            }
            writer.write(331, targetBlockHandle);
            writer.write(1, destinationFileName);

            // The geometry count must precede the geometry blocks. Reading group 93 clears the
            // list, and the blocks are appended as soon as their markers are read, so a count
            // written after them would discard them.
            writer.writeInt32(93, geometrySettingsList.size());
            for (final GeometrySettings gs : geometrySettingsList) {
                gs.write(writer);
            }
            // The end marker comes last because reading it pops this element back to the enclosing
            // AcSectionSettings.
            writer.write(DXF_TYPE_END_MARKER);
        }

        /**
         * The GeometrySettings child was already appended when its start marker was read, so
         * nothing remains to do when it is popped.
         */
        @Override
        public void childPopped(final @NotNull DxfReadState state, final @NotNull StackedDxfIOInterface formerChild) { }
    }
}
