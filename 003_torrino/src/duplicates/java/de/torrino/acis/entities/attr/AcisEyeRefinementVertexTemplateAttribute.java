/*
 * An eye attribute linking to one refinement and one vertex template entity, stored in the stream
 * as two entity indices after the parent's data. Reading hands each index to the reader with a
 * callback that casts the entity via entityAs and stores it in its field. Writing emits the same
 * two indices in the same order. Both links also appear in property dumps and in the sub-entity
 * collection.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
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
 * ref_vt-lwd-attrib-eye-ref_vt
 */
public class AcisEyeRefinementVertexTemplateAttribute extends AcisEyeAttribute {
    private static final String TAG = "ref_vt";

    static public final String TAG_NAME = combineClass(TAG, AcisEyeAttribute.TAG_NAME);
    static public final String OLD_TAG_NAME = combineClass(TAG, AcisEyeAttribute.OLD_TAG_NAME);

    private AcisRefinement refinement;
    private AcisVertexTemplate vertexTemplate;

    @NotNull
    @Override
    public String getTag(int fileVersion) {
        return combineClass(TAG, super.getTag(fileVersion));
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // Order matters: refinement comes first and the vertex template second, mirroring
        // writeOwnDataTo. The callbacks assign the fields rather than returning values.
        reader.readIndexAndBind(e -> refinement = entityAs(e, AcisRefinement.class));
        reader.readIndexAndBind(e -> vertexTemplate = entityAs(e, AcisVertexTemplate.class));
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeIndex(refinement);
        writer.writeIndex(vertexTemplate);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int version) {
        NamedPropertyList dump = super.dumpProperties(version);

        // A null field still produces a row, holding the shared empty Down link from
        // LinkType.empty().
        dump.addLink("Refinement", refinement, NamedProperty.LinkType.Down);
        dump.addLink("Vertex Template", vertexTemplate, NamedProperty.LinkType.Down);

        return dump;
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        // Each field is added only when set, so an unbound link contributes nothing beyond what
        // super returns.
        Collection<AcisEntity> subEntities = super.getSubEntities();
        if (refinement != null) {
            subEntities.add(refinement);
        }
        if (vertexTemplate != null) {
            subEntities.add(vertexTemplate);
        }
        return subEntities;
    }
}
