/*
 * Holds one mutable set of edge display settings (style model, flag masks, colors, line patterns,
 * widths, jitter and wiggle amounts, texture file) as plain fields with defaults, read and written
 * through paired getters and setters. Setters store the given value as-is, with no range or null
 * check, and getters return the stored reference itself. copyFrom overwrites every field from
 * another instance, so it must be extended whenever a field is added.
 */
package de.torrino.ac.db;

import de.torrino.ac.db.visual.EdgeDisplayFlags;
import de.torrino.ac.db.visual.EdgeJitterQuantity;
import de.torrino.ac.db.visual.EdgeModifierFlags;
import de.torrino.ac.db.visual.EdgeStyleApplyFlags;
import de.torrino.ac.db.visual.EdgeStyleModel;
import de.torrino.ac.db.visual.EdgeWiggleQuantity;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

public class EdgeRenderStyle
{
	@NotNull
	private EdgeStyleModel styleModel = EdgeStyleModel.IsoLines;
	@NotNull
	private EnumBitMask<EdgeDisplayFlags> displayFlags = EdgeDisplayFlags.DEFAULT;
	@NotNull
	private AcColor intersectionColor = AcColor.DEFAULT_COLOR;
	/**
	 * Obscured and edge colors default to AcColor.NO_COLOR, while intersection and silhouette
	 * colors default to AcColor.DEFAULT_COLOR.
	 */
	@NotNull
	private AcColor obscuredColor = AcColor.NO_COLOR;
	@NotNull
	private LinePattern obscuredLineType = LinePattern.Solid;
	@NotNull
	private LinePattern intersectionLineType = LinePattern.Solid;
	/**
	 * The default of 1.0 radian is about 57.3 degrees (1.0 × 180 / π).
	 */
	@NotNull
	private Angle creaseAngle = Angle.radians(1.0);
	@NotNull
	private EnumBitMask<EdgeModifierFlags> modifierFlags = EdgeModifierFlags.NONE;
	@NotNull
	private AcColor edgeColor = AcColor.NO_COLOR;
	/**
	 * Defaults to 1.0; setOpacityLevel stores any double, so nothing in this class keeps the value
	 * within 0..1.
	 */
	private double opacityLevel = 1.0;
	/**
	 * Widths, overhang, gap and isoline count are shorts, so callers holding an int must cast, and
	 * a value above 32767 wraps: (short) 40000 becomes -25536.
	 */
	private short edgeWidth = 1;
	private short edgeOverhang = 6;
	@NotNull
	private EdgeJitterQuantity jitterQuantity = EdgeJitterQuantity.Medium;
	@NotNull
	private AcColor silhouetteColor = AcColor.DEFAULT_COLOR;
	private short silhouetteWidth = 5;
	private short haloGap = 0;
	private short numIsolines = 0;
	private boolean hidePrecision = false;
	@NotNull
	private EnumBitMask<EdgeStyleApplyFlags> styleApplicationFlags = EdgeStyleApplyFlags.NONE;
	@NotNull
	private EdgeWiggleQuantity wiggleQuantity = EdgeWiggleQuantity.None;
	/**
	 * The default is a bare file name with no directory part; this class neither resolves the path
	 * nor checks that the file exists.
	 */
	@NotNull
	private String texturePath = "strokes_ogs.tif";

	/**
	 * Package-private, so instances are created only inside de.torrino.ac.db. New instances start
	 * with the defaults above.
	 */
	EdgeRenderStyle()
	{

	}

	/**
	 * Copies all 21 fields by plain assignment, so object-typed values such as the flag masks,
	 * colors and angle end up shared between both styles rather than duplicated; other must not be
	 * null because its fields are read directly.
	 */
	public void copyFrom(@NotNull EdgeRenderStyle other)
	{
		this.styleModel = other.styleModel;
		this.displayFlags = other.displayFlags;
		this.intersectionColor = other.intersectionColor;
		this.obscuredColor = other.obscuredColor;
		this.obscuredLineType = other.obscuredLineType;
		this.intersectionLineType = other.intersectionLineType;
		this.creaseAngle = other.creaseAngle;
		this.modifierFlags = other.modifierFlags;
		this.edgeColor = other.edgeColor;
		this.opacityLevel = other.opacityLevel;
		this.edgeWidth = other.edgeWidth;
		this.edgeOverhang = other.edgeOverhang;
		this.jitterQuantity = other.jitterQuantity;
		this.silhouetteColor = other.silhouetteColor;
		this.silhouetteWidth = other.silhouetteWidth;
		this.haloGap = other.haloGap;
		this.numIsolines = other.numIsolines;
		this.hidePrecision = other.hidePrecision;
		this.styleApplicationFlags = other.styleApplicationFlags;
		this.wiggleQuantity = other.wiggleQuantity;
		this.texturePath = other.texturePath;
	}

	@NotNull
	public EdgeStyleModel getStyleModel()
	{
		return this.styleModel;
	}

	public void setStyleModel(@NotNull EdgeStyleModel styleModel)
	{
		this.styleModel = styleModel;
	}

	/**
	 * Getters return the stored object itself, so a caller that keeps the result holds the same
	 * reference this style holds.
	 */
	@NotNull
	public EnumBitMask<EdgeDisplayFlags> getDisplayFlags()
	{
		return this.displayFlags;
	}

	public void setDisplayFlags(@NotNull EnumBitMask<EdgeDisplayFlags> displayFlags)
	{
		this.displayFlags = displayFlags;
	}

	@NotNull
	public AcColor getIntersectionColor()
	{
		return this.intersectionColor;
	}

	public void setIntersectionColor(@NotNull AcColor intersectionColor)
	{
		this.intersectionColor = intersectionColor;
	}

	@NotNull
	public AcColor getObscuredColor()
	{
		return this.obscuredColor;
	}

	public void setObscuredColor(@NotNull AcColor obscuredColor)
	{
		this.obscuredColor = obscuredColor;
	}

	@NotNull
	public LinePattern getObscuredLineType()
	{
		return this.obscuredLineType;
	}

	public void setObscuredLineType(@NotNull LinePattern obscuredLineType)
	{
		this.obscuredLineType = obscuredLineType;
	}

	@NotNull
	public LinePattern getIntersectionLineType()
	{
		return this.intersectionLineType;
	}

	public void setIntersectionLineType(@NotNull LinePattern intersectionLineType)
	{
		this.intersectionLineType = intersectionLineType;
	}

	@NotNull
	public Angle getCreaseAngle()
	{
		return this.creaseAngle;
	}

	public void setCreaseAngle(@NotNull Angle creaseAngle)
	{
		this.creaseAngle = creaseAngle;
	}

	@NotNull
	public EnumBitMask<EdgeModifierFlags> getModifierFlags()
	{
		return this.modifierFlags;
	}

	public void setModifierFlags(@NotNull EnumBitMask<EdgeModifierFlags> modifierFlags)
	{
		this.modifierFlags = modifierFlags;
	}

	@NotNull
	public AcColor getEdgeColor()
	{
		return this.edgeColor;
	}

	public void setEdgeColor(@NotNull AcColor edgeColor)
	{
		this.edgeColor = edgeColor;
	}

	public double getOpacityLevel()
	{
		return this.opacityLevel;
	}

	public void setOpacityLevel(double opacityLevel)
	{
		// Any double, including a negative value or NaN, is stored unchanged.
		this.opacityLevel = opacityLevel;
	}

	public short getEdgeWidth()
	{
		return this.edgeWidth;
	}

	public void setEdgeWidth(short edgeWidth)
	{
		this.edgeWidth = edgeWidth;
	}

	public short getEdgeOverhang()
	{
		return this.edgeOverhang;
	}

	public void setEdgeOverhang(short edgeOverhang)
	{
		this.edgeOverhang = edgeOverhang;
	}

	@NotNull
	public EdgeJitterQuantity getJitterQuantity()
	{
		return this.jitterQuantity;
	}

	public void setJitterQuantity(@NotNull EdgeJitterQuantity jitterQuantity)
	{
		this.jitterQuantity = jitterQuantity;
	}

	@NotNull
	public AcColor getSilhouetteColor()
	{
		return this.silhouetteColor;
	}

	public void setSilhouetteColor(@NotNull AcColor silhouetteColor)
	{
		this.silhouetteColor = silhouetteColor;
	}

	public short getSilhouetteWidth()
	{
		return this.silhouetteWidth;
	}

	public void setSilhouetteWidth(short silhouetteWidth)
	{
		this.silhouetteWidth = silhouetteWidth;
	}

	public short getHaloGap()
	{
		return this.haloGap;
	}

	public void setHaloGap(short haloGap)
	{
		this.haloGap = haloGap;
	}

	public short getNumIsolines()
	{
		return this.numIsolines;
	}

	public void setNumIsolines(short numIsolines)
	{
		this.numIsolines = numIsolines;
	}

	public boolean isHidePrecision()
	{
		return this.hidePrecision;
	}

	public void setHidePrecision(boolean hidePrecision)
	{
		this.hidePrecision = hidePrecision;
	}

	@NotNull
	public EnumBitMask<EdgeStyleApplyFlags> getStyleApplicationFlags()
	{
		return this.styleApplicationFlags;
	}

	public void setStyleApplicationFlags(@NotNull EnumBitMask<EdgeStyleApplyFlags> styleApplicationFlags)
	{
		this.styleApplicationFlags = styleApplicationFlags;
	}

	@NotNull
	public EdgeWiggleQuantity getWiggleQuantity()
	{
		return this.wiggleQuantity;
	}

	public void setWiggleQuantity(@NotNull EdgeWiggleQuantity wiggleQuantity)
	{
		this.wiggleQuantity = wiggleQuantity;
	}

	@NotNull
	public String getTexturePath()
	{
		return this.texturePath;
	}

	/**
	 * The method body adds no null check; the reference is stored as given.
	 */
	public void setTexturePath(@NotNull String texturePath)
	{
		this.texturePath = texturePath;
	}
}
