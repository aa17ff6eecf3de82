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
 * ACIS representation of the <i>shell</i> entity.
 * {@inheritDoc}
 */
public class AcisShell extends AcisPatternedEntity implements AcisChainedEntity<AcisShell> {

    /**
     * The tag name under which the shell data is written into the legacy SatFile
     */
    public static final String TAG_NAME = "shell";

    private AcisShell nextShell;
    private AcisSubshell firstSubshell;
    private AcisFace firstFace;
    private AcisWire firstWire;
    private AcisLump lump;


    /**
     * Creates a new instance of {@code AcisShell} and adds it to the file.
     *
     * @param file the owning file
     */
    public AcisShell(@NotNull final AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // The links are read as indices and resolved later through binding, because the target
        // entities may appear further on in the file. The read order must match writeOwnDataTo.
        reader.readIndexAndBind(AcisShell.class, us -> nextShell = us);
        reader.readIndexAndBind(AcisSubshell.class, us -> firstSubshell = us);
        reader.readIndexAndBind(AcisFace.class, us -> firstFace = us);
        // Files older than WIREBOOL_VERSION have no wire index, so the field is cleared instead of
        // being read.
        if (reader.getFileFormatVersion() >= WIREBOOL_VERSION) {
            reader.readIndexAndBind(AcisWire.class, us -> firstWire = us);
        } else {
            //noinspection ConstantConditions
            firstWire = null;
        }
        reader.readIndexAndBind(AcisLump.class, us -> lump = us);
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeIndex(nextShell);
        writer.writeIndex(firstSubshell);
        writer.writeIndex(firstFace);
        // The wire index is left out for older versions, so the record layout stays the same as
        // what the reader expects for those versions.
        if (writer.getFileFormatVersion() >= WIREBOOL_VERSION) {
            writer.writeIndex(firstWire);
        }
        writer.writeIndex(lump);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        final NamedPropertyList list = super.dumpProperties(version);

        // The next link points to a sibling in the chain of shells. The lump link points up to the
        // owner, and the others point down to children.
        list.addLink("Next Shell", nextShell, NamedProperty.LinkType.Next);
        list.addLink("First Subshell", firstSubshell, NamedProperty.LinkType.Down);
        list.addLink("First Face", firstFace, NamedProperty.LinkType.Down);
        if (version >= WIREBOOL_VERSION) {
            list.addLink("First Wire", firstWire, NamedProperty.LinkType.Down);
        }
        list.addLink("Lunp", lump, NamedProperty.LinkType.Up);

        return list;
    }

    // SELECTORS ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Retrieved the next shell.
     *
     * @return the next shell;
     * {@code null} if not available
     */
    public AcisShell getNextShell() {
        return nextShell;
    }

    /**
     * Retrieves the first subshell.
     *
     * @return the first subshell;
     * {@code null} if not available
     */
    public AcisSubshell getFirstSubshell() {
        return firstSubshell;
    }

    /**
     * Retrieves the first face of this shell.
     *
     * @return the first face;
     * {@code null} if not available
     */
    public AcisFace getFirstFace() {
        return firstFace;
    }

    /**
     * Retrieves the first wire.
     *
     * @return the wire;
     * {@code null} if not available
     */
    public AcisWire getFirstWire() {
        return firstWire;
    }

    /**
     * Retrieves the lump this shell belongs to.
     *
     * @return the lump;
     * {@code null} if not available
     */
    public AcisLump getLump() {
        return lump;
    }

    /**
     * Retrieves the next shell.
     *
     * @return the next shell;
     * {@code null} if not available
     *
     * @see #getNextShell()
     */
    @Override
    public AcisShell getNext() {
        return getNextShell();
    }

    /**
     * Retrieves the top level subshells of this shell, as a {@link java.util.Collection}.
     *
     * @return the subshells
     *
     * @see #getFirstSubshell()
     */
    public Collection<AcisSubshell> getTopLevelSubshells() {
        // Only the direct chain that starts at the first subshell is listed. Nested subshells are
        // not included.
        return AcisChainedEntity.chainAsList(firstSubshell);
    }

    /**
     * Retrieves the faces of this shell, as a {@link java.util.Collection}.
     *
     * @return the faces
     *
     * @see #getFirstFace()
     */
    public Collection<AcisFace> getFaces() {
        return AcisChainedEntity.chainAsList(firstFace);
    }

    /**
     * Retrieves the wires of this shell, as a {@link java.util.Collection}.
     *
     * @return the wires
     *
     * @see #getFirstWire()
     */
    public Collection<AcisWire> getWires() {
        return AcisChainedEntity.chainAsList(firstWire);
    }

    @Override
    public void collectWireframes(@NotNull final IndexedWireframeCollection collector, @NotNull final AcColor currentColor, @NotNull final AcColor defaultColor) {
        // The colour is resolved once from this shell's attributes and then passed down to faces,
        // subshells and wires as their inherited colour.
        final AcColor myColor = updateColorFromAttributes(currentColor, defaultColor);
        collectWiresForList(getFirstFace(), collector, myColor, defaultColor);
        collectWiresForList(getFirstSubshell(), collector, myColor, defaultColor);
        collectWiresForList(getFirstWire(), collector, myColor, defaultColor);
    }

    @Override
    public void collectGraphicalItems(@NotNull final GraphicalItemCollector collector, @NotNull final AcColor currentColor, @NotNull final AcColor defaultColor) {
        final AcColor myColor = updateColorFromAttributes(currentColor, defaultColor);
        collectGraphicalItemsForList(firstFace, collector, myColor, defaultColor);
        collectGraphicalItemsForList(firstSubshell, collector, myColor, defaultColor);
        collectGraphicalItemsForList(firstWire, collector, myColor, defaultColor);
    }

    // AcisEntity IMPLEMENTATION ///////////////////////////////////////////////////////////////////

    @Override
    @NotNull
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        // The child chains are appended to the base result, while the next shell and the lump are
        // left out. This means a traversal neither walks sideways nor walks back up.
        final Collection<AcisEntity> result = super.getSubEntities();
        // A null chain start adds nothing, for example when there are no wires in older files.
        AcisChainedEntity.consumeChain(firstSubshell, result::add);
        AcisChainedEntity.consumeChain(firstFace, result::add);
        AcisChainedEntity.consumeChain(firstWire, result::add);
        return result;
    }
}
