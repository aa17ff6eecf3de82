/*
 * Holds spline data for an edge: a list of control points, start and end tangents and one further
 * double of unknown meaning. The stream layout is a point count, that many positions, the two
 * tangent vectors, then the double. readOwnDataFrom and writeOwnDataTo both follow this layout
 * after the base Adesk data.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.ArrayList;
import java.util.List;

/**
 * Attribute holding information for a spline curve
 * attached to edges.
 *
 */
public class AdeskSplineDataAttribute extends AdeskAttribute {
    public final static String TAG_NAME = combineClass("spline_data", AdeskAttribute.TAG_NAME);

    /**
     * Assigned only in readOwnDataFrom, which builds a new list on each read, so points from an
     * earlier read are discarded rather than appended to.
     */
    private List<IPoint3D> controlPoints;

    /**
     * Starting tangent.
     */
    @NotNull
    private IVector3D startTangent = IVector3D.ZERO;

    /**
     * Ending tangent.
     */
    @NotNull
    private IVector3D endTangent = IVector3D.ZERO;

    private double unknown;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    /**
     * Creates a new {@link AdeskSplineDataAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AdeskSplineDataAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // The count decides how many positions follow. With 3, three positions are read before the
        // start tangent; with 0, the list stays empty and reading moves straight to the tangents.
        int controlPointCount = reader.readInt();
        this.controlPoints = new ArrayList<>();

        for (int i = 0; i < controlPointCount; ++i) this.controlPoints.add(reader.readPosition());

        // Both tangents replace their IVector3D.ZERO defaults once read.
        this.startTangent = reader.readVector( );
        this.endTangent   = reader.readVector( );
        this.unknown      = reader.readDouble();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        // The size is written before the points so a reader can recover the count, matching the
        // read loop.
        writer.writeInt(this.controlPoints.size());
        for (IPoint3D point : this.controlPoints) {
            writer.writePosition(point);
        }

        writer.writeVector(this.startTangent);
        writer.writeVector(this.endTangent  );
        writer.writeDouble(this.unknown     );
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        final NamedPropertyList properties = super.dumpProperties(verbosity);

        for (int i = 0; i < this.controlPoints.size(); i++) {
            properties.add("Control Point #" + i, this.controlPoints.get(i));
        }

        properties.add("Start Tangent", this.startTangent);
        properties.add("End Tangent", this.endTangent);
        properties.add("Unknown", this.unknown);
        return properties;
    }
}
