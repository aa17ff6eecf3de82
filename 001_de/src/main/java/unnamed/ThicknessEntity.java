/*
 * A command with type code 25 that holds one double, read straight from the reader. accept passes
 * it to visitWidth, and a dump prints it as "thickness".
 */
package unnamed;

import java.io.PrintStream;

public class ThicknessEntity extends DumpableRecord
{
    private final double thickness;

    /* package private */ ThicknessEntity(ProxyReader reader)
    {
        thickness = reader.readDouble();
    }

    @Override
    public int getTypeCode()
    {
        return 25;
    }

    @Override
    public String getName()
    {
        return "Thickness";
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visitWidth(thickness);
    }

    @Override
    protected void dumpDetails(PrintStream stream, String indent)
    {
        stream.printf("%s%20s: %s\n", indent, "thickness", thickness);
    }
}
