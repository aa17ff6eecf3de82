package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

import java.util.Collection;

/**
 * Model representation of an ACIS {@code vertex} entity.
 * It references its owning edge, a location flag and the point defining its position.
 * <p>The {@link Location} is only read from and written to files since {@link #VERTEX_EXTRA_INT_VERSION};
 * its meaning is only a guess.</p>
 *
 * @see AcisEdge
 * @see AcisPoint
 *
 */
public class AcisVertex extends AcisPatternedEntity {

  public static final String TAG_NAME = "vertex";

  @Nullable
  private AcisEdge edge;

  @NotNull
  private Location location = Location.Unknown;

  @Nullable
  private AcisPoint point;

  public AcisVertex(@NotNull AcisFile file) {
    super(file);
  }

  /**
   * Location of a vertex in its owning edge (guessed meaning).
   */
  public enum Location {
    /**
     * The stored form is the ordinal, so reordering these constants changes how files are read and
     * written.
     */
    First,
    Second,
    Unknown;

    private static final Location[] VALUES = values();

    @Nullable
    public static Location fromInternal(int internalValue) {
      return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    @NotNull
    public static Location fromInternal(int internalValue, @NotNull Location def){
      return Enums.getEnumFromOrdinal(VALUES, internalValue, def);
    }

    @NotNull
    public static Location readFrom(@NotNull AcisReader in) throws AcisException {
      if (in.getFileFormatVersion() >= AcisObject.VERTEX_EXTRA_INT_VERSION) {
        return fromInternal(in.readInt(), Unknown);
      } else {
        return Unknown;
      }
    }

    /**
     * Writes only where readFrom reads, so files written at either version read back the same way.
     */
    public void writeTo(@NotNull AcisWriter out){
      if (out.getFileFormatVersion() >= AcisObject.VERTEX_EXTRA_INT_VERSION) {
        out.writeInt(ordinal());
      }
    }
  }

  @Override
  protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
    super.readOwnDataFrom(in);

    // A negative index means no edge.
    final int indexOfEdge = in.readIndex();
    if (indexOfEdge < 0) {
      edge = null;
    } else {
      edge = (AcisEdge)in.getEntity(indexOfEdge);
      // The edge may not have been read yet. The binder fills the field once that entity exists.
      if (edge == null) {
        in.registerEntityBinder(indexOfEdge, entity -> edge = (AcisEdge)entity);
      }
    }

    location = Location.readFrom(in);

    final int indexOfPoint = in.readIndex();
    if (indexOfPoint < 0) {
      point = null;
    } else {
      point = (AcisPoint)in.getEntity(indexOfPoint);
      if (point == null) {
        in.registerEntityBinder(indexOfPoint, entity -> point = (AcisPoint)entity);
      }
    }
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
    super.writeOwnDataTo(out);
    out.writeIndex(edge);
    location.writeTo(out);
    out.writeIndex(point);
  }

  public AcisEdge getEdge() {
    return edge;
  }

  /**
   * Returns a reference to the vertex's point.
   *
   * @return a reference, may be {@code null}
   */
  public AcisPoint getPoint() {
    return point;
  }

  /**
   * Returns the vertex's location flag. The {@link Location} is only set/available in files since
   * {@link #VERTEX_EXTRA_INT_VERSION}.
   *
   * @return the vertex location, never {@code null}
   *
   * @see Location
   */
  @NotNull
  public Location getLocation() {
    return location;
  }

  @Override
  public void collectWireframes(@NotNull IndexedWireframeCollection result, @NotNull AcColor defaultColor, @NotNull AcColor colorFromParent) {
    //noinspection SuspiciousNameCombination
    final int pointIndex = result.addPoint(point);
    result.addWire(pointIndex, pointIndex, updateColorFromAttributes(defaultColor, colorFromParent));
  }

  @Override
  public void collectGraphicalItems(@NotNull GraphicalItemCollector result, @NotNull AcColor defaultColor, @NotNull AcColor colorFromParent) {
    if (result.collectsPoints()) {
      result.addPoint(this, updateColorFromAttributes(defaultColor, colorFromParent));
    }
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
  public NamedPropertyList dumpProperties(int fileVersion) {
    final NamedPropertyList result = super.dumpProperties(fileVersion);
    result.addLink("Edge", edge, NamedProperty.LinkType.Up);
    result.add("Location", location);
    result.addLink("Point", point, NamedProperty.LinkType.Down);
    return result;
  }

  @NotNull
  @Override
  public Collection<AcisEntity> getSubEntities() {
    // Only the point is added. The edge is an upward link, matching the Up link in dumpProperties.
    final Collection<AcisEntity> result = super.getSubEntities();
    if (point != null) {
      result.add(point);
    }
    return result;
  }
}
