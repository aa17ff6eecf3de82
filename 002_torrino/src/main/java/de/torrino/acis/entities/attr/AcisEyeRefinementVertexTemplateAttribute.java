/*
 * Reads, writes and describes an attribute that holds one refinement and one vertex template,
 * built on the eye attribute base. Each hook runs the parent's version first and then handles the
 * two references in a fixed order: refinement, then vertex template. Reading and writing must keep
 * that order to stay in step with the stream. The same two references show up as downward links in
 * property dumps and as sub-entities.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.AcisEntity;
import de.torrino.acis.entities.AcisRefinement;
import de.torrino.acis.entities.AcisVertexTemplate;
import de.torrino.acis.entities.NamedProperty;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

import java.util.Collection;

/**
 * An attribute linking an {@link AcisRefinement} and an {@link AcisVertexTemplate}.
 */
public class AcisEyeRefinementVertexTemplateAttribute extends AcisEyeAttribute {
  /** The short tag name */
  private static final String TAG = "ref_vt";

  /** The complete tag name */
  public static final String TAG_NAME = combineClass(TAG, AcisEyeAttribute.TAG_NAME);

  /** The complete old tag name */
  public static final String OLD_TAG_NAME = combineClass(TAG, AcisEyeAttribute.OLD_TAG_NAME);

  /**
   * Both references stay null until the reader binds them, and getSubEntities skips whichever one
   * is still null.
   */
  private AcisRefinement    refinement;
  private AcisVertexTemplate vertexTemplate;

  /**
   * Create an empty {@link AcisEyeRefinementVertexTemplateAttribute}.
   *
   * @param owner The {@link AcisFile} this attribute belongs to
   */
  public AcisEyeRefinementVertexTemplateAttribute(@NotNull AcisFile owner) {
    super(owner);
  }

  @Override
  @NotNull
  public String getTag(int fileFormatVersion) {
    // The tag is the short tag joined onto the parent's version-dependent tag, so a file version
    // that changes the parent tag changes this one too. TAG_NAME and OLD_TAG_NAME are built the
    // same way from the two parent names.
    return combineClass(TAG, super.getTag(fileFormatVersion));
  }

  @Override
  protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
    super.readOwnDataFrom(reader);

    // The fields are set through callbacks rather than from return values, so each one is assigned
    // whenever the reader calls its callback.
    reader.readIndexAndBind(AcisRefinement.class, x -> refinement = x);
    reader.readIndexAndBind(AcisVertexTemplate.class, x -> vertexTemplate = x);
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writeIndex(refinement);
    writer.writeIndex(vertexTemplate);
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    NamedPropertyList result = super.dumpProperties(fileFormatVersion);

    result.addLink("Refinement", refinement, NamedProperty.LinkType.Down);
    result.addLink("Vertex Template", vertexTemplate, NamedProperty.LinkType.Down);

    return result;
  }

  @Override
  public void accept(@NotNull AcisAttributeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  @NotNull
  public Collection<AcisEntity> getSubEntities() {
    Collection<AcisEntity> result = super.getSubEntities();
    // This adds to the collection the parent built and adds nothing for an unset reference.
    if (refinement != null) {
      result.add(refinement);
    }
    if (vertexTemplate != null) {
      result.add(vertexTemplate);
    }
    return result;
  }
}
