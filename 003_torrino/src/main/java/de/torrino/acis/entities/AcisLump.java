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
 * Links a lump to the next lump of the same body, to its first shell and to its owning body. While
 * reading, these three links arrive as indices. Each is either set directly or through a binder
 * registered with the reader, so it can point to an entity that has not been read yet. Writing
 * stores the three indices in the same order. Wireframes, graphical items and sub-entities are
 * built by walking the shell chain from firstShell. The lump's attribute-derived color is passed
 * down as the inherited color.
 */
public class AcisLump extends AcisPatternedEntity implements AcisChainedEntity<AcisLump> {
    public static final String TAG_NAME = "lump";

    /**
     * The lumps of a body form a singly linked chain through nextLump, which getNext exposes to
     * the generic chain helpers.
     */
    private AcisLump nextLump;
    private AcisShell firstShell;
    private AcisBody body;

    public AcisLump(@NotNull AcisFile file) {
        super(file);
    }

    /**
     * Creates a lump with no next lump, so it is the end of its chain until a file read sets
     * nextLump.
     */
    public AcisLump(@NotNull AcisFile file, AcisBody body, AcisShell firstShell) {
        super(file);
        this.body = body;
        this.firstShell = firstShell;
    }

    //==================================================================================================================
    // implementation of AcisEntity
    //==================================================================================================================

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // next lump
        int nextLumpIndex = reader.readIndex();
        // A negative index means there is no next lump. Otherwise a binder casts the entity and
        // assigns it once the reader resolves that index. The first-shell index that follows
        // always goes through a binder.
        if (nextLumpIndex < 0) {
            this.nextLump = null;
        } else {
            reader.registerEntityBinder(nextLumpIndex, entity -> this.nextLump = (AcisLump)entity);
        }
        // first shell
        reader.registerEntityBinder(reader.readIndex(), entity -> this.firstShell = (AcisShell)entity);
        // body
        int bodyIndex = reader.readIndex();
        // A negative body index leaves the lump without a body.
        if (bodyIndex < 0) {
            this.body = null;
        } else {
            // If the body has already been read, it is assigned at once. Only when the lookup
            // returns null is a binder registered for later. The cast throws ClassCastException if
            // the index refers to a different entity type.
            this.body = (AcisBody)reader.getEntity(bodyIndex);
            if (this.body == null) {
                reader.registerEntityBinder(bodyIndex, entity -> this.body = (AcisBody)entity);
            }
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        // After the inherited data come the next lump, first shell and body indices, in the order
        // readOwnDataFrom reads them.
        super.writeOwnDataTo(writer);

        // next lump
        writer.writeIndex(nextLump);
        // first shell
        writer.writeIndex(firstShell);
        // body
        writer.writeIndex(body);
    }

    /**
     * Returns the next lump (if any) from the same body.
     * @return the next lump, or {@code null}
     */
    public AcisLump getNextLump() {
        return nextLump;
    }

    /**
     * Returns the first shell in this lump.
     * @return the first shell
     */
    public AcisShell getFirstShell() {
        return firstShell;
    }

    /**
     * Returns the body that contains this lump.
     * @return the containing body
     */
    public AcisBody getBody() {
        return body;
    }

    /**
     * Returns the list of all shells in this lump
     * @return the collection of shells
     */
    public Collection<AcisShell> getShells() {
        // Builds the collection from the shell chain that starts at firstShell.
        return AcisChainedEntity.chainAsList(firstShell);
    }

    @Override
    public AcisLump getNext() {
        // Lets the generic chain helpers step from this lump to the next one.
        return getNextLump();
    }

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wireframeCollection, @NotNull AcColor palette,
            @NotNull AcColor defaultColor) {
        // The shells receive this lump's attribute color as the inherited color, while
        // defaultColor is passed through unchanged.
        collectWiresForList(getFirstShell(), wireframeCollection, updateColorFromAttributes(palette, defaultColor), defaultColor);
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector graphicsCollector, @NotNull AcColor palette,
                                      @NotNull AcColor defaultColor) {
        collectGraphicalItemsForList(firstShell, graphicsCollector, updateColorFromAttributes(palette, defaultColor), defaultColor);
    }

    @Override
    @NotNull
    public String getTag(int fileVersion) {
        return TAG_NAME;
    }

    //==================================================================================================================
    // implementation of AcisEntity
    //==================================================================================================================

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int setNumber) {
        final NamedPropertyList result = super.dumpProperties(setNumber);
        // The link types mark the direction in the hierarchy: sibling lump Next, shell Down,
        // owning body Up.
        result.addLink("Next Lump", nextLump, NamedProperty.LinkType.Next);
        result.addLink("First Shell", firstShell, NamedProperty.LinkType.Down);
        result.addLink("Body", body, NamedProperty.LinkType.Up);
        return result;
    }

    @Override
    @NotNull
    public Collection<AcisEntity> getSubEntities() {
        final Collection<AcisEntity> result = super.getSubEntities();
        // Adds the shells of the chain that starts at firstShell, after the inherited
        // sub-entities.
        AcisChainedEntity.consumeChain(firstShell, result::add);
        return result;
    }

}
