package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.SatFormatException;
import de.torrino.acis.entities.attr.AcisStandardRgbAttribute;
import de.torrino.acis.entities.attr.AcisTslColorAttribute;
import de.torrino.acis.entities.attr.AdeskColorAttribute;
import de.torrino.acis.entities.attr.AdeskExtendedColorAttribute;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * An ACIS entity.
 * <p>
 * Entities from newer file format versions carry an additional unknown integer value.
 * </p>
 */
public abstract class AcisEntity implements AcisTaggedObject, AcisPropertyProvider
{
  /**
   * The entity's index.
   * When saving data into a SAT file, this field contains the old entity index (or -1 if new) until {@link AcisFile} calls
   * {@link #setIndex(int)}.
   */
  private int index = -1;

  /**
   * Linked list (top) of attributes attached to this entity.
   */
  private AcisAttribute firstAttribute;

  /**
   * Present only from EXTRA_ENTITY_DATA_VERSION on; -1 marks its absence for older files.
   */
  private int someValue;

  @NotNull
  protected final AcisFile acisFile;

  protected AcisEntity(@NotNull AcisFile acisFile)
  {
    this.acisFile = acisFile;
  }

  /**
   * Creates a uniform "key" for ACIS entities split up across two keywords.
   *
   * @param prefixTag the prefix of the tag (first keyword)
   * @param commonPartName the common name for most of the entity group (second keyword)
   * @return the combined name
   */
  @NotNull
  public static String combineClass(@NotNull String prefixTag, @NotNull String commonPartName)
  {
    // Example: combineClass("ellipse", "curve") gives "ellipse-curve".
    return prefixTag + '-' + commonPartName;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void readDataFrom(@NotNull AcisReader ms) throws AcisException
  {
    // no index here!
    readOwnDataFrom(ms);
    // The caller has already consumed sequence number and keyword; the end-of-record marker must
    // follow the entity's own data.
    ms.readEndOfRecord();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException
  {
    // Record order: optional sequence number, keyword for the target version, own data,
    // end-of-record.
    writer.writeOptionalSequenceNumber(getIndex());
    writer.writeKeyword(getTag(writer.getFileFormatVersion()));
    writeOwnDataTo(writer);
    writer.writeEndOfRecord();
  }

  /**
   * Reads this entity's data from a file by pulling data from the given reader.
   * <p>
   * This method is the default implementation reading the link to first attribute and (for versions with
   * extra entity data) the "some value".
   * </p>
   *
   * @param ms reader to use
   * @throws AcisException in case of any error
   */
  protected void readOwnDataFrom(@NotNull AcisReader ms) throws AcisException
  {
    // attribute
    int idxAttribute = ms.readIndex();
    if (idxAttribute < 0)
    {
      firstAttribute = null;
    }
    else
    {
      // The attribute is always bound through a binder, so it is null until the reader resolves
      // the index.
      ms.registerEntityBinder(idxAttribute, o -> firstAttribute = entityAs(o, AcisAttribute.class));
    }
    if (ms.getFileFormatVersion() >= EXTRA_ENTITY_DATA_VERSION)
    {
      someValue = ms.readInt();
    }
    else
    {
      someValue = -1;
    }
  }

  /**
   * Writes this entity's data to a file.
   * <p>
   * This method is the default implementation writing the link to first attribute and (for versions with
   * extra entity data) the "some value".
   * </p>
   *
   * @param writer to output to
   * @throws AcisException on error
   */
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException
  {
    writer.writeIndex(this.firstAttribute);
    if (writer.getFileFormatVersion() >= EXTRA_ENTITY_DATA_VERSION)
    {
      // Written only for the versions that read it, keeping the record layout in step with
      // readOwnDataFrom.
      writer.writeInt(this.someValue);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version)
  {
    final NamedPropertyList info = new NamedPropertyList(getClass(), "Entity");
    info.add("Entity Index", this.index);
    info.add("Entity Tag", this.getTag(version));
    info.addLink("First Attribute", firstAttribute, NamedProperty.LinkType.Down);
    if (version >= EXTRA_ENTITY_DATA_VERSION)
    {
      info.add("Some value", this.someValue);
    }
    return info;
  }

  /**
   * Returns the entity's index.
   *
   * @return the index
   */
  public int getIndex()
  {
    return this.index;
  }

  /**
   * Sets the entity's index.
   * <p>
   * Normally, only {@link AcisFile} calls this method.
   * </p>
   *
   * @param index the index
   */
  public void setIndex(int index)
  {
    this.index = index;
  }

  /**
   * Returns the entity's first attribute.
   * <p>
   * The returned attribute is linked with {@link AcisChainedEntity#getNext()} and
   * {@link AcisChainedEntity#getPrevious()}.
   * </p>
   *
   * @return the first attribute or {@code null}
   */
  @Nullable
  public AcisAttribute getFirstAttribute()
  {
    return this.firstAttribute;
  }

  /**
   * Returns a list of all linked attributes.
   * <p>
   * Note that this list may be empty.
   * </p>
   *
   * @return a List of {@link AcisAttribute AcisAttributes}
   * @see #visitAttributes(AcisAttributeVisitor)
   */
  @NotNull
  public List<AcisAttribute> getAttributes()
  {
    return AcisChainedEntity.chainAsList(getFirstAttribute());
  }

  /**
   * Adds an attribute to this entity.
   *
   * @param attribute to add
   */
  public void addAttribute(@NotNull AcisAttribute attribute)
  {
    // The attribute must be detached; this is checked only when assertions are enabled.
    assert attribute.getOwnerEntity() == null;
    assert attribute.getNextAttribute() == null;
    assert attribute.getPreviousAttribute() == null;

    // New attributes are prepended, so adding A then B gives the chain B, A.
    if (this.firstAttribute != null)
    {
      // Wire up attributes
      attribute.setNextAttribute(this.firstAttribute);
      this.firstAttribute.setPreviousAttribute(attribute);
    }
    // Set owner
    attribute.setOwnerEntity(this);
    this.firstAttribute = attribute;
  }

  /**
   * Let the entity register itself into the given file.
   * <p>
   * This default implementation does not register anything.
   * </p>
   *
   * @param file the file to register to
   */
  public void registerToFile(@NotNull AcisFile file)
  {
    // Does not register anything by default
  }

  /**
   * Translates this entities data (if possible).
   * <p>
   * This default implementation does nothing.
   *
   * @param x x translation
   * @param y y translation
   * @param z z translation
   */
  public void translateDirect(double x, double y, double z)
  {
    // do nothing
  }

  /**
   * Helper method to collect all wireframes of pre-order items (things building up the model).
   *
   * @param entity the first list item
   * @param wc IndexedWireframeCollection to add wireframes to
   * @param color color for item if not overwritten
   * @param defaultColor default (body) color for item if not overwritten
   */
  public static <T extends AcisChainedEntity<T> & AcisGraphicalEntity>
  void collectWiresForList(@Nullable T entity,
                           @NotNull IndexedWireframeCollection wc,
                           @NotNull AcColor color, @NotNull AcColor defaultColor)
  {
    AcisChainedEntity.consumeChain(entity, ent -> ent.collectWireframes(wc, color, defaultColor));
  }

  /**
   * Helper method to collect all graphical items of pre-order items (things building up the model).
   *
   * @param entity the first list item
   * @param collector for rendering data
   * @param color color for item if not overwritten
   * @param defaultColor default (body) color for item if not overwritten
   */
  public static <T extends AcisChainedEntity<T> & AcisGraphicalEntity>
  void collectGraphicalItemsForList(@Nullable T entity,
                                    @NotNull GraphicalItemCollector collector,
                                    @NotNull AcColor color, @NotNull AcColor defaultColor)
  {
    AcisChainedEntity.consumeChain(entity, ent -> ent.collectGraphicalItems(collector, color, defaultColor));
  }

  /**
   * Updates the color of this item after looking through attached attributes.
   *
   * @param color color of this entity
   * @param defaultColor default (body) color
   * @return updated color
   */
  @NotNull
  protected AcColor updateColorFromAttributes(@NotNull AcColor color, @NotNull AcColor defaultColor)
  {
    final ColorVisitor cv = new ColorVisitor(color, defaultColor);
    visitAttributes(cv);
    return cv.getUpdatedColor();
  }

  /**
   * Visits all attributes linked to this entity.
   *
   * @param visitor the visitor to use
   */
  public void visitAttributes(@NotNull AcisAttributeVisitor visitor)
  {
    // Here, we can simply walk forward
    AcisChainedEntity.consumeChain(getFirstAttribute(), attr -> attr.accept(visitor));
  }

  /**
   * Casts this entity to the given class.
   *
   * @param clazz a class derived from AcisEntity
   * @param <E> the type to cast to
   * @return the cast instance
   * @throws AcisException if type is wrong
   * @see #entityAs(AcisEntity, Class)
   * @see #relaxedAs(AcisEntity, Class)
   */
  @NotNull
  public <E extends AcisEntity> E as(@NotNull Class<E> clazz) throws AcisException
  {
    try
    {
      // A wrong type surfaces as a SatFormatException that wraps the ClassCastException.
      return clazz.cast(this);
    }
    catch (ClassCastException e)
    {
      throw new SatFormatException(String.format("Entity of type %s cannot be casted to %s!",
                                                 getClass().getCanonicalName(),
                                                 clazz.getCanonicalName()),
                                   e);
    }
  }

  /**
   * Helper method to convert an entity to a given class with exception checking.
   *
   * @param entity the entity to convert
   * @param clazz the class to convert to
   * @param <E> type of the result
   * @return the converted entity, or {@code null} if {@code entity} is {@code null}
   * @throws AcisException if conversion is not possible
   * @see #relaxedAs(AcisEntity, Class)
   */
  @Nullable
  public static <E extends AcisEntity> E entityAs(@Nullable AcisEntity entity, @NotNull Class<E> clazz)
    throws AcisException
  {
    // A null entity passes through as null instead of failing.
    return entity != null ? entity.as(clazz) : null;
  }

  /**
   * Helper method to convert an entity to a given class without exception checking.
   *
   * @param entity the entity to convert
   * @param clazz the class to convert to
   * @param <E> type of the result
   * @return the converted entity if possible; otherwise {@code null}
   */
  @Nullable
  public static <E extends AcisEntity> E relaxedAs(@Nullable AcisEntity entity, @NotNull Class<E> clazz)
  {
    // isInstance is false for null, so null and wrong types both yield null.
    if (!clazz.isInstance(entity)) return null;
    return clazz.cast(entity);
  }

  /**
   * {@inheritDoc}.
   */
  @NotNull
  @Override
  public String getTag(int version)
  {
    // Subclasses override this; an empty tag marks an entity without a keyword.
    return "";
  }

  /**
   * {@inheritDoc}.
   */
  @NotNull
  @Override
  public String getMostModernTag()
  {
    // Integer.MAX_VALUE selects the tag of the newest file format version.
    return getTag(Integer.MAX_VALUE);
  }

  /**
   * Accepts a visitor to this entity.
   *
   * @param visitor the visitor to accept
   */
  public abstract void accept(@NotNull AcisEntityVisitor visitor);

  /**
   * Returns the sub-entities of this entity.
   *
   * @return a collection with all child entities
   */
  @NotNull
  public Collection<AcisEntity> getSubEntities()
  {
    // Mutable list so subclasses can append their children after the attribute chain.
    final Collection<AcisEntity> col = new LinkedList<>();
    AcisChainedEntity.consumeChain(getFirstAttribute(), col::add);
    return col;
  }

  /**
   * Returns the geometrical primitive of the entity (if possible).
   * <p>
   * This is quite different from {@link #getAttributes()} which returns the <em>attributes</em> for an entity, whereas
   * this method returns the <em>primitive</em>.
   * The default implementation does not return any primitive.
   * </p>
   *
   * @return the primitive; may be {@code null}
   */
  @Nullable
  public NamedReference<AcisPrimitive> getPrimitive()
  {
    return null;
  }

  /**
   * String representation.
   *
   * @return "tag#index"
   */
  @Override
  public String toString()
  {
    // Always uses the newest-version tag, independent of the file being read.
    return String.format("%s#%d", getTag(Integer.MAX_VALUE), getIndex());
  }

  /**
   * Attribute visitor for finding color.
   */
  private static class ColorVisitor extends AcisBasicAttributeVisitor
  {
    @NotNull
    private AcColor originalColor;
    @NotNull
    private AcColor updatedColor;
    @NotNull
    private AcColor entityColor;

    /**
     * The last RGB attribute visited wins; it is used only if no Adesk attribute changed the
     * color.
     */
    private Color rgbColor;

    public ColorVisitor(@NotNull AcColor originalColor, @NotNull AcColor entityColor)
    {
      this.updatedColor = originalColor;
      this.originalColor = originalColor;
      this.entityColor = entityColor;
    }

    @Override
    public void visit(@NotNull AcisTslColorAttribute attr)
    {
      // Ignored
    }

    @Override
    public void visit(@NotNull AcisStandardRgbAttribute attr)
    {
      rgbColor = attr.getColor();
    }

    @Override
    public void visit(@NotNull AdeskColorAttribute attr)
    {
      // Reference comparison: an Adesk color applies only while no earlier attribute has changed
      // the color.
      if (originalColor == updatedColor)
      {
        updatedColor = attr.getColor().getEffectiveSubEntityColor(null, updatedColor, entityColor);
      }
    }

    @Override
    public void visit(@NotNull AdeskExtendedColorAttribute attr)
    {
      // Extended colors always apply, starting from whatever color earlier attributes set.
      updatedColor = attr.getColor().getEffectiveSubEntityColor(null, updatedColor, entityColor);
    }

    @NotNull
    AcColor getUpdatedColor()
    {
      // Precedence: any Adesk color change, then an RGB attribute, then the unchanged original
      // color.
      if (updatedColor != originalColor) return updatedColor;
      if (rgbColor != null) return AcColor.fromArgbColor(rgbColor.getRGB());
      return originalColor;
    }
  }
}
