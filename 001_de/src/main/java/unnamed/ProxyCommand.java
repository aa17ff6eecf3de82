package unnamed;

import java.io.PrintStream;

/**
 * The shown implementations return the type key their factory is registered under in ProxyReader.
 */
public interface ProxyCommand
	{
	/**
	 * Returns the type code of this proxy command.
	 */
	public int getTypeCode();

	public String getName();

	/**
	 * Accepts a visitor.
	 *
	 * @param visitor the visitor.
	 */
	public void accept(final EntityVisitor visitor);

	void print(PrintStream out, String indent);
	}
