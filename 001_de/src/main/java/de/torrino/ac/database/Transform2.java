package de.torrino.ac.database;

/**
 * A linetype, or a reference to the linetype of the block or the layer.
 */
public interface Transform2 {
	public static final Transform2 BY_BLOCK = new ByBlockSource();
	public static final Transform2 BY_LAYER = new ByLayerSource();
	public static final Transform2 CONTINUOUS = new ContinuousSource();

	String getName();

	double getPatternLength();

	double[] getPattern();

	DashElement[] getElements();

	/**
	 * ByBlock yields the given default, ByLayer yields the layer's linetype, and Continuous yields
	 * itself.
	 */
	Transform2 resolve(LayerRecord layer, Transform2 byBlockDefault);

	boolean isByLayer();

	boolean isPatterned();
}
