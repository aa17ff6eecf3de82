/*
 * Gives neutral defaults for part of TextContainer: a zero space extent, setters and collectors
 * that do nothing, and null for the first, second and third data.
 */
package de.torrino.ac.database;

import java.util.Collection;

import unnamed.ShapeData;

abstract class StubTextContainer implements TextContainer
{
	@Override public ShapeData getSpaceExtent() { return ShapeData.ZERO; }
	@Override public void setSpaceScale(ShapeData s) {}
	@Override public void distributeExtraSpace(ShapeData s, boolean v) {}
	@Override public void collectGlyphs(Collection<Glyph> entries) {}
	@Override public ShapeData getFirst() { return null; }
	@Override public ShapeData getSecond() { return null; }
	@Override public ShapeData getThird() { return null; }
}
