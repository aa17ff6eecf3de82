package unnamed;

/**
 * Passes each command to the visitor. The reader is stored but not used by perform.
 */
class EntityWriterAction implements Action<ProxyCommand>
{
    final EntityVisitor writer;
    final ProxyReader document;

    EntityWriterAction(ProxyReader reader, EntityVisitor visitor)
    {
        this.document = reader;
        this.writer = visitor;
    }

    @Override
    public void perform(ProxyCommand command)
    {
        command.accept(writer);
    }
}
