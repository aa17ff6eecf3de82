package de.torrino.ac.database;

final class ByBlockSource implements Transform2 {
	public String getName() { return "ByBlock"; }

	public double getPatternLength() { return 0; }

	public double[] getPattern() { return null; }

	public DashElement[] getElements() { return null; }

	/**
	 * Returns byBlockDefault exactly as given, even null. layer is ignored.
	 */
	public Transform2 resolve(LayerRecord layer, Transform2 byBlockDefault) { return byBlockDefault; }

	public boolean isByLayer() { return false; }

	public boolean isPatterned() { return false; }
}
