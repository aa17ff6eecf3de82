/*
 * Holds an immutable set of drawing attributes: color, layer, line style, an optional fill flag,
 * an optional entity and an optional affine transformation. Changes produce new instances through
 * withFilled and withTransform. The transformation is copied on the way in and again on the way
 * out, so no caller can alter the stored one.
 */
package de.torrino.ac.model.java2d;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.geom.AffineTransform;

/**
 * Properties used during iteration.
 */
public class AcProperties {
    @NotNull private final AcColor color;
    @NotNull private final AcLayer layer;
    @NotNull private final LineStyle lineStyle;
    @Nullable private final AcEntity<?> entity;
    /**
     * Null means no transformation; copy keeps null as null.
     */
    @Nullable private final AffineTransform transformation;
    @Nullable private final Boolean filled;

    AcProperties(@NotNull AcColor color, @Nullable Boolean filled, @NotNull AcLayer layer, @NotNull LineStyle lineStyle, @Nullable AcEntity<?> entity, @Nullable AffineTransform transformation) {
        this.color = color;
        this.filled = filled;
        this.layer = layer;
        this.lineStyle = lineStyle;
        this.entity = entity;
        this.transformation = copy(transformation);
    }

    @NotNull
    public AcColor getColor() {
        return color;
    }

    @Nullable
    public Boolean getFilled() {
        return filled;
    }

    @Nullable
    public AcEntity<?> getEntity() {
        return entity;
    }

    @NotNull
    public AcLayer getLayer() {
        return layer;
    }

    @NotNull
    public LineStyle getLineStyle() {
        return lineStyle;
    }

    /**
     * Returns a fresh copy each call, so changes to the result do not reach this instance.
     */
    public AffineTransform getTransformation() {
        return copy(transformation);
    }

    @NotNull
    AcProperties withFilled(@Nullable Boolean newFilled) {
        // The null-aware comparison treats two nulls as equal. An unchanged fill value returns the
        // same instance instead of allocating a new one.
        if (newFilled == null ? filled == null : newFilled.equals(filled)) {
            return this;
        }
        return new AcProperties(color, newFilled, layer, lineStyle, entity, transformation);
    }

    /**
     * Unlike withFilled, this always builds a new instance, even for an equal transformation.
     */
    AcProperties withTransform(@Nullable AffineTransform newTransformation) {
        return new AcProperties(color, filled, layer, lineStyle, entity, newTransformation);
    }

    @Nullable
    private static AffineTransform copy(@Nullable AffineTransform t) {
        return t != null ? new AffineTransform(t) : null;
    }
}
