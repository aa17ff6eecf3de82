/*
 * Reads and writes a system attribute that ties a vertex to edges. After the base attribute data
 * it stores a count, then one edge index and one vertex location per entry. Edge objects can't be
 * looked up while reading, so each pair is added to the list later, when the reader resolves that
 * index through a registered binder. Writing emits the list size and then each pair through
 * TypedEdge. The property dump lists each edge link and location under its list position.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.AcisVertex;
import de.torrino.acis.entities.NamedProperty;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertex-Edge-attribute.
 */
public class AcisSystemVertexEdgeAttribute extends AcisSystemAttribute {

    /**
     * The tag name of this attribute.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = combineClass("vertedge", AcisSystemAttribute.TAG_NAME);

    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }

    /**
     * The associated edges.
     */
    private final List<TypedEdge> associatedEdges = new ArrayList<>();

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        super.readOwnDataFrom(in);
        // now read the edge references
        int nrEdges = in.readInt();
        for (int i = 0; i < nrEdges; ++i) {
            // An index and its location are always read together, so each pair takes a fixed slot
            // in the stream and the loop never gets out of step.
            int edgeRef = in.readIndex();
            AcisVertex.Location vertLoc = AcisVertex.Location.readFrom(in);
            // The binder lambda captures this iteration's vertLoc and appends the pair only when
            // the reader calls it with the resolved entity. The list therefore fills in the order
            // the binders run, not while this loop runs.
            in.registerEntityBinder(edgeRef, (e) -> associatedEdges.add(new TypedEdge(entityAs(e, AcisEdge.class), vertLoc)));
        }

    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        super.writeOwnDataTo(out);
        // now write all the edge references
        out.writeInt(associatedEdges.size());
        for (TypedEdge te : associatedEdges) {
            te.writeTo(out);
        }
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
        NamedPropertyList r = super.dumpProperties(fileFormatVersion);
        for (int i = 0; i < associatedEdges.size(); ++i) {
            associatedEdges.get(i).dumpTo(r, i);
        }
        return r;
    }

    /**
     * Pairs a possibly null edge with the vertex location that was read next to it. writeTo emits
     * the index before the location, which is the layout readOwnDataFrom expects.
     */
    public static class TypedEdge {
        private final @Nullable AcisEdge edge;
        private final AcisVertex.Location location;

        public TypedEdge(@Nullable AcisEdge edge, @NotNull AcisVertex.Location location) {
            this.edge = edge;
            this.location = location;
        }

        public void writeTo(@NotNull AcisWriter out) {
            out.writeIndex(edge);
            location.writeTo(out);
        }

        public void dumpTo(@NotNull NamedPropertyList target, int i) {
            // Names are suffixed with the list position, so entry 0 shows as "Edge #0" and
            // "Location #0".
            target.addLink("Edge #" + i, edge, NamedProperty.LinkType.Elsewhere);
            target.add("Location #" + i, location);
        }
    }
}
