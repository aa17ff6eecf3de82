/*
 * Routes a decoded ACIS body into one ModelerGeometry: text bodies are parsed by the geometry's
 * loadFrom, while data already loaded from binary form is stored with setStorage.
 */
package unnamed;

import de.torrino.ac.database.ModelerGeometry;

/**
 * A simple {@link AcisBodySink} implementation connected to a single {@link ModelerGeometry}.
 */
class AcisRecordSink implements AcisBodySink {

    final AcisBodyReader owner;
    final ModelerGeometry geometry;

    AcisRecordSink(final AcisBodyReader owner,
                   final ModelerGeometry geometry) {
        this.owner = owner;
        this.geometry = geometry;
    }

    @Override
    public void acceptText(String body) throws SatException {
        geometry.loadFrom(body);
    }

    @Override
    public void acceptData(final SatLoader extro) {
        geometry.setStorage(extro);
    }

}
