/*
 * Implements the attribute visitor with one visit overload per attribute type, and every body here
 * is empty. Each method ignores its argument, returns nothing and throws nothing, so any attribute
 * kind a subclass does not handle is skipped without notice. The class has no fields, so an
 * instance keeps no state between calls, and the order in which attributes are visited makes no
 * difference to it. The overloads differ only in their parameter type, so a subclass replaces a
 * given no-op only by declaring that exact type.
 */
package de.torrino.acis.entities;

import de.torrino.acis.entities.attr.AcadSolidHistoryPerSubEntAttribute;
import de.torrino.acis.entities.attr.AcisEntityIdBsiAttribute;
import de.torrino.acis.entities.attr.AcisEyeAttachBodyAttribute;
import de.torrino.acis.entities.attr.AcisEyeAttachFaceAttribute;
import de.torrino.acis.entities.attr.AcisEyeAttachMeshAttribute;
import de.torrino.acis.entities.attr.AcisEyeAttachPointListAttribute;
import de.torrino.acis.entities.attr.AcisEyeCoparAttribute;
import de.torrino.acis.entities.attr.AcisEyeEparAttribute;
import de.torrino.acis.entities.attr.AcisEyeRefinementVertexTemplateAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedEntityReferenceAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedInt64Attribute;
import de.torrino.acis.entities.attr.AcisGenericNamedIntegerAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedPointerAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedPositionAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedRealAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedStringAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedVectorAttribute;
import de.torrino.acis.entities.attr.AcisRenderAttachBodyAttribute;
import de.torrino.acis.entities.attr.AcisRenderAttachFaceAttribute;
import de.torrino.acis.entities.attr.AcisRenderAttribute;
import de.torrino.acis.entities.attr.AcisRenderCoparAttribute;
import de.torrino.acis.entities.attr.AcisRenderEparAttribute;
import de.torrino.acis.entities.attr.AcisSgPidNameAttribute;
import de.torrino.acis.entities.attr.AcisSgStiRelAttribute;
import de.torrino.acis.entities.attr.AcisStandardDisplayAttribute;
import de.torrino.acis.entities.attr.AcisStandardIdAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedIntegerAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedLogicalAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedPositionAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedRealAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedStringAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedVectorAttribute;
import de.torrino.acis.entities.attr.AcisStandardNoMergeAttribute;
import de.torrino.acis.entities.attr.AcisStandardOleAttribute;
import de.torrino.acis.entities.attr.AcisStandardRgbAttribute;
import de.torrino.acis.entities.attr.AcisSystemCaptureInfoAttribute;
import de.torrino.acis.entities.attr.AcisSystemIntersectionLinkAttribute;
import de.torrino.acis.entities.attr.AcisSystemVertexEdgeAttribute;
import de.torrino.acis.entities.attr.AcisTslColorAttribute;
import de.torrino.acis.entities.attr.AdeskColorAttribute;
import de.torrino.acis.entities.attr.AdeskExtendedColorAttribute;
import de.torrino.acis.entities.attr.AdeskMaterialAttribute;
import de.torrino.acis.entities.attr.AdeskMaterialMapperAttribute;
import de.torrino.acis.entities.attr.AdeskSplineDataAttribute;
import de.torrino.annotation.NotNull;

/**
 * A visitor implementation for receiving {@link AcisAttribute}s. All methods do nothing.
 * To create a customized attribute processor, it is probably best to extend
 * {@link AcisBasicAttributeVisitor} and implement the appropriate visit methods.
 *
 * <p>(Of course, other solutions are possible - e.g. implementing the {@link AcisAttributeVisitor} interface
 * and dispatching the {@link AcisAttribute#accept(AcisAttributeVisitor)} to the default or an own visitor for
 * further handling and processing.)</p>
 */
public class AcisBasicAttributeVisitor implements AcisAttributeVisitor {
    /**
     * Does the default operation, which is nothing.
     *
     * @param attr the attribute to handle
     */
    @Override
    public void visit(@NotNull AcisSystemCaptureInfoAttribute attr) {
    }

    /**
     * Like every other overload in this class, this one is left empty. A subclass that overrides
     * only some of these methods keeps the no-ops for the rest, so an attribute it does not handle
     * is skipped rather than reported.
     */
    @Override
    public void visit(@NotNull AcisTslColorAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardDisplayAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisEyeAttachBodyAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisEyeAttachFaceAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisEyeAttachMeshAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisEyeAttachPointListAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisEyeCoparAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisEyeEparAttribute attribute) {
    }

    /**
     * Overriding any one of the eye overloads above does not touch the others. Each eye attribute
     * type has its own method here and needs its own override to be handled.
     */
    @Override
    public void visit(@NotNull AcisEyeRefinementVertexTemplateAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardIdAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisSystemIntersectionLinkAttribute attribute) {
    }

    /**
     * The generic named overloads from here down to the vector variant are separate methods.
     * Overriding one, such as the integer variant, leaves the string, real, position and other
     * variants as no-ops.
     */
    @Override
    public void visit(@NotNull AcisGenericNamedEntityReferenceAttribute attribute) {
    }

    /**
     * The parameter is marked not null, but this body never dereferences it, so a null argument
     * does not fail here. A subclass body that reads the attribute cannot count on that tolerance.
     */
    @Override
    public void visit(@NotNull AcisGenericNamedAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisGenericNamedInt64Attribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisGenericNamedIntegerAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisGenericNamedPointerAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisGenericNamedPositionAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisGenericNamedRealAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisGenericNamedStringAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisGenericNamedVectorAttribute attribute) {
    }

    /**
     * The standard named overloads through the vector variant form a second named group, separate
     * from the generic one above. Handling the generic types does not cover these, and the reverse
     * holds too.
     */
    @Override
    public void visit(@NotNull AcisStandardNamedAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardNamedIntegerAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardNamedLogicalAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardNamedPositionAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardNamedRealAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardNamedStringAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardNamedVectorAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardNoMergeAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardOleAttribute attribute) {
    }

    /**
     * Overriding this overload alone leaves the attach-body, attach-face, copar and epar render
     * overloads below as no-ops. Each of those types must be overridden on its own.
     */
    @Override
    public void visit(@NotNull AcisRenderAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisRenderAttachBodyAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisRenderAttachFaceAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisRenderCoparAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisRenderEparAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisStandardRgbAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisSgPidNameAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisSgStiRelAttribute attribute) {
    }

    /**
     * There is no catch-all method in this class, so an attribute type whose overload is not
     * overridden simply produces no effect. That includes this one and the solid-history overload
     * below.
     */
    @Override
    public void visit(@NotNull AcisEntityIdBsiAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcadSolidHistoryPerSubEntAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AcisSystemVertexEdgeAttribute attribute) {
    }

    /**
     * The four Adesk overloads from here to the end of the class are independent. Handling color
     * here leaves extended color, material, material mapper and spline data as no-ops.
     */
    @Override
    public void visit(@NotNull AdeskColorAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AdeskExtendedColorAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AdeskMaterialAttribute attribute) {
    }

    @Override
    public void visit(@NotNull AdeskMaterialMapperAttribute attribute) {
    }

    /**
     * This is the last overload in the class, and like the others it returns at once. A visitor
     * built from this class with no overrides therefore passes over every attribute type declared
     * here without any effect.
     */
    @Override
    public void visit(@NotNull AdeskSplineDataAttribute attribute) {
    }
}
