/*
 * Law data item tagged "EDGE" that carries a curve primitive together with a start parameter and
 * an end parameter. Reading and writing use the same order (curve, then start, then end), so a
 * written item reads back into the same fields. The curve is reported as the single owned
 * primitive, while the property dump lists only the two parameters.
 */
package de.torrino.acis.laws;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * <p>
 * Describes a sub-edge on the supported edge.
 * 
 */
public class EdgeLawData extends AcisLawData {

    /**
     * The tag returned for every version.
     */
    public static final String TAG_NAME = "EDGE";
    
    private AcisCurvePrimitive edge;    
    private double startParameter;
    private double endParameter;

    @NotNull
    @Override
    public String getTag(int version) {
        return TAG_NAME;
    }

    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The order must match writeDataTo exactly; reading the doubles first would misread the
        // curve data.
        edge = AcisCurvePrimitive.read(reader);
        startParameter = reader.readDouble();
        endParameter = reader.readDouble();
    }

    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        AcisCurvePrimitive.write(writer, edge);
        // The start parameter is written before the end parameter, mirroring readDataFrom.
        writer.writeDouble(startParameter);
        writer.writeDouble(endParameter);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // Exposed under the name "Edge" so that traversal reaches the curve, which the property
        // dump leaves out.
        return Collections.singleton(NamedReference.make("Edge", edge));
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int namewidth) {
        return new NamedPropertyList(getClass(), "<edge-law-data>")
                .add("Start Parameter", startParameter)
                .add("End Parameter", endParameter);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EdgeLawData)) {
            return false;
        }
        EdgeLawData that = (EdgeLawData) obj;
        // Parameters are compared through Primitives.areEqual rather than ==; the curve is
        // compared with Objects.equals, so two null curves match.
        return Primitives.areEqual(that.startParameter, this.startParameter)
                && Primitives.areEqual(that.endParameter, this.endParameter)
                && Objects.equals(this.edge, that.edge);
    }

    @Override
    public int hashCode() {
        // The doubles are boxed for Objects.hash, which hashes the same three fields that equals
        // compares.
        return Objects.hash(edge, Primitives.boxed(startParameter), Primitives.boxed(endParameter));
    }
}
