/*
 * Gives code outside de.torrino.ac.db access to the package-private construction and lifecycle
 * operations of the DXF database classes, such as headers, sections, handles, table entries,
 * objects, entities and polyline parts. It does this through the single static BRIDGE instance, an
 * anonymous AcDbBridge whose methods forward straight to one constructor or to package-visible
 * members in this package. The section methods cover creation, attach, read, finishRead,
 * resolveReferences and two-step cloning, and the callers of BRIDGE decide the order in which
 * these run. The class also declares abstract hooks for drawings, handle, image definition and
 * section registration, which a concrete subclass must supply.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.Collection;

/**
 * The implementation of the non-exported package-visible methods of the database entities.
 */
@SuppressWarnings("SameReturnValue")
public abstract class DbAcBridge {


  /**
   * Must return a non-null Drawing. BRIDGE calls neither this nor any of the other abstract hooks
   * below, so a concrete subclass has to implement them all.
   */
  @NotNull
  protected abstract Drawing getDummy();

  /**
   * Counterpart of unregisterHandle below. It accepts a handled object of any type parameter.
   */
  protected abstract void registerHandle(@NotNull AcHandledObject<?> handledObject);

  protected abstract void unregisterHandle(@NotNull AcHandledObject<?> handledObject);

  /**
   * Takes a raw long value for a whole drawing, unlike BRIDGE.setHandleValue, which changes the
   * value on one AcHandle instance.
   */
  protected abstract void updateHandle(@NotNull Drawing drawing, long value);

  /**
   * Image definitions have their own register and unregister pair, separate from the generic
   * handle registration above.
   */
  protected abstract void registerImageDef(@NotNull AcImageDef image);

  protected abstract void unregisterImageDef(@NotNull AcImageDef image);

  /**
   * orderName is passed as its own argument, apart from the section being added.
   */
  protected abstract void addSection(@NotNull Drawing drawing, @NotNull String orderName, @NotNull AcSection section);

  /**
   * May return null, so callers must check the result before using it.
   */
  @Nullable
  protected abstract AcEntities getEntitiesInternally(@NotNull Drawing drawing);

  protected abstract void warnFutureEntity(@NotNull AcEntity<?> entity);

  /**
   * Bridge giving access to package-internal functionality of the database classes.
   */
  public static final AcDbBridge BRIDGE = new AcDbBridge() {
    // This anonymous class is declared inside de.torrino.ac.db, so its overrides can reach the
    // package-private constructors and methods of the db classes. The create-empty factories only
    // call a constructor, while the create-default ones delegate to static builders, some of which
    // take more inputs.
    @Override
    @NotNull
    protected AcHeader createEmptyHeader(@NotNull Drawing drawing) {
      return new AcHeader(drawing);
    }

    // The caller owns the collection into which the section may add Runnables for later. BRIDGE
    // itself never runs them.
    @Override
    protected void attachSection(@NotNull AcSection section, @NotNull Collection<Runnable> postponedActionTarget) {
      section.attach(postponedActionTarget);
    }

    // Passes the version and settings unchanged to the static header factory.
    @Override
    @NotNull
    protected AcHeader createDefaultHeader(@NotNull Drawing drawing, @NotNull AcVersion forVersion, @NotNull AcSettings settings) {
      return AcHeader.createDefaultHeaderSection(drawing, forVersion, settings);
    }

    // Sets one header variable from a single DXF group value.
    @Override
    protected void setVariableValue(@NotNull AcHeader header, @NotNull String variableName, @NotNull DxfGroup group) {
      header.setVariableValue(variableName, group);
    }

    @Override
    @NotNull
    protected AcClasses createEmptyClasses(@NotNull Drawing drawing) {
      return new AcClasses(drawing);
    }

    @Override
    @NotNull
    protected AcClasses createDefaultClasses(@NotNull Drawing drawing) {
      return AcClasses.createDefaultClassesSection(drawing);
    }

    @Override
    @NotNull
    protected AcTables createEmptyTables(@NotNull Drawing drawing) {
      return new AcTables(drawing);
    }

    // Although it is named add, it returns the AcTables built by the static factory, just like the
    // create methods.
    @Override
    @NotNull
    protected AcTables addDefaultTables(@NotNull Drawing drawing) {
      return AcTables.addDefaultTablesSection(drawing);
    }

    @Override
    @NotNull
    protected AcBlocks createEmptyBlocks(@NotNull Drawing drawing) {
      return new AcBlocks(drawing);
    }

    // Fills an existing AcBlocks instance and returns nothing. The is2d flag is forwarded
    // unchanged.
    @Override
    protected void addDefaultBlocks(@NotNull AcBlocks blocks, boolean is2d) {
      AcBlocks.addDefaultBlocks(blocks, is2d);
    }

    @Override
    @NotNull
    protected AcEntities createEmptyEntities(@NotNull Drawing drawing) {
      return new AcEntities(drawing);
    }

    @Override
    @NotNull
    protected AcEntities createDefaultEntities(@NotNull Drawing drawing) {
      return AcEntities.createDefaultEntitiesSection(drawing);
    }

    // Unlike the other empty factories, this one passes a fixed false as the second constructor
    // argument.
    @Override
    @NotNull
    protected AcObjects createEmptyObjects(@NotNull Drawing drawing) {
      return new AcObjects(drawing, false);
    }

    @Override
    @NotNull
    protected AcObjects createDefaultObjects(@NotNull Drawing drawing) {
      return AcObjects.createDefaultObjectsSection(drawing);
    }

    // Fills an existing AcObjects in place, whereas createDefaultObjects returns a new section.
    @Override
    protected void populateDefaultObjects(@NotNull AcObjects objects) {
      objects.populateDefaultObjectsSection();
    }

    @Override
    @NotNull
    protected AcDsData createEmptyAcdsData(@NotNull Drawing drawing) {
      return new AcDsData(drawing);
    }

    @Override
    @NotNull
    protected AcDsData createDefaultAcdsData(@NotNull Drawing drawing) {
      return AcDsData.createDefaultAcdsDataSection(drawing);
    }

    @Override
    @NotNull
    protected AcThumbNailImage createEmptyThumbNailImage(@NotNull Drawing drawing) {
      return new AcThumbNailImage(drawing);
    }

    // Creates a plain AcSection that carries only the drawing and the given name.
    @Override
    @NotNull
    protected AcSection createFallbackSection(@NotNull Drawing drawing, @NotNull String name) {
      return new AcSection(drawing, name);
    }

    // Cloning a section takes two steps: this one makes the basic clone for the target drawing,
    // and deepCopySection then copies the contents into an existing target. Both steps take a
    // CloneContext, so a caller can pass the same one to each.
    @Override
    @NotNull
    protected AcSection createBasicSectionClone(@NotNull AcSection original, @NotNull Drawing targetDrawing, @NotNull CloneContext context) {
      return original.createBasicClone(targetDrawing, context);
    }

    @Override
    protected void deepCopySection(@NotNull AcSection target, @NotNull AcSection source, @NotNull CloneContext context) {
      target.deepCopyFrom(source, context);
    }

    // This is the only bridge method that declares AcException, and read failures propagate
    // unchanged to the caller.
    @Override
    protected void readSection(@NotNull AcSection section, @NotNull DxfGroupAccess groupAccess) throws AcException {
      section.read(groupAccess);
    }

    @Override
    protected void finishSectionRead(@NotNull AcSection section) {
      section.finishRead();
    }

    @Override
    protected void resolveReferenvces(@NotNull AcSection section) {
      section.resolveReferences();
    }

    // Changes the value of an existing handle object in place rather than creating a new handle.
    @Override
    protected void setHandleValue(@NotNull AcHandle handle, long newValue) {
      handle.setValue(newValue);
    }

    @Override
    protected void addPersistentReactor(@NotNull AcHandledObject<?> object, @NotNull AcHandle reactor) {
      object.addPersistentReactor(reactor);
    }

    // activate and deactivate are forwarded unchanged, and the bridge keeps no record of which
    // objects are active.
    @Override
    protected void activate(@NotNull AcHandledObject<?> object) {
      object.activate();
    }

    @Override
    protected void deactivate(@NotNull AcHandledObject<?> object) {
      object.deactivate();
    }

    // The extension object is registered with the AcObjects section passed in, not with one looked
    // up from the object.
    @Override
    protected void registerExtensionObject(@NotNull AcObjects objects, @NotNull AcObject<?> object) {
      objects.registerExtensionObject(object);
    }

    @Override
    protected void unregisterExtensionObject(@NotNull AcObjects objects, @NotNull AcObject<?> object) {
      objects.unregisterExtensionObject(object);
    }

    // Table entries register and unregister themselves, so no table or section argument is needed.
    @Override
    protected void registerTableEntry(@NotNull AcTableEntry<?> entry) {
      entry.register();
    }

    @Override
    protected void unregisterTableEntry(@NotNull AcTableEntry<?> entry) {
      entry.unregister();
    }

    // Note the argument order: the AcBlock constructor takes the owner name before the drawing,
    // and createBlockRecord below does the same.
    @Override
    @NotNull
    protected AcBlock createBlock(@NotNull Drawing drawing, @NotNull String ownerName) {
      return new AcBlock(ownerName, drawing);
    }

    @Override
    @NotNull
    protected AcAttributeDefinition createAttDef(@NotNull Drawing drawing) {
      return new AcAttributeDefinition(drawing);
    }

    // Unlike the neighbouring factories, this method and createShape carry no @NotNull on their
    // result.
    @Override
    protected AcAttribute createAttrib(@NotNull Drawing drawing) {
      return new AcAttribute(drawing);
    }

    @Override
    protected AcShape createShape(@NotNull Drawing drawing) {
      return new AcShape(drawing);
    }

    @Override
    @NotNull
    protected AcBlockRecord createBlockRecord(@NotNull Drawing drawing, @NotNull String name) {
      return new AcBlockRecord(name, drawing);
    }

    // The block is produced by the owning block record rather than by a constructor.
    @Override
    @NotNull
    protected AcBlock createAssociatedBlock(@NotNull AcBlockRecord owner) {
      return owner.makeAssociatedBlock();
    }

    @Override
    @NotNull
    protected AcLayout createLayout(@NotNull Drawing drawing) {
      return new AcLayout(drawing);
    }

    @Override
    @NotNull
    protected AcMLine createMultiLine(@NotNull Drawing drawing) {
      return new AcMLine(drawing);
    }

    @Override
    @NotNull
    protected AcGroup createGroup(@NotNull Drawing drawing) {
      return new AcGroup(drawing);
    }

    @Override
    @NotNull
    protected AcTable createAcadTable(@NotNull Drawing drawing) {
      return new AcTable(drawing);
    }

    @Override
    @NotNull
    protected AcDbColor createDbColor(@NotNull Drawing drawing) {
      return new AcDbColor(drawing);
    }

    @Override
    @NotNull
    protected AcDimAssoc createDimAssoc(@NotNull Drawing drawing) {
      return new AcDimAssoc(drawing);
    }

    // Links the association to a dimension through its handle, not through an object reference.
    @Override
    protected void setDimAssocDimension(@NotNull AcDimAssoc assoc, @NotNull AcHandle dimension) {
      assoc.setDimensionEntityHandle(dimension);
    }

    @Override
    @NotNull
    protected AcOleFrame createOleFrame(@NotNull Drawing drawing) {
      return new AcOleFrame(drawing);
    }

    @Override
    @NotNull
    protected AcOle2Frame createOle2Frame(@NotNull Drawing drawing) {
      return new AcOle2Frame(drawing);
    }

    // Sets the OLE version first and then hands the byte array passed in to setData.
    @Override
    protected void setOleData(@NotNull AcOleBase<?> target, short version, @NotNull byte[] oleData) {
      target.setOleVersion(version);
      target.setData(oleData);
    }

    @Override
    @NotNull
    protected AcImageDef createImageDef(@NotNull Drawing drawing) {
      return new AcImageDef(drawing);
    }

    @Override
    @NotNull
    protected AcSortentsTable createSortEntsTable(@NotNull Drawing drawing) {
      return new AcSortentsTable(drawing);
    }

    @Override
    @NotNull
    protected AcMaterial createMaterial(@NotNull Drawing drawing) {
      return new AcMaterial(drawing);
    }

    @Override
    @NotNull
    protected AcVisualStyle createVisualStyle(@NotNull Drawing drawing) {
      return new AcVisualStyle(drawing);
    }

    @Override
    @NotNull
    protected AcPlotSettings createPlotSettings(@NotNull Drawing drawing) {
      return new AcPlotSettings(drawing);
    }

    @Override
    @NotNull
    protected AcMLeader createMultiLeader(@NotNull Drawing drawing) {
      return new AcMLeader(drawing);
    }

    @Override
    @NotNull
    protected AcMLeaderStyle createMultiLeaderStyle(@NotNull Drawing drawing) {
      return new AcMLeaderStyle(drawing);
    }

    // createSortEntsTable takes only the drawing, so the owning block record is attached
    // afterwards through this method.
    @Override
    protected void setOwnerBlockRecord(@NotNull AcSortentsTable table, @NotNull AcBlockRecord ownerBlockRecord) {
      table.setOwnerBlockRecord(ownerBlockRecord);
    }

    // Returns the boolean from initFromEED unchanged to the caller.
    @Override
    protected boolean initViewport(@NotNull AcViewport viewport) {
      return viewport.initFromEED();
    }

    // There are two overloads, and Java picks this one for polylines and the next for vertices.
    // Each takes the EnumBitMask of its own TypeFlags enum.
    @Override
    protected void setTypeFlags(@NotNull AcPolyline<?, ?, ?> polyline, @NotNull EnumBitMask<AcPolyline.TypeFlags> typeFlags) {
      polyline.setTypeFlags(typeFlags);
    }

    @Override
    protected void setTypeFlags(@NotNull AcVertex<?, ?> vertex, @NotNull EnumBitMask<AcVertex.TypeFlags> typeFlags) {
      vertex.setTypeFlags(typeFlags);
    }

    // These vertex and face factories build nested types of the polyline and mesh classes from the
    // drawing alone.
    @Override
    @NotNull
    protected AcPolyline2D.Vertex createPolyline2DVertex(@NotNull Drawing drawing) {
      return new AcPolyline2D.Vertex(drawing);
    }

    @Override
    @NotNull
    protected AcPolyline3D.Vertex createPolyline3DVertex(@NotNull Drawing drawing) {
      return new AcPolyline3D.Vertex(drawing);
    }

    @Override
    @NotNull
    protected AcPolyMesh.Vertex createPolyMeshVertex(@NotNull Drawing drawing) {
      return new AcPolyMesh.Vertex(drawing);
    }

    @Override
    @NotNull
    protected AcPolyFaceMesh.Vertex createPolyFaceMeshVertex(@NotNull Drawing drawing) {
      return new AcPolyFaceMesh.Vertex(drawing);
    }

    @Override
    @NotNull
    protected AcPolyFaceMesh.Face createPolyFaceMeshFace(@NotNull Drawing drawing) {
      return new AcPolyFaceMesh.Face(drawing);
    }
  };
}
