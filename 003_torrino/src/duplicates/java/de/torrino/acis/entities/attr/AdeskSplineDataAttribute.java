/*
 * Stores spline data after the base ADESK data: a count of control points, that many positions, a
 * start tangent, an end tangent, and one extra double. Reading and writing follow this same fixed
 * order. The dump lists each control point under its index, then both tangents and the extra
 * double.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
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
 * ADESK spline-data attribute.
 */
public class AdeskSplineDataAttribute extends AdeskAttribute {

    /**
     * The tag name of this attribute.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = combineClass("spline_data", AdeskAttribute.TAG_NAME);

    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }

    /**
     * readOwnDataFrom replaces this list with a new one each time, so reading again doesn't add to
     * points from an earlier read.
     */
    private List<IPoint3D> controlPoints;
    /**
     * Both tangents start as IVector3D.ZERO until readOwnDataFrom replaces them.
     */
    private IVector3D startTangent = IVector3D.ZERO;
    private IVector3D endTangent = IVector3D.ZERO;
    private double unknown;

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        super.readOwnDataFrom(in);
        // The count sets how many positions follow. A count of zero or less leaves the list empty,
        // because the loop doesn't run.
        int nrCp = in.readInt();
        controlPoints = new ArrayList<>();
        for (int i = 0; i < nrCp; ++i) {
            controlPoints.add(in.readPosition());
        }
        // The two tangent vectors and the trailing double come straight after the last control
        // point.
        startTangent = in.readVector();
        endTangent = in.readVector();
        unknown = in.readDouble();
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        super.writeOwnDataTo(out);
        // Writes the list size as the count, so the written count always equals the number of
        // positions that follow.
        out.writeInt(controlPoints.size());
        for (IPoint3D cp : controlPoints) {
            out.writePosition(cp);
        }
        out.writeVector(startTangent);
        out.writeVector(endTangent);
        out.writeDouble(unknown);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
        NamedPropertyList r = super.dumpProperties(fileFormatVersion);
        for (int i = 0; i < controlPoints.size(); ++i) {
            // Points are labelled by list position, for example "Control Point #0" for the first
            // one read.
            r.add("Control Point #" + i, controlPoints.get(i));
        }
        r.add("Start Tangent", startTangent);
        r.add("End Tangent", endTangent);
        r.add("Unknown", unknown);
        return r;
    }
}
