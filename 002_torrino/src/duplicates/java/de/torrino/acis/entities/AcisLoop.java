/*
 * Represents one loop of the model as a link in a chain of loops. It holds the next loop, the
 * first coedge of its own coedge chain, and the owning face. Reading and writing handle the
 * superclass data first and then the three references in one fixed order, so the two methods must
 * stay in step. Listing coedges, collecting sub-entities and both rendering collectors start at
 * the first coedge and go through the AcisChainedEntity helpers. getNext exposes the loop-to-loop
 * link.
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
import java.util.List;

/**
 * Implementation of the Loop class
 *
 */
public class AcisLoop extends AcisPatternedEntity implements AcisChainedEntity<AcisLoop> {

    private AcisLoop nextLoop;
    private AcisCoedge firstCoedge;
    private AcisFace face;

    public static final String TAG_NAME = "loop";

    public AcisLoop(@NotNull AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader input) throws AcisException {
        super.readOwnDataFrom(input);
        // Each reference is read as an index and handed to a callback that assigns the field. The
        // order next loop, first coedge, face must match writeOwnDataTo, or fields would be bound
        // to the wrong indices.
        input.readIndexAndBind(AcisLoop.class, l -> nextLoop = l);
        input.readIndexAndBind(AcisCoedge.class, c -> firstCoedge = c);
        input.readIndexAndBind(AcisFace.class, f -> face = f);
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter output) throws AcisException {
        super.writeOwnDataTo(output);
        output.writeIndex(nextLoop);
        output.writeIndex(firstCoedge);
        output.writeIndex(face);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int flags) {
        final NamedPropertyList r = super.dumpProperties(flags);
        // The link types mark the next loop as a sibling, the first coedge as a child and the face
        // as the owner.
        r.addLink("Next Loop", nextLoop, NamedProperty.LinkType.Next);
        r.addLink("First Coedge", firstCoedge, NamedProperty.LinkType.Down);
        r.addLink("Face", face, NamedProperty.LinkType.Up);
        return r;
    }

    public AcisLoop getNextLoop() {
        return nextLoop;
    }

    public AcisCoedge getFirstCoedge() {
        return firstCoedge;
    }

    public AcisFace getFace() {
        return face;
    }

    public List<AcisCoedge> getCoedges() {
        // Builds the list by following the chain from firstCoedge, so this loop stores only the
        // head of its coedge chain.
        return AcisChainedEntity.chainAsList(firstCoedge);
    }

    @Nullable
    @Override
    public AcisLoop getNext() {
        return getNextLoop();
    }

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wires, @NotNull AcColor c1, @NotNull AcColor c2) {
        // The colour returned by updateColorFromAttributes replaces c1 for the coedge chain, while
        // c2 is passed on unchanged.
        collectWiresForList(getFirstCoedge(), wires, updateColorFromAttributes(c1, c2), c2);
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector items, @NotNull AcColor c1, @NotNull AcColor c2) {
        collectGraphicalItemsForList(getFirstCoedge(), items, updateColorFromAttributes(c1, c2), c2);
    }

    @NotNull
    @Override
    public String getTag(int flags) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        Collection<AcisEntity> result = super.getSubEntities();
        // Adds the coedges reached from firstCoedge after the superclass entries. The face and the
        // next loop are left out, so collection only goes downward.
        AcisChainedEntity.consumeChain(firstCoedge, result::add);
        return result;
    }
}
