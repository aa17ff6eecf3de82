/*
 * A solid, unpatterned linetype with length 0 and no pattern or elements; resolve returns itself,
 * so it stays continuous whatever the layer or block.
 */
package de.torrino.ac.database;

final class ContinuousSource implements LinetypeSource {
	public String getName() { return "Continuous"; }

	public double getPatternLength() { return 0; }

	public double[] getPattern() {return null;}

	public DashElement[] getElements() {return null;}

	public LinetypeSource resolve(LayerRecord layer, LinetypeSource byBlockDefault) { return this; }

	@Override
	public boolean isByLayer() { return false; }

	public boolean isPatterned() { return false; }
}
