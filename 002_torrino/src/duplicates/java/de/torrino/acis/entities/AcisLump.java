/*
 * Represents a lump of the model: a link in a chain of lumps that owns a chain of shells and
 * points up to its body. Persistence handles the superclass data first, then the next lump, first
 * shell and body indices in that order, and both methods must keep that order identical. The shell
 * chain starting at firstShell drives getShells, getSubEntities and both rendering collectors.
 * getNext lets the chain helpers step from lump to lump. The second constructor builds a lump in
 * memory without reading from a file.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;

import java.util.Collection;

/**
 * Implementation of the Lump class
 *
 */
public class AcisLump extends AcisPatternedEntity implements AcisChainedEntity<AcisLump> {
    private AcisLump nextLump;
    private AcisShell firstShell;
    private AcisBody body;

    public static final String TAG_NAME = "lump";

    public AcisLump(@NotNull AcisFile file) {
        super(file);
    }

    /**
     * Creates a lump belonging to the given body with the given first shell.
     */
    public AcisLump(@NotNull AcisFile file, AcisBody body, AcisShell shell) {
        super(file);
        // Only the body and the first shell are set here. nextLump stays null, so the new lump
        // starts with no successor in the lump chain.
        this.body = body;
        this.firstShell = shell;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader input) throws AcisException {
        super.readOwnDataFrom(input);
        // The order here must match writeOwnDataTo: next lump, first shell, body. Each is bound
        // through a callback that assigns the field.
        input.readIndexAndBind(AcisLump.class, l -> nextLump = l);
        input.readIndexAndBind(AcisShell.class, s -> firstShell = s);
        input.readIndexAndBind(AcisBody.class, b -> body = b);
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter output) throws AcisException {
        super.writeOwnDataTo(output);
        output.writeIndex(nextLump);
        output.writeIndex(firstShell);
        output.writeIndex(body);
    }

    public AcisLump getNextLump() {
        return nextLump;
    }

    public AcisShell getFirstShell() {
        return firstShell;
    }

    public AcisBody getBody() {
        return body;
    }

    public Collection<AcisShell> getShells() {
        // Returns the shells found by following the chain from firstShell. The declared type is
        // Collection, but the value is the List built by the chain helper.
        return AcisChainedEntity.chainAsList(firstShell);
    }

    @Override
    public AcisLump getNext() {
        return getNextLump();
    }

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wires, @NotNull AcColor c1, @NotNull AcColor c2) {
        collectWiresForList(getFirstShell(), wires, updateColorFromAttributes(c1, c2), c2);
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector items, @NotNull AcColor c1, @NotNull AcColor c2) {
        collectGraphicalItemsForList(getFirstShell(), items, updateColorFromAttributes(c1, c2), c2);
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
    public NamedPropertyList dumpProperties(int flags) {
        final NamedPropertyList r = super.dumpProperties(flags);
        // Next is the sibling lump, Down is the first shell it owns, and Up is its body.
        r.addLink("Next Lump", nextLump, NamedProperty.LinkType.Next);
        r.addLink("First Shell", firstShell, NamedProperty.LinkType.Down);
        r.addLink("Body", body, NamedProperty.LinkType.Up);
        return r;
    }

    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        Collection<AcisEntity> result = super.getSubEntities();
        AcisChainedEntity.consumeChain(firstShell, result::add);
        return result;
    }

}
