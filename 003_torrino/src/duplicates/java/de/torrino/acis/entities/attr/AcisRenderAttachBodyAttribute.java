/*
 * Marks the body form of the render attachment by its own tag alone. It stores no fields of its
 * own, so reading and writing use the inherited methods, and accept dispatches the visitor to this
 * type's overload.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * A render attachment (body version) ACIS attribute.
 *
 */
public class AcisRenderAttachBodyAttribute extends AcisRenderBaseAttribute {

    public static final String TAG_NAME = combineClass("f_body", AcisRenderBaseAttribute.TAG_NAME);

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }}
