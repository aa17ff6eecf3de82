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
 * Base of all SAT records. It holds the file-wide index, the head of the attribute chain and an
 * extra integer that is only present in newer formats.
 */
public abstract class AcisEntity implements AcisTaggedObject, AcisPropertyProvider
{
	@NotNull
	protected final AcisFile acisFile;

	/**
	 * A value of -1 means no index has been assigned yet.
	 */
	private int index = -1;
	private AcisAttribute firstAttribute;
	private int someValue;

	protected AcisEntity(@NotNull AcisFile acisFile)
	{
		this.acisFile = acisFile;
	}

	@NotNull
	public static String combineClass(@NotNull final String name, @NotNull final String baseName)
	{
		return name + '-' + baseName;
	}

	@Override
	public void readDataFrom(@NotNull AcisReader in) throws AcisException
	{
		readOwnDataFrom(in);
		// Every record must be closed by an end marker after the subclass fields.
		in.readEndOfRecord();
	}

	@Override
	public void writeDataTo(@NotNull AcisWriter out) throws AcisException
	{
		// Sequence number, keyword, fields and end marker must be written in this order to form a
		// readable record.
		out.writeOptionalSequenceNumber(getIndex());
		out.writeKeyword(getTag(out.getFileFormatVersion()));
		writeOwnDataTo(out);
		out.writeEndOfRecord();
	}

	protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException
	{
		// The reference is bound later through the callback, because the attribute may not have
		// been read yet.
		in.readIndexAndBind(AcisAttribute.class, (entity) -> this.firstAttribute = entity);
		if (in.getFileFormatVersion() >= EXTRA_ENTITY_DATA_VERSION)
		{
			this.someValue = in.readInt();
		}
		else
		{
			// Older formats have no such value. -1 marks it absent, and it is not written for
			// those versions.
			this.someValue = -1;
		}
	}

	protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException
	{
		out.writeIndex(this.firstAttribute);
		if (out.getFileFormatVersion() >= EXTRA_ENTITY_DATA_VERSION)
		{
			out.writeInt(this.someValue);
		}
	}

	@NotNull
	@Override
	public NamedPropertyList dumpProperties(int fileFormatVersion)
	{
		final NamedPropertyList result = new NamedPropertyList(getClass(), "Entity");

		result.add("Entity Index", this.index);
		result.add("Entity Tag", getTag(fileFormatVersion));

		result.addLink("First Attribute", this.firstAttribute, NamedProperty.LinkType.Down);

		if (fileFormatVersion >= EXTRA_ENTITY_DATA_VERSION)
		{
			result.add("Some value", this.someValue);
		}

		return result;
	}

	/**
	 * Returns the index of this entity.
	 * This index is used mainly for referencing this entity from another one.
	 *
	 * @return the index of this entity
	 */
	public int getIndex()
	{
		return this.index;
	}

	/**
	 * Sets the file-wide index of this entity. Do not call this method explicitly!
	 *
	 * @param index the new index to set
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}

	@Nullable
	public AcisAttribute getFirstAttribute()
	{
		return this.firstAttribute;
	}

	/**
	 * Returns all attributes of this entity as a list.
	 *
	 * @return a list of all entity attributes as stored in the file (never {@code null})
	 * @see #getFirstAttribute()
	 * @see #getAttributes()
	 */
	@NotNull
	public List<AcisAttribute> getAttributes()
	{
		return AcisChainedEntity.chainAsList(getFirstAttribute());
	}

	public void addAttribute(@NotNull AcisAttribute attr)
	{
		assert attr.getOwnerEntity() == null;
		assert attr.getNextAttribute() == null;
		assert attr.getPreviousAttribute() == null;
		// The new attribute is prepended, so attributes are listed newest first. The asserts
		// require a detached attribute.
		if (this.firstAttribute != null)
		{
			attr.setNextAttribute(this.firstAttribute);
			this.firstAttribute.setPreviousAttribute(attr);
		}
		attr.setOwnerEntity(this);
		this.firstAttribute = attr;
	}

	/**
	 * Registers the entity to the file after reading the entities from the file.<br>
	 * Use this feature to translate the entities or create other (calculated) entities.<br>
	 * The default does nothing.
	 *
	 * @param acisFile the file to register the entity to
	 */
	@SuppressWarnings("unused")
	public void registerToFile(@NotNull AcisFile acisFile)
	{
		// nothing by default
	}

	/**
	 * Translates the entity's points.
	 * <br>
	 * Internal entities must implement this to translate their points.
	 * Attributes are <b>NOT</b> touched, nor are transformations.
	 * <br>
	 * Units must have a uniform length before translating!
	 *
	 * @param dx the x part of the translation vector
	 * @param dy the y part of the translation vector
	 * @param dz the z part of the translation vector
	 */
	public void translateDirect(@SuppressWarnings("unused") double dx, @SuppressWarnings("unused") double dy, @SuppressWarnings("unused") double dz)
	{
		// default does nothing
	}

	/**
	 * Collects the wireframes (model file lines) for all entities in the specified list.
	 * If the list is <code>null</code>, nothing happens.
	 *
	 * @param firstEntity the first entity of the list
	 * @param wfCol       the wireframe collection to add wires to
	 * @param color       the current color
	 * @param entityColor the surrounding entity color
	 */
	public static <T extends AcisChainedEntity<T> & AcisGraphicalEntity> void collectWiresForList(@Nullable T firstEntity, @NotNull IndexedWireframeCollection wfCol, @NotNull AcColor color, @NotNull AcColor entityColor)
	{
		AcisChainedEntity.consumeChain(firstEntity, (e) -> {
			e.collectWireframes(wfCol, color, entityColor);
		});
	}

	/**
	 * Collects the graphics entity items (surfaces, triangles, etc.) for all entities in the specified list.
	 * If the list is <code>null</code>, nothing happens.
	 *
	 * @param firstEntity the first entity of the list
	 * @param gic         the graphical item collector
	 * @param color       the current color
	 * @param entityColor the surrounding entity color
	 */
	public static <T extends AcisChainedEntity<T> & AcisGraphicalEntity> void collectGraphicalItemsForList(@Nullable T firstEntity, @NotNull GraphicalItemCollector gic, @NotNull AcColor color, @NotNull AcColor entityColor)
	{
		AcisChainedEntity.consumeChain(firstEntity, (e) -> {
			e.collectGraphicalItems(gic, color, entityColor);
		});
	}

	/**
	 * Updates the default color with all colors form the attributes of this entity.
	 *
	 * @param defaultColor the default color valid for attributes not specifying a color explicitly
	 * @param entityColor  the color of the node in which the entity is located
	 * @return an updated color instance
	 */
	@NotNull
	protected AcColor updateColorFromAttributes(@NotNull AcColor defaultColor, @NotNull AcColor entityColor)
	{
		final ColorVisitor visitor = new ColorVisitor(defaultColor, entityColor);
		visitAttributes(visitor);
		return visitor.getUpdatedColor();
	}

	/**
	 * Resolves an entity color from its attributes. Autodesk color attributes take precedence over
	 * a standard RGB attribute, which only applies if neither changed the color.
	 */
	private static class ColorVisitor extends AcisBasicAttributeVisitor
	{
		@NotNull
		private AcColor originalColor;
		@NotNull
		private AcColor updatedColor;
		@NotNull
		private AcColor entityColor;
		private Color rgbColor;

		public ColorVisitor(@NotNull AcColor defaultColor, @NotNull AcColor entityColor)
		{
			this.updatedColor = defaultColor;
			this.originalColor = defaultColor;
			this.entityColor = entityColor;
		}

		@Override
		public void visit(@NotNull AcisTslColorAttribute attr)
		{
			// TODO
		}

		@Override
		public void visit(@NotNull AcisStandardRgbAttribute attr)
		{
			this.rgbColor = attr.getColor();
		}

		@Override
		public void visit(@NotNull AdeskColorAttribute attr)
		{
			// If there was a previos visit, do not overwrite a possibly better color
			if (this.originalColor == this.updatedColor)
			{
				this.updatedColor = attr.getColor().getEffectiveSubEntityColor(null, this.updatedColor, this.entityColor);
			}
		}

		@Override
		public void visit(@NotNull AdeskExtendedColorAttribute attr)
		{
			this.updatedColor = attr.getColor().getEffectiveSubEntityColor(null, this.updatedColor, this.entityColor);
		}

		@NotNull
		AcColor getUpdatedColor()
		{
			// This is an identity comparison. A resolved color equal to but distinct from the
			// original still counts as changed.
			if (this.updatedColor != this.originalColor)
			{
				return this.updatedColor;
			}
			if (this.rgbColor != null)
			{
				// The ARGB value includes alpha.
				return AcColor.fromArgbColor(this.rgbColor.getRGB());
			}
			return this.originalColor;
		}
	}

	/**
	 * Visits all attributes for this entity.
	 *
	 * @param visitor the visitor to get called on every attribute
	 */
	public void visitAttributes(@NotNull AcisAttributeVisitor visitor)
	{
		AcisChainedEntity.consumeChain(this.firstAttribute, (attr) -> attr.accept(visitor));
	}

	/**
	 * Casts this entity to the specified type.
	 * <br>
	 * Note: Since the regular cast operation has restrictions on Java Generics, this is aanyway hazardous cast!
	 *
	 * @param <E>         the desired target class
	 * @param targetClass the target class instance
	 * @return the casted entity
	 * @throws AcisException if the entity could not be casted
	 */
	@NotNull
	public <E extends AcisEntity> E as(@NotNull Class<E> targetClass) throws AcisException
	{
		try
		{
			return targetClass.cast(this);
		}
		catch (ClassCastException e)
		{
			throw new SatFormatException(String.format("Entity of type %s cannot be casted to %s!", getClass().getCanonicalName(), targetClass.getCanonicalName()), e);
		}
	}

	/**
	 * Casts the specified entity to the specified type.
	 * <br>
	 * Note: Since the regular cast operation has restrictions on Java Generics, this is a anyway hazardous cast!
	 *
	 * @param <E>         the desired target class
	 * @param targetClass the target class instance
	 * @return the casted entity
	 * @throws AcisException if the entity could not be casted
	 */
	@Nullable
	public static <E extends AcisEntity> E entityAs(@Nullable AcisEntity entity, @NotNull Class<E> targetClass) throws AcisException
	{
		return entity != null ? entity.as(targetClass) : null;
	}

	/**
	 * Casts the specified entity to the specified type, returns {@code null} if not castable.
	 * <br>
	 * Note: Since the regular cast operation has restrictions on Java Generics, this is a anyway hazardous cast!
	 *
	 * @param <E>         the desired target class
	 * @param targetClass the target class instance
	 * @return the casted entity or {@code null}, if it was not castable
	 */
	@Nullable
	public static <E extends AcisEntity> E relaxedAs(@Nullable AcisEntity entity, @NotNull Class<E> targetClass)
	{
		// isInstance is false for null, so null input returns null.
		if (!targetClass.isInstance(entity))
		{
			return null;
		}
		return targetClass.cast(entity);
	}

	@Override
	@NotNull
	public String getTag(int version)
	{
		return "";
	}

	/**
	 * Returns the most modern tag for this entity.<br>
	 * The implementation returns the result of
	 * <code>getTag(Integer.MAX_VALUE)</code>.
	 *
	 * @return the most modern tag for this entity
	 */
	@Override
	@NotNull
	public String getMostModernTag()
	{
		// Integer.MAX_VALUE selects the tag of the newest format version.
		return getTag(Integer.MAX_VALUE);
	}

	/**
	 * Accepts the specified visitor, and calls its matching {@code visit} method.
	 *
	 * @param visitor the visitor to track
	 */
	public abstract void accept(@NotNull AcisEntityVisitor visitor);

	/**
	 * Collects all sub-entities that must be checked recursively
	 *
	 * @return a collection with all sub-entities that this entity references
	 */
	@NotNull
	public Collection<AcisEntity> getSubEntities()
	{
		// A mutable list is returned, because subclasses add their own references to it.
		final Collection<AcisEntity> result = new LinkedList<>();
		AcisChainedEntity.consumeChain(this.firstAttribute, result::add);
		return result;
	}

	/**
	 * Returns a reference to the contained geometry.
	 *
	 * @return the contained geometry that is a part of the topological representation
	 */
	@Nullable
	public NamedReference<AcisPrimitive> getPrimitive()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return String.format("%s#%d", getTag(Integer.MAX_VALUE), getIndex());
	}
}
