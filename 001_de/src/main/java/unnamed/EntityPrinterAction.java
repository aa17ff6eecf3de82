package unnamed;

import java.io.PrintStream;

/**
 * Prints each command with an empty indent. The reader is stored but not used by accept.
 */
class EntityPrinterAction implements ElementConsumer<ProxyCommand>
{
    final PrintStream stream;
    final ProxyReader document;

    EntityPrinterAction(ProxyReader reader, PrintStream stream)
    {
        this.document = reader;
        this.stream = stream;
    }

    @Override
    public void accept(ProxyCommand command)
    {
        command.print(stream, "");
    }
}
