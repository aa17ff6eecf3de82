/*
 * Represents the "sub_spl_sur" sub-surface (written as "subsur" below version 21200), which stores
 * a u and a v parameter interval followed by the surface it is based on. The base class calls
 * readSubSurfaceDataFrom and writeSubSurfaceDataTo, which keep the same order, and the based-on
 * surface is reported as the one owned primitive.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.LinkedList;

/**
 * "Sub spline" sub surface.
 */
public class AcisSubSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "sub_spl_sur";
	/**
	 * The tag name of the old version.
	 */
	public static final String OLD_TAG_NAME = "subsur";

	/**
	 * The original surface
	 */
	private AcisSurfacePrimitive originalSurface;

	// ------------------------------------------------------------------------
	// AcisSubSurfacePrimitive
	//

	@Override
	public int getDefaultDataVersion(@NotNull final AcisReader reader) {
		return DEFAULT_DATA_VERSION;
	}

	@Override
	protected boolean hasExtraFlag() {
		// Tells the base class this type carries no extra flag.
		return false;
	}

	@Override
	@NotNull
	public String getTag(final int version) {
		// Version 21200 and later yields "sub_spl_sur", e.g. 21100 yields "subsur".
		return version >= 21200 ? TAG_NAME : OLD_TAG_NAME;
	}

	@Override
	protected void readSubSurfaceDataFrom(@NotNull final AcisReader reader) throws AcisException {
		// intervalU and intervalV are base-class fields; both intervals precede the nested surface
		// in the stream.
		intervalU = new BasicAcisInterval(reader);
		intervalV = new BasicAcisInterval(reader);
		originalSurface = AcisSurfacePrimitive.read(reader);
	}

	@Override
	protected void writeSubSurfaceDataTo(@NotNull final AcisWriter writer) throws AcisException {
		writer.writeInterval(intervalU);
		writer.writeInterval(intervalV);
		AcisSurfacePrimitive.write(writer, originalSurface);
	}

	// ----------------------------------------------------- tree structure ---

	@Override
	@NotNull
	public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
		// A new list is built on each call, so callers may change it without affecting this
		// object.
		final Collection<NamedReference<AcisPrimitive>> set = new LinkedList<>();
		set.add(NamedReference.make("Original Surface", originalSurface));
		return set;
	}
}
