package de.torrino.ac.db.context;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcHatch;
import de.torrino.ac.db.CloneContext;
import de.torrino.annotation.NotNull;

/**
 * Hatch scale context data.
 *
 */
public class HatchScaleContextData extends HatchScaleData<HatchScaleContextData> {

    /**
     * The DXF class name is defined for this type.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbHatchScaleContextData";
    
    /**
     * Creates an empty instance.
     */
    public HatchScaleContextData() {
        // nothing to do
    }

    /**
     * Initializing constructor.
     *
     * @param hatch the hatch to clone the values from
     */
    public HatchScaleContextData(@NotNull AcHatch hatch) {
        super(hatch);
    }

    /**
     * Clones a hatch scale context data object.
     *
     * @param original original object to clone
     * @param cloneContext the clone context
     */
    HatchScaleContextData(@NotNull HatchScaleContextData original, @NotNull CloneContext cloneContext) {
        super(original, cloneContext);
    }

    @NotNull
    @Override
    public HatchScaleContextData getDeepCopy(@NotNull CloneContext ctx) {
        // The clone context is forwarded so the superclass can clone what it needs.
        return new HatchScaleContextData(this, ctx);
    }

    /**
     * Nothing in this class refers to other handled objects, so nothing is collected.
     */
    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        // class has no references
    }
}
