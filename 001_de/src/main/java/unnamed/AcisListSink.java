package unnamed;

import de.torrino.ac.database.ModelerCachedData;

/**
 * A simple {@link AcisBodySink} implementation connected to a single {@link ModelerCachedData}.
 */
class AcisListSink implements AcisBodySink {

    /**
     * Sink that installs the ACIS data as the handler of a ModelerCachedData.
     */
    final AcisBodyReader owner;
    final ModelerCachedData list;

    AcisListSink(final AcisBodyReader owner,
                 final ModelerCachedData list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void acceptText(String body) throws SatException {
        // Text is parsed first and then set, so a parse error leaves the handler unchanged.
        list.setHandler( SatLoader.fromString(body) );
    }

    @Override
    public void acceptData(final SatLoader extro) {
        list.setHandler(extro);
    }

}
