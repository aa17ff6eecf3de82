package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collection;
import java.util.List;

/**
 * The ACIS loop entity.
 * <p>
 * A loop is a list of {@linkplain AcisCoedge coedges} belonging to a {@linkplain AcisFace face}.
 * Loops are stored as single-linked lists.
 * </p>
 */
public class AcisLoop extends AcisPatternedEntity implements AcisChainedEntity<AcisLoop>
{
  /**
   * Keyword of this entity.
   */
  public static final String TAG_NAME = "loop";

  /**
   * Links are filled by entity binders after reading, so they may be null until the reader
   * resolves them.
   */
  private AcisLoop nextLoop;
  private AcisCoedge firstCoedge;
  private AcisFace face;

  public AcisLoop(@NotNull AcisFile file)
  {
    super(file);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  protected void readOwnDataFrom(@NotNull AcisReader ms) throws AcisException
  {
    super.readOwnDataFrom(ms);
    /*      <Next Loop>
            <First Coedge>
            <Face>
    */
    // next loop
    int indexNextLoop = ms.readIndex();
    if (indexNextLoop < 0)
    {
      this.nextLoop = null;
    }
    else
    {
      // The cast runs when the binder fires; a wrong entity type throws a ClassCastException
      // there.
      ms.registerEntityBinder(indexNextLoop, o -> this.nextLoop = (AcisLoop)o);
    }
    // first coedge
    ms.registerEntityBinder(ms.readIndex(), o -> this.firstCoedge = (AcisCoedge)o);
    // face
    int indexFace = ms.readIndex();
    if (indexFace < 0)
    {
      this.face = null;
    }
    else
    {
      // A face that was already read is linked right away; otherwise a binder sets it once its
      // index resolves.
      this.face = (AcisFace)ms.getEntity(indexFace);
      if (this.face == null)
      {
        ms.registerEntityBinder(indexFace, o -> this.face = (AcisFace)o);
      }
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException
  {
    // Write order must mirror readOwnDataFrom: next loop, first coedge, face.
    super.writeOwnDataTo(writer);
    // next loop
    writer.writeIndex(nextLoop);
    // first coedge
    writer.writeIndex(firstCoedge);
    // face
    writer.writeIndex(face);
  }

  /**
   * {@inheritDoc}.
   */
  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version)
  {
    final NamedPropertyList info = super.dumpProperties(version);
    info.addLink("Next Loop", nextLoop, NamedProperty.LinkType.Next);
    info.addLink("First Coedge", firstCoedge, NamedProperty.LinkType.Down);
    info.addLink("Face", face, NamedProperty.LinkType.Up);
    return info;
  }

  /**
   * Returns the next loop of the {@linkplain #getFace() face}.
   *
   * @return the next loop (or {@code null})
   */
  public AcisLoop getNextLoop()
  {
    return this.nextLoop;
  }

  /**
   * Returns the first coedge of this loop.
   *
   * @return the first coedge (or {@code null})
   */
  public AcisCoedge getFirstCoedge()
  {
    return this.firstCoedge;
  }

  /**
   * Returns the face to which this loop belongs to.
   *
   * @return the face (or {@code null})
   */
  public AcisFace getFace()
  {
    return this.face;
  }

  /**
   * Returns a list of all coedges of this loop.
   *
   * @return a list of coedges (and can also be empty)
   */
  public List<AcisCoedge> getCoedges()
  {
    // Follows the chain from the first coedge; the list is empty when no coedge is linked.
    return AcisChainedEntity.chainAsList(this.firstCoedge);
  }

  /**
   * {@inheritDoc}.
   *
   * @return the {@linkplain #getNextLoop() next loop}
   */
  @Override
  @Nullable
  public AcisLoop getNext()
  {
    return getNextLoop();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void collectWireframes(@NotNull IndexedWireframeCollection wc, @NotNull AcColor color, @NotNull AcColor defaultColor)
  {
    // Coedges get the loop's attribute-adjusted color, while the body default passes unchanged.
    collectWiresForList(getFirstCoedge(),
                        wc, updateColorFromAttributes(color, defaultColor), defaultColor);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void collectGraphicalItems(@NotNull GraphicalItemCollector collector,
                                    @NotNull AcColor color,
                                    @NotNull AcColor defaultColor)
  {
    collectGraphicalItemsForList(getFirstCoedge(), collector,
                                 updateColorFromAttributes(color, defaultColor), defaultColor);
  }

  /**
   * {@inheritDoc}.
   *
   * @return loop tag
   */
  @Override
  @NotNull
  public String getTag(int version)
  {
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull AcisEntityVisitor visitor)
  {
    visitor.visit(this);
  }

  /**
   * {@inheritDoc}.
   *
   * @return List of {@linkplain #getCoedges() coedges}
   */
  @Override
  @NotNull
  public Collection<AcisEntity> getSubEntities()
  {
    final Collection<AcisEntity> entities = super.getSubEntities();
    // The whole coedge chain is appended after the attributes from the base class.
    AcisChainedEntity.consumeChain(firstCoedge, entities::add);
    return entities;
  }

}
