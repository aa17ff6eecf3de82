/*
 * Record of type code 23 holding one line weight, read as an int, passed to visitors and printed
 * in dumps.
 */
package unnamed;

import java.io.PrintStream;

/**
 * Line weight property.
 */
public class LineWeightProperty extends DumpableRecord {
    private final int weight;

    LineWeightProperty(final ProxyReader reader) {
        super();
        weight = reader.readInt();
    }

    @Override
    public int getTypeCode() {
        return 23;
    }

    @Override
    public String getName() {
        return "Line Weight";
    } // getName method

    @Override
    public void accept(final EntityVisitor visitor) {
        // The int is narrowed to short, so a weight outside -32768..32767 wraps; for example,
        // 70000 becomes 4464.
        visitor.visit((short) weight);
    } // accept method

    @Override
    protected void dumpDetails(final PrintStream out, final String indent) {
        out.printf("%s%20s: %s\n", indent, "line weight", weight);
    } // dumpDetails method
}
