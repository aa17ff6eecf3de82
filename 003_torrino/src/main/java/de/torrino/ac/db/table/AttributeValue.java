/*
 * Holds one attribute value of a cell content: a link to an attribute definition, its text and an
 * integer index. It is filled group by group from DXF through the setGroup overloads and written
 * back with write. Only int group 92 and string groups 300, 301, 330 and 331 are accepted; every
 * other group returns false so the caller can try elsewhere. A definition handle that is not yet
 * known while reading is assigned later by a resolver, and cloning likewise leaves the definition
 * link to the clone context.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

public class AttributeValue implements DxfIOInterface, DrawingCloneable<AttributeValue>
{
	private AcAttributeDefinition attdef;
	private String attributeText;
	private int index;

	/**
	 * Creates a new {@code AttributeValue}.
	 */
	public AttributeValue()
	{
		// void
	}

	/**
	 * The definition is not copied here; the listener sets attdef once the context creates the
	 * shared clone of the referenced definition, so it stays null until then.
	 */
	protected AttributeValue(@NotNull final AttributeValue that, @NotNull CloneContext context)
	{
		if (that.attdef != null)
		{
			context.addCloneListener(that.attdef.getHandle(), CloneContext.CloneCreation.SharedCreate, (oldHandle, newHandle) ->
				this.attdef = newHandle.getObjectAs(AcAttributeDefinition.class));
		}
		this.attributeText = that.attributeText;
		this.index = that.index;
	}

	@NotNull
	@Override
	public AttributeValue getDeepClone(@NotNull CloneContext context)
	{
		return new AttributeValue(this, context);
	}
	
	@Nullable
	public AcAttributeDefinition getAttdef()
	{
		return attdef;
	}

	public void setAttdef(@Nullable AcAttributeDefinition attdef)
	{
		this.attdef = attdef;
	}

	public String getAttributeText()
	{
		return attributeText;
	}

	public void setAttributeText(String attributeText)
	{
		this.attributeText = attributeText;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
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
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
	{
		switch (groupCode)
		{
			case 92:
				this.index = value;
				return true;

			default:
				return false;
		}
	}

	@Override
	public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull final String text, @NotNull DxfReadState state)
	{
		switch (groupCode)
		{
			case 300:
			case 301:
				this.attributeText = text;
				return true;

			case 330:
			case 331:
				// A zero handle sets nothing but still returns true, so the group counts as
				// consumed.
				final Long tmp = AcHandle.parseHandle(text);
				if (tmp != 0)
				{
					final AcHandle handle = state.getHandle(tmp);
					if (handle != null)
					{
						this.attdef = handle.getObjectAs(AcAttributeDefinition.class);
					}
					else
					{
						// The definition has not been read yet, so the assignment is deferred
						// until that handle becomes known.
						state.addHandleResolver(tmp, h -> this.attdef = h.getObjectAs(AcAttributeDefinition.class));
					}
				}
				return true;

			default:
				return false;
		}
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull byte[] bytes, @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state)
	{
		return true;
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator preparator)
	{
		// empty
	}

	@Override
	public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
	{
		// Emits the link as 331, the text as 300 and the index as 92, each of which setGroup
		// accepts when reading.
		writer.writeHandle(331, this.attdef, false);
		writer.write(300, this.attributeText, null);
		writer.writeInt32(92, this.index);
	}
}
