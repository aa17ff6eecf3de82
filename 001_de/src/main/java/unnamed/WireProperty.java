/*
 * Converts a boolean to one of two tag words and back; each constant is a BoolTagCodec that is
 * given the words for its two states.
 */
package unnamed;

public interface WireProperty {
    WireProperty SENSE = new BoolTagCodec("forward", "reversed");
    WireProperty SIDEDNESS = new BoolTagCodec("single", "double");
    WireProperty DIRECTION = new BoolTagCodec("out", "in");
    WireProperty SURFACE_SIDE = new BoolTagCodec("surf2", "surf1");

    String tagFor(boolean b);

    boolean parseTag(String tag) throws SatException;

}
