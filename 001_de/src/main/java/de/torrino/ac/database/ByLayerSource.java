/*
 * Stands for the layer's linetype: it carries no pattern of its own, reports itself as by-layer,
 * and resolve asks the given layer for its linetype.
 */
package de.torrino.ac.database;

final class ByLayerSource implements LinetypeSource {
	public String getName() { return "ByLayer"; }

	public double getPatternLength() { return 0; }

	public double[] getPattern() {return null;}

	public DashElement[] getElements() {return null;}

	public LinetypeSource resolve(LayerRecord layer, LinetypeSource byBlockDefault) { return layer.getLinetype(); }

	@Override
	public boolean isByLayer() { return true; }

	public boolean isPatterned() { return false; }
}
