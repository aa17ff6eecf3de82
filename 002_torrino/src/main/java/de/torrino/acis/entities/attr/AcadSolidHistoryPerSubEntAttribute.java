package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * ACIS attribute storing a list of old-&gt;new entity id history entries.
 */
public class AcadSolidHistoryPerSubEntAttribute extends AcadSolidHistoryAttribute {
    /**
     * The attribute's type tag.
     */
    public static final String TAG_NAME =
            combineClass("persubent", AcadSolidHistoryAttribute.TAG_NAME);
    /**
     * Null until readOwnDataFrom runs, so writeOwnDataTo and dumpProperties need a prior read.
     */
    private List<HistoryEntry> historyEntries;

    /**
     * Creates own instance.
     *
     * @param ownerFile the owner ACIS file
     */
    public AcadSolidHistoryPerSubEntAttribute(final @NotNull AcisFile ownerFile) {
        super(ownerFile);
    }

    @Override
    public @NotNull String getTag(final int acisVersion) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(final @NotNull AcisReader reader) throws AcisException {
        // The superclass data comes first in the stream; reading or writing in another order
        // breaks the format.
        super.readOwnDataFrom(reader);

        // The count is written before the records; a zero count gives an empty list and a negative
        // one none.
        final int recordCount = reader.readInt();

        // A fresh list on every read, so reading twice does not append to old entries.
        historyEntries = new ArrayList<>();

        for (int i = 0; i < recordCount; i++) {
            historyEntries.add(new HistoryEntry(reader));
        }
    }

    @Override
    protected void writeOwnDataTo(final @NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        // Writes the count first to mirror the read order, then each entry in list order.
        writer.writeInt(historyEntries.size());

        for (final HistoryEntry record : historyEntries) {
            record.writeDataTo(writer);
        }
    }

    @Override
    public void accept(final @NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(final int acisVersion) {
        final NamedPropertyList result = super.dumpProperties(acisVersion);

        // The list index is appended to each property name, so three entries give names ending in
        // #0, #1 and #2.
        for (int i = 0; i < historyEntries.size(); i++) {
            historyEntries.get(i).dumpTo(result, i);
        }

        return result;
    }

    /**
     * An old-&gt;new entity id record together with an operation code.
     */
    public static class HistoryEntry implements AcisObject {
        /**
         * Fields are read and written in the order oldId, newId, operation; that order is the
         * stream layout.
         */
        private int oldId;
        private int newId;
        private int operation;

        /**
         * Private, so entries are only created while reading the attribute from a stream.
         */
        private HistoryEntry(final @NotNull AcisReader reader) throws AcisException {
            readDataFrom(reader);
        }

        @Override
        public void readDataFrom(final @NotNull AcisReader reader) throws AcisException {
            oldId = reader.readInt();
            newId = reader.readInt();
            operation = reader.readInt();
        }

        @Override
        public void writeDataTo(final @NotNull AcisWriter writer) throws AcisException {
            writer.writeInt(oldId);
            writer.writeInt(newId);
            writer.writeInt(operation);
        }

        /**
         * Dumps all data stored in this history record to a property list.
         *
         * @param target the target property list
         * @param index  the index of this history record, to be suffixed to each property name.
         */
        public void dumpTo(final @NotNull NamedPropertyList target, final int index) {
            target.add("Old ID #" + index, Integer.valueOf(oldId));
            target.add("New ID #" + index, Integer.valueOf(newId));
            target.add("Operation #" + index, Integer.valueOf(operation));
        }
    }
}
