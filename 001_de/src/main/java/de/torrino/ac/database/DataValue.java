package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Date;

import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.EnumFlags;

/**
 * An extended data value.
*/
public final class DataValue implements ResultResolver<DataValue>, unnamed.NestedReader {

	private final String name;
	private EnumFlags<ValueState> flags;
	private DataType type;
	Object value;
	private MeasureKind unit;
	private String text;
	private String label;

	public DataValue() {
		this(null, DataType.Unknown);
	}

	public DataValue(String name) {
		this(name, DataType.Unknown);
	}

	/**
	 * Text starts out as an empty string, and label stays null until it is set.
	 */
	protected DataValue(final String name, final DataType type) {
		this.name = name;
		this.flags = ValueState.DEFAULT_SET;
		this.type = type;
		this.unit = MeasureKind.None;
		this.text = "";
	}

	public DataValue(final DataValue original, CopyContext context) {
		this.name = original.name;
		this.flags = original.flags;
		this.type = original.type;
		this.unit = original.unit;
		this.text = original.text;
		this.label = original.label;

		// Most values are shared between copy and original. Only Date is cloned, because it is
		// mutable.
		switch (this.type) {

			case Unknown:
				value = original.value;
				break;

			case Long:
				value = original.value;
				break;

			case Double:
				value = original.value;
				break;

			case String:
			case General:
				value = original.value;
				break;

			case Date:
				// A Date type with a null value keeps a null value.
				value = original.value == null ? null : ((Date) original.value).clone();
				break;

			case Point2D:
				value = original.value;
				break;

			case Point3D:
				value = original.value;
				break;

			case ObjectId:
				// The handle is not copied directly. The copy context delivers the mapped handle
				// later through ObjectIdUpdater, so value stays null until then.
				context.copyObject((Handle) original.value, CreateMode.SharedCreate, new ObjectIdUpdater(this));
				break;

			case Buffer:
				value = original.value;
				break;

			case ResultBuffer:
				value = original.value;
				break;

			default:
				break;
		}
	}

	@Override
	public DataValue resolve(CopyContext context) {
		return new DataValue(this, context);
	}

	/**
	 * Sets the type and value for this extended data
	 * @param type the type to set
	 * @param value the value to set
	 */
	public void setValue(final DataType type, final Object value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Sets the long value (type will be {@link DataType#Long})
	 * @param value the value to set
	 */
	public void setLongValue(final int value) {
		setValue(DataType.Long, value);
	}

	/**
	 * Sets the double value (type will be {@link DataType#Double})
	 * @param value the value to set
	 */
	public void setDoubleValue(final double value) {
		setValue(DataType.Double, value);
	}

	/**
	 * Sets the string value (type will be {@link DataType#String})
	 * @param value the value to set
	 */
	public void setStringValue(final String value) {
		setValue(DataType.String, value);
	}

	/**
	 * Sets the date value (type will be {@link DataType#Date})
	 * @param value the value to set
	 */
	public void setDateValue(final Date value) {
		setValue(DataType.Date, value);
	}

	/**
	 * Sets the point 2d value (type will be {@link DataType#Point2D})
	 * @param value the value to set
	 */
	public void setPoint2DValue(final ModelEvent value) {
		// A null point throws NullPointerException here rather than storing an empty value.
		setValue(DataType.Point2D, value.getCopy());
	}

	/**
	 * Sets the point 3d value (type will be {@link DataType#Point3D})
	 * @param value the value to set
	 */
	public void setPoint3DValue(final Point2 value) {
		setValue(DataType.Point3D, value.getCopy());
	}

	/**
	 * Sets the handle value (type will be {@link DataType#ObjectId})
	 * @param value the value to set
	 */
	public void setObjectIdValue(final Handle value) {
		setValue(DataType.ObjectId, value);
	}

	/**
	 * Sets the label
	 * @param value the value to set as label
	 */
	public void setLabel(String value) {
		this.label = value;
	}

	/**
	 * Sets the entry text
	 * @param value the value to set as text
	 */
	public void setText(String value) {
		this.text = value;
	}

	/**
	 * Sets the measurement kind for this data
	 * @param value the measurement kind
	 */
	public void setUnit(MeasureKind value) {
		this.unit = value;
	}

	// NestedReader members

	private void finish(final unnamed.ReadContext context) {
		// Before 2007 there is no ACVALUE_END marker, so this reader pops itself after its last
		// value. From 2007 on, code 304 pops it.
		if (! context.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.R2007))
			unnamed.ReaderStacks.popStack(context);
	}

	@Override
	public boolean onEnd(final unnamed.ReadContext context) {
		return true;
	}

	@Override
	public boolean onDouble(final short groupCode, final double value, final unnamed.ReadContext context) {
		switch (groupCode) {
			// Codes 11/21/31 are X/Y/Z. A 2D point is complete after Y (21), and a 3D point is
			// finished after Z (31).
			case 11:
			case 21:
				if (this.type == DataType.Point2D) {
					this.value = Coords.withPoint2DCoordinate((ModelEvent) this.value, groupCode, value);
					if (this.type == DataType.Point2D && groupCode == 21) {
						finish(context);
					}
					return true;
				}
			// no break: POINT2D and POINT3D have same first two coordinates
			case 31:
				if (this.type == DataType.Point3D) {
					this.value = Coords.withPoint3DCoordinate((Point2) this.value, groupCode, value);
					if (groupCode == 31) {
						finish(context);
					}
					return true;
				}
				break;
			case 140:
				if (this.type == DataType.Double) {
					this.value = value;
					finish(context);
					return true;
				}
				break;
		}
		Debug.d("%0 value for %1 data!", groupCode, type);
		return false;
	}

	@Override public boolean onShort(final short groupCode, final short value, final unnamed.ReadContext context) {
		Debug.d("%0 value for %1 data!", groupCode, type);
		return false;
	}

	@Override
	public boolean onInt(final short groupCode, final int value, final unnamed.ReadContext context) {
		switch (groupCode) {
			case 90:
				// Unknown type codes become Unknown instead of null, so later switches on the type
				// never see null.
				this.type = DataType.fromCodeOrDefault(value, DataType.Unknown);
				return true;
			case 91:
				this.value = value;
				finish(context);
				return true;
			case 92:
				switch (this.type) {
					case Date:
						// The byte count is only kept as a context attribute; the date itself
						// comes from group 310.
						context.putAttribute("DataValue#numBytes", value);
						return true;
				}
				Debug.d("%0 value for %1 data!", groupCode, type);
				return false;
			case 93:
				this.flags = ValueState.setOf(value);
				return true;
			case 94:
				this.unit = MeasureKind.fromCodeOrDefault(value, MeasureKind.None);
				return true;
			case 190:
				if (this.type == DataType.Long) {
					this.value = value;
					finish(context);
					return true;
				}
				break;
		}
		Debug.d("%0 value for %1 data!", groupCode, type);
		return false;
	}

	@Override
	public boolean onLong(final short groupCode, final long value, final unnamed.ReadContext context) {
		Debug.d("%0 value for %1 data!", groupCode, type);
		return false;
	}

	@Override
	public boolean onString(final short groupCode, final String value, final unnamed.ReadContext context) {
		switch (groupCode) {
			case 1:
			case 3:
				if (type == DataType.String || type == DataType.General) {
					// Long strings arrive in pieces under code 3, ending with code 1. The pieces
					// are joined in the order they arrive.
					this.value = this.value != null ? this.value + value : value;
					// is the last part?
					if (groupCode == 1 && ! context.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.R2007)) {
						finish(context);
					}
					return true;
				}
				break;
			case 300:
				this.text = value;
				return true;
			case 301:
				// Code 301 repeats the name; any other value is rejected.
				if (value.equals(name)) {
					return true;
				}
				break;
			case 302:
				this.label = value;
				return true;
			case 304:
				if (value.equals("ACVALUE_END")) {
					unnamed.ReaderStacks.popStack(context);
					return true;
				}
				break;
			case 330:
				// The handle is resolved later, once the referenced object has been read, so value
				// is set asynchronously.
				context.awaitObject(Long.valueOf(Handle.parse(value)), new ObjectIdResolver(this));
				finish(context);
				return true;
		}

		Debug.d("%0 value for %1 data!", groupCode, type);
		return false;
	}

	@Override
	public boolean onBytes(final short groupCode, final byte[] content, final unnamed.ReadContext context) {
		switch (groupCode) {
			case 310:
				if (this.type == DataType.Date) {
					this.value = de.torrino.ac.AcadUtil.toDate(content);
					finish(context);
					// A date that fails to decode reports the group as not accepted.
					return this.value != null;
				}
				break;
		}
		return false;
	}

	@Override
	public void visitEntity(unnamed.ChangeListener listener) {

	}

	@Override
	public void visitTable(unnamed.CountingWriter writer) {
		de.torrino.autocad.DrawingVersion target = writer.getTarget();
		boolean r13 = target.isAtLeast(de.torrino.autocad.DrawingVersion.R2007);

		if (name != null) {
			writer.addString(301, name);
		}

		// Flags, unit, text, label and the end marker are written only from 2007 on, which matches
		// what the reader expects.
		if (r13) {
			writer.writeEnumBitmask(93, flags);
		}
		final int typeCode = type.getCode();
		writer.addInt(90, typeCode);
		// An Empty flag suppresses the value itself, but the type code is still written.
		if (! flags.contains(ValueState.Empty)) {
			switch (type) {
				case Unknown:
					writer.addInt(91, (value != null && value instanceof Number) ? ((Number)value).intValue() : 0);
					break;
				case Long:
					// A Long value must be stored as an Integer; any other Number throws
					// ClassCastException here.
					writer.writeIntegerIfPresent(190, (Integer) value);
					break;
				case Double:
					writer.writeDoubleIfPresent(140, (Double) value);
					break;
				case String:
				case General:
					// The string is split across codes 1 and 3, as the onString reader expects.
					DbObjectBase.writeLongString(writer, 1, 3, (String) value);
					break;
				case Date:
					final Date date = (Date) value;
					if (date == null) {
						// A null date writes a zero length and no 310 group.
						writer.addInt(92, 0);
					}
					else {
						byte[] bytes = de.torrino.ac.AcadUtil.to16Bytes(date);
						writer.addInt(92, bytes.length);
						writer.addBytes(310, bytes);
					}
					break;
				case Point2D:
					// Only code 11 is passed. The writer is expected to derive the 21/31 codes
					// from it for the other coordinates.
					writer.writePoint(11, value == null ? ModelEvent.ORIGIN : (ModelEvent)value);
					break;
				case Point3D:
					writer.writePoint3d(11, value == null ? Point2.ORIGIN : (Point2)value);
					break;
				case ObjectId:
					writer.writeReference(330, (Handle)value);
					break;
				default:
					break;
			}
		}
		if (r13) {
			writer.addInt(94, unit.ordinal());
			writer.addString(300, text);
			writer.addString(302, label);
			writer.addString(304, "ACVALUE_END");
		}
	}

	@Override public void onChildPopped(final unnamed.ReadContext context, final unnamed.NestedReader child) { }
}
