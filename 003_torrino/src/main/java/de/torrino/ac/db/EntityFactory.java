/*
 * Contract for creating an entity for a drawing from its DXF name, plus a check of whether a name
 * is supported.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

public interface EntityFactory
{
	@NotNull
	AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String dxfName);

	boolean isSupportedEntity(@NotNull String dxfName);
}
