package de.torrino.ac.database;

/**
 * A linetype, or a reference to the linetype of the block or the layer.
 */
public interface LinetypeSource {
	/**
	 * Shared single instances; getEffectiveLinetype returns these for ByLayer, ByBlock and
	 * unpatterned records instead of the record itself.
	 */
	public static final LinetypeSource BY_BLOCK = new ByBlockSource();
	public static final LinetypeSource BY_LAYER = new ByLayerSource();
	public static final LinetypeSource CONTINUOUS = new ContinuousSource();

	String getName();

	double getPatternLength();

	double[] getPattern();

	DashElement[] getElements();

	/**
	 * ByBlock yields the given default, ByLayer yields the layer's linetype, and Continuous yields
	 * itself.
	 */
	LinetypeSource resolve(LayerRecord layer, LinetypeSource byBlockDefault);

	boolean isByLayer();

	boolean isPatterned();
}
