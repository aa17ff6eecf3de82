/*
 * Reads, writes and dumps an attribute that carries a counted list of history entries, each made
 * of three integers: old ID, new ID and operation. After the parent's own data, the stream holds
 * one count followed by that many entry triples. writeOwnDataTo emits the same layout in the same
 * order, so the entry sequence survives a read and write round trip. The tag is fixed for every
 * file version.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * persubent-acadSolidHistory-attrib-acadSolidHistory-attrib
 * <p>
 * persubent-acadSolidHistory-attrib-acadSolidHistory-attrib
 * no entities
 * int c7 (nohists)
 * int c8 (endattr)
 * nohists=c7
 * persubent-acadSolidHistory-attrib-acadSolidHistory-attrib { 1003 0 0 1 }
 * persubent-acadSolidHistory-attrib-acadSolidHistory-attrib { 1003 0 0 2 }
 * persubent-acadSolidHistory-attrib-acadSolidHistory-attrib { 1003 0 0 4 }
 * persubent-acadSolidHistory-attrib-acadSolidHistory-attrib { 1005 0 0 5 }
 * persubent-acadSolidHistory-attrib-acadSolidHistory-attrib { 1005 0 0 6 }
 * persubent-acadSolidHistory-attrib-acadSolidHistory-attrib { 1005 0 0 7 }
 */
public class AcadSolidHistoryPerSubEntAttribute extends AcadSolidHistoryAttribute {
    /**
     * Built from "persubent" and the parent's TAG_NAME, and returned by getTag whatever
     * fileVersion is passed.
     */
    public static final String TAG_NAME = combineClass("persubent", AcadSolidHistoryAttribute.TAG_NAME);

    /**
     * Filled only by readOwnDataFrom, which replaces it with a fresh list on each read; writing
     * and dumping walk it in stored order.
     */
    private List<HistoryEntry> historyEntries;

    @NotNull
    @Override
    public String getTag(int fileVersion) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // Example: a count of 2 consumes 7 integers including this one (1 + 2×3). A count of zero
        // or below leaves the list empty because the loop never runs.
        int historyCount = reader.readInt(); // c7
        historyEntries = new ArrayList<>();
        for (int i = 0; i < historyCount; i++) {
            historyEntries.add(new HistoryEntry(reader));
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        // The count is taken from the list size rather than a stored value, so it always matches
        // the number of entries written next.
        writer.writeInt(historyEntries.size());
        for (HistoryEntry historyEntry : historyEntries) {
            historyEntry.writeDataTo(writer);
        }
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int version) {
        NamedPropertyList dump = super.dumpProperties(version);

        // The index suffix keeps each entry's labels apart; for example, entry 1 adds "Old ID #1",
        // "New ID #1" and "Operation #1". The ints are boxed and never null, so add never drops
        // them.
        for (int i = 0; i < historyEntries.size(); i++) {
            historyEntries.get(i).dumpTo(dump, i);
        }

        return dump;
    }

    public static class HistoryEntry implements AcisObject {
        private int oldId;
        private int newId;
        private int operation;

        /**
         * Private, so entries arise only from the stream, read in the same order that writeDataTo
         * writes them.
         */
        private HistoryEntry(@NotNull AcisReader reader) throws AcisException {
            readDataFrom(reader);
        }

        @Override
        public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
            oldId = reader.readInt();
            newId = reader.readInt();
            operation = reader.readInt();
        }

        @Override
        public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
            writer.writeInt(oldId);
            writer.writeInt(newId);
            writer.writeInt(operation);
        }

        public void dumpTo(@NotNull NamedPropertyList dumpTo, int index) {
            dumpTo.add("Old ID #" + index, oldId);
            dumpTo.add("New ID #" + index, newId);
            dumpTo.add("Operation #" + index, operation);
        }
    }

}
