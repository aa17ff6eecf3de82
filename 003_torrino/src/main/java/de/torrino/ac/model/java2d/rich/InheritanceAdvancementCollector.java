package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;

/**
 * An {@link RichShapeCollector} to advance all shapes with their inheritance.
 *
 */
public class InheritanceAdvancementCollector extends AbstractBasicRichShapeCollector {

    /**
     * Constructor.
     *
     * @param collectorLayer The start layer.
     * @param collectorLineStyle The start line style.
     */
    public InheritanceAdvancementCollector(@NotNull AcLayer collectorLayer, @NotNull LineStyle collectorLineStyle) {
        super(collectorLayer, collectorLineStyle);
    }

    /**
     * @see RichShapeCollector#addShape(AbstractBasicRichShape)
     */
    @Override
    public void addShape(@NotNull AbstractBasicRichShape richShape) {
        // Only fills missing properties from the top frame. The shape is neither stored nor
        // transformed.
        completeRichShapeProperties(richShape);
    }

}
