/*
 * Holds a section view style: a setup flag mask and four property groups (identifier and arrows,
 * cutting plane, view label and hatch) that shape section symbols, cutting plane lines and section
 * views, and reads and writes them as DXF groups. The groups are inner classes, so their show and
 * use properties read and replace the enclosing style's setupFlags instead of keeping fields of
 * their own. While reading, group 71 picks the group that receives the following groups by storing
 * it in the read state under KEY_TAB. Inside each group, repeated codes are told apart by a
 * counter from counter4Group. Writing emits the format version, a 71 of 0, the flags, then each
 * group after its own 71 marker, and reading depends on exactly that order. Copies either take
 * over references directly within one drawing or, in deepCopyFrom, rebind line types, text styles
 * and blocks through clone listeners.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.CharIndexable;
import de.torrino.generics.Enums;
import de.torrino.generics.ExpandableIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.geom.Angle;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

/**
 * This object controls the format and content of section symbols and section lines.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AcSectionViewStyle extends AcModelDocViewStyle<AcSectionViewStyle> {
    /**
     * The DXF name for this {@link AcDatabaseObject}.
     *
     * @see #getDxfRecordName()
     */
    public static final String DXF_RECORD_NAME = "ACDBSECTIONVIEWSTYLE";

    /**
     * The name for this class in AutoCAD.
     *
     * @see #getMainAutocadClassName()
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbSectionViewStyle";

    /**
     * The default excluded characters: "IOQSXZ".
     */
    public static final CharIndexable DEFAULT_EXCLUDED_CHARACTERS = CharIndexable.viewArray(
            'I', 'O', 'Q', 'S', 'X', 'Z'
    );

    // Key under which the read state keeps the property group chosen by the last group 71. The
    // class name prefix keeps it apart from keys that other classes put into the same state. Until
    // a 71 of 1 to 4 is read, this class stores nothing under the key, and the readers treat a
    // null lookup as top-level data such as the setup flags.
    private static final String KEY_TAB = AcSectionViewStyle.class.getSimpleName() + "#TAB";

    // Read from group 70 and written back unchanged. Only 0 is expected; any other value is still
    // kept, but it is logged as a warning.
    private short formatVersion;
    // Bit mask shared by all four property groups, whose show and use properties are stored here
    // rather than in the groups themselves. It is read from group 90 only before any tab is
    // selected, and it is written with group 90 right after the 71 of 0.
    @NotNull
    private EnumBitMask<SetupFlags> setupFlags;
    // The groups are final, so deepCopyFrom copies into the existing instances instead of
    // replacing them.
    @NotNull
    private final IdentifierAndArrows identifierAndArrows;
    @NotNull
    private final CuttingPlane cuttingPlane;
    @NotNull
    private final ViewLabel viewLabel;
    // Unlike the other groups, the hatch holds no references to drawing objects, only a pattern
    // name, colors, numbers and angles.
    @NotNull
    private final Hatch hatch;

    /**
     * Creates a new, default section style.
     *
     * @param drawing the drawing model to use
     */
    public AcSectionViewStyle(@NotNull Drawing drawing) {
        this(drawing, "");
    }

    /**
     * Creates a new, default section style.
     *
     * @param drawing the drawing model to use
     * @param name the name for this new view style
     */
    public AcSectionViewStyle(@NotNull Drawing drawing, @NotNull String name) {
        // Defaults depend on the drawing: the cutting plane and identifier groups check its metric
        // setting, and they take the Continuous line type and the default text style from it, so a
        // style must be built for the drawing it belongs to. formatVersion stays 0, and the flags
        // start as SetupFlags.DEFAULT.
        super(drawing, name);
        this.setupFlags = SetupFlags.DEFAULT;
        this.identifierAndArrows = new IdentifierAndArrows(drawing);
        this.cuttingPlane = new CuttingPlane(drawing);
        this.viewLabel = new ViewLabel(drawing);
        this.hatch = new Hatch();
    }

    // Builds a style under a new name in the same drawing as source. Each group is rebuilt through
    // its copy constructor, which takes over the source's field values as they are, including the
    // references to line types, text styles and symbol blocks of that drawing.
    AcSectionViewStyle(@NotNull String name, @NotNull AcSectionViewStyle source) {
        super(source.getDrawing(), name);
        this.formatVersion = source.formatVersion;
        this.setupFlags = source.setupFlags;
        this.identifierAndArrows = new IdentifierAndArrows(source.identifierAndArrows);
        this.cuttingPlane = new CuttingPlane(source.cuttingPlane);
        this.viewLabel = new ViewLabel(source.viewLabel);
        this.hatch = new Hatch(source.hatch);
    }

    // Copies a style during cloning, possibly into another drawing. The super call runs first.
    // Plain values are then copied directly, while the identifier and cutting plane groups
    // register clone listeners so that their text style, line types and symbol blocks are replaced
    // by the clones once those exist. The cast throws ClassCastException if other is not a section
    // view style.
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
        super.deepCopyFrom(other, context);
        AcSectionViewStyle source = (AcSectionViewStyle)other;
        this.formatVersion = source.formatVersion;
        // The flag mask reference is shared with the source; every flag setter in this file
        // assigns the mask returned by setTo to the field.
        this.setupFlags = source.setupFlags;
        this.identifierAndArrows.deepCopyFrom(source.identifierAndArrows, context);
        this.cuttingPlane.deepCopyFrom(source.cuttingPlane, context);
        this.viewLabel.deepCopyFrom(source.viewLabel, context);
        // The hatch holds only a name, colors and numbers, so a plain field copy is enough and no
        // clone listener is needed.
        this.hatch.copyFrom(source.hatch);
    }

    // Answers true for every version passed in.
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CapabilityFlags.ERASE_NO_PROXY_WARN;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NONE;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NONE;
    }

    @Override
    @Nullable
    public AcSectionViewStyle getSameObject(@NotNull Drawing drawing) {
        // Finds the counterpart of this style in another drawing by name. It returns null when
        // that drawing has no objects container; otherwise it returns whatever its section view
        // style collection yields for this style's name.
        final AcObjects objects = drawing.getObjects();
        if (objects != null) {
            return objects.getSectionViewStyles().get(getName());
        }
        return null;

    }

    @Override
    @NotNull
    protected AcSectionViewStyle create(@NotNull Drawing drawing) {
        return new AcSectionViewStyle(drawing);
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public boolean isClashing(@NotNull String newName) {
        // Checks newName against the ACAD_SECTIONVIEWSTYLE dictionary of this style's own drawing,
        // through the inherited helper.
        return isClashing(getDrawing(), "ACAD_SECTIONVIEWSTYLE", newName);
    }

    public short getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(short formatVersion) {
        this.formatVersion = formatVersion;
    }

    /**
     * The flags used for the setup of this section view style.
     *
     * @return the setup flags
     */
    @NotNull
    public EnumBitMask<SetupFlags> getSetupFlags() {
        return setupFlags;
    }

    public void setSetupFlags(@NotNull EnumBitMask<SetupFlags> setupFlags) {
        this.setupFlags = setupFlags;
    }

    /**
     * A group of properties for the identifier and the arrows.
     *
     * @return the properties group
     */
    @NotNull
    public IdentifierAndArrows getIdentifierAndArrows() {
        return identifierAndArrows;
    }

    /**
     * A group of properties for the cutting plane
     *
     * @return the properties group
     */
    @NotNull
    public CuttingPlane getCuttingPlane() {
        return cuttingPlane;
    }

    /**
     * A group of properties for the view label
     *
     * @return the properties group
     */
    @NotNull
    public ViewLabel getViewLabel() {
        return viewLabel;
    }

    /**
     * A group of properties for the hatch
     *
     * @return the properties group
     */
    @NotNull
    public Hatch getHatch() {
        return hatch;
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        // Only groups inside this class's subclass section are handled here; everything else goes
        // to the superclass at the end.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            // 70 and 71 are checked before the tab lookup, so they are never passed to a property
            // group, even after a group has been selected.
            if (code == 70) {
                formatVersion = value;
                if (value != 0) {
                    Debug.warn("Unexpected format version %0 for %1", value, this);
                }
                return true;
            }
            if (code == 71) {
                switch (value) {
                    // A 0 marks the top-level part that write emits before the flags. It is
                    // accepted but leaves KEY_TAB untouched, so it only has a top-level effect
                    // while no group has been selected yet.
                    case 0:
                        return true;
                    case 1:
                        // From here on, every code other than 70 and 71 in this subclass is routed
                        // to identifierAndArrows until another 71 arrives. Cases 2 to 4 work the
                        // same way for the cutting plane, view label and hatch.
                        state.setTemporaryData(KEY_TAB, identifierAndArrows);
                        return true;
                    case 2:
                        state.setTemporaryData(KEY_TAB, cuttingPlane);
                        return true;
                    case 3:
                        state.setTemporaryData(KEY_TAB, viewLabel);
                        return true;
                    case 4:
                        state.setTemporaryData(KEY_TAB, hatch);
                        return true;
                    default:
                        // An unknown section number is logged and the group is reported as not
                        // handled; whichever group was selected earlier stays stored.
                        Debug.error("Unexpected section %0 in %1!", value, this);
                        return false;
                }
            }
            // Any other short code belongs to the selected group. Before a 71 has selected one,
            // the lookup is null and the group is rejected with a warning.
            final DxfReadInterface tab = state.getTemporaryData(KEY_TAB, DxfReadInterface.class);
            if (tab == null) {
                Debug.warn(
                        "Expected a tab, but didn't get one for group %0:%1 reading %2",
                        code, value, this
                );
                return false;
            }
            return tab.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            final DxfReadInterface tab = state.getTemporaryData(KEY_TAB, DxfReadInterface.class);
            if (tab == null) {
                if (code == 90) {
                    setupFlags = SetupFlags.fromInternal(value);
                    return true;
                }
                Debug.warn("Unexpected group %0:%1 for %2", code, value, this);
                return false;
            }
            return tab.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            final DxfReadInterface tab = state.getTemporaryData(KEY_TAB, DxfReadInterface.class);
            if (tab == null) {
                Debug.warn("Unexpected group %0:%1 for %2", code, value, this);
                return false;
            }
            return tab.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            final DxfReadInterface tab = state.getTemporaryData(KEY_TAB, DxfReadInterface.class);
            if (tab == null) {
                Debug.warn("Unexpected group %0:%1 for %2", code, value, this);
                return false;
            }
            return tab.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.write(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        writer.writeInt16(70, formatVersion);
        writer.writeInt16(71, 0);

        writer.write(90, setupFlags);

        writer.writeInt16(71, 1);
        identifierAndArrows.write(writer);

        writer.writeInt16(71, 2);
        cuttingPlane.write(writer);

        writer.writeInt16(71, 3);
        viewLabel.write(writer);

        writer.writeInt16(71, 4);
        hatch.write(writer);
    }

    // Positions are stored in group 90 by their ordinal, so the declaration order is the file
    // encoding: EndOfCuttingPlane is 0 and EndDirectionArrow is 4. Inserting or reordering
    // constants changes the meaning of stored values.
    public enum IdentifierPosition {
        EndOfCuttingPlane,
        AboveDirectionArrowLine,
        AboveDirectionArrowSymbol,
        StartDirectionArrow,
        EndDirectionArrow;

        /**
         * View of values() indexed by ordinal; fromInternal uses it to turn a code back into a
         * constant.
         */
        @NotNull
        public static final Indexable<IdentifierPosition> VALUES = Indexable.viewArray(IdentifierPosition.values());

        /**
         * Returns the identifier position for the given internal code. If the code is unknown,
         * {@code null} is returned.
         *
         * @param code the position code
         * @return the position or {@code null}
         */
        @Nullable
        public static IdentifierPosition fromInternal(int code) {
            // Code 3 gives StartDirectionArrow, matching its ordinal() as written by
            // IdentifierAndArrows.write.
            return Enums.getEnumFromOrdinal(VALUES, code);
        }

        /**
         * Returns the identifier position number for the given internal code. If the code is unknown,
         * {@code defaultPosition} is returned.
         *
         * @param code            the position code
         * @param defaultPosition the default position if code is unknown
         * @return the position value
         */
        @NotNull
        public static IdentifierPosition fromInternal(int code, @NotNull IdentifierPosition defaultPosition) {
            // The reader passes the current position as the default, so an unknown code leaves the
            // field as it was.
            return Enums.getEnumFromOrdinal(VALUES, code, defaultPosition);
        }
    }

    // Written by ordinal in the identifier group: 0 points towards the cutting plane and 1 away
    // from it.
    public enum ArrowDirection {
        TowardsCuttingPlane,
        AwayFromCuttingPlane;

        @NotNull
        public static final Indexable<ArrowDirection> VALUES = Indexable.viewArray(ArrowDirection.values());

        /**
         * Returns the arrow direction for the given internal code. If the code is unknown,
         * {@code null} is returned.
         *
         * @param code the direction code
         * @return the direction or {@code null}
         */
        @Nullable
        public static ArrowDirection fromInternal(int code) {
            return Enums.getEnumFromOrdinal(VALUES, code);
        }

        /**
         * Returns the arrow direction for the given internal code. If the code is unknown,
         * {@code defaultPosition} is returned.
         *
         * @param code            the direction code
         * @param defaultPosition the default direction if code is unknown
         * @return the direction value
         */
        @NotNull
        public static ArrowDirection fromInternal(int code, @NotNull ArrowDirection defaultPosition) {
            // Used by the reader with the current direction as the default, so an unknown code
            // changes nothing.
            return Enums.getEnumFromOrdinal(VALUES, code, defaultPosition);
        }
    }

    // Same ordinal mapping as the other enums: AboveView is 0 and BelowView is 1.
    @SuppressWarnings("unused")
    public enum AttachmentPoint {
        AboveView,
        BelowView;

        @NotNull
        public static final Indexable<AttachmentPoint> VALUES = Indexable.viewArray(AttachmentPoint.values());

        /**
         * Returns the attachment point for the given internal code. If the code is unknown,
         * {@code null} is returned.
         *
         * @param code the attachment point code
         * @return the attachment point or {@code null}
         */
        @Nullable
        public static AttachmentPoint fromInternal(int code) {
            return Enums.getEnumFromOrdinal(VALUES, code);
        }

        /**
         * Returns the attachment point for the given internal code. If the code is unknown,
         * {@code defaultPosition} is returned.
         *
         * @param code            the attachment point code
         * @param defaultPosition the default attachment point if code is unknown
         * @return the attachment point value
         */
        @NotNull
        public static AttachmentPoint fromInternal(int code, @NotNull AttachmentPoint defaultPosition) {
            return Enums.getEnumFromOrdinal(VALUES, code, defaultPosition);
        }
    }

    // Hatch tab, selected by a 71 of 4. Reading relies on the write order. The first 90 is the
    // transparency and the second is the angle count. A 40 is the scale the first time and an
    // angle after that.
    public class Hatch implements DxfIOInterface {
        @NotNull
        private String pattern;
        @NotNull
        private AcColor hatchColor;
        @NotNull
        private AcColor backgroundColor;
        private double hatchScale;
        private int transparency;
        private boolean flag1;
        private boolean flag2;
        private int selectedHatchAngle;
        /**
         * Written as a count in group 90 followed by one group 40 per angle, in radians.
         */
        private ExpandableIndexable<Angle> predefinedHatchAngles;

        /**
         * Defaults: pattern ANSI31, hatch color by layer, background color by entity, scale 1, no
         * transparency, and the six angles 0, 90, 15, 75, 345 and 105 degrees. Both flags stay
         * false and the selected angle stays 0.
         */
        private Hatch() {
            this.pattern = "ANSI31";
            this.hatchColor = AcColor.BYLAYER_COLOR;
            this.backgroundColor = AcColor.BYENTITY_COLOR;
            this.hatchScale = 1;
            this.transparency = 0;
            this.predefinedHatchAngles = ExpandableIndexable.fromArray(
                    Angle.ZERO_DEGREES,
                    Angle.QUARTER_CIRCLE_DEGREES,
                    Angle.degrees(15), Angle.degrees(75), Angle.degrees(345), Angle.degrees(105)
            );
        }

        private Hatch(@NotNull Hatch source) {
            this.pattern = source.pattern;
            this.hatchColor = source.hatchColor;
            this.backgroundColor = source.backgroundColor;
            this.hatchScale = source.hatchScale;
            this.transparency = source.transparency;
            this.flag1 = source.flag1;
            this.flag2 = source.flag2;
            this.selectedHatchAngle = source.selectedHatchAngle;
            this.predefinedHatchAngles = ExpandableIndexable.fromIndexable(source.predefinedHatchAngles);
        }

        /**
         * The same field copy as the copy constructor, applied to an existing instance so that the
         * final hatch field of a style can take over another style's values.
         */
        private void copyFrom(@NotNull Hatch source) {
            this.pattern = source.pattern;
            this.hatchColor = source.hatchColor;
            this.backgroundColor = source.backgroundColor;
            this.hatchScale = source.hatchScale;
            this.transparency = source.transparency;
            this.flag1 = source.flag1;
            this.flag2 = source.flag2;
            this.selectedHatchAngle = source.selectedHatchAngle;
            this.predefinedHatchAngles = ExpandableIndexable.fromIndexable(source.predefinedHatchAngles);
        }

        /**
         * The name of the hatch pattern to use.
         *
         * @return the hatch pattern name
         */
        @NotNull
        public String getPattern() {
            return pattern;
        }

        public void setPattern(@NotNull String pattern) {
            this.pattern = pattern;
        }

        /**
         * The color to use to draw the hatching lines.
         *
         * @return the hatch color
         */
        @NotNull
        public AcColor getHatchColor() {
            return hatchColor;
        }

        public void setHatchColor(@NotNull AcColor hatchColor) {
            this.hatchColor = hatchColor;
        }

        /**
         * The color to use to draw the hatching background.
         *
         * @return the background color
         */
        @NotNull
        public AcColor getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(@NotNull AcColor backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        /**
         * The scale of the hatched area compared to the view.
         *
         * @return the scale
         */
        public double getHatchScale() {
            return hatchScale;
        }

        public void setHatchScale(double hatchScale) {
            this.hatchScale = hatchScale;
        }

        public int getTransparency() {
            return transparency;
        }

        public void setTransparency(int transparency) {
            this.transparency = transparency;
        }

        public boolean isFlag1() {
            return flag1;
        }

        public void setFlag1(boolean flag1) {
            this.flag1 = flag1;
        }

        public boolean isFlag2() {
            return flag2;
        }

        public void setFlag2(boolean flag2) {
            this.flag2 = flag2;
        }

        public int getSelectedHatchAngle() {
            return selectedHatchAngle;
        }

        public void setSelectedHatchAngle(int selectedHatchAngle) {
            this.selectedHatchAngle = selectedHatchAngle;
        }

        @NotNull
        public Indexable<Angle> getPredefinedHatchAngles() {
            return predefinedHatchAngles;
        }

        public void setPredefinedHatchAngles(@NotNull Indexable<Angle> predefinedHatchAngles) {
            // fromIndexable turns the argument into the field's ExpandableIndexable type, which
            // the reader's add calls work on.
            this.predefinedHatchAngles = ExpandableIndexable.fromIndexable(predefinedHatchAngles);
        }

        @Override
        public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
            // Group 40 is counted per hatch tab: the first occurrence is the scale, and every
            // later one is appended as an angle in radians. Example: after 40:1.0, then 90:2,
            // 40:0.0 and 40:1.5708, the scale is 1.0 and the list holds 0 and 90 degrees. If no
            // second 90 has emptied the list first, the angles are appended to the current ones.
            if (code == 40) {
                switch(counter4Group(state, 4, code).add1()) {
                    case 1:
                        hatchScale = value;
                        return true;
                    default:
                        // The list field is replaced by the result of add.
                        predefinedHatchAngles = predefinedHatchAngles.add(Angle.radians(value));
                        return true;
                }
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
            switch (code) {
                // Two 62 groups are counted: the first is the hatch color index and the second the
                // background color index. A third is rejected.
                case 62:
                    switch(counter4Group(state, 4, code).add1()) {
                        case 1:
                            hatchColor = AcColor.fromIndex(value);
                            return true;
                        case 2:
                            backgroundColor = AcColor.fromIndex(value);
                            return true;
                        default:
                            return false;
                    }
                // The two booleans arrive as shorts, first flag1 then flag2, and any non-zero
                // value means true. A third 290 is rejected.
                case 290:
                    switch(counter4Group(state, 4, code).add1()) {
                        case 1:
                            flag1 = (value != 0);
                            return true;
                        case 2:
                            flag2 = (value != 0);
                            return true;
                        default:
                            return false;
                    }
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
            switch (code) {
                // The first 90 is the transparency. The second carries the angle count; its value
                // is not used, and it only empties the list so that the following 40 groups
                // rebuild it.
                case 90:
                    switch(counter4Group(state, 4, code).add1()) {
                        case 1:
                            transparency = value;
                            return true;
                        case 2:
                            predefinedHatchAngles = ExpandableIndexable.empty();
                            return true;
                        default:
                            return false;
                    }
                // A 420 reads the 62 counter without advancing it, so a true color refines
                // whichever color index was read last. After the first 62 it updates the hatch
                // color; after the second, the background color. This matches write, which emits
                // each color with its 62, 420 and 430 codes together.
                case 420:
                    switch(counter4Group(state, 4, 62).getValue()) {
                        case 1:
                            // Keeps the best matching index, takes the 420 value as the color
                            // value and sets no name.
                            hatchColor = AcColor.getAcColor(
                                    hatchColor.getBestMatchingColorIndex(),
                                    value,
                                    0,
                                    null
                            );
                            return true;
                        case 2:
                            backgroundColor = AcColor.getAcColor(
                                    backgroundColor.getBestMatchingColorIndex(),
                                    value,
                                    0,
                                    null
                            );
                            return true;
                        default:
                            return false;
                    }
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
            switch (code) {
                case 300:
                    pattern = value;
                    return true;
                // A 430 color name attaches to the color read last in the same way, keeping that
                // color's index and value.
                case 430:
                    switch(counter4Group(state, 4, 62).getValue()) {
                        case 1:
                            hatchColor = AcColor.getAcColor(
                                    hatchColor.getBestMatchingColorIndex(),
                                    hatchColor.getValue(),
                                    0,
                                    value
                            );
                            return true;
                        case 2:
                            backgroundColor = AcColor.getAcColor(
                                    backgroundColor.getBestMatchingColorIndex(),
                                    backgroundColor.getValue(),
                                    0,
                                    value
                            );
                            return true;
                        default:
                            return false;
                    }
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return true;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // Order matters for reading: hatch color before background color, the scale before the
            // transparency, flag1 before flag2, and the angle count in the second 90 before the
            // angles in 40.
            writer.writeColor(62, 420, 430, hatchColor);
            writer.writeColor(62, 420, 430, backgroundColor);
            writer.write(300, pattern);
            writer.writeFloat(40, hatchScale);
            writer.writeInt32(90, transparency);
            writer.write(290, flag1);
            writer.write(290, flag2);
            writer.writeInt32(90, predefinedHatchAngles.size());
            // Each angle is written in radians, which the reader converts back with Angle.radians.
            for (Angle angle : predefinedHatchAngles) {
                writer.writeFloat(40, angle.radians());
            }
        }
    }

    // View label tab, selected by a 71 of 3. Its properties and reading come from the inherited
    // view label group; this subclass only adds the show flag, which lives in the enclosing
    // style's setup flags.
    public class ViewLabel extends AcModelDocViewStyle<AcSectionViewStyle>.ViewLabel {
        public ViewLabel(@NotNull Drawing drawing) {
            super(drawing);
        }

        public ViewLabel(@NotNull ViewLabel source) {
            super(source);
        }

        public boolean isShowingViewLabel() {
            return setupFlags.isSet(SetupFlags.ShowViewLabel);
        }

        public void setShowViewLabel(boolean showViewLabel) {
            // Assigns the mask returned by setTo to the enclosing style's field, so the change is
            // written with the top-level group 90.
            setupFlags = setupFlags.setTo(SetupFlags.ShowViewLabel, showViewLabel);
        }
    }

    // Cutting plane tab, selected by a 71 of 2. It holds settings for the main cutting plane line
    // and for the end and bend lines, plus three lengths. For 340, 90 and 62, the first occurrence
    // belongs to the main line and the second to the end and bend lines.
    public class CuttingPlane implements DxfIOInterface {
        @NotNull
        private AcColor lineColor;
        @NotNull
        private AcLineType lineType;
        private short lineWeight;
        private double endLineLength;
        private double endLineOvershoot;
        private double bendLineLength;

        @NotNull
        private AcColor cuttingPlaneLineColor;
        @NotNull
        private AcLineType cuttingPlaneLineType;
        private short cuttingPlaneLineWeight;

        private CuttingPlane(@NotNull Drawing drawing) {
            final boolean metric = (drawing.getSettings().getMetricEnvironment() != AcSettings.MetricEnvironment.Imperial);

            this.lineColor = AcColor.BYLAYER_COLOR;
            this.lineType = drawing.requireLineType("Continuous");
            this.lineWeight = 50;
            this.endLineLength = metric ? 5.0 : 0.24;
            this.endLineOvershoot = metric ? 2.5 : 0.0;
            // The bend line length starts equal to the end line length: 5.0 for metric, 0.24 for
            // imperial.
            this.bendLineLength = this.endLineLength;

            this.cuttingPlaneLineColor = this.lineColor;
            this.cuttingPlaneLineType = this.lineType;
            // Casting 20 to short, paired with the constant 25, makes the conditional expression a
            // short, matching the field type.
            this.cuttingPlaneLineWeight = metric ? (short)20 : 25;
        }

        /**
         * Line type references are taken over as they are; the enclosing copy constructor uses
         * this for a style in the source's own drawing.
         */
        private CuttingPlane(@NotNull CuttingPlane source) {
            this.lineColor = source.lineColor;
            this.lineType = source.lineType;
            this.lineWeight = source.lineWeight;
            this.endLineLength = source.endLineLength;
            this.endLineOvershoot = source.endLineOvershoot;
            this.bendLineLength = source.bendLineLength;

            this.cuttingPlaneLineColor = source.cuttingPlaneLineColor;
            this.cuttingPlaneLineType = source.cuttingPlaneLineType;
            this.cuttingPlaneLineWeight = source.cuttingPlaneLineWeight;
        }

        /**
         * Numbers and colors are copied at once. Each line type, however, is bound through a clone
         * listener on the source line type's handle, with SharedCreate. When the listener runs,
         * the field receives the clone's line type, with the field's current value passed to
         * Types.notNull as the fallback.
         */
        private void deepCopyFrom(@NotNull CuttingPlane source, @NotNull CloneContext context) {
            this.lineColor = source.lineColor;
            context.addCloneListener(
                    source.lineType.getHandle(),
                    CloneContext.CloneCreation.SharedCreate,
                    (old, clone) -> this.lineType = Types.notNull(clone.getObjectAs(AcLineType.class), this.lineType)
            );
            this.lineWeight = source.lineWeight;
            this.endLineLength = source.endLineLength;
            this.endLineOvershoot = source.endLineOvershoot;
            this.bendLineLength = source.bendLineLength;

            this.cuttingPlaneLineColor = source.cuttingPlaneLineColor;
            context.addCloneListener(
                    source.cuttingPlaneLineType.getHandle(),
                    CloneContext.CloneCreation.SharedCreate,
                    (old, clone) -> this.cuttingPlaneLineType = Types.notNull(clone.getObjectAs(AcLineType.class), this.cuttingPlaneLineType)
            );
            this.cuttingPlaneLineWeight = source.cuttingPlaneLineWeight;
        }

        /**
         * The color for the cutting plane bend and end lines.
         *
         * @return the color for the end and bend lines
         */
        @NotNull
        public AcColor getLineColor() {
            return lineColor;
        }

        public void setLineColor(@NotNull AcColor lineColor) {
            this.lineColor = lineColor;
        }

        /**
         * The line type for the cutting plane bend and end lines.
         *
         * @return the line type for the end and bend lines
         */
        @NotNull
        public AcLineType getLineType() {
            return lineType;
        }

        public void setLineType(@NotNull AcLineType lineType) {
            // Line types are drawing objects written as 340 handles, so the new value is passed to
            // checkSameDrawing before it is stored.
            checkSameDrawing(lineType);
            this.lineType = lineType;
        }

        /**
         * The line weight for the cutting plane bend and end lines.
         *
         * @return the line weight for the end and bend lines
         */
        public short getLineWeight() {
            return lineWeight;
        }

        public void setLineWeight(short lineWeight) {
            this.lineWeight = lineWeight;
        }

        /**
         * The length of the short cutting plane end lines (in case of triangular symbols).
         *
         * @return the end line length
         */
        public double getEndLineLength() {
            return endLineLength;
        }

        public void setEndLineLength(double endLineLength) {
            this.endLineLength = endLineLength;
        }

        /**
         * The length that the short cutting plane end lines (in case of triangular symbols) stick out of the cutting plane.
         *
         * @return the end line overshoot
         */
        public double getEndLineOvershoot() {
            return endLineOvershoot;
        }

        public void setEndLineOvershoot(double endLineOvershoot) {
            this.endLineOvershoot = endLineOvershoot;
        }

        /**
         * The length of the cutting plane bend lines.
         *
         * @return the bend line length
         */
        public double getBendLineLength() {
            return bendLineLength;
        }

        public void setBendLineLength(double bendLineLength) {
            this.bendLineLength = bendLineLength;
        }

        /**
         * The color of the cutting plane line (for the main line).
         *
         * @return the cutting plane line color
         */
        @NotNull
        public AcColor getCuttingPlaneLineColor() {
            return cuttingPlaneLineColor;
        }

        public void setCuttingPlaneLineColor(@NotNull AcColor cuttingPlaneLineColor) {
            this.cuttingPlaneLineColor = cuttingPlaneLineColor;
        }

        /**
         * The line type of the cutting plane line (for the main line).
         *
         * @return the cutting plane line type
         */
        @NotNull
        public AcLineType getCuttingPlaneLineType() {
            return cuttingPlaneLineType;
        }

        public void setCuttingPlaneLineType(@NotNull AcLineType cuttingPlaneLineType) {
            checkSameDrawing(cuttingPlaneLineType);
            this.cuttingPlaneLineType = cuttingPlaneLineType;
        }

        /**
         * The line weight of the cutting plane line (for the main line).
         *
         * @return the cutting plane line weight
         */
        public short getCuttingPlaneLineWeight() {
            return cuttingPlaneLineWeight;
        }

        public void setCuttingPlaneLineWeight(short cuttingPlaneLineWeight) {
            this.cuttingPlaneLineWeight = cuttingPlaneLineWeight;
        }

        /**
         * If {@code true}, the end and bend lines are shown.
         * Equivalent to the "Show End and Bend Lines" checkbox in the cutting plane tab.
         *
         * @return {@code true} if shown
         */
        public boolean isShowingEndAndBendLines() {
            // Stored in the enclosing style's setup flags, so reading the top-level 90 also sets
            // this property.
            return setupFlags.isSet(SetupFlags.ShowEndAndBendLines);
        }

        public void setShowingEndAndBendLines(boolean showingEndAndBendLines) {
            setupFlags = setupFlags.setTo(SetupFlags.ShowEndAndBendLines, showingEndAndBendLines);
        }

        /**
         * If {@code true}, the cutting plane line is shown.
         * Equivalent to the "Show Cutting Plane Line" checkbox in the cutting plane tab.
         *
         * @return {@code true} if shown
         */
        public boolean isShowingCuttingPlaneLines() {
            return setupFlags.isSet(SetupFlags.ShowCuttingPlaneLines);
        }

        public void setShowingCuttingPlaneLines(boolean showingCuttingPlaneLines) {
            setupFlags = setupFlags.setTo(SetupFlags.ShowCuttingPlaneLines, showingCuttingPlaneLines);
        }

        @Override
        public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
            // The three 40 groups arrive as bend line length, end line overshoot and end line
            // length, the order that write uses. A fourth is ignored and reported as not handled.
            if (code == 40) {
                switch (counter4Group(state, 2, code).add1()) {
                    case 1:
                        bendLineLength = value;
                        return true;
                    case 2:
                        endLineOvershoot = value;
                        return true;
                    case 3:
                        endLineLength = value;
                        return true;
                }
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
            // The first 62 is the main cutting plane line color and the second the end and bend
            // line color.
            if (code == 62) {
                switch (counter4Group(state, 2, code).add1()) {
                    case 1:
                        cuttingPlaneLineColor = AcColor.fromIndex(value);
                        return true;
                    case 2:
                        lineColor = AcColor.fromIndex(value);
                        return true;
                }
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
            switch (code) {
                // The line weights arrive in 90, main line first. The cast to short keeps only the
                // low 16 bits of the int value.
                case 90:
                    switch (counter4Group(state, 2, code).add1()) {
                        case 1:
                            cuttingPlaneLineWeight = (short)value;
                            return true;
                        case 2:
                            lineWeight = (short)value;
                            return true;
                        default:
                            break;
                    }
                    break;
                // A 420 applies to the color from the 62 read last, using the 62 counter without
                // advancing it.
                case 420:
                    switch (counter4Group(state, 2, 62).getValue()) {
                        case 1:
                            cuttingPlaneLineColor = AcColor.getAcColor(
                                    cuttingPlaneLineColor.getBestMatchingColorIndex(),
                                    value,
                                    0,
                                    null
                            );
                            return true;
                        case 2:
                            lineColor = AcColor.getAcColor(
                                    lineColor.getBestMatchingColorIndex(),
                                    value,
                                    0,
                                    null
                            );
                            return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
            switch(code) {
                case 340:
                    // The counter is advanced before the handle is resolved, so an unresolvable
                    // handle still uses up its slot and the next 340 reaches the right field.
                    final Counter counter = counter4Group(state, 2, code);
                    counter.add1();
                    final AcHandle handle = state.getHandle(AcHandle.parseHandle(value));
                    if (handle != null) {
                        switch (counter.getValue()) {
                            case 1:
                                // A handle that resolves to something other than a line type
                                // leaves the current value, which is passed as the fallback.
                                cuttingPlaneLineType = Types.notNull(
                                        handle.getObjectAs(AcLineType.class),
                                        cuttingPlaneLineType
                                );
                                return true;
                            case 2:
                                lineType = Types.notNull(
                                        handle.getObjectAs(AcLineType.class),
                                        lineType
                                );
                                return true;
                            default:
                                return false;
                        }
                    }
                    // An unresolved handle is accepted without changing anything, whatever its
                    // position.
                    return true;
                case 430:
                    // A 430 color name attaches to the color from the 62 read last, keeping that
                    // color's index and value.
                    switch (counter4Group(state, 2, 62).getValue()) {
                        case 1:
                            cuttingPlaneLineColor = AcColor.getAcColor(
                                    cuttingPlaneLineColor.getBestMatchingColorIndex(),
                                    cuttingPlaneLineColor.getValue(),
                                    0,
                                    value
                            );
                            return true;
                        case 2:
                            lineColor = AcColor.getAcColor(
                                    lineColor.getBestMatchingColorIndex(),
                                    lineColor.getValue(),
                                    0,
                                    value
                            );
                            return true;
                    }
                    return false;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return true;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // The main line comes first (340 type, 90 weight, color), then the end and bend lines
            // in the same pattern, then the three lengths. setGroup relies on this order for every
            // repeated code.
            writer.writeHandle(340, cuttingPlaneLineType);
            writer.writeInt32(90, cuttingPlaneLineWeight);
            writer.writeColor(62, 420, 430, cuttingPlaneLineColor);

            writer.writeHandle(340, lineType);
            writer.writeInt32(90, lineWeight);
            writer.writeColor(62, 420, 430, lineColor);

            writer.writeFloat(40, bendLineLength);
            writer.writeFloat(40, endLineOvershoot);
            writer.writeFloat(40, endLineLength);
        }
    }

    // Identifier and arrows tab, selected by a 71 of 1. It holds the identifier text settings, the
    // start and end symbol blocks, the symbol settings, the excluded letters and the identifier
    // placement. Code 40 occurs four times, 340 three times, and 90 and 62 twice each, all matched
    // by their order of occurrence.
    public class IdentifierAndArrows implements DxfIOInterface {
        @NotNull
        private AcTextStyle textStyle;
        @NotNull
        private AcColor textColor;
        private double textHeight;
        /**
         * Letters left out when identifiers are generated. They are written as a list separated by
         * a comma and a space in group 300.
         */
        @NotNull
        private CharIndexable excludedCharacters;
        /**
         * Null means no block is set. The symbols start null, and reading sets them to null when a
         * resolved handle is not a block record.
         */
        @Nullable
        private AcBlockRecord startSymbol;
        @Nullable
        private AcBlockRecord endSymbol;
        @NotNull
        private AcColor symbolColor;
        private double symbolSize;
        private double extensionLength;
        @NotNull
        private IdentifierPosition identifierPosition;
        private double identifierOffset;
        @NotNull
        private ArrowDirection arrowDirection;

        private IdentifierAndArrows(@NotNull Drawing drawing) {
            // Metric drawings get text height 5.0, offset 2.5, the identifier at the end of the
            // cutting plane and arrows pointing towards it. Imperial drawings get 0.24 and 0.18,
            // the identifier at the start of the direction arrow and arrows pointing away.
            final boolean metric = (drawing.getSettings().getMetricEnvironment() != AcSettings.MetricEnvironment.Imperial);

            this.textStyle = drawing.getDefaultTextStyle();
            this.textColor = AcColor.BYLAYER_COLOR;
            this.textHeight = metric ? 5.0 : 0.24;
            this.excludedCharacters = DEFAULT_EXCLUDED_CHARACTERS;

            this.symbolColor = AcColor.BYLAYER_COLOR;
            // Symbol size and extension length derive from the text height: metric gives 5.0 and
            // 10.0, imperial gives 0.24 and 0.48.
            this.symbolSize = this.textHeight;
            this.extensionLength = 2 * this.textHeight;

            this.identifierPosition = metric ? IdentifierPosition.EndOfCuttingPlane : IdentifierPosition.StartDirectionArrow;
            this.identifierOffset = metric ? 2.5 : 0.18;
            this.arrowDirection = metric ? ArrowDirection.TowardsCuttingPlane : ArrowDirection.AwayFromCuttingPlane;
        }

        /**
         * References to the text style and symbol blocks are taken over as they are, for a copy in
         * the same drawing.
         */
        private IdentifierAndArrows(@NotNull IdentifierAndArrows source) {
            this.textStyle = source.textStyle;
            this.textColor = source.textColor;
            this.textHeight = source.textHeight;
            this.excludedCharacters = source.excludedCharacters;
            this.startSymbol = source.startSymbol;
            this.endSymbol = source.endSymbol;
            this.symbolColor = source.symbolColor;
            this.symbolSize = source.symbolSize;
            this.extensionLength = source.extensionLength;
            this.identifierPosition = source.identifierPosition;
            this.identifierOffset= source.identifierOffset;
            this.arrowDirection = source.arrowDirection;
        }

        private void deepCopyFrom(@NotNull IdentifierAndArrows source, @NotNull CloneContext context) {
            // The text style is always rebound through a clone listener, with the current text
            // style as the Types.notNull fallback.
            context.addCloneListener(
                    source.textStyle.getHandle(),
                    CloneContext.CloneCreation.SharedCreate,
                    (old, clone) -> this.textStyle = Types.notNull(clone.getObjectAs(AcTextStyle.class), this.textStyle)
            );
            this.textColor = source.textColor;
            this.textHeight = source.textHeight;
            this.excludedCharacters = source.excludedCharacters;
            // Start and end symbols get a listener only when the source has one; the field then
            // becomes the clone's block record, or null if the clone is not one. When the source
            // symbol is null, this method does not assign the field.
            if (source.startSymbol != null) {
                context.addCloneListener(
                        source.startSymbol.getHandle(),
                        CloneContext.CloneCreation.SharedCreate,
                        (old, clone) -> this.startSymbol = clone.getObjectAs(AcBlockRecord.class)
                );
            }
            if (source.endSymbol != null) {
                context.addCloneListener(
                        source.endSymbol.getHandle(),
                        CloneContext.CloneCreation.SharedCreate,
                        (old, clone) -> this.endSymbol = clone.getObjectAs(AcBlockRecord.class)
                );
            }

            this.symbolColor = source.symbolColor;
            this.symbolSize = source.symbolSize;
            this.extensionLength = source.extensionLength;
            this.identifierPosition = source.identifierPosition;
            this.identifierOffset= source.identifierOffset;
            this.arrowDirection = source.arrowDirection;
        }

        /**
         * The text style to use for the identifiers.
         *
         * @return the text style
         */
        @NotNull
        public AcTextStyle getTextStyle() {
            return textStyle;
        }

        public void setTextStyle(@NotNull AcTextStyle textStyle) {
            checkSameDrawing(textStyle);
            this.textStyle = textStyle;
        }

        /**
         * The text color to use for the identifiers.
         *
         * @return the text color
         */
        @NotNull
        public AcColor getTextColor() {
            return textColor;
        }

        public void setTextColor(@NotNull AcColor textColor) {
            this.textColor = textColor;
        }

        /**
         * The text height to use for the identifiers.
         *
         * @return the text height
         */
        public double getTextHeight() {
            return textHeight;
        }

        public void setTextHeight(double textHeight) {
            this.textHeight = textHeight;
        }

        /**
         * An indexable containing all the character that shall not be used. These
         * characters aren't used for the identifiers that are created when new section
         * symbols are added.
         * <p>
         * <b>Default:</b> {@link AcSectionViewStyle#DEFAULT_EXCLUDED_CHARACTERS}.
         *
         * @return a character indexable containing the excluded characters
         */
        @NotNull
        public CharIndexable getExcludedCharacters() {
            return excludedCharacters;
        }

        public void setExcludedCharacters(@NotNull CharIndexable excludedCharacters) {
            // Stores excludedCharacters.frozen() rather than the argument, whereas the
            // constructors assign DEFAULT_EXCLUDED_CHARACTERS directly.
            this.excludedCharacters = excludedCharacters.frozen();
        }

        /**
         * The block to use as the start symbol.
         *
         * @return the start symbol block
         */
        @Nullable
        public AcBlockRecord getStartSymbol() {
            return startSymbol;
        }

        public void setStartSymbol(@Nullable AcBlockRecord startSymbol) {
            checkSameDrawing(startSymbol);
            this.startSymbol = startSymbol;
        }

        /**
         * The block to use as the end symbol.
         *
         * @return the end symbol block
         */
        @Nullable
        public AcBlockRecord getEndSymbol() {
            return endSymbol;
        }

        public void setEndSymbol(@Nullable AcBlockRecord endSymbol) {
            checkSameDrawing(endSymbol);
            this.endSymbol = endSymbol;
        }

        /**
         * The color to use for the arrow symbols.
         *
         * @return the arrow symbol color
         */
        @NotNull
        public AcColor getSymbolColor() {
            return symbolColor;
        }

        public void setSymbolColor(@NotNull AcColor symbolColor) {
            this.symbolColor = symbolColor;
        }

        /**
         * The size of the arrow symbols.
         *
         * @return the arrow symbol size
         */
        public double getSymbolSize() {
            return symbolSize;
        }

        public void setSymbolSize(double symbolSize) {
            this.symbolSize = symbolSize;
        }

        /**
         * The length of the extension arrow line.
         *
         * @return the length of the extension line
         */
        public double getExtensionLength() {
            return extensionLength;
        }

        public void setExtensionLength(double extensionLength) {
            this.extensionLength = extensionLength;
        }

        /**
         * The position of the identifier relative to the extension arrow line.
         *
         * @return the identifier position
         */
        @NotNull
        public IdentifierPosition getIdentifierPosition() {
            return identifierPosition;
        }

        public void setIdentifierPosition(@NotNull IdentifierPosition identifierPosition) {
            this.identifierPosition = identifierPosition;
        }

        /**
         * The offset of the identifier relative to the extension arrow line.
         *
         * @return the identifier offset
         */
        public double getIdentifierOffset() {
            return identifierOffset;
        }

        public void setIdentifierOffset(double identifierOffset) {
            this.identifierOffset = identifierOffset;
        }

        /**
         * The direction of the arrow (relative to the cutting plane).
         *
         * @return the arrow direction
         */
        @NotNull
        public ArrowDirection getArrowDirection() {
            return arrowDirection;
        }

        public void setArrowDirection(@NotNull ArrowDirection arrowDirection) {
            this.arrowDirection = arrowDirection;
        }

        /**
         * If {@code true}, an identifier is shown for each bend of the cutting plane line.
         * Equivalent to the "Show identifier at all bends" checkbox in the "Identifier and Arrows" tab.
         *
         * @return {@code true} if shown
         */
        public boolean isShowingIdentifiersAtAllBends() {
            return setupFlags.isSet(SetupFlags.ShowIdentifierAtAllBends);
        }

        public void setShowingIdentifiersAtAllBends(boolean showingIdentifiersAtAllBends) {
            setupFlags = setupFlags.setTo(SetupFlags.ShowIdentifierAtAllBends, showingIdentifiersAtAllBends);
        }

        /**
         * If {@code true}, continuous labeling is used.
         * Equivalent to the "Use continuous labelling" checkbox in the "Identifier and Arrows" tab.
         *
         * @return {@code true} if used
         */
        public boolean isUsingContinuousLabeling() {
            return setupFlags.isSet(SetupFlags.UseContinuousLabeling);
        }

        public void setUsingContinuousLabeling(boolean usingContinuousLabeling) {
            setupFlags = setupFlags.setTo(SetupFlags.UseContinuousLabeling, usingContinuousLabeling);
        }

        /**
         * If {@code true}, direction arrows are shown.
         * Equivalent to the "Show Direction Arrows" checkbox in the "Identifier and Arrows" tab.
         *
         * @return {@code true} if shown
         */
        public boolean isShowingDirectionArrows() {
            return setupFlags.isSet(SetupFlags.ShowDirectionArrows);
        }

        public void setShowingDirectionArrows(boolean showingDirectionArrows) {
            setupFlags = setupFlags.setTo(SetupFlags.ShowDirectionArrows, showingDirectionArrows);
        }

        @Override
        public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
            // The four 40 groups arrive as text height, symbol size, extension length and
            // identifier offset. Further ones are reported as not handled.
            if (code == 40) {
                switch (counter4Group(state, 1, code).add1()) {
                    case 1:
                        textHeight = value;
                        return true;
                    case 2:
                        symbolSize = value;
                        return true;
                    case 3:
                        extensionLength = value;
                        return true;
                    case 4:
                        identifierOffset = value;
                        return true;
                }
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
            // The first 62 is the text color and the second the symbol color.
            if (code == 62) {
                switch (counter4Group(state, 1, code).add1()) {
                    case 1:
                        textColor = AcColor.fromIndex(value);
                        return true;
                    case 2:
                        symbolColor = AcColor.fromIndex(value);
                        return true;
                }
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
            switch(code) {
                // Group 90 holds ordinals: the first is the identifier position and the second the
                // arrow direction. An unknown ordinal keeps the current value, because that value
                // is passed as the default. Example: 90:1 followed by 90:0 gives
                // AboveDirectionArrowLine and TowardsCuttingPlane.
                case 90:
                    switch (counter4Group(state, 1, code).add1()) {
                        case 1:
                            identifierPosition = IdentifierPosition.fromInternal(value, identifierPosition);
                            return true;
                        case 2:
                            arrowDirection = ArrowDirection.fromInternal(value, arrowDirection);
                            return true;
                    }
                    break;
                // A 420 refines the text or symbol color, depending on how many 62 groups this tab
                // has seen; it does not advance that count.
                case 420:
                    switch (counter4Group(state, 1, 62).getValue()) {
                        case 1:
                            textColor = AcColor.getAcColor(
                                    textColor.getBestMatchingColorIndex(),
                                    value,
                                    0,
                                    null
                            );
                            return true;
                        case 2:
                            symbolColor = AcColor.getAcColor(
                                    symbolColor.getBestMatchingColorIndex(),
                                    value,
                                    0,
                                    null
                            );
                            return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
            switch(code) {
                case 300:
                    // Splits on a comma followed by any whitespace and joins the pieces, so the
                    // written form I, O, Q, S, X, Z becomes IOQSXZ again. A value with no commas
                    // is kept whole, and every character of a longer piece is kept.
                    excludedCharacters = CharIndexable.viewString(Types.join("", value.split(",\\s*")));
                    return true;
                case 340:
                    // The first 340 is the text style, kept unchanged if the handle is not a text
                    // style. The second and third are the start and end symbols. The counter
                    // advances before resolving, so positions stay aligned even when a handle is
                    // unknown.
                    final Counter counter = counter4Group(state, 1, code);
                    counter.add1();
                    final AcHandle handle = state.getHandle(AcHandle.parseHandle(value));
                    if (handle != null) {
                        switch (counter.getValue()) {
                            case 1:
                                textStyle = Types.notNull(handle.getObjectAs(AcTextStyle.class), textStyle);
                                return true;
                            case 2:
                                startSymbol = handle.getObjectAs(AcBlockRecord.class);
                                return true;
                            case 3:
                                endSymbol = handle.getObjectAs(AcBlockRecord.class);
                                return true;
                        }
                        return false;
                    }
                    // An unresolved handle changes nothing and is accepted only for the first
                    // three occurrences.
                    return counter.getValue() <= 3;
                case 430:
                    // A 430 color name goes to the text color after one 62 and to the symbol color
                    // after two.
                    switch (counter4Group(state, 1, 62).getValue()) {
                        case 1:
                            textColor = AcColor.getAcColor(
                                    textColor.getBestMatchingColorIndex(),
                                    textColor.getValue(),
                                    0,
                                    value
                            );
                            return true;
                        case 2:
                            symbolColor = AcColor.getAcColor(
                                    symbolColor.getBestMatchingColorIndex(),
                                    symbolColor.getValue(),
                                    0,
                                    value
                            );
                            return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return true;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // The order is text style, text color, text height, start and end symbols, symbol
            // color, symbol size, excluded characters, extension length, position, offset and
            // direction. Codes interleave, but each code's own sequence matches the reader's
            // counter cases.
            writer.writeHandle(340, textStyle);
            writer.writeColor(62, 420, 430, textColor);
            writer.writeFloat(40, textHeight);
            writer.writeHandle(340, startSymbol);
            writer.writeHandle(340, endSymbol);
            writer.writeColor(62, 420, 430, symbolColor);
            writer.writeFloat(40, symbolSize);
            // Each excluded character becomes its own string, and they are joined with a comma and
            // a space; for example, IOQSXZ is written as I, O, Q, S, X, Z.
            writer.write(300, Types.join(", ", excludedCharacters.viewChars(Character::toString)));
            writer.writeFloat(40, extensionLength);
            // Enums are written by ordinal, which fromInternal maps back on reading.
            writer.writeInt32(90, identifierPosition.ordinal());
            writer.writeFloat(40, identifierOffset);
            writer.writeInt32(90, arrowDirection.ordinal());
        }
    }

    // Flags of the mask in top-level group 90. Each constant wraps a SimpleBitFlag built from its
    // number, 0 to 6, and delegates all mask tests and changes to it.
    public enum SetupFlags implements BitFlag {
        UseContinuousLabeling(0),
        ShowDirectionArrows(1),
        ShowViewLabel(2),
        ShowCuttingPlaneLines(3),
        ShowIdentifierAtAllBends(4),
        ShowEndAndBendLines(5),
        ShowHatching(6);

        @NotNull
        public static final EnumBitMask<SetupFlags> NONE = EnumBitMask.NONE32.cast(SetupFlags.class);
        /**
         * Default for new styles: continuous labeling and direction arrows are on, and every other
         * flag is off, including the cutting plane lines, the view label and the hatching.
         */
        @NotNull
        public static final EnumBitMask<SetupFlags> DEFAULT = EnumBitMask.combine(UseContinuousLabeling, ShowDirectionArrows);

        @NotNull
        private final BitFlag flag;

        SetupFlags(int bits) {
            this.flag = SimpleBitFlag.get(bits);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }

        @NotNull
        public static EnumBitMask<SetupFlags> fromInternal(int value) {
            return EnumBitMask.get32(value, SetupFlags.class);
        }
    }
}
