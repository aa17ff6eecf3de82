/*
 * Stands for the linetype inherited from the enclosing block: it has no pattern or elements, and
 * resolve ignores the layer and returns the supplied block default.
 */
package de.torrino.ac.database;

final class ByBlockSource implements LinetypeSource {
	public String getName() { return "ByBlock"; }

	public double getPatternLength() { return 0; }

	public double[] getPattern() { return null; }

	public DashElement[] getElements() { return null; }

	public LinetypeSource resolve(LayerRecord layer, LinetypeSource byBlockDefault) { return byBlockDefault; }

	public boolean isByLayer() { return false; }

	public boolean isPatterned() { return false; }
}
