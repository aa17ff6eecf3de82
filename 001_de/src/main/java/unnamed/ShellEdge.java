/*
 * Edge of a shell face stored as two absolute vertex indices; its endpoints are looked up in the
 * owning ShellObject on every call, and label prints them as Edge(start -> end).
 */
package unnamed;

public class ShellEdge extends ShellEdgeBase {
    private final int startIndex;
    private final int endIndex;
    final ShellObject shell;

    ShellEdge(final ShellObject shell, final int startVIndex, final int endVIndex) {
        this.shell = shell;
        this.startIndex = startVIndex;
        this.endIndex = endVIndex;
    }

    @Override
    public ShellVertex getStartVertex() {
        return shell.getVertex(startIndex);
    }

    @Override
    public ShellVertex getEndVertex() {
        return shell.getVertex(endIndex);
    }

    @Override
    protected String label() {
        return String.format("Edge(%d -> %d)", startIndex, endIndex);
    }
}
