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
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

/**
 * The class {@code AcDetailViewStyle} is used for AutoCAD-Class {@code AcDbDetailViewStyle}
 * <p/>
 * The embedded class names are the "SXL"-Names
 * <p/>
 * <p/>
 * "ACDBDETAILVIEWSTYLE" -&gt; "AcDbDetailViewStyle"
 */
public class AcDetailViewStyle extends AcModelDocViewStyle<AcDetailViewStyle> {
    public static final String DXF_RECORD_NAME = "ACDBDETAILVIEWSTYLE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbDetailViewStyle";

    private static final String KEY_TAB = "AcDetailViewStyle#TAB";

    private short formatVersion;
    @NotNull
    private EnumBitMask<SetupFlags> setupFlags;

    @NotNull
    private final Identifier identifier;
    @NotNull
    private final DetailBoundaryLine detailBoundaryLine;
    @NotNull
    private final ViewLabel viewLabel;
    @NotNull
    private final DetailBoundary detailBoundary;

    /**
     * Creates an {@code AcDetailViewStyle} instance.
     *
     * @param drawing the drawing; must not be {@code null}.
     */
    public AcDetailViewStyle(@NotNull Drawing drawing) {
        this(drawing, "");
    }

    /**
     * Creates an {@code AcDetailViewStyle} instance.
     *
     * @param drawing the drawing; must not be {@code null}.
     * @param name    the name of the detail view style (used as TableEntry-name); must not be {@code null}.
     */
    public AcDetailViewStyle(@NotNull Drawing drawing, @NotNull String name) {
        super(drawing, name);
        setupFlags = SetupFlags.DEFAULT;
        identifier = new Identifier(drawing);
        detailBoundaryLine = new DetailBoundaryLine(drawing);
        viewLabel = new ViewLabel(drawing);
        detailBoundary = new DetailBoundary(drawing);
    }

    /**
     * Copy constructor.
     *
     * @param name the new name
     * @param s    the style to be copied; must not be {@code null}.
     */
    AcDetailViewStyle(@NotNull String name, @NotNull AcDetailViewStyle s) {
        super(s.getDrawing(), name);
        formatVersion = s.formatVersion;
        // The setup mask is shared by reference; setShowViewLabel replaces the mask instead of
        // changing it, so the copy does not affect the source.
        setupFlags = s.setupFlags;
        // The tabs are copied field by field; referenced table objects such as text styles and
        // line types stay shared with the source.
        identifier = new Identifier(s.identifier);
        detailBoundaryLine = new DetailBoundaryLine(s.detailBoundaryLine);
        viewLabel = new ViewLabel(s.viewLabel);
        detailBoundary = new DetailBoundary(s.detailBoundary);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        AcDetailViewStyle s = (AcDetailViewStyle) source;
        formatVersion = s.formatVersion;
        setupFlags = s.setupFlags;
        // The tab objects are final, so a deep copy fills the existing tabs instead of replacing
        // them, and references are rebound later through clone listeners.
        identifier.deepCopyFrom(s.identifier, context);
        detailBoundaryLine.deepCopyFrom(s.detailBoundaryLine, context);
        viewLabel.deepCopyFrom(s.viewLabel, context);
        detailBoundary.deepCopyFrom(s.detailBoundary, context);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return true;
    }

    @NotNull
    @Override
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CapabilityFlags.ERASE_NO_PROXY_WARN;
    }

    @NotNull
    @Override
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

    @Nullable
    @Override
    public AcDetailViewStyle getSameObject(@NotNull Drawing destDrawing) {
        AcObjects destObjects = destDrawing.getObjects();
        // The style is matched by name in the destination drawing; without an objects section
        // there is no match.
        return (destObjects != null) ? destObjects.getDetailViewStyles().get(getName()) : null;
    }

    @NotNull
    @Override
    protected AcDetailViewStyle create(@NotNull Drawing newDrawing) {
        return new AcDetailViewStyle(newDrawing);
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public boolean isClashing(@NotNull String otherName) {
        // The name is checked for clashes in the dictionary under the key "ACAD_DETAILVIEWSTYLE".
        return isClashing(getDrawing(), "ACAD_DETAILVIEWSTYLE", otherName);
    }

    public short getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(short formatVersion) {
        this.formatVersion = formatVersion;
    }

    /**
     * Gets the setup flags (SXL property "SetupFlags")
     *
     * @return the setup flags; never {@code null}.
     */
    @NotNull
    public EnumBitMask<SetupFlags> getSetupFlags() {
        return setupFlags;
    }

    /**
     * Sets the setup flags.
     *
     * @param setupFlags the new setup flags; must not be {@code null}.
     */
    public void setSetupFlags(@NotNull EnumBitMask<SetupFlags> setupFlags) {
        this.setupFlags = setupFlags;
    }

    /**
     * Gets the identifier (SXL property "Identifier")
     *
     * @return the identifier; never {@code null}.
     */
    @NotNull
    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     * Gets the detailBoundaryLine (SXL property "DetailBoundaryLine")
     *
     * @return the detailBoundaryLine; never {@code null}.
     */
    @NotNull
    public DetailBoundaryLine getDetailBoundaryLine() {
        return detailBoundaryLine;
    }

    /**
     * Gets the viewLabel (SXL property "ViewLabel")
     *
     * @return the viewLabel; never {@code null}.
     */
    @NotNull
    public ViewLabel getViewLabel() {
        return viewLabel;
    }

    /**
     * Gets the detailBoundary (SXL property "DetailBoundary")
     *
     * @return the detailBoundary; never {@code null}.
     */
    @NotNull
    public DetailBoundary getDetailBoundary() {
        return detailBoundary;
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 70:
                    formatVersion = value;
                    // A non-zero format version is still stored and written back; the warning only
                    // reports it.
                    if (value != 0) {
                        Debug.warn("Unexpected format version %0 for %1", value, this);
                    }
                    return true;
                // Values 1 to 4 pick identifier, boundary line, view label and boundary; any other
                // value except 0 rejects the group.
                case 71: // selects the tab receiving the following groups
                    switch (value) {
                        case 1:
                            state.setTemporaryData(KEY_TAB, identifier);
                            break;
                        case 2:
                            state.setTemporaryData(KEY_TAB, detailBoundaryLine);
                            break;
                        case 3:
                            state.setTemporaryData(KEY_TAB, viewLabel);
                            break;
                        case 4:
                            state.setTemporaryData(KEY_TAB, detailBoundary);
                            break;
                        // Tab 0 opens the header part holding the setup flags; it does not clear a
                        // tab chosen earlier, so it only works because write() emits it before any
                        // other tab.
                        case 0:
                            break;
                        default:
                            Debug.error("Unexpected section %0 in %1!", value, this);
                            return false;
                    }
                    return true;
                default:
                    break;
            }
            // Groups other than 70 and 71 go to the tab chosen by the last group 71; the tab stays
            // in the read state until another 71 replaces it or clears it.
            DxfReadInterface readInterface = state.getTemporaryData(KEY_TAB, DxfReadInterface.class);
            if (readInterface != null) {
                return readInterface.setGroup(groupCode, value, state);
            } else {
                Debug.warn("Expected a tab, but didn't get one for group %0:%1 reading %2", groupCode, value, this);
                return false;
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            // An int group is routed to the current tab first; group 90 becomes the setup flags
            // only while no tab has been chosen, so the header must come before tab 1.
            DxfReadInterface readInterface = state.getTemporaryData(KEY_TAB, DxfReadInterface.class);
            if (readInterface != null) {
                return readInterface.setGroup(groupCode, value, state);
            } else {
                switch (groupCode) {
                    case 90:
                        setupFlags = SetupFlags.fromInternal(value);
                        return true;
                    default:
                        Debug.warn("Unexpected group %0:%1 for %2", groupCode, value, this);
                        return false;
                }
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            DxfReadInterface readInterface = state.getTemporaryData(KEY_TAB, DxfReadInterface.class);
            if (readInterface != null) {
                return readInterface.setGroup(groupCode, value, state);
            } else {
                Debug.warn("Unexpected group %0:%1 for %2", groupCode, value, this);
                return false;
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            DxfReadInterface readInterface = state.getTemporaryData(KEY_TAB, DxfReadInterface.class);
            if (readInterface != null) {
                return readInterface.setGroup(groupCode, value, state);
            } else {
                Debug.warn("Unexpected group %0:%1 for %2", groupCode, value, this);
                return false;
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }


    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.write(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        // The write order mirrors the read dispatch: format version, tab 0 with the setup flags,
        // then tabs 1 to 4, each followed by its own groups. Reordering breaks reading, because
        // every group after a 71 goes to that tab.
        writer.writeInt16(70, formatVersion);
        writer.writeInt16(71, 0);
        writer.write(90, setupFlags);
        writer.writeInt16(71, 1);
        identifier.write(writer);
        writer.writeInt16(71, 2);
        detailBoundaryLine.write(writer);
        writer.writeInt16(71, 3);
        viewLabel.write(writer);
        writer.writeInt16(71, 4);
        detailBoundary.write(writer);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        identifier.collectReferences(collector);
        detailBoundaryLine.collectReferences(collector);
        viewLabel.collectReferences(collector);
        detailBoundary.collectReferences(collector);
    }

    /**
     * The embedded class {@code SetupFlags} is the enumeration of the "SetupFlags" bits.
     */
    public enum SetupFlags implements BitFlag {
        Unknown1(0),
        Unknown2(1),
        Unknown3(2),
        Unknonw4(3),
        Unknown5(4),
        Unknown6(5),
        Unknown7(6);

        @NotNull
        public static final EnumBitMask<SetupFlags> NONE = EnumBitMask.NONE32.cast(SetupFlags.class);
        @NotNull
        public static final EnumBitMask<SetupFlags> DEFAULT = EnumBitMask.combine(Unknown1, Unknown2);

        @NotNull
        private final BitFlag flag;

        private SetupFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        @NotNull
        @Override
        public BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        @NotNull
        @Override
        public BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }

        /**
         * Re-Creates a {@link EnumBitMask} bit mask object from an integer
         * @param value the integer value
         * @return the mask
         */
        @NotNull
        public static EnumBitMask<SetupFlags> fromInternal(int value) {
            return EnumBitMask.get32(value, SetupFlags.class);
        }
    }

    /**
     * The embedded class {@code Identifier} corresponds to an SXL property "Identifier" of the enclosing {@link AcDetailViewStyle} instance.
     */
    @SuppressWarnings("PackageVisibleInnerClass")
    public class Identifier implements DxfIOInterface {
        @NotNull
        private AcTextStyle textStyle;
        @NotNull
        private AcColor textColor;
        private double textHeight;
        @Nullable
        private AcBlockRecord symbol;
        @NotNull
        private AcColor symbolColor;
        private double symbolSize;
        @NotNull
        private String unknownText;
        private double unknownReal;
        @NotNull
        private EnumBitMask<IdentifierPlacement> identifierPlacement;

        private Identifier(@NotNull Drawing drawing) {
            // Every setting except imperial counts as metric, so the default text height is 5.0
            // for metric and 0.24 for imperial.
            boolean isMetric = drawing.getSettings().getMetricEnvironment() != AcSettings.MetricEnvironment.Imperial;
            textStyle = drawing.getDefaultTextStyle();
            textColor = AcColor.BYLAYER_COLOR;
            textHeight = isMetric ? 5.0 : 0.24;
            symbol = null;
            symbolColor = AcColor.BYLAYER_COLOR;
            // The symbol size starts out equal to the text height.
            symbolSize = textHeight;
            unknownText = "";
            unknownReal = 0.0;
            // New identifiers start with both placement bits set, which means on the boundary with
            // a leader.
            identifierPlacement = IdentifierPlacement.ON_BOUNDARY_WITH_LEADER;
        }

        private Identifier(@NotNull Identifier other) {
            this.textStyle = other.textStyle;
            this.textColor = other.textColor;
            this.textHeight = other.textHeight;
            this.symbol = other.symbol;
            this.symbolColor = other.symbolColor;
            this.symbolSize = other.symbolSize;
            this.unknownText = other.unknownText;
            this.unknownReal = other.unknownReal;
            this.identifierPlacement = other.identifierPlacement;
        }

        @SuppressWarnings("NonConstantFieldWithUpperCaseName")
        private void deepCopyFrom(@NotNull Identifier other, @NotNull CloneContext context) {
            // The text style is bound through a clone listener once the copied style exists; if
            // the target is not a text style the current one is kept.
            context.addCloneListener(other.textStyle.getHandle(), CloneContext.CloneCreation.SharedCreate, (fromHandle, toHandle) -> textStyle = Types.notNull(toHandle.getObjectAs(AcTextStyle.class), textStyle));
            textColor = other.textColor;
            textHeight = other.textHeight;
            // A null symbol registers no listener, so the symbol value from before the copy stays.
            if (other.symbol != null) {
                context.addCloneListener(other.symbol.getHandle(), CloneContext.CloneCreation.SharedCreate, (fromHandle, toHandle) -> symbol = toHandle.getObjectAs(AcBlockRecord.class));
            }
            symbolColor = other.symbolColor;
            symbolSize = other.symbolSize;
            unknownText = other.unknownText;
            unknownReal = other.unknownReal;
            identifierPlacement = other.identifierPlacement;
        }

        /**
         * Gets the SXL property "textStyle"
         *
         * @return the SXL property "textStyle"; never {@code null}.
         */
        @NotNull
        public AcTextStyle getTextStyle() {
            return textStyle;
        }

        /**
         * Sets the SXL property "textStyle"
         *
         * @param textStyle the text style for the option of the detail view; must not belong to a different drawing and must not be {@code null}.
         */
        public void setTextStyle(@NotNull AcTextStyle textStyle) {
            checkSameDrawing(textStyle);
            this.textStyle = textStyle;
        }

        /**
         * Gets the SXL property "textColor"
         *
         * @return the SXL property "textColor"; never {@code null}.
         */
        @NotNull
        public AcColor getTextColor() {
            return textColor;
        }

        /**
         * Sets the SXL property "textColor"
         *
         * @param textColor the text color for the option of the detail view; must not be {@code null}.
         */
        public void setTextColor(@NotNull AcColor textColor) {
            this.textColor = textColor;
        }

        /**
         * Gets the SXL property "textHeight"
         *
         * @return the SXL property "textHeight" in model/page units.
         */
        public double getTextHeight() {
            return textHeight;
        }

        /**
         * Sets the SXL property "textHeight"
         *
         * @param textHeight the textHeight
         */
        public void setTextHeight(double textHeight) {
            this.textHeight = textHeight;
        }

        /**
         * Gets the SXL property "symbol"
         *
         * @return the SXL property "symbol"; may be {@code null}.
         */
        @Nullable
        public AcBlockRecord getSymbol() {
            return symbol;
        }

        /**
         * Sets the SXL property "symbol"
         *
         * @param symbol the symbol; must not belong to a different drawing; may be {@code null}.
         */
        public void setSymbol(@Nullable AcBlockRecord symbol) {
            checkSameDrawing(symbol);
            this.symbol = symbol;
        }

        /**
         * Gets the SXL property "symbolColor"
         *
         * @return the SXL property "symbolColor"; never {@code null}.
         */
        @NotNull
        public AcColor getSymbolColor() {
            return symbolColor;
        }

        /**
         * Sets the SXL property "symbolColor"
         *
         * @param symbolColor the symbol color for the option of the detail view; must not be {@code null}.
         */
        public void setSymbolColor(@NotNull AcColor symbolColor) {
            this.symbolColor = symbolColor;
        }

        /**
         * Gets the SXL property "symbolSize"
         *
         * @return the symbol size in model units
         */
        public double getSymbolSize() {
            return symbolSize;
        }

        /**
         * Sets the SXL property "symbolSize"
         *
         * @param symbolSize the symbol size in model units
         */
        public void setSymbolSize(double symbolSize) {
            this.symbolSize = symbolSize;
        }

        /**
         * Gets the SXL property "UnknownText"
         *
         * @return a string;
         */
        @NotNull
        public String getUnknownText() {
            return unknownText;
        }

        /**
         * Sets the SXL property "UnknownText"
         *
         * @param unknownText a string; must not be {@code null}.
         */
        public void setUnknownText(@NotNull String unknownText) {
            this.unknownText = unknownText;
        }

        /**
         * Gets the SXL property "UnknownReal"
         *
         * @return a real.
         */
        public double getUnknownReal() {
            return unknownReal;
        }

        /**
         * Sets the SXL property "UnknownReal"
         *
         * @param unknownReal the real
         */
        public void setUnknownReal(double unknownReal) {
            this.unknownReal = unknownReal;
        }

        /**
         * Gets the SXL property "IdentifierPlacement"
         *
         * @return the identifier placement; won't be {@code null}.
         */
        @NotNull
        public EnumBitMask<IdentifierPlacement> getIdentifierPlacement() {
            return identifierPlacement;
        }

        /**
         * Sets the SXL property "IdentifierPlacement"
         *
         * @param identifierPlacement the identifier placement; must not be {@code null}.
         */
        public void setIdentifierPlacement(@NotNull EnumBitMask<IdentifierPlacement> identifierPlacement) {
            this.identifierPlacement = identifierPlacement;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 62: {
                    // Group 62 occurs twice in this tab; the per-group counter tells them apart:
                    // the first is the text color, the second the symbol color, and a third is
                    // rejected.
                    switch (counter4Group(state, 1, groupCode).add1()) {
                        case 1:
                            textColor = AcColor.fromIndex(value);
                            return true;
                        case 2:
                            symbolColor = AcColor.fromIndex(value);
                            return true;
                        default:
                            return false;
                    }
                }
                case 280:
                    this.identifierPlacement = IdentifierPlacement.fromInternal(value);
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 420:
                    // Groups 420 and 430 do not advance the counter; they refine the color chosen
                    // by the most recent 62, so they must follow their 62 as writeColor emits
                    // them.
                    switch (counter4Group(state, 1, 62).getValue()) {
                        case 1:
                            // The true color is combined with the best matching index of the color
                            // read just before, so the index part of the 62 group is kept.
                            textColor = AcColor.getAcColor(textColor.getBestMatchingColorIndex(), value, 0, null);
                            return true;
                        case 2:
                            symbolColor = AcColor.getAcColor(symbolColor.getBestMatchingColorIndex(), value, 0, null);
                            return true;
                        default:
                            break;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 40: {
                    // Group 40 occurs three times: text height, then symbol size, then the unknown
                    // real, which matches the order in write().
                    switch (counter4Group(state, 1, groupCode).add1()) {
                        case 1:
                            textHeight = value;
                            return true;
                        case 2:
                            symbolSize = value;
                            return true;
                        case 3:
                            unknownReal = value;
                            return true;
                        default:
                            return false;
                    }
                }
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 300:
                    unknownText = value;
                    return true;
                case 340: {
                    // The counter is advanced before the handle is resolved, so an unresolvable
                    // handle still uses its slot and the next 340 lands on the symbol.
                    Counter c = counter4Group(state, 1, groupCode);
                    c.add1();
                    AcHandle handle = state.getHandle(AcHandle.parseHandle(value));
                    if (handle != null) {
                        switch (c.getValue()) {
                            case 1:
                                // A handle that does not resolve to a text style keeps the
                                // previous style, so textStyle is never null.
                                textStyle = Types.notNull(handle.getObjectAs(AcTextStyle.class), textStyle);
                                return true;
                            case 2:
                                symbol = handle.getObjectAs(AcBlockRecord.class);
                                return true;
                        }
                        return false;
                    }
                    // An unresolved handle is accepted only for the first two occurrences; from
                    // the third on the group is rejected.
                    return c.getValue() < 3;
                }
                case 430:
                    switch (counter4Group(state, 1, 62).getValue()) {
                        case 1:
                            textColor = AcColor.getAcColor(textColor.getBestMatchingColorIndex(), textColor.getValue(), 0, value);
                            return true;
                        case 2:
                            symbolColor = AcColor.getAcColor(symbolColor.getBestMatchingColorIndex(), symbolColor.getValue(), 0, value);
                            return true;
                        default:
                            break;
                    }
                    return false;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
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
            // The order of 340, color, 40 pairs must match the counter slots in the setGroup
            // methods: text style and text color come before symbol and symbol color.
            writer.writeHandle(340, textStyle);
            writer.writeColor(62, 420, 430, textColor);
            writer.writeFloat(40, textHeight);
            writer.writeHandle(340, symbol);
            writer.writeColor(62, 420, 430, symbolColor);
            writer.writeFloat(40, symbolSize);
            writer.write(300, unknownText);
            writer.writeFloat(40, unknownReal);
            writer.write(280, identifierPlacement);
        }

        void collectReferences(@NotNull HandleCollector collector) {
            collector.add(textStyle);
            collector.add(symbol);
        }
    }

    /**
     * The enumeration {@code IdentifierPlacement} describes the "IdentifierPlacement" property values.
     */
    public enum IdentifierPlacement implements BitFlag {
        WithLeader(0),
        OnBoundary(1);

        @NotNull
        public static final EnumBitMask<IdentifierPlacement> NONE = EnumBitMask.NONE16.cast(IdentifierPlacement.class);
        @NotNull
        public static final EnumBitMask<IdentifierPlacement> OUTSIDE_BOUNDARY = NONE;
        @NotNull
        public static final EnumBitMask<IdentifierPlacement> OUTSIDE_BOUNDARY_WITH_LEADER = NONE.set(WithLeader);
        @NotNull
        public static final EnumBitMask<IdentifierPlacement> ON_BOUNDARY = NONE.set(OnBoundary);
        /**
         * Bit 0 stands for the leader and bit 1 for placement on the boundary, so 3 means on the
         * boundary with a leader.
         */
        @NotNull
        public static final EnumBitMask<IdentifierPlacement> ON_BOUNDARY_WITH_LEADER = ON_BOUNDARY.set(WithLeader);

        @NotNull
        private final BitFlag flag;

        private IdentifierPlacement(int bit) {
            flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        @NotNull
        @Override
        public BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        @NotNull
        @Override
        public BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }

        /**
         * Re-Creates a {@link EnumBitMask} bit mask object from an integer
         *
         * @param value the integer value
         *
         * @return the mask
         */
        @NotNull
        public static EnumBitMask<IdentifierPlacement> fromInternal(int value) {
            // Values 0 to 3 map to the shared constants; any other value builds a new 16-bit mask
            // from its raw bits.
            switch (value) {
                case 0:
                    return OUTSIDE_BOUNDARY;
                case 1:
                    return OUTSIDE_BOUNDARY_WITH_LEADER;
                case 2:
                    return ON_BOUNDARY;
                case 3:
                    return ON_BOUNDARY_WITH_LEADER;
            }
            return EnumBitMask.get16(value, IdentifierPlacement.class);
        }
    }

    /**
     * The embedded class {@code ViewLabel} corresponds to an SXL property "ViewLabel" of the enclosing {@link AcDetailViewStyle} instance.
     */
    public class ViewLabel extends AcModelDocViewStyle<AcSectionViewStyle>.ViewLabel {
        public ViewLabel(@NotNull Drawing drawing) {
            super(drawing);
        }

        public ViewLabel(@NotNull AcDetailViewStyle.ViewLabel other) {
            super(other);
        }

        /**
         * Gets the SXL property "ShowViewLabel"
         *
         * @return the show view label flag
         */
        public boolean isShowingViewLabel() {
            // The view label visibility is kept in bit 2 of the enclosing style's setup flags, not
            // in the view label itself, so it is read and written with group 90 in the header.
            return AcDetailViewStyle.this.setupFlags.isSet(SetupFlags.Unknown3);
        }

        /**
         * Sets the show view label flag
         *
         * @param showViewLabel the flag
         */
        public void setShowViewLabel(boolean showViewLabel) {
            // The setup mask is replaced with a new mask, not changed in place.
            AcDetailViewStyle.this.setupFlags = AcDetailViewStyle.this.setupFlags.setTo(SetupFlags.Unknown3, showViewLabel);
        }

    }

    /**
     * The embedded class {@code DetailBoundaryLine} corresponds to an SXL property "DetailBoundaryLine" of the enclosing {@link AcDetailViewStyle} instance.
     */
    public class DetailBoundaryLine implements DxfIOInterface {
        @NotNull
        private AcColor lineColor;
        @NotNull
        private AcLineType lineType;
        private short lineWeight;

        private DetailBoundaryLine(@NotNull Drawing drawing) {
            lineColor = AcColor.BYLAYER_COLOR;
            lineType = drawing.requireContinuousLineType();
            lineWeight = 25;
        }

        private DetailBoundaryLine(@NotNull DetailBoundaryLine other) {
            this.lineColor = other.lineColor;
            this.lineType = other.lineType;
            this.lineWeight = other.lineWeight;
        }

        @SuppressWarnings("NonConstantFieldWithUpperCaseName")
        private void deepCopyFrom(@NotNull DetailBoundaryLine other, @NotNull CloneContext context) {
            lineColor = other.lineColor;
            context.addCloneListener(other.lineType.getHandle(), CloneContext.CloneCreation.SharedCreate, (fromHandle, toHandle) -> lineType = Types.notNull(toHandle.getObjectAs(AcLineType.class), lineType));
            lineWeight = other.lineWeight;
        }

        /**
         * Gets the SXL property "LineColor"
         *
         * @return the SXL property "LineColor"; never {@code null}.
         */
        @NotNull
        public AcColor getLineColor() {
            return lineColor;
        }

        /**
         * Sets the SXL property "LineColor"
         *
         * @param lineColor the line color for the detail view boundary line; must not be {@code null}.
         */
        public void setLineColor(@NotNull AcColor lineColor) {
            this.lineColor = lineColor;
        }

        /**
         * Gets the SXL property "LineType"
         *
         * @return the SXL property "LineType"; never {@code null}.
         */
        @NotNull
        public AcLineType getLineType() {
            return lineType;
        }

        /**
         * Sets the SXL property "LineType"
         *
         * @param lineType the line type for the detail view boundary line; must not belong to a different drawing and must not be {@code null}.
         */
        public void setLineType(@NotNull AcLineType lineType) {
            checkSameDrawing(lineType);
            this.lineType = lineType;
        }

        /**
         * Gets the SXL property "LineWeight"
         *
         * @return the line weight of the detail view boundary line;
         */
        public short getLineWeight() {
            return lineWeight;
        }

        /**
         * Sets the SXL property "LineWeight"
         *
         * @param lineWeight the line weight for the detail view boundary line
         */
        public void setLineWeight(short lineWeight) {
            this.lineWeight = lineWeight;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 62:
                    lineColor = AcColor.fromIndex(value);
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 420:
                    lineColor = AcColor.getAcColor(lineColor.getBestMatchingColorIndex(), value, 0, null);
                    return true;
                case 90:
                    // The line weight is read from a 32-bit group and cast to short; larger values
                    // wrap.
                    lineWeight = (short) value;
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 430:
                    lineColor = AcColor.getAcColor(lineColor.getBestMatchingColorIndex(), lineColor.getValue(), 0, value);
                    return true;
                case 340: {
                    AcHandle handle = state.getHandle(AcHandle.parseHandle(value));
                    if (handle != null) {
                        // Keeps the previous line type when the handle does not resolve to a line
                        // type, so lineType is never null.
                        lineType = Types.notNull(handle.getObjectAs(AcLineType.class), lineType);
                        return true;
                    }
                    return true;
                }
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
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
            // Line type, weight and color each appear once in this tab, so no counter is needed;
            // the order only has to stay consistent with the reader.
            writer.writeHandle(340, lineType);
            writer.writeInt32(90, lineWeight);
            writer.writeColor(62, 420, 430, lineColor);
        }

        void collectReferences(@NotNull HandleCollector collector) {
            collector.add(lineType);
        }
    }

    /**
     * The embedded class {@code DetailBoundary} corresponds to an SXL property "DetailBoundary" of the enclosing {@link AcDetailViewStyle} instance.
     */
    public class DetailBoundary implements DxfIOInterface {
        @NotNull
        private AcColor connectionLineColor;
        @NotNull
        private AcLineType connectionLineType;
        private short connectionLineWeight;
        @NotNull
        private ModelEdge modelEdgeType;
        @NotNull
        private AcColor modelEdgeLineColor;
        @NotNull
        private AcLineType modelEdgeLineType;
        private short modelEdgeLineWeight;

        private DetailBoundary(@NotNull Drawing drawing) {
            connectionLineColor = AcColor.BYLAYER_COLOR;
            connectionLineType = drawing.requireContinuousLineType();
            connectionLineWeight = 25;
            modelEdgeType = ModelEdge.Smooth;
            modelEdgeLineColor = AcColor.BYLAYER_COLOR;
            // The model edge line starts with the same line type and weight as the connection
            // line.
            modelEdgeLineType = connectionLineType;
            modelEdgeLineWeight = connectionLineWeight;
        }

        private DetailBoundary(@NotNull DetailBoundary other) {
            this.connectionLineColor = other.connectionLineColor;
            this.connectionLineType = other.connectionLineType;
            this.connectionLineWeight = other.connectionLineWeight;
            this.modelEdgeType = other.modelEdgeType;
            this.modelEdgeLineColor = other.modelEdgeLineColor;
            this.modelEdgeLineType = other.modelEdgeLineType;
            this.modelEdgeLineWeight = other.modelEdgeLineWeight;
        }

        @SuppressWarnings("NonConstantFieldWithUpperCaseName")
        private void deepCopyFrom(@NotNull DetailBoundary other, @NotNull CloneContext context) {
            connectionLineColor = other.connectionLineColor;
            // Both line types are bound separately; each keeps its old value if its target does
            // not resolve to a line type.
            context.addCloneListener(other.connectionLineType.getHandle(), CloneContext.CloneCreation.SharedCreate, (fromHandle, toHandle) -> connectionLineType = Types.notNull(toHandle.getObjectAs(AcLineType.class), connectionLineType));
            connectionLineWeight = other.connectionLineWeight;
            modelEdgeType = other.modelEdgeType;
            modelEdgeLineColor = other.modelEdgeLineColor;
            context.addCloneListener(other.modelEdgeLineType.getHandle(), CloneContext.CloneCreation.SharedCreate, (fromHandle, toHandle) -> modelEdgeLineType = Types.notNull(toHandle.getObjectAs(AcLineType.class), modelEdgeLineType));
            modelEdgeLineWeight = other.modelEdgeLineWeight;
        }

        /**
         * Gets the SXL property "ConnectionLineColor"
         *
         * @return the SXL property "ConnectionLineColor"; never {@code null}.
         */
        @NotNull
        public AcColor getConnectionLineColor() {
            return connectionLineColor;
        }

        /**
         * Sets the SXL property "ConnectionLineColor"
         *
         * @param connectionLineColor the connection line color for the detail view boundary line; must not be {@code null}.
         */
        public void setConnectionLineColor(@NotNull AcColor connectionLineColor) {
            this.connectionLineColor = connectionLineColor;
        }

        /**
         * Gets the SXL property "ConnectionLineType"
         *
         * @return the SXL property "ConnectionLineType"; never {@code null}.
         */
        @NotNull
        public AcLineType getConnectionLineType() {
            return connectionLineType;
        }

        /**
         * Sets the SXL property "ConnectionLineType"
         *
         * @param connectionLineType the connection line type for the detail view boundary line; must not belong to a different drawing and must not be {@code null}.
         */
        public void setConnectionLineType(@NotNull AcLineType connectionLineType) {
            // Unlike setLineType in the boundary line, this setter does not call checkSameDrawing.
            this.connectionLineType = connectionLineType;
        }

        /**
         * Gets the SXL property "ConnectionLineWeight"
         *
         * @return the ConnectionLineWeight of the detail view boundary line;
         */
        public short getConnectionLineWeight() {
            return connectionLineWeight;
        }

        /**
         * Sets the SXL property "ConnectionLineWeight"
         *
         * @param connectionLineWeight the connection line weight for the detail view boundary line
         */
        public void setConnectionLineWeight(short connectionLineWeight) {
            this.connectionLineWeight = connectionLineWeight;
        }

        /**
         * Gets the SXL property "ModelEdgeType"
         *
         * @return the ModelEdgeType of the detail view boundary line;
         */
        @NotNull
        public ModelEdge getModelEdgeType() {
            return modelEdgeType;
        }

        /**
         * Sets the SXL property "ModelEdgeType"
         *
         * @param modelEdgeType the model edge type for the detail view boundary line; must not be {@code null}.
         */
        public void setModelEdgeType(@NotNull ModelEdge modelEdgeType) {
            this.modelEdgeType = modelEdgeType;
        }

        /**
         * Gets the SXL property "ModelEdgeLineColor"
         *
         * @return the SXL property "ModelEdgeLineColor"; never {@code null}.
         */
        @NotNull
        public AcColor getModelEdgeLineColor() {
            return modelEdgeLineColor;
        }

        /**
         * Sets the SXL property "ModelEdgeLineColor"
         *
         * @param modelEdgeLineColor the model edge line color for the detail view boundary line; must not be {@code null}.
         */
        public void setModelEdgeLineColor(@NotNull AcColor modelEdgeLineColor) {
            this.modelEdgeLineColor = modelEdgeLineColor;
        }

        /**
         * Gets the SXL property "ModelEdgeLineType"
         *
         * @return the SXL property "ModelEdgeLineType"; never {@code null}.
         */
        @NotNull
        public AcLineType getModelEdgeLineType() {
            return modelEdgeLineType;
        }

        /**
         * Sets the SXL property "ModelEdgeLineType"
         *
         * @param modelEdgeLineType the model edge line type for the detail view boundary line; must not belong to a different drawing and must not be {@code null}.
         */
        public void setModelEdgeLineType(@NotNull AcLineType modelEdgeLineType) {
            // This setter does not call checkSameDrawing either.
            this.modelEdgeLineType = modelEdgeLineType;
        }

        /**
         * Gets the SXL property "ModelEdgeLineWeight"
         *
         * @return the ModelEdgeLineWeight of the detail view boundary line;
         */
        public short getModelEdgeLineWeight() {
            return modelEdgeLineWeight;
        }

        /**
         * Sets the SXL property "ModelEdgeLineWeight"
         *
         * @param modelEdgeLineWeight the model edge line weight for the detail view boundary line
         */
        public void setModelEdgeLineWeight(short modelEdgeLineWeight) {
            this.modelEdgeLineWeight = modelEdgeLineWeight;
        }

        @Override
        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 280:
                    modelEdgeType = ModelEdge.fromInternal(value, modelEdgeType);
                    return true;
                case 62: {
                    // The counters here use a different key (4) than the identifier tab (1), so
                    // the occurrences in one tab are not counted together with those in another.
                    switch (counter4Group(state, 4, groupCode).add1()) {
                        case 1:
                            connectionLineColor = AcColor.fromIndex(value);
                            return true;
                        case 2:
                            modelEdgeLineColor = AcColor.fromIndex(value);
                            return true;
                        default:
                            break;
                    }
                }
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 420: {
                    // True color 420 looks up the counter key 4 of the last 62, the same key that
                    // the 62 handler advances.
                    switch (counter4Group(state, 4, 62).getValue()) {
                        case 1:
                            connectionLineColor = AcColor.getAcColor(connectionLineColor.getBestMatchingColorIndex(), value, 0, null);
                            return true;
                        case 2:
                            modelEdgeLineColor = AcColor.getAcColor(modelEdgeLineColor.getBestMatchingColorIndex(), value, 0, null);
                            return true;
                    }
                    break;
                }
                case 90: {
                    // The first 90 is the connection line weight and the second the model edge
                    // line weight; the int is cast to short, so values outside the short range
                    // wrap.
                    switch (counter4Group(state, 4, groupCode).add1()) {
                        case 1:
                            connectionLineWeight = (short) value;
                            return true;
                        case 2:
                            modelEdgeLineWeight = (short) value;
                            return true;
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
            switch (groupCode) {
                case 430: {
                    // Like 420, the color name looks up the counter key 4 of the last 62. As in
                    // write(), the first 340 is the connection line type and the second the model
                    // edge line type.
                    switch (counter4Group(state, 4, 62).getValue()) {
                        case 1:
                            connectionLineColor = AcColor.getAcColor(connectionLineColor.getBestMatchingColorIndex(), connectionLineColor.getValue(), 0, value);
                            return true;
                        case 2:
                            modelEdgeLineColor = AcColor.getAcColor(modelEdgeLineColor.getBestMatchingColorIndex(), modelEdgeLineColor.getValue(), 0, value);
                            return true;
                    }
                    break;
                }
                case 340: {
                    Counter c = counter4Group(state, 2, groupCode);
                    c.add1();
                    AcHandle handle = state.getHandle(AcHandle.parseHandle(value));
                    if (handle != null) {
                        switch (c.getValue()) {
                            case 1:
                                connectionLineType = Types.notNull(handle.getObjectAs(AcLineType.class), connectionLineType);
                                return true;
                            case 2:
                                modelEdgeLineType = Types.notNull(handle.getObjectAs(AcLineType.class), modelEdgeLineType);
                                return true;
                        }
                        return false;
                    }
                    // An unresolvable line type handle is accepted and leaves the current line
                    // type in place.
                    return true;
                }
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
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
            writer.writeHandle(340, connectionLineType);
            writer.writeInt32(90, connectionLineWeight);
            writer.writeColor(62, 420, 430, connectionLineColor);
            writer.writeHandle(340, modelEdgeLineType);
            writer.writeInt32(90, modelEdgeLineWeight);
            writer.writeColor(62, 420, 430, modelEdgeLineColor);
            // The model edge type is written as its ordinal; reading maps the ordinal back and
            // keeps the current value when it is out of range, so the order of the ModelEdge
            // constants must not change.
            writer.writeInt16(280, modelEdgeType.ordinal());
        }

        void collectReferences(@NotNull HandleCollector collector) {
            collector.add(connectionLineType);
            collector.add(modelEdgeLineType);
        }
    }

    /**
     * The enumeration {@code ModelEdge} defines the model edge types.
     *
     * @see #fromInternal(int)
     * @see #fromInternal(int, de.torrino.ac.db.AcDetailViewStyle.ModelEdge)
     */
    public enum ModelEdge {
        Smooth,
        SmoothWithBorder,
        SmoothWithBoundary,
        Jagged;

        @NotNull
        public static final Indexable<ModelEdge> VALUES = Indexable.viewArray(ModelEdge.values());

        /**
         * Re-Creates a {@link ModelEdge} object from an integer
         *
         * @param value the integer value
         *
         * @return the model edge; will be {@code null} if the conversion fails.
         */
        @Nullable
        public static ModelEdge fromInternal(int value) {
            // Returns null for an ordinal outside 0 to 3.
            return Enums.getEnumFromOrdinal(VALUES, value);
        }

        /**
         * Re-Creates a {@link ModelEdge} object from an integer
         *
         * @param value        the integer value
         * @param defaultValue the value returned if the conversion fails
         *
         * @return the model edge; will be {@code defaultValue} if the conversion fails.
         */
        @NotNull
        public static ModelEdge fromInternal(int value, @NotNull ModelEdge defaultValue) {
            return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
        }
    }
}
