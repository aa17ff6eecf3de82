/*
 * Law data item tagged "SURF" that carries a surface primitive and two parameter intervals, u and
 * v. Read and write share one order (surface, then u range, then v range), so a written item reads
 * back field for field. The surface is the only owned primitive, and the dump shows just the two
 * ranges.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class SurfaceLawData extends AcisLawData {

    /**
     * The tag returned for every version.
     */
    public static final String TAG_NAME = "SURF";
    
    private AcisSurfacePrimitive surface;
    private BasicAcisInterval uRange;
    private BasicAcisInterval vRange;

    @NotNull
    @Override
    public String getTag(int version) {
        return TAG_NAME;
    }

    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The surface comes first in the stream, ahead of both intervals.
        surface = AcisSurfacePrimitive.read(reader);
        // Each interval reads itself from the reader; u is read before v, matching the write
        // order.
        uRange = new BasicAcisInterval(reader);
        vRange = new BasicAcisInterval(reader);
    }

    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        AcisSurfacePrimitive.write(writer, surface);
        // The intervals are written in the same u-then-v order in which the constructor calls in
        // readDataFrom consume them.
        writer.writeInterval(uRange);
        writer.writeInterval(vRange);
    }
    
    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // Exposed under the name "Surface" so that traversal reaches the primitive, which the dump
        // omits.
        return Collections.singleton(NamedReference.make("Surface", surface));
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int namewidth) {
        return new NamedPropertyList(getClass(), "<surface-law-data>")
                .add("U Range", uRange)
                .add("V Range", vRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SurfaceLawData)) {
            return false;
        }
        SurfaceLawData that = (SurfaceLawData) obj;
        // All three fields are compared with Objects.equals, so nulls in the same positions match.
        return Objects.equals(this.surface, that.surface)
                && Objects.equals(this.uRange, that.uRange)
                && Objects.equals(this.vRange, that.vRange);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(surface, uRange, vRange);
    }
}
