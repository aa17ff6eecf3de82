/*
 * Declares the entity-level setters a DWG reader fills in on top of the generic object accessor:
 * common display properties, proxy graphics, and an EntityConnector that connect later invokes.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.HandledObject;
import de.torrino.ac.db.LineTypeUser;
import de.torrino.annotation.NotNull;

public interface EntityAccessor extends ObjectAccessor, HandledObject, LineTypeUser {

  public abstract void setConnector(@NotNull EntityConnector connector);

  /**
   * The implementations shown expect setConnector to have been called first.
   */
  public abstract void connect();

  public abstract void setLayer(@NotNull AcLayer layer);

  public abstract void setColor(@NotNull AcColor color);

  public abstract void setLineTypeScale(double ltype_scale);

  public abstract void setInvisible(boolean invisible);

  public abstract void setPlotStyleHandle(@NotNull AcHandle handle);

  public abstract void setMaterial(@NotNull AcMaterial material);

  public abstract void setLineWeightEnum(short lineweight_enum);

  public abstract void setProxyGraphics(byte[] proxy_graphics);
}
