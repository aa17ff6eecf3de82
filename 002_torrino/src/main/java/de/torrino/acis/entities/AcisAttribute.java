package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * ACIS entity type attrib.
 *
 */
public abstract class AcisAttribute extends AcisEntity implements AcisChainedEntity<AcisAttribute> {

    /**
     * The tag name in case of generic handling.
     */
    public final static String TAG_NAME = "attrib";

    /**
     * The owning entity.
     */
    @Nullable
    private AcisEntity ownerEntity;

    /**
     * The previous attribute in the list of attributes of this object.
     */
    @Nullable
    private AcisAttribute previousAttribute;

    /**
     * The next attribute in the list of attributes of this object.
     */
    @Nullable
    private AcisAttribute nextAttribute;

    /**
     * Constructor.
     *
     * @param file the ACIS file this entity will belong to
     */
    public AcisAttribute(@NotNull AcisFile file) {
        super(file);
    }

    /**
     * Returns the owning entity.
     *
     * @return the owner, may be <code>null</code>
     */
    @Nullable
    public AcisEntity getOwnerEntity() {
        return ownerEntity;
    }

    /**
     * Sets the owner entity.
     *
     * @param ownerEntity the new owner entity
     */
    void setOwnerEntity(@Nullable AcisEntity ownerEntity) {
        this.ownerEntity = ownerEntity;
    }

    /**
     * Returns the previous attribute with the same owner.
     *
     * @return the previous attribute with the same owner, or <code>null</code> if
     * this attribute has no other siblings
     */
    @Nullable
    public AcisAttribute getPreviousAttribute() {
        return previousAttribute;
    }

    void setPreviousAttribute(@Nullable AcisAttribute previousAttribute) {
        this.previousAttribute = previousAttribute;
    }

    /**
     * Returns the next attribute with the same owner.
     *
     * @return the next attribute with the same owner, or <code>null</code> if
     * this attribute has no other siblings
     */
    @Nullable
    public AcisAttribute getNextAttribute() {
        return nextAttribute;
    }

    void setNextAttribute(@Nullable AcisAttribute nextAttribute) {
        this.nextAttribute = nextAttribute;
    }

    /**
     * Implements the <code>AcisChainedEntity</code> interface.
     *
     * @return the next attribute
     */
    @Nullable
    @Override
    public AcisAttribute getNext() {
        return getNextAttribute();
    }

    /**
     * Unlinks this attribute from its siblings and its owner entity.
     */
    void removeFromEntity() {
        // The neighbours are linked to each other, but this attribute keeps its own previous and
        // next links; only the owner is cleared.
        if (previousAttribute != null) {
            previousAttribute.setNextAttribute(nextAttribute);
        }
        if (nextAttribute != null) {
            nextAttribute.setPreviousAttribute(previousAttribute);
        }
        ownerEntity = null;
    }

    @NotNull
    @Override
    public String getTag(int versionNumber) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // The order next, previous, owner must match writeOwnDataTo. Each index is bound once its
        // target is resolved, so the fields may still be null until then.
        reader.readIndexAndBind(AcisAttribute.class, n -> nextAttribute = n);
        reader.readIndexAndBind(AcisAttribute.class, p -> previousAttribute = p);
        reader.readIndexAndBind(o -> ownerEntity = o);
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeIndex(nextAttribute);
        writer.writeIndex(previousAttribute);
        writer.writeIndex(ownerEntity);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int versionNumber) {
        NamedPropertyList propertyList = super.dumpProperties(versionNumber);
        propertyList.addLink("Owner", ownerEntity, NamedProperty.LinkType.Up);
        propertyList.addLink("Next Attribute in Chain", nextAttribute, NamedProperty.LinkType.Next);
        propertyList.addLink("Previous Attribute in Chain", previousAttribute,
                NamedProperty.LinkType.Previous);
        return propertyList;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        // Every concrete attribute must have an AcisAttributeVisitor; a plain AcisEntityVisitor
        // that does not implement it fails here with ClassCastException.
        accept((AcisAttributeVisitor) visitor);
    }

    public abstract void accept(@NotNull AcisAttributeVisitor visitor);
}
