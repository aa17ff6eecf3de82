package unnamed;

/**
 * Receives the entities of a SAT model which are handled on their own: the header and the bodies.
 */
public interface SatVisitor
{
    /**
     * Called for each body read.
     *
     * @param body the body
     */
    void visit(Body body);

    /**
     * Called for the header of the model.
     *
     * @param header the header
     */
    void visit(AsmHeader header);
}
