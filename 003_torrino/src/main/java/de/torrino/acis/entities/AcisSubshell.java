/*
 * Models a subshell as a node in a tree of subshells, with links to its parent, its next sibling,
 * the head of its child chain, the head of its face chain and, in newer files, the head of its
 * wire chain. Reading resolves each link index right away when the entity is already loaded, or
 * else registers a binder that sets the field later. Writing emits the links in the same order.
 * Collection of sub-entities, wireframes and graphical items walks all three chains: child
 * subshells, faces and wires.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collection;

/**
 * Represents the <code>subshell</code> entity type.
 * <p />
 * Wireframe collection is implemented by this class.
 */
public class AcisSubshell extends AcisPatternedEntity implements AcisChainedEntity<AcisSubshell> {
    public static final String TAG_NAME = "subshell";

    /**
     * These five fields are read and written in this order, which fixes the layout of the subshell
     * record in the stream.
     */
    private AcisSubshell parentSubshell;
    private AcisSubshell nextSubshell;
    private AcisSubshell firstChildSubshell;
    private AcisFace firstFace;
    private AcisWire firstWire;

    public AcisSubshell(@NotNull AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        int index;
        // Each link is an entity index in the stream. A negative index means the link is absent,
        // and the field becomes null.
        index = reader.readIndex();
        if (index < 0) {
            parentSubshell = null;
        } else {
            parentSubshell = (AcisSubshell) reader.getEntity(index);
            // A null result means the target has not been read yet, which is a forward reference.
            // The binder assigns the field once that entity is loaded, so the field is only
            // complete after the whole file has been read.
            if (parentSubshell == null) {
                reader.registerEntityBinder(index, entity -> parentSubshell = (AcisSubshell) entity);
            }
        }
        index = reader.readIndex();
        if (index < 0) {
            nextSubshell = null;
        } else {
            nextSubshell = (AcisSubshell) reader.getEntity(index);
            if (nextSubshell == null) {
                reader.registerEntityBinder(index, entity -> nextSubshell = (AcisSubshell) entity);
            }
        }
        index = reader.readIndex();
        if (index < 0) {
            firstChildSubshell = null;
        } else {
            firstChildSubshell = (AcisSubshell) reader.getEntity(index);
            if (firstChildSubshell == null) {
                reader.registerEntityBinder(index, entity -> firstChildSubshell = (AcisSubshell) entity);
            }
        }
        index = reader.readIndex();
        if (index < 0) {
            firstFace = null;
        } else {
            firstFace = (AcisFace) reader.getEntity(index);
            if (firstFace == null) {
                reader.registerEntityBinder(index, entity -> firstFace = (AcisFace) entity);
            }
        }
        // Files below WIREBOOL_VERSION have no wire link, so firstWire stays null for them.
        if (reader.getFileFormatVersion() >= WIREBOOL_VERSION) {
            index = reader.readIndex();
            reader.registerEntityBinder(index, entity -> firstWire = (AcisWire) entity);
        } else {
            firstWire = null;
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // writeIndex takes the entity objects rather than indices, so the links are translated
        // back to indices in the same order they were read.
        writer.writeIndex(parentSubshell);
        writer.writeIndex(nextSubshell);
        writer.writeIndex(firstChildSubshell);
        writer.writeIndex(firstFace);
        if (writer.getFileFormatVersion() >= WIREBOOL_VERSION) {
            writer.writeIndex(firstWire);
        }
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(final int fileVersion) {
        final NamedPropertyList properties = super.dumpProperties(fileVersion);
        properties.addLink("Parent Subshell", parentSubshell, NamedProperty.LinkType.Up);
        properties.addLink("Next Subshell", nextSubshell, NamedProperty.LinkType.Next);
        properties.addLink("First Child Subshell", firstChildSubshell, NamedProperty.LinkType.Down);
        properties.addLink("First Face", firstFace, NamedProperty.LinkType.Down);
        if (fileVersion >= WIREBOOL_VERSION) {
            properties.addLink("First Wire", firstWire, NamedProperty.LinkType.Down);
        }
        return properties;
    }

    public AcisSubshell getParentSubshell() {
        return parentSubshell;
    }

    /**
     * {@inheritDoc}
      */
    @Override
    public AcisSubshell getNext() {
        return getNextSubshell();
    }

    public AcisSubshell getNextSubshell() {
        return nextSubshell;
    }

    @Nullable
    public AcisSubshell getFirstChildSubshell() {
        return firstChildSubshell;
    }

    @NotNull
    public Collection<AcisSubshell> getChildSubshells() {
        // The chain starts at the first child and is followed through each child's next link, so
        // only direct children are listed, not deeper descendants.
        return AcisChainedEntity.chainAsList(firstChildSubshell);
    }

    public AcisFace getFirstFace() {
        return firstFace;
    }

    @NotNull
    public Collection<AcisFace> getFaces() {
        return AcisChainedEntity.chainAsList(firstFace);
    }

    public AcisWire getFirstWire() {
        return firstWire;
    }

    @NotNull
    public Collection<AcisWire> getWires() {
        return AcisChainedEntity.chainAsList(firstWire);
    }

    @Override
    public void collectWireframes(@NotNull final IndexedWireframeCollection indexedLines, @NotNull final AcColor rgb,
                                  @NotNull final AcColor lowerLayerColor) {
        // The color resolved from this subshell's attributes becomes the inherited color for every
        // child, face and wire. The original lowerLayerColor is passed along unchanged.
        final AcColor innerLowerLayerColor = updateColorFromAttributes(rgb, lowerLayerColor);
        collectWiresForList(getFirstChildSubshell(), indexedLines, innerLowerLayerColor, lowerLayerColor);
        collectWiresForList(getFirstFace(), indexedLines, innerLowerLayerColor, lowerLayerColor);
        collectWiresForList(getFirstWire(), indexedLines, innerLowerLayerColor, lowerLayerColor);
    }

    @Override
    public void collectGraphicalItems(@NotNull final GraphicalItemCollector giCollector, @NotNull final AcColor rgb,
                                      @NotNull final AcColor lowerLayerColor) {
        final AcColor innerLowerLayerColor = updateColorFromAttributes(rgb, lowerLayerColor);
        // Children are visited before faces, and faces before wires, so items reach the collector
        // in that order.
        collectGraphicalItemsForList(firstChildSubshell, giCollector, innerLowerLayerColor, lowerLayerColor);
        collectGraphicalItemsForList(firstFace, giCollector, innerLowerLayerColor, lowerLayerColor);
        collectGraphicalItemsForList(firstWire, giCollector, innerLowerLayerColor, lowerLayerColor);
    }

    @Override
    @NotNull
    public String getTag(final int fileVersion) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        final Collection<AcisEntity> result = super.getSubEntities();
        // Every member of each chain is added, not only the head. A subshell with three faces
        // therefore contributes all three face entities.
        AcisChainedEntity.consumeChain(firstChildSubshell, result::add);
        AcisChainedEntity.consumeChain(firstFace, result::add);
        AcisChainedEntity.consumeChain(firstWire, result::add);
        return result;
    }
}
