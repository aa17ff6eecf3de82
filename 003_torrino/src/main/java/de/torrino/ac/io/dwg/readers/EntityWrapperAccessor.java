/*
 * Writes entity properties read from DWG straight onto a wrapped AcEntity, with the property
 * setters and getters delegating to the matching entity methods; object-level handling comes from
 * ObjectWrapperAccessor. The connect step is delegated to an EntityConnector supplied beforehand.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

class EntityWrapperAccessor extends ObjectWrapperAccessor implements EntityAccessor {

  @NotNull
  private final AcEntity<?> entity;
  /**
   * Null until setConnector is called; connect checks for that case.
   */
  private EntityConnector connector;

  /**
   * Initializes the object.
   *
   * @param reader the reader
   * @param entity the entity
   */
  public EntityWrapperAccessor(@NotNull DwgReader reader, @NotNull AcEntity<?> entity) {
    super(reader, entity);
    this.entity = entity;
  }

  @Override
  public void setConnector(@NotNull EntityConnector connector) {
    this.connector = connector;
  }

  @Override
  public void connect() {
    if (connector == null) {
      // Without a connector the entity is only logged as an error and left unconnected, and no
      // exception is thrown.
      Debug.error("Connecting entity %0 without connector!", entity);
      return;
    }
    // The reader used here is the one passed to the superclass constructor.
    connector.connect(reader, entity);
  }

  @Override
  public void setLayer(@NotNull AcLayer layer) {
    entity.setLayer(layer);
  }

  @Override
  public void setColor(@NotNull AcColor color) {
    // Some names differ on the entity side: color maps to setAcColor, and proxy graphics map to
    // setProxyGraphicsData.
    entity.setAcColor(color);
  }

  @Override
  public void setLineTypeScale(double ltype_scale) {
    entity.setLineTypeScale(ltype_scale);
  }

  @Override
  public void setInvisible(boolean invisible) {
    entity.setInvisible(invisible);
  }

  @Override
  public void setPlotStyleHandle(@NotNull AcHandle handle) {
    entity.setPlotStyleHandle(handle);
  }

  @Override
  public void setMaterial(@NotNull AcMaterial material) {
    entity.setMaterial(material);
  }

  @Override
  public void setLineWeightEnum(short lineweight_enum) {
    entity.setLineWeightEnum(lineweight_enum);
  }

  @Override
  public void setProxyGraphics(byte[] proxy_graphics) {
    entity.setProxyGraphicsData(proxy_graphics);
  }

  @Override
  @NotNull
  public AcLineType getLineType() {
    return entity.getLineType();
  }

  @Override
  public void setLineType(@NotNull AcLineType lineType) {
    entity.setLineType(lineType);
  }

  @Override
  @NotNull
  public AcHandle getHandle() {
    return entity.getHandle();
  }

}
