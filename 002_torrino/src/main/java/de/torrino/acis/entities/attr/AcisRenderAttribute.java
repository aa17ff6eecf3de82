/*
 * Reads, writes and describes a render attribute record: after the base attribute data come a
 * material link, a texture-space link, two integers and, only when the transformation state is
 * positive, an embedded transform. The read and write methods walk these fields in the same order,
 * so any change to one must be mirrored in the other.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.AcisEntity;
import de.torrino.acis.entities.AcisMaterialRenderingHandler;
import de.torrino.acis.entities.AcisTransform;
import de.torrino.acis.entities.NamedProperty;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

import java.util.Collection;

/**
 * Storage attribute of rendering properties of an {@link AcisEntity}.
 *
 * @see AcisRenderBaseAttribute
 */
public class AcisRenderAttribute extends AcisRenderBaseAttribute
{
  /**
   * The used ACIS tag part.
   */
  public static final String TAG_NAME = combineClass("render", AcisRenderBaseAttribute.TAG_NAME);

  /**
   * A reference to the {@link AcisMaterialRenderingHandler} associated
   * with this attribute. May be {@code null}.
   */
  private AcisMaterialRenderingHandler material;
  /**
   * A reference to the {@link AcisEntity} associated with this attribute.
   * May be {@code null}.
   */
  private AcisEntity textureSpace;
  private int entitySides;
  private int transformationState;
  /**
   * Stays null unless a read saw a positive transformation state.
   */
  private AcisTransform.Data transformation;

  /**
   * Creates a new {@code AcisRenderAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisRenderAttribute(@NotNull final AcisFile owner)
  {
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    // The link is assigned through the setter callback instead of a return value; this call also
    // passes the material handler class as the expected record type.
    reader.readIndexAndBind(AcisMaterialRenderingHandler.class, r -> material = r);
    reader.readIndexAndBind(r -> textureSpace = r);
    entitySides = reader.readInt();
    transformationState = reader.readInt();
    // A state of 0 or below means no transform block follows; 1, for example, makes the transform
    // data be read right after the two integers.
    if (transformationState > 0)
    {
      transformation = new AcisTransform.Data();
      transformation.readDataFrom(reader);
    }
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    writer.writeIndex(material);
    writer.writeIndex(textureSpace);
    writer.writeInt(entitySides);
    writer.writeInt(transformationState);
    // This test must match the read side; with a positive state, transformation must be non-null
    // here, as a prior read guarantees.
    if (transformationState > 0)
    {
      transformation.writeDataTo(writer);
    }
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int version)
  {
    final NamedPropertyList result = super.dumpProperties(version);
    result.addLink("Material", material, NamedProperty.LinkType.Down);
    result.addLink("Texture Space", textureSpace, NamedProperty.LinkType.Down);
    result.add("Entity Sides", entitySides);
    result.add("Transformation State", transformationState);
    // The transformation appears in the dump only when it was present in the file.
    if (transformationState > 0)
    {
      result.add("Transformation", transformation);
    }
    return result;
  }

  @Override
  public @NotNull Collection<AcisEntity> getSubEntities()
  {
    final Collection<AcisEntity> result = super.getSubEntities();
    // Null links are skipped, so the collection holds only referenced entities.
    if (material != null) result.add(material);
    if (textureSpace != null) result.add(textureSpace);
    return result;
  }
}
