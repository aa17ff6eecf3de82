package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DataValue;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class of the contents of a table cell.
 * In DXF a content is introduced by a 302 group with {@code "CONTENT"},
 * framed by {@code "CELLCONTENT_BEGIN"} (group 1) and {@code "CELLCONTENT_END"} (group 309),
 * and contains the content type (group 90), the type-specific data,
 * and the count of attribute values (group 91) followed by the attribute values.
 */
public abstract class CellContent<T extends CellContent<T>> implements StackedDxfIOInterface, DrawingCloneable<T>
{
	public static final String NAME = "CONTENT";
	public static final String DATA_ID = "CELLCONTENT";
	public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
	public static final String DATA_END = DATA_ID + "_END";

	/**
	 * Null until an attribute value is added or a positive count (group 91) is read. In that case
	 * write() reports a count of 0.
	 */
	private List<AttributeValue> attributeValues;
	private ContentFormat format = null;

	/**
	 * Creates a new, empty content.
	 */
	protected CellContent()
	{
		// empty
	}

	/**
	 * Creates a new content based on an existing content. The {@link AttributeValue}
	 * objects and the format in {@code that} are copied via {@code getDeepClone()}
	 * but any other objects (e.g. block references, AttDefs...) are not copied and their
	 * cloning is - if feasible - handled by the {@code context}.
	 * @param that an existing content
	 * @param context a clone context
	 */
	protected CellContent(@NotNull final CellContent<?> that, @NotNull CloneContext context)
	{
		if (that.attributeValues != null)
		{
			this.attributeValues = new ArrayList<>(that.attributeValues.size());
			for (AttributeValue av : that.attributeValues)
			{
				this.attributeValues.add(av.getDeepClone(context));
			}
		}
		if (that.format != null)
		{
			this.format = that.format.getDeepClone(context);
		}
	}

	@NotNull
	public abstract CellContentFlags getType();

	@NotNull
	public abstract DataValue getValue();

	public abstract AcHandle getFieldHandle();

	@Nullable
	public abstract AcBlockRecord getBlockRecord();

	@Nullable
	public ContentFormat getFormat()
	{
		return format;
	}

	@NotNull
	public ContentFormat requireFormat()
	{
		// Created on first demand, so contents that never ask for a format keep returning null
		// from getFormat().
		if (format == null)
		{
			format = new ContentFormat();
		}
		return format;
	}

	public void addAttributeValue(@NotNull final AttributeValue attributeValue)
	{
		if (attributeValues == null)
		{
			attributeValues = new LinkedList<>();
		}
		attributeValues.add(attributeValue);
	}

	/**
	 * Gets the {@code CellContent} which <i>really</i> represents the data.
	 * @return this or the real content in case of wrappers.
	 */
	@NotNull
	protected abstract CellContent<?> getRealContent();

	// IO RELATED STUFF

	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
	{
		switch (groupCode)
		{
			case 91: // Count of attributes
				// Only a positive count creates the list, and the count itself is not kept. Values
				// are appended as their 330 groups arrive. With a count of 0 the list stays null,
				// and later 330 groups are not consumed.
				if (value > 0)
				{
					this.attributeValues = new ArrayList<>();
				}
				return true;

			default:
				// Other int groups, such as the index (92), belong to the attribute value read
				// most recently.
				if (this.attributeValues != null  &&  !this.attributeValues.isEmpty())
				{
					return this.attributeValues.get(this.attributeValues.size()-1).setGroup(groupCode, value, state);
				}
				return false;
		}
	}

	@Override
	public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull final String text, @NotNull DxfReadState state)
	{
		switch (groupCode)
		{
			case 1: // cell content begin
				// Only the expected begin marker is accepted; any other text returns false.
				return DATA_BEGIN.equals(text);

			case 300:
			case 301: // Attribute text
				if (attributeValues != null  &&  !attributeValues.isEmpty())
				{
					return this.attributeValues.get(this.attributeValues.size()-1).setGroup(groupCode, text, state);
				}
				break;

			case 302: // Marker for attributes
				return NAME.equals(text);

			case 309: // "CELLCONTENT_END"
				if (DATA_END.equals(text))
				{
					// The end marker hands reading back to the enclosing reader. This group still
					// returns false.
					StackedIOHelper.popActiveReader(state);
				}
				break;

			case 331:
			case 330: // handle to the attdef, starts a new attribute value
				// Each 330 group starts a new attribute value, but only after a positive count has
				// created the list.
				if (this.attributeValues != null)
				{
					final AttributeValue av = new AttributeValue();
					this.attributeValues.add(av);
					return av.setGroup(groupCode, text, state);
				}
				break;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull byte[] bytes, @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator preparator)
	{
		// empty
	}

	/**
	 * Writes the content-specific data. This does not include the type
	 * flags, the attribute definitions, etc.
	 * @param writer a writer
	 * @throws AcException if the content cannot be written.
	 */
	protected abstract void writeContent(@NotNull ExtendedDxfWriter writer) throws AcException;

	@Override
	public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
	{
		// The order must match the reader: 302 marker, begin frame, type, content data, count,
		// attribute values, end frame.
		writer.write(302, NAME);
		writer.write(1, DATA_BEGIN);
		// The type is written as its bit mask; for example, Block becomes 4.
		writer.write(90, EnumBitMask.toMask(getType()));
		writeContent(writer);
		if (attributeValues != null)
		{
			// The count must equal the number of values that follow, because the reader opens the
			// list only for a positive count.
			writer.writeInt32(91, attributeValues.size());
			for (AttributeValue av : attributeValues)
			{
				av.write(writer);
			}
		}
		else
		{
			writer.writeInt32(91, 0);
		}
		writer.write(309, DATA_END);
	}
}
