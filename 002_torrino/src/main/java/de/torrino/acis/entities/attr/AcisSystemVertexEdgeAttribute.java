/*
 * Stores a list of edges, each paired with a vertex location. Reading takes a count followed by
 * index/location pairs, and the edges arrive later through binders registered with the reader.
 * Writing emits the count and then each pair via TypedEdge.writeTo in list order. dumpProperties
 * numbers the pairs from zero.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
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

public class AcisSystemVertexEdgeAttribute extends AcisSystemAttribute {
    public final static String TAG_NAME = combineClass("vertedge", AcisSystemAttribute.TAG_NAME);

    /**
     * Filled only by the binders registered in readOwnDataFrom; the class offers no other way to
     * add or remove entries.
     */
    private final List<TypedEdge> associatedEdges = new ArrayList<>();

    /**
     * Creates a new {@link AcisSystemVertexEdgeAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AcisSystemVertexEdgeAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // The count is read before any pair, matching writeOwnDataTo, which writes size() first.
        final int edgeCount = reader.readInt();
        for (int i = 0; i < edgeCount; ++i) {
            // Both the index and the location are consumed in this iteration, so the stream stays
            // aligned even though the edge itself is resolved later.
            final int edgeIndex = reader.readIndex();
            final AcisVertex.Location location = AcisVertex.Location.readFrom(reader);
            // The edge is not added here. The callback adds a TypedEdge when the reader invokes it
            // with the entity for edgeIndex, so list order follows the order in which the reader
            // calls the binders.
            reader.registerEntityBinder(edgeIndex, entity -> {
                        this.associatedEdges.add(new TypedEdge(entityAs(entity, AcisEdge.class), location));
                    });
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeInt(this.associatedEdges.size());

        for (TypedEdge edge : this.associatedEdges) {
            edge.writeTo(writer);
        }
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        final NamedPropertyList properties = super.dumpProperties(verbosity);

        // Index i becomes the suffix of both labels, so the third pair shows as "Edge #2" and
        // "Location #2".
        for (int i = 0; i < this.associatedEdges.size(); i++) {
            this.associatedEdges.get(i).dumpTo(properties, i);
        }

        return properties;
    }

    /**
     * A typed pair of edge and vertex location.
     */
    public static class TypedEdge {
        @Nullable
        private final AcisEdge edge;
        private final AcisVertex.Location location;

        /**
         * Constructs a new {@link TypedEdge}.
         * @param edge the edge
         * @param location the location
         */
        public TypedEdge(@Nullable final AcisEdge edge, @NotNull final AcisVertex.Location location) {
            this.edge = edge;
            this.location = location;
        }

        /**
         * Writes this edge/location pair to the given writer.
         *
         * @param writer the {@link AcisWriter} to write to.
         */
        public void writeTo(@NotNull final AcisWriter writer) {
            // Index before location, the same order in which readOwnDataFrom consumes them.
            writer.writeIndex(this.edge);
            this.location.writeTo(writer);
        }

        public void dumpTo(@NotNull final NamedPropertyList properties, final int i) {
            properties.addLink("Edge #" + i, this.edge, NamedProperty.LinkType.Elsewhere);
            properties.add("Location #" + i, this.location);
        }
    }
}
