/*
 * Base for block actions, keeping the evaluation graph node ids that drive the action, handles of
 * the drawing elements it affects, and the action position. Reading acts only inside the
 * AcDbBlockAction subclass. Node ids come from code 91, element handles from 330 strings that the
 * read state resolves into handles, and the position from 1010 to 1030. Writing emits the counts
 * from current sizes before the entries, then the position. Cloning rebuilds the element list from
 * the clones of the referenced elements, and collectReferences reports those handles to the
 * drawing.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.Indexable;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

/**
 * Block Action that has influenced elements.<br>
 * Supported Autocad classes: AcDbBlockAction
 */
public abstract class AcBlockAction<T extends AcBlockAction<T>>
extends AcBlockElement<T> {
  public static final String AUTOCAD_CLASS_NAME = "AcDbBlockAction";

  public enum XYDirection {
    Both,
    OnlyX,
    OnlyY;

    /**
     * Cached values() array so ordinal lookups do not allocate a new array on each call.
     */
    private static final XYDirection[] VALUES = XYDirection.values();

    @Nullable
    public static XYDirection fromInternal(int internalValue) {
      // Gives null when the ordinal has no constant; the two-argument form gives the supplied
      // default instead.
      return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    @NotNull
    public static XYDirection fromInternal(int internalValue, @NotNull XYDirection defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
    }
  }

  @NotNull
  private ExpandableIntIndexable actionNodeIDs;

  @NotNull
  private final ArrayList<AcHandle> influencedElements = new ArrayList<>();

  @NotNull
  private IPoint3D actionPosition = IPoint3D.ZERO;

  protected AcBlockAction(@NotNull Drawing drawing) {
    super(drawing);
    this.actionNodeIDs = ExpandableIntIndexable.empty();
  }

  protected AcBlockAction(@NotNull AcEvalGraph.Node rootNode, @NotNull String variableName) {
    super(rootNode, variableName);
    this.actionNodeIDs = ExpandableIntIndexable.empty();
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcBlockAction<?> other = (AcBlockAction<?>)source;
    this.actionNodeIDs = other.actionNodeIDs;
    // Only pre-sizes the list; the entries themselves arrive through the clone listeners below.
    this.influencedElements.ensureCapacity(other.influencedElements.size());
    for (AcHandle element : other.influencedElements) {
      // A handle is added only when the listener reports the clone of that element, so the copy
      // refers to cloned elements and not to the source's.
      context.addCloneListener(
          element,
          CloneContext.CloneCreation.SharedCreate,
          (original, copy) -> influencedElements.add(copy)
      );
    }
    this.actionPosition = other.actionPosition;
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 330:
          // The string holds a handle value; the resolver appends the resolved AcHandle to
          // influencedElements, so the list is filled as handles get resolved.
          long handle = AcHandle.parseHandle(value);
          readState.addHandleResolver(handle, influencedElements::add);
          return true;
        case 100:
          break;
        default:
          return false;
      }
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 91:
          // add returns the list to keep, so the result is stored back; each 91 appends one node
          // id in file order.
          actionNodeIDs = actionNodeIDs.add(value);
          return true;
      }
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 1010:
        case 1020:
        case 1030:
          // CoordHelper replaces x, y or z of the position as chosen by the code (1010, 1020,
          // 1030).
          actionPosition = CoordHelper.set(actionPosition, groupCode, value);
          return true;
      }
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
      switch (groupCode) {
        case 70:
          // action node count, not stored
          return true;
        case 71:
          // 71 is the element count, used only as a capacity hint; the 330 entries fill the list.
          influencedElements.ensureCapacity(value);
          return true;
      }
      return false;
    }

    return super.setGroup(groupCode, value, readState);
  }

  @Override
  protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
    super.writeSubClassContent(writer);
    writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

    // Each count precedes its entries: 70 then one 91 per node id, 71 then one 330 per element.
    writer.writeUInt16(70, actionNodeIDs.size());
    for (Integer actionNode : actionNodeIDs) {
      writer.writeInt32(91, actionNode);
    }
    writer.writeUInt16(71, influencedElements.size());
    for (AcHandle element : influencedElements) {
      writer.write(330, element);
    }
    writer.write(1010, actionPosition);
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
    super.collectProperties(consumer);

    int i = 0;
    // Labels are numbered from 1 by the pre-increment, so two node ids give labels formatted with
    // 1 and 2.
    for (int nodeID : actionNodeIDs) {
      consumer.accept(ObjectPropertyInfo.getDirect(
          I18n.format("nameBlockAction#actionNode", ++i),
          nodeID,
          getGraphNode(nodeID),
          9
      ));
    }

    // The counter restarts so element labels are numbered from 1 as well.
    i = 0;
    for (AcHandle actionEntityHandle : influencedElements) {
      consumer.accept(ObjectPropertyInfo.getDirect(
          I18n.format("nameBlockAction#actionEntity", ++i),
          actionEntityHandle,
          actionEntityHandle.getObject(),
          330
      ));
    }

    consumer.accept(ObjectPropertyInfo.get("infBlockAction#actionPosition", actionPosition, 1010, 1020, 1030));
  }

  /**
   * Returns the evaluation graph node IDs with an action associated with this element.
   *
   * @return the evaluation graph node IDs
   */
  @NotNull
  public ExpandableIntIndexable getActionNodeIDs() {
    return actionNodeIDs;
  }

  @NotNull
  public Indexable<AcEvalGraph.Node> getAttachedNodes() {
    // Maps each node id through getGraphNode, so entries may be null for ids without a matching
    // node.
    return actionNodeIDs.view(this::getGraphNode);
  }

  public void setActionNodeIDs(@NotNull ExpandableIntIndexable actionNodeIDs) {
    this.actionNodeIDs = actionNodeIDs;
  }

  public void setAttachedNodes(@NotNull int... actionNodeIds) {
    this.actionNodeIDs = ExpandableIntIndexable.from(actionNodeIds);
  }

  @NotNull
  public Indexable<AcHandle> getInfluencedElements() {
    return Indexable.viewList(influencedElements);
  }

  public void setInfluencedElements(@NotNull Collection<AcHandle> influencedElements) {
    // Replaces the list contents in place, so the field keeps the same list instance.
    this.influencedElements.clear();
    this.influencedElements.addAll(influencedElements);
  }

  public void addInfluencedElement(@NotNull AcHandle element) {
    this.influencedElements.add(element);
  }

  @NotNull
  public IPoint3D getActionPosition() {
    return actionPosition;
  }

  public void setActionPosition(@NotNull IPoint3D actionPosition) {
    // A copy made by getCopy is stored, not the passed instance.
    this.actionPosition = actionPosition.getCopy();
  }

  @Override
  protected void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
    super.collectReferences(collector);
    // Adds the influenced element handles to those collected by the superclass, so these elements
    // are reported as referenced by this action.
    collector.addHandles(influencedElements);
  }
}
