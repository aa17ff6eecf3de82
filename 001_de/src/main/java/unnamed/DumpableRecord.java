package unnamed;

import java.io.PrintStream;

/**
 * Base for proxy graphics records that print their name followed by details indented two more
 * spaces.
 */
abstract class DumpableRecord implements ProxyCommand
{
  // region Overrides

  @Override
  public void print(PrintStream ps, String indent)
  {
    ps.println(getName());
    dumpDetails(ps, indent + "  ");
  }

  // endregion
  // region Methods

  abstract protected void dumpDetails(PrintStream stream, String indent);

  // endregion

  // region Overrides from Object

  @Override
  public String toString()
  {
    // For example "Circle (2)".
    return String.format("%s (%d)", getName(), getTypeCode());
  }

  // endregion
}
