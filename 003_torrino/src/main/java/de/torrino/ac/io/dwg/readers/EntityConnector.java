/*
 * Contract used by EntityWrapperAccessor.connect, which passes in the reader and the wrapped
 * entity; getOwnerHandle may return null for a drawing.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

interface EntityConnector {

  public abstract void connect(@NotNull DwgReader reader, @NotNull AcEntity<?> entity);

  @Nullable
  public abstract AcHandle getOwnerHandle(@NotNull Drawing drawing);

}
