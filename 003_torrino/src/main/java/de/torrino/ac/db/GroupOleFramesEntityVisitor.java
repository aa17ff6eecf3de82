package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Visitor that sends both OLE frame kinds to visitOleFrame.
 */
public interface GroupOleFramesEntityVisitor extends AcEntityVisitor {

    /**
     * Handle any OLE frame.
     * @param oleFrame the OLE frame
     */
    void visitOleFrame(@NotNull AcOleBase<?> oleFrame);

    @Override
    default void visit(@NotNull AcOleFrame entity) {
        visitOleFrame(entity);
    }

    /**
     * Both frame generations share one handler through their common base type.
     */
    @Override
    default void visit(@NotNull AcOle2Frame entity) {
        visitOleFrame(entity);
    }
}
