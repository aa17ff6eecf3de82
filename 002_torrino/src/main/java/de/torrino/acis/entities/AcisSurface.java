/*
 * Base for surface entities, each holding one surface primitive of type T that the subclass
 * creates and that stays fixed for the entity's lifetime. Reading and writing append the
 * primitive's data after the superclass data, and translation is forwarded to the primitive.
 * Equality and hashing depend only on the primitive. Surfaces contribute no wireframes, and
 * graphical collection converts the primitive to an unbounded NURBS surface only when the
 * collector asks for raw surfaces.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsSurface;

import java.util.Objects;

public abstract class AcisSurface<T extends AcisSurfacePrimitive> extends AcisPatternedEntity
{
	public static final String TAG_NAME = "surface";

	/**
	 * The field is final and non-null, so the primitive an entity holds cannot be swapped after
	 * construction.
	 */
	@NotNull
	private final T surfacePrimitive;

	protected AcisSurface(final @NotNull AcisFile file, final @NotNull T surfacePrimitive)
	{
		super(file);

		this.surfacePrimitive = surfacePrimitive;
	}

	@Override
	protected void readOwnDataFrom(final @NotNull AcisReader reader) throws AcisException
	{
		super.readOwnDataFrom(reader);
		surfacePrimitive.readDataFrom(reader);
	}

	@Override
	protected void writeOwnDataTo(final @NotNull AcisWriter writer) throws AcisException
	{
		super.writeOwnDataTo(writer);
		surfacePrimitive.writeDataTo(writer);
	}

	public @NotNull T getSurfacePrimitive()
	{
		return surfacePrimitive;
	}

	@Override
	public @NotNull String getTag(final int fileVersion)
	{
		return TAG_NAME;
	}

	@Override
	public void translateDirect(final double tx, final double ty, final double tz)
	{
		surfacePrimitive.translateDirect(tx, ty, tz);
	}

	@Override
	public void collectWireframes(final @NotNull IndexedWireframeCollection collection,
								  final @NotNull AcColor parentColor,
								  final @NotNull AcColor myColor)
	{
		// No wiframes here!
	}

	@Override
	public void collectGraphicalItems(final @NotNull GraphicalItemCollector collector, final @NotNull AcColor parentColor, final @NotNull AcColor myColor)
	{
		if (collector.collectsRawSurfaces())
		{
			try
			{
				// Both parameter ranges are unbounded, so the conversion is requested without
				// trimming. A null result is skipped without any report.
				final NurbsSurface nurbsSurface = surfacePrimitive.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
				if (nurbsSurface != null)
				{
					collector.addRawSurface(this, nurbsSurface, updateColorFromAttributes(parentColor, myColor));
				}
			}
			catch (final Throwable e)
			{
				// Any Throwable, errors included, is handed to the collector for this entity
				// instead of propagating out of collectGraphicalItems.
				collector.registerError(this, e);
			}
		}
	}

	@Override
	public @Nullable NamedReference<AcisPrimitive> getPrimitive()
	{
		// The reference is named by the primitive's most modern tag, not by the entity tag that
		// getTag returns.
		return NamedReference.make(surfacePrimitive.getMostModernTag(), surfacePrimitive);
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		// Any AcisSurface subclass passes this test, so surfaces of different entity classes
		// compare equal when their primitives are equal.
		if (!(o instanceof AcisSurface)) return false;
		final AcisSurface<?> that = (AcisSurface<?>) o;
		return Objects.equals(surfacePrimitive, that.surfacePrimitive);
	}

	/**
	 * Convenience method that checks whether two surfaces have the same underlying geometry.
	 *
	 * @param surface the other surface.
	 * @return {@code true} if both surface represent the same geometry.
	 */
	public boolean definesSameSurface(final @NotNull AcisSurface<?> surface)
	{
		if (this == surface) return true;
		// This delegates the geometric comparison to the primitive, which is a separate test from
		// the primitive equality that equals uses.
		return surfacePrimitive.definesSameSurface(surface.surfacePrimitive);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(surfacePrimitive);
	}
}
