/*
 * Defines the common base for attribute entities, which hang off an owner entity in a doubly
 * linked chain held by the owner, previous and next fields. Reading fills those three links
 * through binders registered on the reader, so they are set only once the reader resolves the
 * indexes. Writing emits the same three indexes in the same order. Visiting is routed from the
 * generic entity visitor to the attribute visitor, whose per-class overload each subclass selects.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Base class for all Acis attribute entities.
 */
public abstract class AcisAttribute extends AcisEntity implements AcisChainedEntity<AcisAttribute>
{
    public static final String TAG_NAME = "attrib";

    /**
     * Owner plus the two neighbours form the chain; the package-private setters let the owning
     * side relink it.
     */
    @Nullable
    private AcisEntity ownerEntity;
    @Nullable
    private AcisAttribute previousAttribute;
    @Nullable
    private AcisAttribute nextAttribute;

    /**
     * Returns the entity this Attribute is attached to.
     *
     * @return entity   owner entity or null, if attribute is not attached to an entity.
     */
    @Nullable
    public AcisEntity getOwnerEntity()
    {
        return this.ownerEntity;
    }

    void setOwnerEntity(@Nullable final AcisEntity ownerEntity)
    {
        this.ownerEntity = ownerEntity;
    }

    @Nullable
    public AcisAttribute getPreviousAttribute()
    {
        return this.previousAttribute;
    }

    void setPreviousAttribute(@Nullable final AcisAttribute previousAttribute)
    {
        this.previousAttribute = previousAttribute;
    }

    @Nullable
    public AcisAttribute getNextAttribute()
    {
        return this.nextAttribute;
    }

    void setNextAttribute(@Nullable final AcisAttribute nextAttribute)
    {
        this.nextAttribute = nextAttribute;
    }

    @Override
    @Nullable
    public AcisAttribute getNext()
    {
        return getNextAttribute();
    }

    /**
     * Joins the previous and next attributes to each other so the chain skips this one, then drops
     * the owner; this attribute's own previous and next fields keep their old values.
     */
    void removeFromEntity()
    {
        if (this.previousAttribute != null)
        {
            this.previousAttribute.setNextAttribute(this.nextAttribute);
        }
        if (this.nextAttribute != null)
        {
            this.nextAttribute.setPreviousAttribute(this.previousAttribute);
        }
        this.ownerEntity = null;
    }

    @NotNull
    @Override
    public String getTag(int token)
    {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
    {
        super.readOwnDataFrom(reader);
        // read additional data
        reader.registerEntityBinder(reader.readIndex(), entity -> this.nextAttribute = entityAs(entity, AcisAttribute.class));
        reader.registerEntityBinder(reader.readIndex(), entity -> this.previousAttribute = entityAs(entity, AcisAttribute.class));
        reader.registerEntityBinder(reader.readIndex(), entity -> this.ownerEntity = entity);
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
    {
        super.writeOwnDataTo(writer);
        // write additional data
        writer.writeIndex(this.nextAttribute);
        writer.writeIndex(this.previousAttribute);
        writer.writeIndex(this.ownerEntity);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int indentLevel)
    {
        final NamedPropertyList result = super.dumpProperties(indentLevel);
        result.addLink("Owner", this.ownerEntity, NamedProperty.LinkType.Up);
        result.addLink("Next Attribute in Chain", this.nextAttribute, NamedProperty.LinkType.Next);
        result.addLink("Previous Attribute in Chain", this.previousAttribute, NamedProperty.LinkType.Previous);
        return result;
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor)
    {
        // The cast throws ClassCastException for a visitor that does not also implement
        // AcisAttributeVisitor.
        accept((AcisAttributeVisitor) visitor);
    }

    /**
     * Performs the visitor on the properties of this entity.
     *
     * @param visitor The {@link AcisAttributeVisitor}. The visit method visit(Acis<i>XYZ</i>) called, where
     *                <i>XYZ</i> is the name of the entity class.
     */
    public abstract void accept(@NotNull AcisAttributeVisitor visitor);
}
