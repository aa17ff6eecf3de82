package de.torrino.ac.database;

final class ContinuousSource implements Transform2 {
	public String getName() { return "Continuous"; }

	public double getPatternLength() { return 0; }

	public double[] getPattern() {return null;}

	public DashElement[] getElements() {return null;}

	/**
	 * Already resolved, so it returns itself whatever the layer or block default.
	 */
	public Transform2 resolve(LayerRecord layer, Transform2 byBlockDefault) { return this; }

	@Override
	public boolean isByLayer() { return false; }

	public boolean isPatterned() { return false; }
}
