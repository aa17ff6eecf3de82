/*
 * Shell vertex that knows its absolute index, which it uses for its label and to ask the shell for
 * the averaged normal of the faces around it.
 */
package unnamed;

public class ShellVertex extends ShellVertexBase {
    private final int index;
    final ShellObject shell;

    public ShellVertex(final ShellObject shell, final int index, final Point2 location) {
        super(location);
        this.index = index;
        this.shell = shell;
    }

    @Override
    protected Vec3 computeNormal() {
        return shell.getVertexNormal(index);
    }

    @Override
    protected String label() {
        return String.format("Vertex(%d)", index);
    }
}
