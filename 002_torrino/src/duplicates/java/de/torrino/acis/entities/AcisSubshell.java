/*
 * Models a subshell record that links into a tree of subshells through parent, next-sibling and
 * first-child references, and owns chains of faces and, from WIREBOOL_VERSION on, wires.
 * readOwnDataFrom and writeOwnDataTo handle the same references in the same order after the
 * superclass data, so a record written by one can be read back by the other. The file format
 * version decides whether the wire reference is present. The stored first-child, first-face and
 * first-wire links are chain heads, which getChildSubshells, getFaces, getWires, getSubEntities
 * and the two collect methods walk through each entity's next link.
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
 * An ACIS subshell.
 * <p>
 * E.g.:<br>
 * <tt>
 * 4883 subshell (2063 200 0 0 4883 2066 4880 (390 external I I I) $-1 $2064 $2065 $-1 #)
 * </tt>
 */
public class AcisSubshell extends AcisPatternedEntity implements AcisChainedEntity<AcisSubshell>
{
	public static final String TAG_NAME = "subshell";

	private AcisSubshell parentSubshell;
	private AcisSubshell nextSubshell;
	private AcisSubshell firstChildSubshell;
	private AcisFace firstFace;
	// only if version >= WIREBOOL_VERSION
	private AcisWire firstWire;

	public AcisSubshell(final @NotNull AcisFile file)
	{
		super(file);
	}

	@Override
	protected void readOwnDataFrom(final @NotNull AcisReader reader) throws AcisException
	{
		super.readOwnDataFrom(reader);
		// Each reference is read as an index, and the lambda stores the entity it is bound to.
		// These reads must follow the exact order in which writeOwnDataTo emits the references.
		reader.readIndexAndBind(AcisSubshell.class, subshell -> parentSubshell = subshell);
		reader.readIndexAndBind(AcisSubshell.class, subshell -> nextSubshell = subshell);
		reader.readIndexAndBind(AcisSubshell.class, subshell -> firstChildSubshell = subshell);
		reader.readIndexAndBind(AcisFace.class, face -> firstFace = face);
		if (reader.getFileFormatVersion() >= WIREBOOL_VERSION)
		{
			reader.readIndexAndBind(AcisWire.class, wire -> firstWire = wire);
		}
		else
		{
			// Older formats carry no wire reference, so the field is cleared and the wire chain
			// starts from null.
			firstWire = null;
		}
	}

	@Override
	protected void writeOwnDataTo(final @NotNull AcisWriter writer) throws AcisException
	{
		super.writeOwnDataTo(writer);
		writer.writeIndex(parentSubshell);
		writer.writeIndex(nextSubshell);
		writer.writeIndex(firstChildSubshell);
		writer.writeIndex(firstFace);
		// This uses the same version test as the reader, so the record written holds the same
		// number of references the reader expects for that version.
		if (writer.getFileFormatVersion() >= WIREBOOL_VERSION)
		{
			writer.writeIndex(firstWire);
		}
	}

	@Override
	public @NotNull NamedPropertyList dumpProperties(final int fileVersion)
	{
		final NamedPropertyList result = super.dumpProperties(fileVersion);

		result.addLink("Parent Subshell", parentSubshell, NamedProperty.LinkType.Up);
		result.addLink("Next Subshell", nextSubshell, NamedProperty.LinkType.Next);
		result.addLink("First Child Subshell", firstChildSubshell, NamedProperty.LinkType.Down);
		result.addLink("First Face", firstFace, NamedProperty.LinkType.Down);
		if (fileVersion >= WIREBOOL_VERSION)
		{
			result.addLink("First Wire", firstWire, NamedProperty.LinkType.Down);
		}

		return result;
	}

	public AcisSubshell getParentSubshell()
	{
		return parentSubshell;
	}

	public AcisSubshell getNextSubshell()
	{
		return nextSubshell;
	}

	public @Nullable AcisSubshell getFirstChildSubshell()
	{
		return firstChildSubshell;
	}

	public @NotNull Collection<AcisSubshell> getChildSubshells()
	{
		return AcisChainedEntity.chainAsList(firstChildSubshell);
	}

	public AcisFace getFirstFace()
	{
		return firstFace;
	}

	public @NotNull Collection<AcisFace> getFaces()
	{
		return AcisChainedEntity.chainAsList(firstFace);
	}

	public AcisWire getFirstWire()
	{
		return firstWire;
	}

	public @NotNull Collection<AcisWire> getWires()
	{
		return AcisChainedEntity.chainAsList(firstWire);
	}

	@Override
	public AcisSubshell getNext()
	{
		// Lets the AcisChainedEntity helpers step from one sibling subshell to the next through
		// the next-subshell link.
		return getNextSubshell();
	}

	@Override
	public void collectWireframes(final @NotNull IndexedWireframeCollection collection,
								  final @NotNull AcColor parentColor,
								  final @NotNull AcColor myColor)
	{
		// collect sub structures...
		final AcColor newColor = updateColorFromAttributes(parentColor, myColor);
		// newColor comes from this entity's attributes resolved against parentColor and becomes
		// the parent colour for every child. Child subshells, faces and wires are collected in
		// that order.
		collectWiresForList(getFirstChildSubshell(), collection, newColor, myColor);
		collectWiresForList(getFirstFace(), collection, newColor, myColor);
		collectWiresForList(getFirstWire(), collection, newColor, myColor);
	}

	@Override
	public void collectGraphicalItems(final @NotNull GraphicalItemCollector collector,
									  final @NotNull AcColor parentColor,
									  final @NotNull AcColor myColor)
	{
		final AcColor newColor = updateColorFromAttributes(parentColor, myColor);

		// This is the same traversal as collectWireframes, but it reads the fields directly
		// instead of going through the getters.
		collectGraphicalItemsForList(firstChildSubshell, collector, newColor, myColor);
		collectGraphicalItemsForList(firstFace, collector, newColor, myColor);
		collectGraphicalItemsForList(firstWire, collector, newColor, myColor);
	}

	@Override
	public @NotNull String getTag(final int fileVersion)
	{
		return TAG_NAME;
	}

	@Override
	public void accept(final @NotNull AcisEntityVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public @NotNull Collection<AcisEntity> getSubEntities()
	{
		final Collection<AcisEntity> result = super.getSubEntities();

		// Each whole chain is appended after the superclass entities: child subshells first, then
		// faces, then wires.
		AcisChainedEntity.consumeChain(firstChildSubshell, result::add);
		AcisChainedEntity.consumeChain(firstFace, result::add);
		AcisChainedEntity.consumeChain(firstWire, result::add);

		return result;
	}
}
