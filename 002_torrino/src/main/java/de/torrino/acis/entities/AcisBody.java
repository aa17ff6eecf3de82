package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;

/**
 * Representation of a solid-modeling body.
 */
public class AcisBody extends AcisPatternedEntity {
    /** Tag name for this element */
    public static final String TAG_NAME = "body";

    private AcisLump firstLump;
    private AcisShell firstShell;
    private AcisWire firstWire;
    private AcisTransform transform;

    /**
     * Constructor for {@code AcisBody}.
     *
     * @param acisFile the ACIS file wrapper
     */
    public AcisBody(@NotNull AcisFile acisFile) {
        super(acisFile);
    }

    /**
     * Reads the subclass provided links from the given {@link AcisReader}.
     *
     * @throws AcisException is thrown when subclass data could not be read successfully
     */
    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // Fields must be read in the same order writeOwnDataTo writes them: shell or lump first,
        // then wire, then transform. Swapping them would bind indices to the wrong entity types.
        if (reader.getFileFormatVersion() < LUMP_VERSION) {
            // no lumps in very early versions
            reader.readIndexAndBind(AcisShell.class, entity -> {
                                        AcisBody.this.firstShell = entity;
                                        // For early versions the lump is built here rather than
                                        // read from the file. It is never written back, because
                                        // writeOwnDataTo stores firstShell for these versions. A
                                        // null shell index leaves both fields null.
                                        AcisBody.this.firstLump = (entity != null) ? new AcisLump(acisFile, AcisBody.this, entity) : null;
                                    }
            );
        } else {
            // For these versions firstShell is never assigned, so getFirstShell and getShells
            // report no shells.
            reader.readIndexAndBind(AcisLump.class, entity -> AcisBody.this.firstLump = entity);
        }
        reader.readIndexAndBind(AcisWire.class, entity -> AcisBody.this.firstWire = entity);
        reader.readIndexAndBind(AcisTransform.class, entity -> AcisBody.this.transform = entity);
    }

    /**
     * Writes the subclass provided links using the given {@link AcisWriter}.
     *
     * @throws AcisException is thrown when subclass data could not be written successfully
     */
    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // This mirrors the version branch in readOwnDataFrom, so a file keeps its shell or lump
        // layout when written with the same format version.
        if (writer.getFileFormatVersion() < LUMP_VERSION) {
            writer.writeIndex(firstShell);
        } else {
            writer.writeIndex(firstLump);
        }
        writer.writeIndex(firstWire);
        writer.writeIndex(transform);
    }

    /**
     * Returns the first {@code lump} for the {@code body}. In very early ACIS versions, there were no lumps.
     * In this case, the first lump constructed from the stored first shell is returned.
     *
     * @return the requested first lump
     */
    @NotNull
    public AcisLump getFirstLump() {
        // When firstLump is null, a new lump is built on every call, so repeated calls return
        // distinct objects, and the shell passed in may itself be null. Unlike getLumps, this
        // method never returns null.
        return (firstLump == null) ? new AcisLump(acisFile, AcisBody.this, firstShell) : firstLump;
    }

    /**
     * Returns the first {@code shell} for the {@code body}. In later ACIS versions, shells are bundled by lumps.
     * In this case, the first shell referenced by the first lump would have to be requested.
     *
     * @return the first shell, or {@code null} if there is none
     */
    @Nullable
    public AcisShell getFirstShell() {
        return firstShell;
    }

    /**
     * Returns the first {@link AcisWire} for the {@code body}.
     *
     * @return the first wire of this body, or {@code null} if there is none
     */
    @Nullable
    public AcisWire getFirstWire() {
        return firstWire;
    }

    /**
     * Retrieves the transformation for this {@link AcisBody}. This may be {@code null}!
     *
     * @return the {@link AcisTransform} for this body, or {@code null}
     */
    @Nullable
    public AcisTransform getTransform() {
        return transform;
    }

    /**
     * Retrieves the transformation for this {@link AcisBody}. If there is no {@link AcisTransform} stored here,
     * an identity transformation matrix is returned.
     *
     * @return the {@link Transformation3D} to use for this {@link AcisBody}
     */
    @NotNull
    public Transformation3D getTransformation() {
        return (transform == null) ? Transformation3D.IDENTITY : transform.getTransformation();
    }

    /**
     * Returns the {@link AcisLump}{@code s} belonging to this entity.
     *
     * @return the requested list of lumps
     */
    @NotNull
    public Collection<AcisLump> getLumps() {
        // Unlike getFirstLump, this returns an empty list when no lump is stored.
        return AcisChainedEntity.chainAsList(firstLump);
    }

    /**
     * Returns the {@link AcisWire}{@code s} belonging to this entity.
     *
     * @return the requested list of wires
     */
    @NotNull
    public Collection<AcisWire> getWires() {
        return AcisChainedEntity.chainAsList(firstWire);
    }

    /**
     * Returns the {@link AcisShell}{@code s} belonging to this entity.
     *
     * @return the requested list of shells
     */
    @NotNull
    public Collection<AcisShell> getShells() {
        return AcisChainedEntity.chainAsList(firstShell);
    }

    /**
     * Tells the file that there is a body.
     *
     * @param acisFile the {@link AcisFile}
     */
    @Override
    public void registerToFile(@NotNull AcisFile acisFile) {
        acisFile.addBody(this);
    }

    /**
     * Collects all the wireframes of elements of this {@code body}.
     *
     * @param wireframes     object used to collect the wireframes
     * @param inheritedColor the inherited color for all wires
     * @param defaultColor   the default color
     */
    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wireframes, @NotNull AcColor inheritedColor, @NotNull AcColor defaultColor) {
        try {
            // A null transform is passed on explicitly, so the collection does not keep a
            // transform from an earlier body.
            wireframes.setTransform(transform == null ? null : transform.getTransformation());
            // This body's own attributes may override the inherited color before it is handed to
            // every lump, shell and wire.
            final AcColor finalInheritedColor = updateColorFromAttributes(inheritedColor, defaultColor);
            collectWiresForList(firstLump, wireframes, finalInheritedColor, defaultColor);
            collectWiresForList(firstShell, wireframes, finalInheritedColor, defaultColor);
            collectWiresForList(firstWire, wireframes, finalInheritedColor, defaultColor);
        } finally {
            // This runs in finally so that an exception while collecting does not leave this
            // body's transform on a shared collection.
            wireframes.unsetTransform();
        }
    }

    /**
     * Collects all the graphical items of elements of this {@code body}.
     *
     * @param collector      object used to collect the graphical items
     * @param inheritedColor the inherited color for all items
     * @param defaultColor   the default color
     */
    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector collector, @NotNull AcColor inheritedColor, @NotNull AcColor defaultColor) {
        // The collector is only given a transform when one exists, but clearTransform below still
        // always runs.
        if (transform != null) {
            collector.setTransform(transform.getTransformation());
        }
        try {
            final AcColor finalInheritedColor = updateColorFromAttributes(inheritedColor, defaultColor);
            collectGraphicalItemsForList(firstLump, collector, finalInheritedColor, defaultColor);
            collectGraphicalItemsForList(firstShell, collector, finalInheritedColor, defaultColor);
            collectGraphicalItemsForList(firstWire, collector, finalInheritedColor, defaultColor);
        } finally {
            collector.clearTransform();
        }
    }

    @Override
    @NotNull
    public String getTag(int majorVersion) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor entityVisitor) {
        entityVisitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int fileFormatVersion) {
        final NamedPropertyList result = super.dumpProperties(fileFormatVersion);
        // The dump lists the transform first, unlike the file order. This order only affects
        // display.
        result.addLink("Transformation", transform, NamedProperty.LinkType.Down);
        if (fileFormatVersion < LUMP_VERSION) {
            result.addLink("First Shell", firstShell, NamedProperty.LinkType.Down);
        } else {
            result.addLink("First Lump", firstLump, NamedProperty.LinkType.Down);
        }
        result.addLink("First Wire", firstWire, NamedProperty.LinkType.Down);
        return result;
    }

    /**
     * Returns a collection of sub-entities of this entity: those of the super class,
     * the transform, and the chained lumps, shells and wires.
     *
     * @return a collection of the entity's sub-entities.
     */
    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        final Collection<AcisEntity> result = super.getSubEntities();
        if (transform != null) result.add(transform);
        // Chains that loop back to their first entity are added once per member, not endlessly.
        AcisChainedEntity.consumeChain(firstLump, result::add);
        AcisChainedEntity.consumeChain(firstShell, result::add);
        AcisChainedEntity.consumeChain(firstWire, result::add);
        return result;
    }
}
