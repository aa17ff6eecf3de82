/*
 * Declares one visit overload for each concrete attribute class, which gives double dispatch over
 * attribute types. AcisAttribute.accept(AcisEntityVisitor) casts the visitor it receives to this
 * interface before calling the abstract accept, so any visitor passed to an attribute entity must
 * also implement this interface, or the cast throws ClassCastException. Java picks the overload at
 * compile time from the argument's static type. No overload takes AcisAttribute itself, so a call
 * must pass a concrete attribute type.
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
 * Visitor for different attribute types.
 */
public interface AcisAttributeVisitor {
    /**
     * Every overload returns void, so an implementation keeps whatever it gathers in its own
     * fields. No overload declares a checked exception, so an AcisException cannot escape from
     * visit without being wrapped.
     */
    void visit(@NotNull AcisSystemCaptureInfoAttribute srcInfoAttribute);

    void visit(@NotNull AcisTslColorAttribute tslColorAttribute);

    void visit(@NotNull AcisStandardDisplayAttribute displayAttribute);

    void visit(@NotNull AcisEyeAttachBodyAttribute eyeAttachBodyAttribute);

    void visit(@NotNull AcisEyeAttachFaceAttribute eyeAttachFaceAttribute);

    void visit(@NotNull AcisEyeAttachMeshAttribute eyeAttachMeshAttribute);

    void visit(@NotNull AcisEyeAttachPointListAttribute eyeAttachPointListAttribute);

    void visit(@NotNull AcisEyeCoparAttribute eyeCoparAttribute);

    void visit(@NotNull AcisEyeEparAttribute eyeEparAttribute);

    void visit(@NotNull AcisEyeRefinementVertexTemplateAttribute eyeRvtAttribute);

    /**
     * Which overload runs depends only on the declared parameter type. The parameter names differ
     * from method to method and have no effect on dispatch.
     */
    void visit(@NotNull AcisStandardIdAttribute attribute);

    void visit(@NotNull AcisSystemIntersectionLinkAttribute intersectionLinkAttribute);

    /**
     * This overload is selected for AcisGenericNamedEntityReferenceAttribute arguments. The
     * parameter name it uses plays no part in that choice.
     */
    void visit(@NotNull AcisGenericNamedEntityReferenceAttribute namedPositionAttribute);

    /**
     * Where one listed class extends another, Java picks the most specific overload that matches
     * the argument's static type. Which visit body runs therefore depends on how the caller typed
     * the argument.
     */
    void visit(@NotNull AcisGenericNamedAttribute namedAttribute);

    void visit(@NotNull AcisGenericNamedInt64Attribute namedInt64Attribute);

    void visit(@NotNull AcisGenericNamedIntegerAttribute namedIntegerAttribute);

    void visit(@NotNull AcisGenericNamedPointerAttribute namedPointerAttribute);

    void visit(@NotNull AcisGenericNamedPositionAttribute namedPositionAttribute);

    void visit(@NotNull AcisGenericNamedRealAttribute namedRealAttribute);

    void visit(@NotNull AcisGenericNamedStringAttribute namedStringAttribute);

    void visit(@NotNull AcisGenericNamedVectorAttribute namedVectorAttribute);

    /**
     * The standard named overloads are separate from the generic named ones above. A visitor that
     * handles both kinds the same way must implement each overload on its own.
     */
    void visit(@NotNull AcisStandardNamedAttribute namedAttribute);

    void visit(@NotNull AcisStandardNamedIntegerAttribute namedIntegerAttribute);

    void visit(@NotNull AcisStandardNamedLogicalAttribute namedLogicalAttribute);

    void visit(@NotNull AcisStandardNamedPositionAttribute namedPositionAttribute);

    void visit(@NotNull AcisStandardNamedRealAttribute namedRealAttribute);

    void visit(@NotNull AcisStandardNamedStringAttribute namedStringAttribute);

    void visit(@NotNull AcisStandardNamedVectorAttribute namedVectorAttribute);

    void visit(@NotNull AcisStandardNoMergeAttribute noMergeAttribute);

    void visit(@NotNull AcisStandardOleAttribute oleAttribute);

    /**
     * Declaration order has no influence on overload resolution. Grouping related types here only
     * makes it easier to see which attribute classes are covered.
     */
    void visit(@NotNull AcisRenderAttribute renderAttribute);

    void visit(@NotNull AcisRenderAttachBodyAttribute renderAttachBodyAttribute);

    void visit(@NotNull AcisRenderAttachFaceAttribute renderAttachFaceAttribute);

    void visit(@NotNull AcisRenderCoparAttribute renderCoparAttribute);

    /**
     * Selected for AcisRenderEparAttribute arguments. The parameter name matches the one in the
     * AcisRenderAttribute overload, but the declared types keep the two methods distinct.
     */
    void visit(@NotNull AcisRenderEparAttribute renderAttribute);

    void visit(@NotNull AcisStandardRgbAttribute rgbAttribute);

    void visit(@NotNull AcisSgPidNameAttribute sgPidNameAttribute);

    void visit(@NotNull AcisSgStiRelAttribute sgRelation);

    /**
     * Like every overload here, this one has no default body. Each implementing visitor must
     * provide it, even if it does nothing with this attribute type.
     */
    void visit(@NotNull AcisEntityIdBsiAttribute entityIdAttribute);

    void visit(@NotNull AcadSolidHistoryPerSubEntAttribute historyAttribute);

    void visit(@NotNull AcisSystemVertexEdgeAttribute vertexEdgeAttribute);

    void visit(@NotNull AdeskColorAttribute colorAttribute);

    void visit(@NotNull AdeskExtendedColorAttribute extendedColorAttribute);

    void visit(@NotNull AdeskMaterialAttribute materialAttribute);

    void visit(@NotNull AdeskMaterialMapperAttribute materialMapperAttribute);

    /**
     * Adding an overload for a new attribute class stops every implementing class from compiling
     * until it implements the new method, because none of these methods has a default body.
     */
    void visit(@NotNull AdeskSplineDataAttribute splineDataAttribute);
}
