package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Material;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ObservablePropertySink implements PropertySink {
    private PropertySink delegate;
    private Runnable     pendingAction;

    public ObservablePropertySink(Document doc) {this.delegate = new CollectingAccessor(doc);}

    @Override
    public void setOwnerHandle(Handle value) {
        this.delegate.setOwnerHandle(value);
        // pendingAction is set only by whenAvailable; it runs at most once.
        Runnable action = this.pendingAction;
        this.pendingAction = null;
        if (action != null) action.run();
    }

    @Override
    public Handle getOwnerHandle(Document doc) {
        return this.delegate.getOwnerHandle(doc);
    }

    @Override
    public void setLongValue(long value) {
        this.delegate.setLongValue(value);
    }

    @Override
    public long getLongValue() {
        return this.delegate.getLongValue();
    }

    @Override
    public void setReference(Handle value) {
        this.delegate.setReference(value);
    }

    @Override
    public void setXDictionary(Dictionary flags) {
        this.delegate.setXDictionary(flags);
    }

    @Override
    public void setStyle(NamedGroup style) {
        this.delegate.setStyle(style);
    }

    @Override
    public void setConnector(EntityConnector connector) {
        this.delegate.setConnector(connector);
    }

    @Override
    public void connect() {
        this.delegate.connect();
    }

    /**
     * Runs the action now if a value exists; otherwise keeps it for the next setOwnerHandle. A second
     * pending action replaces the first.
     */
    public void whenAvailable(Document doc, Runnable action) {
        if (this.delegate.getOwnerHandle(doc) != null) action.run();
        else this.pendingAction = action;
    }

    @Override
    public void setLayer(LayerRecord data) {
        this.delegate.setLayer(data);
    }

    @Override
    public void setColor(Colour point) {
        this.delegate.setColor(point);
    }

    @Override
    public void setLinetypeScale(double value) {
        this.delegate.setLinetypeScale(value);
    }

    @Override
    public void setInvisible(boolean value) {
        this.delegate.setInvisible(value);
    }

    @Override
    public void setPlotStyle(Handle upperKey) {
        this.delegate.setPlotStyle(upperKey);
    }

    @Override
    public void setMaterial(Material ref) {
        this.delegate.setMaterial(ref);
    }

    @Override
    public void setLineWeight(short value) {
        this.delegate.setLineWeight(value);
    }

    @Override
    public void setProxyGraphics(byte[] bytes) {
        this.delegate.setProxyGraphics(bytes);
    }

    @Override
    public void setLineType(LinetypeTableRecord value) {
        this.delegate.setLineType(value);
    }

    @Override
    public Handle getHandle() {
        return this.delegate.getHandle();
    }

    /**
     * The new sink is handed to the current delegate before it replaces it, so calls still
     * reaching the old sink are passed on. This cast needs the delegate to still be the
     * CollectingAccessor from the constructor, so it works only once.
     */
    public void attachEntity(DwgFormatReader stream, AcadEntity<?> object) {
        EntitySink delegate = new EntitySink(stream, object);
        ((CollectingAccessor) this.delegate).copyTo(delegate);
        this.delegate = delegate;
    }
}
