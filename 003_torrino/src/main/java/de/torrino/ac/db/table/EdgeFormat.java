package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * A table edge format.
 *
 */
public class EdgeFormat
		implements StackedDxfIOInterface, DrawingCloneable<EdgeFormat>
{
	public static final String DATA_ID = "GRIDFORMAT";
	public static final String DATA_BEGIN = "GRIDFORMAT_BEGIN";
	public static final String DATA_END = "GRIDFORMAT_END";

	/**
	 * Written as group 95 but never read back by setGroup here, so a reader keeps NONE unless the
	 * caller sets it.
	 */
	@NotNull
	private EnumBitMask<EdgeFlags> edges = EdgeFlags.NONE;
	@NotNull
	private EnumBitMask<BorderPropertyOverrideFlags> overrides = BorderPropertyOverrideFlags.NONE;
	@NotNull
	private BorderType borderType = BorderType.Single;
	@NotNull
	private AcColor color;
	private int lineWeight;
	@NotNull
	private AcLineType lineType;
	private boolean invisible;
	private double doubleLineSpacing;

	/**
	 * Create a new edge format.
	 *
	 * @param dwg   the AutoCAD drawing
	 * @param edges the edge specifier.
	 */
	public EdgeFormat(@NotNull Drawing dwg, @NotNull EnumBitMask<EdgeFlags> edges)
	{
		this.edges = edges;
		this.color = AcColor.BYBLOCK_COLOR;
		this.lineType = dwg.getByBlockLineType();
		// Only Metric and Imperial set a spacing; any other environment leaves it at 0.0.
		switch (dwg.getSettings().getMetricEnvironment())
		{
			case Metric:
				this.doubleLineSpacing = 1.125d;
				break;
			case Imperial:
				this.doubleLineSpacing = 0.01d;
				break;
		}
	}

	/**
	 * Constructor for cloning.
	 *
	 * @param templ   the template object
	 * @param context the cloning context
	 */
	@SuppressWarnings("CodeBlock2Expr")
	protected EdgeFormat(@NotNull EdgeFormat templ, @NotNull CloneContext context)
	{
		this.edges = templ.edges;
		this.overrides = templ.overrides;
		this.borderType = templ.borderType;
		this.color = templ.color;
		this.lineWeight = templ.lineWeight;
		// Starts with the target drawing's ByBlock linetype so the field is never null; the
		// listener below swaps in the cloned linetype once it exists.
		this.lineType = context.getTargetDrawing().getByBlockLineType();
		context.addCloneListener(templ.lineType.getHandle(), CloneContext.CloneCreation.SharedCreate,
		                         (oldh, newh) -> {
			                         AcLineType lt = newh.getObjectAs(AcLineType.class);
			                         if (lt == null)
				                         Debug.warn("Not a linetype: %0", newh.getObject());
			                         else
				                         this.lineType = lt;
		                         });
		this.invisible = templ.invisible;
		this.doubleLineSpacing = templ.doubleLineSpacing;
	}

	/**
	 * Adds the line type even when it is null.
	 */
	public void collectReferences(@NotNull final AcHandledObject.HandleCollector handles)
	{
		handles.add(lineType);
	}

	@SuppressWarnings("CloneCallsConstructors")
	@Override
	@NotNull
	public EdgeFormat getDeepClone(@NotNull CloneContext context)
	{
		return new EdgeFormat(this, context);
	}

	@Override
	public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi)
	{
		// there should be no children here
	}

	@Override
	public boolean setGroup(short groupcode, double value, @NotNull DxfReadState state)
	{
		switch (groupcode)
		{
			// Group 40 is the double line spacing, matching write().
			case 40:
				this.doubleLineSpacing = value;
				return true;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupcode, short value, @NotNull DxfReadState state)
	{
		switch (groupcode)
		{
			case 62:
				this.color = AcColor.fromIndex(value);
				return true;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupcode, int value, @NotNull DxfReadState state)
	{
		switch (groupcode)
		{
			case 91:
				// The int groups 90 to 93 mirror the order and codes used in write().
				this.borderType = BorderType.fromInternal(value);
				return true;
			case 92:
				this.lineWeight = value;
				return true;
			case 93:
				// Any nonzero value counts as invisible; write() emits exactly 1 or 0.
				this.invisible = value != 0;
				return true;
			case 90:
				this.overrides = BorderPropertyOverrideFlags.fromInternal(value);
				return true;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupcode, long value, @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean setGroup(short groupcode, @NotNull String value, @NotNull DxfReadState state)
	{
		switch (groupcode)
		{
			case 1:
				// Accepts the begin marker only; any other text in group 1 is reported as
				// unhandled.
				return DATA_BEGIN.equals(value);
			case 340:
				Long handle = AcHandle.parseHandle(value);
				// A zero handle means no linetype, so the current one is kept; otherwise it is
				// resolved once all objects are read.
				if (handle != 0L)
					state.addHandleResolver(handle,
					                        h -> {
						                        AcLineType lt = h.getObjectAs(AcLineType.class);
						                        if (lt != null)
							                        this.lineType = lt;
					                        });
				return true;
			case 302:
				return DATA_ID.equals(value);
			case 309:
				// The end marker hands control back to the parent reader; other group 309 values
				// fall through and return false.
				if (DATA_END.equals(value))
				{
					StackedIOHelper.popActiveReader(state);
					return true;
				}
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupcode, @NotNull byte[] value, @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state)
	{
		// nothing to do!
		return false;
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator wp)
	{

	}

	@Override
	public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException
	{
		// Group 95 precedes the begin marker, so it belongs to the enclosing reader's section
		// rather than to this block.
		dxfWriter.write(95, this.edges);
		dxfWriter.write(302, DATA_ID);
		dxfWriter.write(1, DATA_BEGIN);
		dxfWriter.write(90, this.overrides);
		dxfWriter.writeInt32(91, this.borderType.getInternalValue());
		// Only a color index is written, so a true color is reduced to its nearest index.
		dxfWriter.writeInt16(62, this.color.getBestMatchingColorIndex());
		dxfWriter.writeInt32(92, this.lineWeight);
		dxfWriter.writeHandle(340, this.lineType);
		dxfWriter.writeInt32(93, this.invisible ? 1 : 0);
		dxfWriter.writeFloat(40, this.doubleLineSpacing);
		dxfWriter.write(309, DATA_END);
	}

	/**
	 * @return the flags for the edges
	 */
	@NotNull
	public EnumBitMask<EdgeFlags> getEdges()
	{
		return this.edges;
	}

	/**
	 * @return the current overrides or {@link BorderPropertyOverrideFlags#NONE}
	 */
	@NotNull
	public EnumBitMask<BorderPropertyOverrideFlags> getOverrides()
	{
		return this.overrides;
	}

	/**
	 * @param overrides override mask to set
	 */
	public void setOverrides(@NotNull EnumBitMask<BorderPropertyOverrideFlags> overrides)
	{
		this.overrides = overrides;
	}

	/**
	 * @return the border type
	 * @see #setBorderType(BorderType)
	 */
	@NotNull
	public BorderType getBorderType()
	{
		return this.borderType;
	}

	/**
	 * Set the border type.
	 *
	 * @param borderType the border type
	 */
	public void setBorderType(@NotNull BorderType borderType)
	{
		this.borderType = borderType;
	}

	/**
	 * Query the grid color.
	 *
	 * @return the color for the grid
	 */
	@NotNull
	public AcColor getColor()
	{
		return this.color;
	}

	/**
	 * Set the grid color.
	 *
	 * @param color the new grid color
	 */
	public void setColor(@NotNull AcColor color)
	{
		this.color = color;
	}

	/**
	 * Query the linewidth.
	 *
	 * @return the linewidth (~)
	 */
	public int getLineWeight()
	{
		return this.lineWeight;
	}

	/**
	 * Set the linewidth.
	 *
	 * @param lineWeight a linewidth (~)
	 */
	public void setLineWeight(int lineWeight)
	{
		this.lineWeight = lineWeight;
	}

	/**
	 * Query the linetype.
	 *
	 * @return the linetype used
	 */
	@NotNull
	public AcLineType getLineType()
	{
		return this.lineType;
	}

	/**
	 * Set the linetype used.
	 *
	 * @param lineType the new linetype used
	 */
	public void setLineType(@NotNull AcLineType lineType)
	{
		this.lineType = lineType;
	}

	/**
	 * Query the visibility.
	 *
	 * @return the {@code true} if the grid is invisible, {@code false} for a visible grid lines
	 */
	public boolean isInvisible()
	{
		return this.invisible;
	}

	/**
	 * Set the visibility.
	 *
	 * @param invisible new visibility of this grid
	 */
	public void setInvisible(boolean invisible)
	{
		this.invisible = invisible;
	}

	/**
	 * Query spacing for double lines.
	 *
	 * @return the spacing value
	 */
	public double getDoubleLineSpacing()
	{
		return this.doubleLineSpacing;
	}

	/**
	 * Set the spacing for double lines.
	 *
	 * @param spacing the new spacing
	 */
	public void setDoubleLineSpacing(double spacing)
	{
		this.doubleLineSpacing = spacing;
	}
}
