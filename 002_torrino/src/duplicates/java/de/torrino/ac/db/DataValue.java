/*
 * Holds one typed value (integer, double, string, date, point, handle or byte data) with flags, a
 * unit kind, a format string and a display string, and reads and writes it as a run of DXF groups.
 * While reading, it is the active reader on a stacked reader stack: group 90 sets the type, and
 * the type-checked groups then fill data. Files older than 2007 pop the reader once the value
 * group arrives, while 2007 and newer files close the value with group 304 carrying DATA_END.
 * write emits the same groups and adds flags, unit, format, display string and the end marker only
 * from 2007 on.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.AcadUtil;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.Date;

/**
 * Typed data value with format and unit information.
 */
public final class DataValue implements StackedDxfIOInterface, DrawingCloneable<DataValue> {
    /**
     * Group code that carries DATA_END and closes a value in 2007 and newer files.
     */
    public static final short CODE_END = 304;
    public static final String DATA_END = "ACVALUE_END";

    /**
     * Optional tag written as group 301 before the value; on reading, a 301 group is accepted only
     * when it equals this marker, so a null marker rejects every 301.
     */
    @Nullable private final String marker;
    /**
     * Read and written as group 93 only from 2007 on; when Empty is set, write skips the value
     * groups entirely.
     */
    @NotNull private EnumBitMask<DataValueFlags> flags;
    @NotNull private DataType type;
    /**
     * The runtime class follows type: Integer for Long and for Unknown read from group 91, Double,
     * String, Date, a point, or an AcHandle for ObjectId; it may stay null.
     */
    private Object data;
    @NotNull private DataUnitType unitType;
    @NotNull private String formatString;
    /**
     * Display text written as group 302; unlike formatString, it may be null.
     */
    private String dataValueString;


    public DataValue() {
        this(null, DataType.Unknown);
    }

    public DataValue(@NotNull String marker) {
        this(marker, DataType.Unknown);
    }

    /**
     * Starts with no flags, no unit and an empty format, so write never meets a null flags, unit
     * or format string.
     */
    protected DataValue(@Nullable String marker, @NotNull DataType type) {
        this.marker = marker;
        this.flags = DataValueFlags.NONE;
        this.type = type;
        this.unitType = DataUnitType.None;
        this.formatString = "";
    }

    public DataValue(@NotNull DataValue original, @NotNull CloneContext context) {
        this.marker     = original.marker;
        this.flags      = original.flags;
        this.type       = original.type;
        this.unitType   = original.unitType;
        this.formatString = original.formatString;
        this.dataValueString = original.dataValueString;

        // Most kinds share the original's data object; only dates are cloned, and handles are
        // rebound through the clone context.
        switch (type) {
            case Unknown:
                this.data = original.data;
                break;
            case Long:
                this.data = original.data;
                break;
            case Double:
                this.data = original.data;
                break;
            case String:
            case General:
                this.data = original.data;
                break;
            // A Date is mutable, so each clone gets its own copy.
            case Date:
                this.data = original.data != null ? ((Date) original.data).clone() : null;
                break;
            case Point2D:
                this.data = original.data;
                break;
            case Point3D:
                this.data = original.data;
                break;
            case ObjectId:
                // data stays null here and is set later by the listener, which stores the value
                // the context hands over for the original handle.
                context.addCloneListener((AcHandle) original.data, CloneContext.CloneCreation.SharedCreate, (handle, data) -> {
                    this.data = data;
                });
                break;
            case Buffer:
                this.data = original.data;
                break;
            case ResultBuffer:
                this.data = original.data;
                break;
        }
    }

    @Override
    @NotNull
    public DataValue getDeepClone(@NotNull CloneContext context) {
        return new DataValue(this, context);
    }

    @NotNull
    public DataType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * Sets type and data together, so the asserts in the typed getters and the switch in write see
     * a matching pair; nothing is converted.
     */
    public void setData(@NotNull DataType type, @NotNull Object data) {
        this.type = type;
        this.data = data;
    }

    public void setIntData(int data) {
        setData(DataType.Long, data);
    }

    public Integer getIntData() {
        // Unknown is accepted too, since group 91 stores an Integer while the type is still
        // Unknown.
        assert type == DataType.Long || type == DataType.Unknown;
        return (Integer) data;
    }

    public void setDoubleData(double data) {
        setData(DataType.Double, data);
    }

    public Double getDoubleData() {
        assert type == DataType.Double;
        return (Double) data;
    }

    public void setStringData(@NotNull String data) {
        setData(DataType.String, data);
    }

    public String getStringData() {
        assert type == DataType.String;
        return (String) data;
    }

    public void setDateData(Date date) {
        setData(DataType.Date, date);
    }

    public Date getDateData() {
        assert type == DataType.Date;
        return (Date) data;
    }

    public void setPoint2DData(@NotNull IPoint2D point) {
        // Stores point.getCopy() rather than the argument; the getter likewise returns getCopy()
        // of the stored point, or null.
        setData(DataType.Point2D, point.getCopy());
    }

    @Nullable
    public IPoint2D getIPoint2DData() {
        assert type == DataType.Point2D;
        return data != null ? ((IPoint2D)data).getCopy() : null;
    }

    public void setPoint3DData(@NotNull IPoint3D point) {
        setData(DataType.Point3D, point.getCopy());
    }

    @Nullable
    public IPoint3D getIPoint3DData() {
        assert type == DataType.Point3D;
        return data != null ? ((IPoint3D)data).getCopy() : null;
    }

    public void setHandleData(AcHandle handle) {
        setData(DataType.ObjectId, handle);
    }

    public AcHandle getHandle() {
        assert type == DataType.ObjectId;
        return (AcHandle) data;
    }

    public void setGeneralData(@NotNull byte[] bytes) {
        // The array is cloned on set and on get, so callers never share the stored bytes.
        setData(DataType.General, bytes.clone());
    }

    @Nullable
    public byte[] getGeneralData() {
        assert type == DataType.General;
        return data != null ? ((byte[])data).clone() : null;
    }

    public String getDataValueString() {
        return dataValueString;
    }

    public void setDataValueString(String dataValueString) {
        this.dataValueString = dataValueString;
    }

    @NotNull
    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(@NotNull String formatString) {
        this.formatString = formatString;
    }

    @NotNull
    public DataUnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(@NotNull DataUnitType unitType) {
        this.unitType = unitType;
    }

    /**
     * Files from 2007 on end a value with the 304 end marker, so only older files leave the reader
     * stack when the value group is read.
     */
    private void popIfPre2007(@NotNull DxfReadState state) {
        if (!state.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            StackedIOHelper.popActiveReader(state);
        }
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        return true;
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        // CoordHelper.set folds each coordinate group into the current point; 21 ends a 2D point
        // in pre-2007 files.
        switch (code) {
            case 11:
            case 21:
                if (type == DataType.Point2D) {
                    data = CoordHelper.set((IPoint2D)data, code, value);
                    if (type == DataType.Point2D && code == 21) {
                        popIfPre2007(state);
                    }
                    return true;
                }
            // If the type is not Point2D, codes 11 and 21 fall through to this branch, so a 3D
            // point collects 11, 21 and 31, and only 31 ends it.
            case 31:
                if (type == DataType.Point3D) {
                    data = CoordHelper.set((IPoint3D)data, code, value);
                    if (code == 31) {
                        popIfPre2007(state);
                    }
                    return true;
                }
                break;
            // Group 140 holds Double data and ends the value in pre-2007 files.
            case 140:
                if (type == DataType.Double) {
                    data = value;
                    popIfPre2007(state);
                    return true;
                }
                break;
        }
        Debug.error("%0 value for %1 data!", code, type);
        return false;
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        // No short group belongs to a data value, so every one is logged and rejected.
        Debug.error("%0 value for %1 data!", code, type);
        return false;
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        switch (code) {
            // The type must arrive before the data groups, because those branches check it;
            // Unknown is given as the default for unlisted values.
            case 90:
                type = DataType.fromInternal(value, DataType.Unknown);
                return true;
            // Stores the integer whatever the type; write emits 91 only for Unknown.
            case 91:
                data = value;
                popIfPre2007(state);
                return true;
            // The byte count is kept in the read state under KEY_BYTES; the 310 handler below
            // converts the bytes it receives without reading this count back.
            case 92:
                switch (type) {
                    case Date:
                        // byte count of the following 310 group
                        state.setTemporaryData(KEY_BYTES, value);
                        return true;
                    default:
                        Debug.error("%0 value for %1 data!", code, type);
                        return false;
                }
            case 93:
                flags = DataValueFlags.fromInternal(value);
                return true;
            case 94:
                // None is given as the default for an unlisted unit value.
                unitType = DataUnitType.fromInternal(value, DataUnitType.None);
                return true;
            // Group 190 holds Long data and ends the value in pre-2007 files.
            case 190:
                if (type == DataType.Long) {
                    data = value;
                    popIfPre2007(state);
                    return true;
                }
                break;
        }
        Debug.error("%0 value for %1 data!", code, type);
        return false;
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        Debug.error("%0 value for %1 data!", code, type);
        return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        switch (code) {
            case 1: // fall-through
            // Text can span several groups, each appended to what was read, so "ab" then "cd"
            // gives "abcd"; in pre-2007 files a 1 group ends the value, so any 3 groups must come
            // before it.
            case 3:
                if (type == DataType.String || type == DataType.General) {
                    data = (data != null ? data + value : value);
                    if (code == 1 && !state.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
                        popIfPre2007(state);
                    }
                    return true;
                }
                break;
            case 300:
                formatString = value;
                return true;
            case 301:
                // A mismatching 301 falls to the error log below and returns false.
                if (value.equals(marker)) {
                    return true;
                }
                break;
            case 302:
                dataValueString = value;
                return true;
            case 304:
                // The end marker pops this reader; any other text under 304 is rejected.
                if (value.equals(DATA_END)) {
                    StackedIOHelper.popActiveReader(state);
                    return true;
                }
                break;
            case 330:
                // data is not set here but by the callback the read state runs for the parsed
                // handle.
                state.addHandleResolver(AcHandle.parseHandle(value), (data) -> this.data = data);
                popIfPre2007(state);
                return true;
        }
        Debug.error("%0 value for %1 data!", code, type);
        return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] data, @NotNull DxfReadState state) {
        switch (code) {
            case 310:
                if (type == DataType.Date) {
                    this.data = AcadUtil.toDate(data);
                    popIfPre2007(state);
                    return this.data != null;
                }
                break;
        }
        return false;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {}

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        boolean newEncoding = writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007);
        if (marker != null) {
            writer.write(301, marker);
        }
        if (newEncoding) {
            writer.write(93, flags);
        }
        // The type goes out before any data group, matching the read side, where group 90 must
        // precede the type-checked groups.
        writer.writeInt32(90, type.getInternalValue());
        if (!flags.isSet(DataValueFlags.Empty)) {
            switch (type) {
                case Unknown:
                    // Unknown values are written as the int value of any Number, and as 0
                    // otherwise.
                    writer.writeInt32(91, (data == null || !(data instanceof Number)) ? 0 : ((Number)data).intValue());
                    break;
                case Long:
                    writer.writeInt32(190, (Integer)data);
                    break;
                case Double:
                    writer.writeFloat(140, (Double)data);
                    break;
                case String:
                case General:
                    // Strings and General data share the 1/3 group pair read back by the string
                    // setGroup.
                    AcFileObject.writeExtendedString(writer, 1, 3, (String)data);
                    break;
                case Date: {
                    final Date data = (Date) this.data;
                    // A null date writes a byte count of 0 and no 310 group.
                    if (data == null) {
                        writer.writeInt32(92, 0);
                        break;
                    }
                    byte[] bytes = AcadUtil.to16Bytes(data);
                    writer.writeInt32(92, bytes.length);
                    writer.write(310, bytes);
                    break;
                }
                case Point2D:
                    // Both point kinds start at group 11; null points are written as ZERO rather
                    // than skipped.
                    writer.write(11, data == null ? IPoint2D.ZERO : (IPoint2D) data);
                    break;
                case Point3D:
                    writer.write(11, data == null ? IPoint3D.ZERO : (IPoint3D) data);
                    break;
                case ObjectId:
                    writer.write(330, (AcHandle) data);
                    break;
            }
        }
        // Unit, format, display string and end marker exist only from 2007 on; older readers
        // instead stop at the value group.
        if (newEncoding) {
            writer.writeInt32(94, unitType.ordinal());
            writer.write(300, formatString);
            writer.write(302, dataValueString);
            writer.write(CODE_END, DATA_END);
        }
    }

    /**
     * Only ObjectId values add a handle; all other types contribute nothing.
     */
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        if (type == DataType.ObjectId) {
            collector.add((AcHandle)data);
        }
    }

    /**
     * Read-state key under which group 92 stores the byte count of a date.
     */
    private static final String KEY_BYTES = "DataValue#numBytes";

	@Override
	public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi) {
	}
}
