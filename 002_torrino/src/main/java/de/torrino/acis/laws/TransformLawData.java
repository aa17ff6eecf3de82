/*
 * Law data item tagged "TRANS" that wraps one transform data object. Its stream format is entirely
 * that object's own, since reading and writing delegate to it. It owns no primitives or
 * sub-objects, and its dump shows the transformation.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisTransform;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Objects;

public class TransformLawData extends AcisLawData {

    /**
     * The tag returned for every version.
     */
    public static final String TAG_NAME = "TRANS";
    
    private AcisTransform.Data transform;

    @NotNull
    @Override
    public String getTag(int version) {
        return TAG_NAME;
    }

    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // A fresh data object is created on every read so that no earlier state carries over, then
        // it fills itself from the reader.
        transform = new AcisTransform.Data();
        transform.readDataFrom(reader);
    }

    public void writeDataTo(@NotNull AcisWriter writer) {
        // Delegates entirely, so the written layout is whatever the data object reads back.
        transform.writeDataTo(writer);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        return NO_OWNED_PRIMITIVES;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int namewidth) {
        return new NamedPropertyList(getClass(), "<transform-law-data>")
                .add("Transform", transform.getTransformation());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransformLawData)) {
            return false;
        }
        TransformLawData that = (TransformLawData) obj;
        // Equality rests on the wrapped data object's own equals.
        return Objects.equals(this.transform, that.transform);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transform);
    }
}
