/*
 * Extends the DXF I/O contract with one step that, from the current read state, returns a non-null
 * handler for an embedded object.
 */
package de.torrino.ac.db;

import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;

public interface EmbeddedObjectHandler extends DxfIOInterface
{
	@NotNull
	EmbeddedObjectHandler startEmbeddedObject(@NotNull DxfReadState readState);
}
