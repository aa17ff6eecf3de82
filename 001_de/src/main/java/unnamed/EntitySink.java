/*
 * Property sink bound to one entity. Each property setter writes straight into that entity, and
 * getHandle returns the entity's handle. connect passes the stream and the entity to the connector
 * stored by setConnector, so setConnector has to come first. Without a connector the entity stays
 * unlinked and only a debug message is logged. Other values are handled by DwgObjectAdapter, which
 * is built from the same stream and entity.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Material;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.util.debug.Debug;

class EntitySink extends DwgObjectAdapter implements PropertySink {
    private final AcadEntity<?> entity;
    /**
     * Null until setConnector is called; connect checks for that.
     */
    private EntityConnector connector;

    public EntitySink(DwgFormatReader stream, AcadEntity<?> entity) {
        super(stream, entity);
        this.entity = entity;
    }

    @Override
    public void setConnector(EntityConnector connector) {
        this.connector = connector;
    }

    @Override
    public void connect() {
        if (this.connector == null) {
            Debug.d("Connecting entity %0 without connector!", this.entity);
            // Returns without throwing, so reading goes on with the entity unconnected.
            return;
        }

        this.connector.connectEntity(this.stream, this.entity);
    }

    @Override
    public void setLayer(LayerRecord data) {
        this.entity.setLayer(data);
    }

    @Override
    public void setColor(Colour point) {
        this.entity.setColor(point);
    }

    @Override
    public void setLinetypeScale(double value) {
        this.entity.setLtScale(value);
    }

    @Override
    public void setInvisible(boolean value) {
        this.entity.setInvisible(value);
    }

    @Override
    public void setPlotStyle(Handle upperKey) {
        this.entity.setPlotStyle(upperKey);
    }

    @Override
    public void setMaterial(Material ref) {
        this.entity.setMaterial(ref);
    }

    @Override
    public void setLineWeight(short value) {
        this.entity.setLineWeight(value);
    }

    @Override
    public void setProxyGraphics(byte[] bytes) {
        this.entity.setProxyGraphics(bytes);
    }

    @Override
    public void setLineType(LinetypeTableRecord value) {
        this.entity.setLineType(value);
    }

    @Override
    public Handle getHandle() {
        return this.entity.getHandle();
    }
}
