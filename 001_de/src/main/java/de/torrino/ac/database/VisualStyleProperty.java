package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

import unnamed.EdgeStyle;

/**
 * The properties of a visual style, each with the handler that reads and writes its groups.
 * Format 1 data finds a property by the group codes of its handler; formats 2 and 3 list the
 * properties by position (see the setting arrays of {@link VisualStyle}).
 */
public enum VisualStyleProperty
{
	/**
	 * ALL_PROPERTIES and ordinal() follow this declaration order, so inserting or reordering
	 * constants shifts the position of every later property.
	 */
	FaceLightingModel(new FaceShortProperty(71)),
	FaceLightingQuality(new FaceLightingQualityProperty(72)),
	FaceColorMode(new FaceColorModeProperty(73)),
	FaceShadingModifiers(new FaceShadingModifiersProperty(90)),
	FaceOpacityLevel(new FaceOpacityLevelProperty(40)),
	FaceSpecularLevel(new FaceSpecularLevelProperty(41)),
	FaceColor(new FaceColorProperty(62, 420)),
	FaceMonoColor(new FaceMonoColorProperty(63, 421)),
	EdgeStyleModel(new ShortValueHandler(74)
	{
		@Override
		protected void setValue(final VisualStyle style, final short value)
		{
			style.edgeProps.setMeasureUnit(EdgeStyle.fromIndex(value, style.edgeProps.getMeasureUnit()));
		}

		@Override
		protected short getValue(final VisualStyle style)
		{
			// The value written is the EdgeStyle ordinal, so reordering the EdgeStyle constants
			// changes what is written for the same style.
			return (short)style.edgeProps.getMeasureUnit().ordinal();
		}
	}),
	EdgeDisplayFlags(new EdgeIntProperty(91)),
	EdgeIntersectionColor(new EdgeIntersectionColorProperty(64)),
	EdgeObscuredColor(new EdgeObscuredColorProperty(65)),
	EdgeObscuredLineType(new EdgeEnumProperty(75)),
	EdgeIntersectionLineType(new SecondaryEnumProperty(175)),
	EdgeCreaseAngle(new EdgeDoubleProperty(42)),
	EdgeModifierFlags(new EdgeModifierFlagsProperty(92)),
	EdgeColor(new PrimaryColorProperty(66)),
	EdgeOpacityLevel(new EdgeOpacityLevelProperty(43)),
	EdgeWidth(new EdgeWidthProperty(76)),
	EdgeOverhang(new EdgeOverhangProperty(77)),
	EdgeJitterQuantity(new EdgeJitterQuantityProperty(78)),
	EdgeSilhouetteColor(new SecondaryColorProperty(67)),
	EdgeSilhouetteWidth(new EdgeSilhouetteWidthProperty(79)),
	EdgeHaloGap(new EdgeHaloGapProperty(170)),
	EdgeNumIsoLines(new EdgeNumIsoLinesProperty(171)),
	EdgeHidePrecision(new EdgeHidePrecisionProperty(290)),
	EdgeStyleApplication(new EdgeStyleApplicationProperty(174)),
	DisplayFlags(new DisplayFlagsProperty(93)),
	DisplayBrightness(new DisplayBrightnessProperty(44)),
	DisplayShadowFlags(new DisplayShadowFlagsProperty(173)),
	/**
	 * These handlers get no group code, so such properties are reached by their position, not
	 * through findByCode.
	 */
	DisplayUseDrawOrder(new DisplayUseDrawOrderProperty()),
	DisplayViewportTransparency(new DisplayViewportTransparencyProperty()),
	DisplayLighting(new DisplayLightingProperty()),
	DisplayPosterizeEffect(new DisplayPosterizeEffectProperty()),
	DisplayMonochromeEffect(new DisplayMonochromeEffectProperty()),
	DisplayBlurEffect(new DisplayBlurEffectProperty()),
	DisplayPencilEffect(new DisplayPencilEffectProperty()),
	DisplayBloomEffect(new DisplayBloomEffectProperty()),
	DisplayPastelEffect(new DisplayPastelEffectProperty()),
	DisplayBlurAmount(new DisplayBlurAmountProperty()),
	DisplayPencilAngle(new DisplayPencilAngleProperty()),
	DisplayPencilScale(new DisplayPencilScaleProperty()),
	DisplayPencilPattern(new DisplayPencilPatternProperty()),
	DisplayPencilColor(new DisplayPencilColorProperty()),
	DisplayBloomThreshold(new DisplayBloomThresholdProperty()),
	DisplayBloomRadius(new DisplayBloomRadiusProperty()),
	DisplayTintColor(new DisplayTintColorProperty()),
	FaceAdjustment(new FaceAdjustmentProperty()),
	DisplayPostContrast(new DisplayPostContrastProperty()),
	DisplayPostBrightness(new DisplayPostBrightnessProperty()),
	DisplayPostPower(new DisplayPostPowerProperty()),
	DisplayTintEffect(new DisplayTintEffectProperty()),
	DisplayBloomIntensity(new DisplayBloomIntensityProperty()),
	DisplayColor(new DisplayColorProperty()),
	DisplayTransparency(new DisplayTransparencyProperty()),
	EdgeWiggleQuantity(new EdgeWiggleQuantityProperty()),
	EdgeTexturePath(new EdgeTexturePathProperty()),
	DisplayDepthOfField(new DisplayDepthOfFieldProperty()),
	DisplayFocusDistance(new DisplayFocusDistanceProperty()),
	DisplayFocusWidth(new DisplayFocusWidthProperty()),
	;

	/**
	 * Every property, in declaration order.
	 */
	public static final VisualStyleProperty[] ALL_PROPERTIES = values();

	/**
	 * The properties of format 1 data by the group codes of their handlers; properties added with
	 * format 3 have no codes of their own and are missing here.
	 */
	private static final Map<Short, VisualStyleProperty> BY_CODE = new HashMap<Short, VisualStyleProperty>();

	/**
	 * This block must stay below ALL_PROPERTIES and BY_CODE. Static fields initialize in textual
	 * order, so placed above them it would find both still null.
	 */
	static
	{
		for (VisualStyleProperty property : ALL_PROPERTIES)
		{
			// Keys are boxed as Short, and findByCode boxes its short the same way. A lookup with
			// an int would box to Integer and never match.
			for (short code : property.handler.getTypeCodes())
			{
				// put replaces an earlier entry, so if two handlers report the same code, the
				// property declared later wins.
				BY_CODE.put(code, property);
			}
		}
	}

	private final EntryHandler handler;

	VisualStyleProperty(final EntryHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Returns the handler that reads and writes this property.
	 *
	 * @return the handler
	 */
	public EntryHandler getHandler()
	{
		return handler;
	}

	/**
	 * Returns the handler of the property that a format 1 group with the given code belongs to.
	 *
	 * @param code the group code
	 * @return the handler, or {@code null} if no property uses the code
	 */
	public static EntryHandler findByCode(final short code)
	{
		final VisualStyleProperty property = BY_CODE.get(code);
		// Codes that no property uses give null, so callers must check the result before use.
		return property != null ? property.handler : null;
	}
}
