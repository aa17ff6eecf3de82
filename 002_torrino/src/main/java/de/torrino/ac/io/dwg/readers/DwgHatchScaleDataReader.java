/*
 * Shared reading for hatch annotation-scale context data: the pattern definition lines, the
 * scaling and direction, then one boundary override per source boundary path. Subclasses reach it
 * through readEntityRelatedData, which forwards to the static readContextData. Pattern lines and
 * boundary paths are decoded with the same static helpers the HATCH reader uses, so both layouts
 * are parsed by one piece of code.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAnnotationScaleContextData;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcHatch.BoundaryTypeFlags;
import de.torrino.ac.db.AcHatch.MultiEdgeBoundaryPath;
import de.torrino.ac.db.AcHatch.PolylineBoundaryPath;
import de.torrino.ac.db.context.HatchScaleData;
import de.torrino.ac.db.context.HatchScaleData.MultiEdgeBoundaryPathOverride;
import de.torrino.ac.db.context.HatchScaleData.NoOverride;
import de.torrino.ac.db.context.HatchScaleData.PolylineBoundaryOverride;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

abstract class DwgHatchScaleDataReader<T extends AcAnnotationScaleContextData<T,C>, C extends HatchScaleData<C>>
        extends DwgAnnotationScaleContextDataReader<T, C>
{
    @Override
    protected void readEntityRelatedData(@NotNull DwgReader dwgReader, @NotNull ObjectReadInfo readInfo, @NotNull AcHandledObject<?> acEntity, @NotNull C contextData) throws IOException
    {
        readContextData(dwgReader, contextData);
    }

    static <T extends AcAnnotationScaleContextData<T, C>, C extends HatchScaleData<C>>
    void readContextData(@NotNull DwgReader dwgReader, @NotNull C contextData) throws IOException
    {
        // The count is routed through Primitives.unsigned, matching the unsigned short given for
        // this field in the HATCH and context data layouts.
        final int patternDataNumber = Primitives.unsigned(dwgReader.readBitShort());
        for (int i = 0; i < patternDataNumber; ++i)
        {
            contextData.addPatternLineData(DwgHatchReader.readPatternLineData(dwgReader));
        }
        contextData.setHatchPatternScaling(dwgReader.readBitDouble());
        contextData.setHatchPatternDirection(dwgReader.readBitVector3D());

        // Exactly one override is added per entry, unchanged ones included, so the override list
        // keeps the same order and length as the source boundary paths.
        final int overrideNumber = dwgReader.readBitLong();
        for (int i = 0; i < overrideNumber; ++i)
        {
            final EnumBitMask<BoundaryTypeFlags> boundaryType = BoundaryTypeFlags.fromInternal(dwgReader.readBitLong());
            final boolean isUnchanged = dwgReader.readBool();
            if (!isUnchanged)
            {
                // Either the Polyline or the Annotative bit selects the polyline layout; the
                // multi-edge helper asserts that Polyline is clear, which holds in the else
                // branch. Unlike DwgHatchReader.readBoundaryPath, neither helper reads
                // source-object handles, so no handle count follows a path here.
                if (boundaryType.isSet(BoundaryTypeFlags.Polyline) || boundaryType.isSet(BoundaryTypeFlags.Annotative))
                {
                    final PolylineBoundaryPath boundaryPath = DwgHatchReader.readPolylineBoundaryPath(dwgReader, boundaryType);
                    contextData.addBoundaryPathOverride(new PolylineBoundaryOverride(boundaryPath));
                }
                else
                {
                    final MultiEdgeBoundaryPath boundaryPath = DwgHatchReader.readMultiEdgeBoundaryPath(dwgReader, boundaryType);
                    contextData.addBoundaryPathOverride(new MultiEdgeBoundaryPathOverride(boundaryPath));
                }
            }
            else
            {
                contextData.addBoundaryPathOverride(new NoOverride(boundaryType));
            }
        }
    }
}
