/*
 * Provides empty bodies for the entity visit overloads of AcisEntityVisitor and takes the
 * attribute visits from AcisBasicAttributeVisitor, so one subclass can handle both entities and
 * their attributes. A subclass overrides only the overloads for the entity types it cares about. A
 * visit for any other type returns without effect, which lets a traversal pass over a whole model
 * without the visitor reacting to each entity.
 */
package de.torrino.acis.entities;

import de.torrino.annotation.NotNull;

/**
 * A visitor implementation for receiving {@link AcisEntity entities} and their attributes. All methods do nothing.
 * To create a customized entity processor, extend this class and implement the appropriate visit methods.
 */
public class AcisBasicEntityVisitor extends AcisBasicAttributeVisitor implements AcisEntityVisitor {
    @Override
    public void visit(@NotNull AcisAsmheader e) {
    }

    @Override
    public void visit(@NotNull AcisBody e) {
    }

    @Override
    public void visit(@NotNull AcisCoedge e) {
    }

    @Override
    public void visit(@NotNull AcisCone e) {
    }

    @Override
    public void visit(@NotNull AcisEdge e) {
    }

    @Override
    public void visit(@NotNull AcisEllipse e) {
    }

    @Override
    public void visit(@NotNull AcisFace e) {
    }

    @Override
    public void visit(@NotNull AcisInterpolatedCurve e) {
    }

    @Override
    public void visit(@NotNull AcisLoop e) {
    }

    @Override
    public void visit(@NotNull AcisLump e) {
    }

    @Override
    public void visit(@NotNull AcisParameterSpaceCurve e) {
    }

    @Override
    public void visit(@NotNull AcisPlane e) {
    }

    @Override
    public void visit(@NotNull AcisPoint e) {
    }

    @Override
    public void visit(@NotNull AcisRefinement e) {
    }

    @Override
    public void visit(@NotNull AcisRenderingHandler e) {
    }

    @Override
    public void visit(@NotNull AcisShell e) {
    }

    @Override
    public void visit(@NotNull AcisSphere e) {
    }

    @Override
    public void visit(@NotNull AcisSplineSurface e) {
    }

    @Override
    public void visit(@NotNull AcisStraight e) {
    }

    @Override
    public void visit(@NotNull AcisSubshell e) {
    }

    /**
     * Tolerant coedge, edge and vertex have overloads separate from those for AcisCoedge, AcisEdge
     * and AcisVertex. A subclass that must handle both kinds therefore overrides both overloads.
     */
    @Override
    public void visit(@NotNull AcisTolerantCoedge e) {
    }

    @Override
    public void visit(@NotNull AcisTolerantEdge e) {
    }

    @Override
    public void visit(@NotNull AcisTolerantVertex e) {
    }

    @Override
    public void visit(@NotNull AcisTorus e) {
    }

    @Override
    public void visit(@NotNull AcisTransform e) {
    }

    @Override
    public void visit(@NotNull AcisVertex e) {
    }

    @Override
    public void visit(@NotNull AcisVertexTemplate e) {
    }

    @Override
    public void visit(@NotNull AcisWire e) {
    }
}
