/*
 * Binds the torus surface primitive to the generic surface entity, supplying a fresh primitive per
 * instance, the torus tag and visitor dispatch. Reading, writing, translation and collection all
 * come from AcisSurface.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.primitives.surfaces.AcisTorusPrimitive;
import de.torrino.annotation.NotNull;

/**
 * An ACIS torus.
 */
public class AcisTorus extends AcisSurface<AcisTorusPrimitive>
{
	public static final String TAG_NAME = combineClass("torus", "surface");

	public AcisTorus(final @NotNull AcisFile file)
	{
		super(file, new AcisTorusPrimitive());
	}

	@Override
	public @NotNull String getTag(final int fileVersion)
	{
		return TAG_NAME;
	}

	@Override
	public void accept(final @NotNull AcisEntityVisitor visitor)
	{
		visitor.visit(this);
	}
}
