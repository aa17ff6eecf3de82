package unnamed;

final class VisitorAdapter implements SatEntityVisitor
{

    final Triangulation visitor;

    VisitorAdapter(Triangulation visitor)
    {
        this.visitor = visitor;
    }

    /**
     * Forwards each visited entity to its own triangulation hook.
     */
    public void visit(SatEntity entity)
    {
        entity.accept(visitor);
    }
}
