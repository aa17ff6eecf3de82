/*
 * Reads and writes a skinning curve on a surface whose record puts five scalar values before the
 * base class data and the rest after it. Among the trailing values, the underlying surface is
 * present only before VERSION_21200 and the law only from LOFT_LAW_VERSION. The parameter curve is
 * present only from LOFT_PCURVE_VERSION and, through the nesting, only when the law is present
 * too. writeDataTo follows readDataFrom step for step, so any change to the field order must be
 * made in both methods together.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.primitives.pcurves.AcisParameterSpaceCurvePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

public class AcisSkinCurveOnSurface extends AcisCurveOnSurface {
    private double tangentLengthAtStart;
    private double tangentLengthAtEnd;
    private double matchingTangentLengthAtStart;
    private double matchingTangentLengthAtEnd;
    private double vKnots;
    private IVector3D tangentVector;
    private double tangentFactor;
    private AcisLaw law;
    private AcisParameterSpaceCurvePrimitive parameterCurve;
    private AcisSurfacePrimitive underlyingSurface;

    @Override
    public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
        tangentLengthAtStart = reader.readDouble();
        tangentLengthAtEnd = reader.readDouble();
        matchingTangentLengthAtStart = reader.readDouble();
        matchingTangentLengthAtEnd = reader.readDouble();
        vKnots = reader.readDouble();
        // The base class data sit in the middle of the record, after the five values above, so
        // this call cannot move to the start of the method.
        super.readDataFrom(reader);
        tangentVector = reader.readVector();
        if (reader.getFileFormatVersion() < VERSION_21200) {
            underlyingSurface = AcisSurfacePrimitive.read(reader);
        }
        tangentFactor = reader.readDouble();

        if (reader.getFileFormatVersion() >= LOFT_LAW_VERSION) {
            // The law is built straight from the reader, and writeDataTo has it write itself back
            // at the same point.
            law = new AcisLaw(reader);
            if (reader.getFileFormatVersion() >= LOFT_PCURVE_VERSION) {
                parameterCurve = AcisParameterSpaceCurvePrimitive.read(reader);
            }
        }
    }

    @Override
    public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
        writer.writeDouble(tangentLengthAtStart);
        writer.writeDouble(tangentLengthAtEnd);
        writer.writeDouble(matchingTangentLengthAtStart);
        writer.writeDouble(matchingTangentLengthAtEnd);
        writer.writeDouble(vKnots);
        super.writeDataTo(writer);
        writer.writeVector(tangentVector);
        if (writer.getFileFormatVersion() < VERSION_21200) {
            AcisSurfacePrimitive.write(writer, underlyingSurface);
        }
        writer.writeDouble(tangentFactor);

        if (writer.getFileFormatVersion() >= LOFT_LAW_VERSION) {
            // The law is written only under the same version test that read it, so in files from
            // LOFT_LAW_VERSION on it is expected to have been read.
            law.writeDataTo(writer);
            if (writer.getFileFormatVersion() >= LOFT_PCURVE_VERSION) {
                AcisParameterSpaceCurvePrimitive.write(writer, parameterCurve);
            }
        }
    }
}
