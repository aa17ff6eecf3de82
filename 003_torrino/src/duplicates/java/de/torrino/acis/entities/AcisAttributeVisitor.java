/*
 * Declares one visit overload per concrete attribute class, for double dispatch: a subclass's
 * accept(AcisAttributeVisitor) passes itself and the compiler picks the overload by that
 * subclass's static type. AcisAttribute.accept(AcisEntityVisitor) casts into this interface, so
 * entity visitors that meet attributes must implement it too. There are no default methods, so
 * adding an attribute class means adding an overload here and in every implementation.
 */
package de.torrino.acis.entities;

import de.torrino.acis.entities.attr.AcadSolidHistoryPerSubEntAttribute;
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
 * No overload takes AcisAttribute or any shared intermediate type, so an implementation that wants
 * common handling for related classes must route each overload to that code itself.
 */
public interface AcisAttributeVisitor
{
    /**
     * The parameter is the attribute being visited; callers pass the attribute itself, never null.
     */
    void visit(@NotNull final AcisSystemCaptureInfoAttribute entity);

    void visit(@NotNull final AcisTslColorAttribute entity);

    void visit(@NotNull final AcisStandardDisplayAttribute entity);

    /**
     * The following classes each get their own method; an implementation gets no fallback between
     * them.
     */
    void visit(@NotNull final AcisEyeAttachBodyAttribute entity);

    void visit(@NotNull final AcisEyeAttachFaceAttribute entity);

    void visit(@NotNull final AcisEyeAttachMeshAttribute entity);

    void visit(@NotNull final AcisEyeAttachPointListAttribute entity);

    void visit(@NotNull final AcisEyeCoparAttribute entity);

    void visit(@NotNull final AcisEyeEparAttribute entity);

    void visit(@NotNull final AcisEyeRefinementVertexTemplateAttribute entity);

    void visit(@NotNull final AcisStandardIdAttribute entity);

    void visit(@NotNull final AcisSystemIntersectionLinkAttribute entity);

    void visit(@NotNull final AcisGenericNamedEntityReferenceAttribute entity);

    /**
     * Each typed variant below has its own overload, so handling this class does not cover the
     * typed ones that follow it.
     */
    void visit(@NotNull final AcisGenericNamedAttribute entity);

    void visit(@NotNull final AcisGenericNamedInt64Attribute entity);

    void visit(@NotNull final AcisGenericNamedIntegerAttribute entity);

    void visit(@NotNull final AcisGenericNamedPointerAttribute entity);

    void visit(@NotNull final AcisGenericNamedPositionAttribute entity);

    void visit(@NotNull final AcisGenericNamedRealAttribute entity);

    void visit(@NotNull final AcisGenericNamedStringAttribute entity);

    void visit(@NotNull final AcisGenericNamedVectorAttribute entity);

    /**
     * This group also has no shared entry; each typed variant has to be handled separately.
     */
    void visit(@NotNull final AcisStandardNamedAttribute entity);

    void visit(@NotNull final AcisStandardNamedIntegerAttribute entity);

    void visit(@NotNull final AcisStandardNamedLogicalAttribute entity);

    void visit(@NotNull final AcisStandardNamedPositionAttribute entity);

    void visit(@NotNull final AcisStandardNamedRealAttribute entity);

    void visit(@NotNull final AcisStandardNamedStringAttribute entity);

    void visit(@NotNull final AcisStandardNamedVectorAttribute entity);

    void visit(@NotNull final AcisStandardNoMergeAttribute entity);

    void visit(@NotNull final AcisStandardOleAttribute entity);

    /**
     * The classes from here through the Epar variant are separate targets; none is reached through
     * another.
     */
    void visit(@NotNull final AcisRenderAttribute entity);

    void visit(@NotNull final AcisRenderAttachBodyAttribute entity);

    void visit(@NotNull final AcisRenderAttachFaceAttribute entity);

    void visit(@NotNull final AcisRenderCoparAttribute entity);

    void visit(@NotNull final AcisRenderEparAttribute entity);

    void visit(@NotNull final AcisStandardRgbAttribute entity);

    void visit(@NotNull final AcisSgPidNameAttribute entity);

    void visit(@NotNull final AcisSgStiRelAttribute entity);

    void visit(@NotNull final AcadSolidHistoryPerSubEntAttribute entity);

    void visit(@NotNull final AcisSystemVertexEdgeAttribute entity);

    /**
     * The last classes each need their own implementation, as with all overloads here.
     */
    void visit(@NotNull final AdeskColorAttribute entity);

    void visit(@NotNull final AdeskExtendedColorAttribute entity);

    void visit(@NotNull final AdeskMaterialAttribute entity);

    void visit(@NotNull final AdeskMaterialMapperAttribute entity);

    void visit(@NotNull final AdeskSplineDataAttribute entity);
}
