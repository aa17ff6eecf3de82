/*
 * Builds annotation-scale copies of layers and reads back the markers that identify them. A scale
 * layer is named from its parent layer, the scale and an optional viewport suffix. On creation it
 * copies the parent's properties, receives the annotative decomposition extended data, and stores
 * its origins as an XRecord in its extension dictionary. getAnnotationScaleOrigins reads those
 * origins back only when both markers are present, and createAnnotationScaleLayer uses it to
 * decide whether an existing layer with the computed name may be reused.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotativeSetup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Helper methods for composing drawings.
 */
class Composition {

    private Composition() {
        // not to be instantiated
    }

    /**
     * Extension dictionary key of the record describing the origins of an annotation scale layer.
     */
    public static final String XDICT_KEY_LAYER_SCALE_INFO = "ASDK_XREC_ANNO_SCALE_INFO";

    public static final String LAYER_SCALE_SEPARATOR = " @ ";

    @NotNull
    static AcLayer createAnnotationScaleLayer(@NotNull AcLayer parent, @NotNull AcScale scale) {
        // Without a viewport argument no viewport suffix is added, while the three-argument
        // overload always adds one.
        return createAnnotationScaleLayer(parent, scale, null, false);
    }

    @NotNull
    static AcLayer createAnnotationScaleLayer(@NotNull AcLayer parent, @NotNull AcScale scale, @Nullable AcViewport viewport) {
        return createAnnotationScaleLayer(parent, scale, viewport, true);
    }

    @NotNull
    static AcLayer createAnnotationScaleLayer(@NotNull AcLayer parent, @NotNull AcScale scale, @Nullable AcViewport viewport, boolean addViewport) {
        parent.checkSameDrawing(scale);
        if (viewport != null) {
            parent.checkSameDrawing(viewport);
        }
        Drawing drawing = parent.getDrawing();
        String vpSuffix;
        if (addViewport) {
            if (viewport == null) {
                vpSuffix = " VPModel";
            } else {
                final int viewportIndex = drawing.getModelViewportIndex(viewport);
                vpSuffix = " VP" + viewportIndex;
            }
        } else {
            vpSuffix = "";
        }
        // For parent "Dims" and a scaling factor that prints as 0.5, the name is "Dims @ 0.5"; it
        // becomes "Dims @ 0.5 VPModel" for a null viewport with addViewport, or "Dims @ 0.5 VP2"
        // for a viewport at model index 2.
        String layerName = String.format("%s%s%s%s", parent.getName(), LAYER_SCALE_SEPARATOR, scale.getScalingFactor(), vpSuffix);
        AcLayer targetLayer = drawing.getLayer(layerName);
        if (targetLayer != null) {
            AcLayer.AnnotativeRecomposition scaleInfo = getAnnotationScaleOrigins(targetLayer);
            // An existing layer is reused only if its stored origins name this very parent and
            // scale, compared by reference. A layer without origins, or with other origins, makes
            // the call throw rather than being overwritten.
            if (scaleInfo == null  ||  scaleInfo.getOriginalLayer() != parent  ||  scaleInfo.getScale() != scale) {
                throw new AcInternalException(String.format("Cannot create annotated layer \"%s\" because a layer with the same name but different origins already exists!", layerName));
            }
        } else {
            AcLayer.AnnotativeRecomposition scaleInfo = new AcLayer.AnnotativeRecomposition((short) 1, scale, parent, viewport, addViewport);
            targetLayer = drawing.createLayer(layerName);
            targetLayer.setPropertiesFrom(parent);

            // The extended data must be set as well as the XRecord, because
            // getAnnotationScaleOrigins ignores the record when the extended data is missing.
            setAnnotativeDecompositionToEED(targetLayer);
            AcXRecord recomposition = scaleInfo.toXRecord();
            AcDictionary dict = targetLayer.requireExtensionDictionary();
            dict.addEntry(XDICT_KEY_LAYER_SCALE_INFO, recomposition);
        }
        return targetLayer;
    }

    @Nullable
    static AcLayer.AnnotativeRecomposition getAnnotationScaleOrigins(@NotNull AcLayer layer) {
        AnnotativeSetup eed = getAnnotativeDecompositionFromEED(layer);
        if (eed != null) {
            AcXRecord xrec = layer.getExtensionObject(XDICT_KEY_LAYER_SCALE_INFO, AcXRecord.class);
            AcLayer.AnnotativeRecomposition scaleInfo = xrec == null ? null : AcLayer.AnnotativeRecomposition.fromXRecord(xrec);
            if (scaleInfo != null) {
                return scaleInfo;
            }
        }
        return null;
    }

    static void setAnnotativeDecompositionToEED(@NotNull AcHandledObject<?> object) {
        AnnotativeSetup.OnOn.setForDecomposition(object);
    }

    static void setAnnotativeMTextDecompositionToEED(@NotNull AcHandledObject<?> object) {
        AnnotativeSetup.OnOn.setForMTextDecomposition(object);
    }

    @Nullable
    static AnnotativeSetup getAnnotativeDecompositionFromEED(@NotNull AcHandledObject<?> object) {
        return AnnotativeSetup.getFrom(object.getExtendedData("AcadAnnotativeDecomposition"));
    }

    @Nullable
    static AnnotativeSetup getAnnotativeMTextDecompositionFromEED(@NotNull AcHandledObject<?> object) {
        return AnnotativeSetup.getFrom(object.getExtendedData("AcadAnnotativeMTextDecomposition"));
    }

    @Nullable
    static AnnotativeSetup getAnyAnnotativeSetupFromEED(@NotNull AcHandledObject<?> object) {
        // Prefers the plain decomposition marker and otherwise returns whatever the MText lookup
        // gives.
        AnnotativeSetup setup = getAnnotativeDecompositionFromEED(object);
        if (setup != null) {
            return setup;
        }
        return getAnnotativeMTextDecompositionFromEED(object);
    }
}
