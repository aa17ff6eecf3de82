/*
 * Holds the allowed values of one named block parameter: an optional lower bound, upper bound and
 * increment, plus an optional list of discrete values. The definedValueFlags mask records which of
 * these four restrictions are in force. The numeric fields hold a number regardless of the mask,
 * and in the nullable-argument constructors an absent value is stored as zero, so readers must
 * consult the has methods before using a value. Instances are built either with an explicit mask
 * or with nullable arguments from which the mask is derived, and write serializes them in a fixed
 * order.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.ExpandableDoubleIndexable;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Defines the restrictions for a single block parameter.
 */
public class BlockParameterRestrictions implements Copyable<BlockParameterRestrictions> {

    /**
     * Each constant owns one bit, 0 through 3, and forwards bit tests and updates to the
     * SimpleBitFlag for that bit.
     */
    public enum ValueFlags implements BitFlag {
        LowerBound(0),
        UpperBound(1),
        Increment(2),
        ValueList(3),
        ;

        @NotNull
        public static final EnumBitMask<ValueFlags> NONE = EnumBitMask.NONE32.cast(ValueFlags.class);
        /**
         * This is the mask set by the two-bound constructor.
         */
        public static final EnumBitMask<ValueFlags> BOUNDS = EnumBitMask.combine(LowerBound, UpperBound);

        @NotNull
        private final BitFlag flag;

        private ValueFlags(int bit) {
            flag = SimpleBitFlag.get(bit);
        }

        public boolean isSetIn(@NotNull BitMask bitMask) {
            return flag.isSetIn(bitMask);
        }

        @NotNull
        public BitMask setIn(@NotNull BitMask bitMask) {
            return flag.setIn(bitMask);
        }

        @NotNull
        public BitMask clearIn(@NotNull BitMask bitMask) {
            return flag.clearIn(bitMask);
        }

        /**
         * Wraps a raw 32-bit mask as read from storage; this code does not restrict it to the four
         * defined bits.
         */
        @NotNull
        public static EnumBitMask<ValueFlags> fromInternal(int restriction) {
            return EnumBitMask.get32(restriction, ValueFlags.class);
        }
    }

    @NotNull
    private String parameterName;
    /**
     * Tells which restrictions apply; the four value fields below are stored whatever this mask
     * says.
     */
    @NotNull
    private EnumBitMask<ValueFlags> definedValueFlags;
    private double lowerBound;
    private double upperBound;
    private double increment;
    @NotNull
    private ExpandableDoubleIndexable valueList;

    public BlockParameterRestrictions() {
        parameterName = "";
        definedValueFlags = ValueFlags.NONE;
        valueList = ExpandableDoubleIndexable.empty();
    }

    public BlockParameterRestrictions(double lowerBound, double upperBound) {
        parameterName = "";
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.definedValueFlags = ValueFlags.BOUNDS;
        valueList = ExpandableDoubleIndexable.empty();
    }

    /**
     * Takes the mask exactly as given, without comparing it to the values, so a mask of BOUNDS
     * with a non-empty value list still reports hasValueList() as false.
     */
    public BlockParameterRestrictions(@NotNull EnumBitMask<ValueFlags> definedValueFlags, double lowerBound, double upperBound, double increment, double... valueList) {
        this("", definedValueFlags, lowerBound, upperBound, increment, valueList);
    }

    public BlockParameterRestrictions(@NotNull String parameterName, @NotNull EnumBitMask<ValueFlags> definedValueFlags, double lowerBound, double upperBound, double increment, double... valueList) {
        this.parameterName = parameterName;
        this.definedValueFlags = definedValueFlags;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.increment = increment;
        this.valueList = ExpandableDoubleIndexable.from(valueList);
    }

    public BlockParameterRestrictions(@Nullable Double lowerBound, @Nullable Double upperBound, @Nullable Double increment, double... valueList) {
        this("", lowerBound, upperBound, increment, valueList);
    }

    public BlockParameterRestrictions(@NotNull String parameterName, @Nullable Double lowerBound, @Nullable Double upperBound, @Nullable Double increment, double... valueList) {
        this.parameterName = parameterName;
        this.definedValueFlags = ValueFlags.NONE;

        // Each non-null argument both stores its value and sets its flag. For example, (5.0, null,
        // 0.5) with no list values yields LowerBound and Increment, and the upper bound is stored
        // as 0.
        if (lowerBound != null) {
            this.lowerBound = lowerBound;
            this.definedValueFlags = this.definedValueFlags.set(ValueFlags.LowerBound);
        } else {
            this.lowerBound = 0;
        }

        if (upperBound != null) {
            this.upperBound = upperBound;
            this.definedValueFlags = this.definedValueFlags.set(ValueFlags.UpperBound);
        } else {
            this.upperBound = 0;
        }

        if (increment != null) {
            this.increment = increment;
            this.definedValueFlags = this.definedValueFlags.set(ValueFlags.Increment);
        } else {
            this.increment = 0;
        }

        this.valueList = ExpandableDoubleIndexable.from(valueList);
        // The ValueList flag depends on the array length, so an empty varargs array leaves the
        // flag unset even though an empty list is stored.
        if (valueList.length > 0) {
            this.definedValueFlags = this.definedValueFlags.set(ValueFlags.ValueList);
        }
    }

    public BlockParameterRestrictions(@NotNull BlockParameterRestrictions restrictions) {
        setFrom(restrictions);
    }

    void setFrom(@NotNull BlockParameterRestrictions restrictions) {
        this.parameterName = restrictions.parameterName;
        this.definedValueFlags = restrictions.definedValueFlags;
        this.lowerBound = restrictions.lowerBound;
        this.upperBound = restrictions.upperBound;
        this.increment = restrictions.increment;
        // This assigns the same valueList reference, so a copy made by getCopy starts out with the
        // source's list object.
        this.valueList = restrictions.valueList;
    }


    @NotNull
    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(@NotNull String parameterName) {
        this.parameterName = parameterName;
    }

    @NotNull
    public EnumBitMask<ValueFlags> getDefinedValueFlags() {
        return definedValueFlags;
    }

    public void setDefinedValueFlags(@NotNull EnumBitMask<ValueFlags> definedValueFlags) {
        this.definedValueFlags = definedValueFlags;
    }

    public boolean hasLowerBound() {
        return definedValueFlags.isSet(ValueFlags.LowerBound);
    }

    public double getLowerBound() {
        return lowerBound;
    }

    /**
     * None of the value setters, nor clearValues or addValueListValue, change definedValueFlags. A
     * value set here is therefore ignored by the has methods until the matching flag is set with
     * setDefinedValueFlags.
     */
    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    public boolean hasUpperBound() {
        return definedValueFlags.isSet(ValueFlags.UpperBound);
    }

    public double getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(double upperBound) {
        this.upperBound = upperBound;
    }

    public boolean hasIncrement() {
        return definedValueFlags.isSet(ValueFlags.Increment);
    }

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    public boolean hasValueList() {
        return definedValueFlags.isSet(ValueFlags.ValueList);
    }

    @NotNull
    public DoubleIndexable getValueList() {
        return valueList;
    }

    public void setValueList(@NotNull DoubleIndexable valueList) {
        this.valueList = ExpandableDoubleIndexable.from(valueList);
    }

    public void clearValues() {
        valueList = ExpandableDoubleIndexable.empty();
    }

    public void addValueListValue(double value) {
        valueList = valueList.add(value);
    }

    /**
     * Writes in a fixed order: the name, the flag mask, then the lower bound, upper bound and
     * increment under valueGroupStart, +1 and +2. It then writes the list size under
     * valueCountGroup and each list value under valueGroupStart+3. All three numbers are written
     * whether or not their flags are set; with valueGroupStart 140 they go to 140, 141 and 142,
     * and every list entry goes to 143.
     */
    public void write(@NotNull ExtendedDxfWriter w, int nameGroup, int flagGroup,
                      int valueGroupStart, int valueCountGroup) throws AcException {
        w.write(nameGroup, parameterName);
        w.write(flagGroup, definedValueFlags);
        w.writeFloat(valueGroupStart, lowerBound);
        w.writeFloat(valueGroupStart+1, upperBound);
        w.writeFloat(valueGroupStart+2, increment);
        w.writeInt16(valueCountGroup, valueList.size());
        for (double d : valueList) {
            w.writeFloat(valueGroupStart + 3, d);
        }
    }

    // interface de.torrino.generics.Copyable
    @Override
    @NotNull
    public BlockParameterRestrictions getCopy() {
        return new BlockParameterRestrictions(this);
    }
}
