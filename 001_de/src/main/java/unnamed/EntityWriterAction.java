package unnamed;

/**
 * Passes each command to the visitor. The reader is stored but not used by accept.
 */
class EntityWriterAction implements ElementConsumer<ProxyCommand>
{
    final EntityVisitor writer;
    final ProxyReader document;

    EntityWriterAction(ProxyReader reader, EntityVisitor visitor)
    {
        this.document = reader;
        this.writer = visitor;
    }

    @Override
    public void accept(ProxyCommand command)
    {
        command.accept(writer);
    }
}
