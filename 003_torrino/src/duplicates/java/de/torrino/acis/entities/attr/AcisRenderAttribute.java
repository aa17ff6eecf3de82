/*
 * Links a render material and a texture space to an entity, with a sides count and an optional
 * transform. Reading takes two entity indices, then two ints, then transform data only when
 * transformationState is positive; writing mirrors that order exactly. The two linked entities are
 * set later through binders, shown as Down links and, when non-null, returned as sub-entities.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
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
 * A render ACIS attribute.
 *
 */
public class AcisRenderAttribute extends AcisRenderBaseAttribute {

    public static final String TAG_NAME = combineClass("render", AcisRenderBaseAttribute.TAG_NAME);

    /**
     * Set by the first binder through entityAs, so it has the AcisMaterialRenderingHandler type
     * rather than AcisEntity.
     */
    private AcisMaterialRenderingHandler material;
    private AcisEntity textureSpace;
    private int entitySides;
    /**
     * Decides whether transformation is stored: 0 or below means no transform data, above 0 means
     * transform data follows.
     */
    private int transformationState;
    /**
     * Holds a value only when transformationState is positive, which readOwnDataFrom ensures when
     * it reads.
     */
    private AcisTransform.Data transformation;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // The index is read right away, but material is set only when the reader runs the
        // registered binder, so it is null until then.
        reader.registerEntityBinder(reader.readIndex(), entity ->
                material = entityAs(entity, AcisMaterialRenderingHandler.class));
        reader.registerEntityBinder(reader.readIndex(), textureSpace -> this.textureSpace = textureSpace);
        entitySides = reader.readInt();
        transformationState = reader.readInt();
        // For example, a state of 0 makes the record end after the two ints, while 1 means a full
        // AcisTransform.Data block follows.
        if (transformationState > 0) {
            this.transformation = new AcisTransform.Data();
            this.transformation.readDataFrom(reader);
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeIndex(material);
        writer.writeIndex(textureSpace);
        writer.writeInt(entitySides);
        writer.writeInt(transformationState);
        // Must use the same condition as readOwnDataFrom, or a reader would expect transform data
        // that was never written.
        if (transformationState > 0) {
            transformation.writeDataTo(writer);
        }
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        final NamedPropertyList result = super.dumpProperties(version);
        // Down links, unlike the Elsewhere links of the named pointer attributes, mark these two
        // entities as children, and getSubEntities below returns them.
        result.addLink("Material", material, NamedProperty.LinkType.Down);
        result.addLink("Texture Space", textureSpace, NamedProperty.LinkType.Down);
        result.add("Entity Sides", entitySides);
        result.add("Transformation State", transformationState);
        if (transformationState > 0) {
            result.add("Transformation", transformation);
        }
        return result;
    }

    /**
     * Adds the two linked entities to the collection from super, skipping any that are still null,
     * for example before binding, so no null entries are added.
     */
    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        Collection<AcisEntity> result = super.getSubEntities();
        if (material != null) {
            result.add(material);
        }
        if (textureSpace != null) {
            result.add(textureSpace);
        }
        return result;
    }
}
