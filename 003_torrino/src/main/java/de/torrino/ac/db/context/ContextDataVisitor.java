package de.torrino.ac.db.context;

import de.torrino.annotation.NotNull;

/**
 * Interface for the visitor pattern for context data (of any category) instances.
 */
public interface ContextDataVisitor
{
    /**
     * One overload per concrete context data type. A new type needs a new overload here and in
     * every visitor.
     */
    void visit(final @NotNull MultiLeaderAnnotationContextData contextData);
}
