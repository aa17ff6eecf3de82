/*
 * Holds one law as a rule string plus an ordered list of law data items. It moves to and from the
 * reader and writer in a fixed layout: the rule, then, unless the rule is the null law, an item
 * count followed by each item. Reading and writing apply the same null-law check, which decides
 * whether a count follows, so they must stay in step. Data items are also exposed as named
 * sub-objects for traversal, while the property dump shows only the rule.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * <p>
 * Law description.
 *
 */
public class AcisLaw implements AcisObject, AcisSubObject {

    /**
     * Marker rule; a law with this rule is written as this string alone, with no count and no
     * items.
     */
    public static final String NULL_LAW = "null_law";

    @NotNull
    private String rule = "";
    /**
     * Reassigned as a whole by readDataFrom when a positive count is read.
     */
    private List<AcisLawData> dataItems = new ArrayList<>();

    public AcisLaw() {
        // The default law is the null law with an empty list, so it writes only its rule string.
        this(NULL_LAW);
    }

    public AcisLaw(@NotNull String rule, @NotNull AcisLawData... datas) {
        this.rule = rule;
        // With no data arguments the list is an empty LinkedList; otherwise it is an ArrayList
        // holding the given items in order.
        this.dataItems = datas.length == 0 ? new LinkedList<AcisLawData>() : new ArrayList<>(Types.asList(datas));
    }

    /**
     * The rule starts as "" and is replaced by the first string read; the data list stays empty for
     * a null law or a count of zero.
     */
    public AcisLaw(@NotNull AcisReader reader) throws AcisException {
        readDataFrom(reader);
    }
    
    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        rule = reader.readString();
        // Must match the check in writeDataTo; a null law has no count in the stream, so reading
        // one here would consume the next object's data.
        if (NULL_LAW.equals(rule)) {
            return; // nothing to do
        }
        int count = reader.readInt();
        // A count of zero or below leaves the current list as it is.
        if (count > 0) {
            // Presized to the count; items are read in stream order, so position i holds the i-th
            // item written.
            dataItems = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                dataItems.add(AcisLawData.read(reader));
            }
        }
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        writer.writeString(rule);
        if (NULL_LAW.equals(rule)) {
            return; // nothing to do
        }
        // A null list is written as count 0, which readDataFrom reads as no items.
        if (dataItems == null) {
            writer.writeInt(0);
        } else {
            // The count goes first so that readDataFrom knows how many items to read back.
            writer.writeInt(dataItems.size());
            for (AcisLawData data : dataItems) {
                AcisLawData.write(writer, data);
            }
        }
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        return NO_OWNED_PRIMITIVES;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        // Null only if the field was set to null; an empty list yields an empty collection
        // instead.
        if (dataItems == null) {
            return NO_OWNED_SUB_OBJECTS;
        }
        Collection<NamedReference<AcisSubObject>> result = new ArrayList<>(dataItems.size());
        int index = 0;
        for (AcisLawData dataItem : dataItems) {
            // Names follow list order from zero; three items give "Data Item 0", "Data Item 1" and
            // "Data Item 2".
            result.add(NamedReference.make(String.format("Data Item %d", index++), dataItem));
        }
        return result;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int namewidth) {
        return new NamedPropertyList(getClass(), "<acis-law>")
                .add("Rule", rule);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcisLaw)) {
            return false;
        }
        AcisLaw that = (AcisLaw) obj;
        // List.equals compares elements in order regardless of the list class, so an empty
        // LinkedList from the varargs constructor equals an empty ArrayList.
        return this.rule.equals(that.rule)
                && Objects.equals(this.dataItems, that.dataItems);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal laws hash alike.
        return Objects.hash(rule, dataItems);
    }
}
