/*
 * Stands in for an entity's accessor before the entity object exists. Each interface call is
 * forwarded to the current delegate, which starts as a CollectingEntityAccessor. setRealEntity
 * replaces it with an EntityWrapperAccessor after propagating the collected state. A connection
 * step is held back until an owner is known, then run either at once in setConnectionRunner or
 * later in acceptOwner.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class EntityAccessorProxy implements EntityAccessor {
  /**
   * Current delegate, replaced in setRealEntity, so calls before and after that point reach
   * different objects.
   */
  private EntityAccessor accessor;
  /**
   * Deferred connection step; it stays null if an owner was already known when the step was
   * offered.
   */
  private Runnable connectionRunner;

  /**
   * Initializes the object.
   */
  public EntityAccessorProxy(@NotNull Drawing drawing) {
    accessor = new CollectingEntityAccessor(drawing);
  }

  @Override
  public void acceptOwner(@NotNull AcHandle owner) {
    accessor.acceptOwner(owner);
    // The owner is stored before the deferred runner executes; this path relies on
    // setConnectionRunner having deferred one.
    connectionRunner.run();
  }

  @Override
  @Nullable
  public AcHandle getOwner(@NotNull Drawing drawing) {
    return accessor.getOwner(drawing);
  }

  @Override
  public void setHandleValue(long value) {
    accessor.setHandleValue(value);
  }

  @Override
  public long getHandleValue() {
    return accessor.getHandleValue();
  }

  @Override
  public void addSoftHandleToOwnerDict(@NotNull AcHandle handle) {
    accessor.addSoftHandleToOwnerDict(handle);
  }

  @Override
  public void setExtensionDictionary(@NotNull AcDictionary dict) {
    accessor.setExtensionDictionary(dict);
  }

  @Override
  public void setExtendedEntityData(@NotNull RootExtendedDataEntry eed) {
    accessor.setExtendedEntityData(eed);
  }

  @Override
  public void setConnector(@NotNull EntityConnector connector) {
    accessor.setConnector(connector);
  }

  @Override
  public void connect() {
    accessor.connect();
  }

  public void setConnectionRunner(@NotNull Drawing drawing, @NotNull Runnable connectionRunner) {
    // Owner presence is checked on the current delegate, so an owner passed earlier through
    // acceptOwner makes the runner execute at once instead of being stored.
    if (accessor.getOwner(drawing) != null) {
      // already have owner
      connectionRunner.run();
    } else {
      this.connectionRunner = connectionRunner;
    }
  }

  @Override
  public void setLayer(@NotNull AcLayer layer) {
    accessor.setLayer(layer);
  }

  @Override
  public void setColor(@NotNull AcColor color) {
    accessor.setColor(color);
  }

  @Override
  public void setLineTypeScale(double ltype_scale) {
    accessor.setLineTypeScale(ltype_scale);
  }

  @Override
  public void setInvisible(boolean invisible) {
    accessor.setInvisible(invisible);
  }

  @Override
  public void setPlotStyleHandle(@NotNull AcHandle handle) {
    accessor.setPlotStyleHandle(handle);
  }

  @Override
  public void setMaterial(@NotNull AcMaterial material) {
    accessor.setMaterial(material);
  }

  @Override
  public void setLineWeightEnum(short lineweight_enum) {
    accessor.setLineWeightEnum(lineweight_enum);
  }

  @Override
  public void setProxyGraphics(byte[] proxy_graphics) {
    accessor.setProxyGraphics(proxy_graphics);
  }

  @Override
  @NotNull
  public AcLineType getLineType() {
    return accessor.getLineType();
  }

  @Override
  public void setLineType(@NotNull AcLineType lineType) {
    accessor.setLineType(lineType);
  }

  @Override
  @NotNull
  public AcHandle getHandle() {
    return accessor.getHandle();
  }

  public void setRealEntity(@NotNull DwgReader reader, @NotNull AcEntity<?> entity) {
    EntityWrapperAccessor real = new EntityWrapperAccessor(reader, entity);
    ((CollectingEntityAccessor) accessor).propagateTo(real);
    accessor = real;
  }
}
