package unnamed;

import java.io.PrintStream;

/**
 * Prints each command with an empty indent. The reader is stored but not used by perform.
 */
class EntityPrinterAction implements Action<ProxyCommand>
{
    final PrintStream stream;
    final ProxyReader document;

    EntityPrinterAction(ProxyReader reader, PrintStream stream)
    {
        this.document = reader;
        this.stream = stream;
    }

    @Override
    public void perform(ProxyCommand command)
    {
        command.print(stream, "");
    }
}
