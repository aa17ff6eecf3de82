/*
 * Holds a wire's links to the next wire in its chain, to its first coedge and to its owning body
 * or shell. From WIREBOOL_VERSION on, it also holds a subshell and a containment flag.
 * readOwnDataFrom reads these after the patterned-entity data, and writeOwnDataTo writes them in
 * the same fixed order, so the two must change together. Links to entities that are not yet read
 * are filled in later through binders registered with the reader. Graphics collection and
 * sub-entity listing walk the coedge chain starting at firstCoedge.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collection;

/**
 * Model representation of an ACIS {@code wire} entity.
 */
public class AcisWire extends AcisPatternedEntity implements AcisChainedEntity<AcisWire> {

  public static final String TAG_NAME = "wire";

  @Nullable
  private AcisWire nextWire;

  @Nullable
  private AcisCoedge firstCoedge;

  @Nullable
  private AcisEntity bodyOrShell;

  @Nullable
  private AcisSubshell subshell;

  /**
   * True when the containment is outer; it is stored as the negation of the file's
   * INSIDE_CONTAINMENT boolean.
   */
  private boolean containmentOuter;

  public AcisWire(@NotNull AcisFile file) {
    super(file);
  }

  @Override
  protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
    super.readOwnDataFrom(in);

    final int indexOfNextWire = in.readIndex();
    if (indexOfNextWire < 0) {
      nextWire = null;
    } else {
      // The next wire and first coedge are always bound through a binder, even when the target has
      // already been read, so these fields are only set when the reader invokes the binder.
      in.registerEntityBinder(indexOfNextWire, entity -> nextWire = (AcisWire)entity);
    }

    final int indexOfFirstCoedge = in.readIndex();
    if (indexOfFirstCoedge < 0) {
      firstCoedge = null;
    } else {
      in.registerEntityBinder(indexOfFirstCoedge, entity -> firstCoedge = (AcisCoedge)entity);
    }

    final int indexOfBodyOrShell = in.readIndex();
    if (indexOfBodyOrShell < 0) {
      bodyOrShell = null;
    } else {
      // The owner may be a body or a shell, so it is typed AcisEntity; when it has already been
      // read it is taken at once, otherwise it is bound later.
      bodyOrShell = in.getEntity(indexOfBodyOrShell);
      if (bodyOrShell == null) {
        in.registerEntityBinder(indexOfBodyOrShell, bodyOrShell -> this.bodyOrShell = bodyOrShell);
      }
    }

    if (in.getFileFormatVersion() >= WIREBOOL_VERSION) {
      in.registerEntityBinder(in.readIndex(), entity -> subshell = (AcisSubshell)entity);
      // Files store whether the wire is inside, so the value is negated; older files have no such
      // fields and default to outer containment with no subshell.
      containmentOuter = !in.readBool(AcisBooleanEnum.INSIDE_CONTAINMENT);
    } else {
      subshell = null;
      containmentOuter = true;
    }
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
    super.writeOwnDataTo(out);

    out.writeIndex(nextWire);
    out.writeIndex(firstCoedge);
    out.writeIndex(bodyOrShell);
    // Checks the version on the writer, as the read side does, so older formats get neither the
    // subshell nor the containment flag.
    if (out.getFileFormatVersion() >= WIREBOOL_VERSION) {
      out.writeIndex(subshell);
      out.writeBool(AcisBooleanEnum.INSIDE_CONTAINMENT, !containmentOuter);
    }
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int fileVersion) {
    final NamedPropertyList result = super.dumpProperties(fileVersion);
    result.addLink("Next Wire", nextWire, NamedProperty.LinkType.Next);
    result.addLink("First Coedge", firstCoedge, NamedProperty.LinkType.Down);
    result.addLink("Body or Shell", bodyOrShell, NamedProperty.LinkType.Up);
    result.addLink("Subshell", subshell, NamedProperty.LinkType.Up);
    // Containment is shown only for versions that carry it, while the subshell link is always
    // listed and is null for older files.
    if (fileVersion >= WIREBOOL_VERSION) {
      result.add("Outer Containment?", containmentOuter);
    }
    return result;
  }

  @Nullable
  public AcisWire getNextWire() {
    return nextWire;
  }

  @Nullable
  public AcisCoedge getFirstCoedge() {
    return firstCoedge;
  }

  @NotNull
  public Collection<AcisCoedge> getCoedges() {
    return AcisChainedEntity.chainAsList(firstCoedge);
  }

  @Nullable
  public AcisEntity getBodyOrShell() {
    return bodyOrShell;
  }

  @Nullable
  public AcisSubshell getSubshell() {
    return subshell;
  }

  public boolean isContainmentOuter() {
    return containmentOuter;
  }

  @Nullable
  @Override
  public AcisWire getNext() {
    return getNextWire();
  }

  @Override
  public void collectWireframes(@NotNull IndexedWireframeCollection result, @NotNull AcColor defaultColor, @NotNull AcColor colorFromParent) {
    final AcColor color = updateColorFromAttributes(defaultColor, colorFromParent);
    // The wire's colour, resolved from its attributes, becomes the default for its coedges, while
    // the parent's colour is passed on unchanged.
    collectWiresForList(getFirstCoedge(), result, color, colorFromParent);
  }

  @Override
  public void collectGraphicalItems(@NotNull GraphicalItemCollector result, @NotNull AcColor defaultColor, @NotNull AcColor colorFromParent) {
    final AcColor color = updateColorFromAttributes(defaultColor, colorFromParent);
    collectGraphicalItemsForList(firstCoedge, result, color, colorFromParent);
  }

  @NotNull
  @Override
  public String getTag(int reserved) {
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  @Override
  public Collection<AcisEntity> getSubEntities() {
    final Collection<AcisEntity> result = super.getSubEntities();
    // Appends every coedge of the chain to the sub-entities gathered by the base class.
    AcisChainedEntity.consumeChain(firstCoedge, result::add);
    return result;
  }
}
