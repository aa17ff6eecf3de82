package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcTableStyle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * An extended table cell style.
 *
 */
public class ExtendedTableCellStyle extends TableCellStyle
{
	/**
	 * The 300 and 309 groups written below use these markers; the begin marker opens this style's
	 * own block after the base data.
	 */
	public static final String DATA_ID = "CELLSTYLE";
	public static final String DATA_END = "CELLSTYLE_END";
	public static final String DATA_BEGIN = "CELLSTYLE_BEGIN";

	/**
	 * Fixed ids for the standard cell styles; other ids are possible through setId().
	 */
	public static final int CELL_STYLE_ID_TITLE  = 1;
	public static final int CELL_STYLE_ID_HEADER = 2;
	public static final int CELL_STYLE_ID_DATA   = 3;
	public static final int CELL_STYLE_ID_TABLE  = 4;

	private int                          index;
	private int                          id;
	@NotNull
	private AcTableStyle.CellTypeClass   cellTypeClass;
	@NotNull
	private String                       cellStyleName;

	/**
	 * Create an empty cell format.
	 *
	 * @param type type of the newly created cell style type
	 * @param index index number of the cell format to create
	 */
	public ExtendedTableCellStyle(@NotNull CellStyleType type, int index)
	{
		// An empty name is passed to the base style, while the separate cell style name also
		// starts empty.
		this(type, "", index);
	}

	/**
	 * Create an empty cell format.
	 *
	 * @param type type of the newly created cell style type
	 * @param name name of the cell style to create
	 * @param index index number of the cell format to create
	 */
	public ExtendedTableCellStyle(@NotNull CellStyleType type, @NotNull String name, int index)
	{
		super(type, name);
		this.index = index;
		// New styles default to the Label cell type class until set otherwise.
		this.cellTypeClass = AcTableStyle.CellTypeClass.Label;
		this.cellStyleName = "";
	}

	/**
	 * Cloning constructor.
	 *
	 * @param templ the template
	 * @param context the cloning context
	 */
	public ExtendedTableCellStyle(@NotNull ExtendedTableCellStyle templ, @NotNull CloneContext context)
	{
		super(templ, context);
		this.index         = templ.index;
		this.id            = templ.id;
		this.cellTypeClass = templ.cellTypeClass;
		this.cellStyleName = templ.cellStyleName;
	}

	/**
	 * Update this object to store the data of the given template.
	 *
	 * @param templ the template
	 * @param context the cloning context
	 */
	public void setFrom(@NotNull ExtendedTableCellStyle templ, @NotNull CloneContext context)
	{
		// Unlike the cloning constructor, the index is kept, so the style stays at its position
		// while taking the template's data.
		super.setFrom(templ, context);
		this.id            = templ.id;
		this.cellTypeClass = templ.cellTypeClass;
		this.cellStyleName = templ.cellStyleName;
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException
	{
		// The base style is written first, then this class's block; readers expect this order.
		super.write(dxfWriter);

		dxfWriter.write(1, DATA_BEGIN);
		dxfWriter.writeInt32(90, this.id);
		dxfWriter.writeInt32(91, this.cellTypeClass.getInternalValue());
		dxfWriter.write(300, this.cellStyleName);
		dxfWriter.write(309, DATA_END);
	}

	/**
	 * @return  the index of this cell format object
	 */
	public int getIndex()
	{
		return this.index;
	}

	/**
	 * @return the identifier of this object
	 */
	public int getId()
	{
		return this.id;
	}

	/**
	 * Set the identifier of this object.
	 *
	 * @param id the identifier
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * @return  the cell type class
	 */
	@NotNull
	public AcTableStyle.CellTypeClass getCellTypeClass()
	{
		return this.cellTypeClass;
	}

	/**
	 * Set the cell type class
	 * @param cellTypeClass    the cell type class
	 */
	public void setCellTypeClass(@NotNull AcTableStyle.CellTypeClass cellTypeClass)
	{
		this.cellTypeClass = cellTypeClass;
	}

	/**
	 * @return  the name of the cell style
	 */
	@NotNull
	public String getCellStyleName()
	{
		return this.cellStyleName;
	}

	/**
	 * Set the name of the cell style.
	 * @param cellStyleName   new name
	 */
	public void setCellStyleName(@NotNull String cellStyleName)
	{
		this.cellStyleName = cellStyleName;
	}

	@SuppressWarnings("CloneCallsConstructors")
	@Override
	@NotNull
	public ExtendedTableCellStyle getDeepClone(@NotNull CloneContext context)
	{
		return new ExtendedTableCellStyle(this, context);
	}
}
