/*
 * Loads a SAT text or SAB binary model into an ordered entity list, resolves index
 * cross-references as entities arrive, and can write the list back. readFrom reads the header,
 * then reads entities until readNullableString returns null; each entity is added, visited (bodies
 * and the AsmHeader are recorded), and any bindings waiting for its index are fulfilled.
 * Unregistered names fall back through dash-separated suffixes to a registered factory and are
 * wrapped in NamedCurveWrapper. References to indices not yet read wait in pendingBindings, and
 * any left at the end make the load fail. buildTable feeds the recorded bodies into a
 * Triangulation.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SatLoader implements EntityLookup, SatVisitor {
    private static final Pattern SPLIT_PATTERN = Pattern.compile("-");
    /**
     * Static and shared by every loader; it maps full record names to the factory that creates
     * each entity.
     */
    private static final Map<String, Supplier<SatEntity>> entityFactories = new HashMap<String, Supplier<SatEntity>>();

    static {
        entityFactories.put("asmheader", new AsmHeaderFactory());
        entityFactories.put("body", new BodyFactory());
        entityFactories.put("coedge", new CoedgeFactory());
        entityFactories.put(ConeSurfaceEntity.CONE_SURFACE_NAME, new ConeSurfaceFactory());
        entityFactories.put("curve", new DelegatingCurveFactory());
        entityFactories.put("edge", new EdgeFactory());
        entityFactories.put(EllipseCurve.TYPE_NAME, new EllipseCurveFactory());
        entityFactories.put("face", new FaceFactory());
        entityFactories.put("intcurve-curve", new IntcurveCurveFactory());
        entityFactories.put("loop", new LoopFactory());
        entityFactories.put("lump", new LumpFactory());
        entityFactories.put(PlaneSurfaceEntity.NAME, new PlaneSurfaceFactory());
        entityFactories.put("point", new PointFactory());
        entityFactories.put("shell", new ShellFactory());
        entityFactories.put(StraightCurve.NAME, new StraightCurveFactory());
        entityFactories.put("subshell", new SubshellFactory());
        entityFactories.put("surface", new SurfaceFactory());
        entityFactories.put("transform", new TransformFactory());
        entityFactories.put("vertex", new VertexFactory());
        entityFactories.put("wire", new WireEntityFactory());
    }

    private AcisHeader header;
    private List<SatEntity> entities;
    private List<Body> listeners;
    private AsmHeader owner;
    private final Map<Integer, List<ReferenceListener>> pendingBindings = new HashMap<Integer, List<ReferenceListener>>();

    public void load(String code) throws SatException {
        readFrom(AcisFormat.openText(this, code));
    }

    public void loadBytes(byte[] data) throws SatException {
        readFrom(AcisFormat.openBinary(this, data));
    }

    public void readFrom(ObjectReader reader) throws SatException {
        header = new AcisHeader(reader);
        // The capacity is capped at 256 so that a large record count in the header does not
        // allocate a large list up front.
        entities = new ArrayList<SatEntity>(Math.min(header.getRecordCount(), 256));
        // The per-load lists are rebuilt on each call; pendingBindings is empty after any readFrom
        // that returns normally.
        listeners = new LinkedList<Body>();
        owner = null;
        SatEntity entity;
        while ((entity = readEntity(reader)) != null) {
            // The entity must be in the list before resolveBindings runs, because resolveBindings
            // looks it up through entityAt with index size - 1.
            entities.add(entity);
            entity.acceptVisitor(this);
            resolveBindings(entities.size() - 1);
        }
        // Forward references to indices that no entity ever filled remain here and fail the whole
        // load.
        if (!pendingBindings.isEmpty()) {
            throw new SatException("References in the SAT/SAB code couldn't be solved!");
        }
    }

    private SatEntity readEntity(ObjectReader reader) throws SatException {
        // For binary input readSequenceNumber echoes its argument, so this check can fail only for
        // text input.
        if (reader.readSequenceNumber(entities.size()) != entities.size())
            throw new SatException("Unexpected entity index");
        final String fullName = reader.readNullableString();
        // A null name marks the end of the entity list.
        if (fullName == null) return null;
        Supplier<SatEntity> factory = entityFactories.get(fullName);
        final SatEntity entity;
        if (factory == null) {
            // check superclasses, if any
            String className = fullName;
            // A split limited to 2 drops one leading segment per pass. Example: "x-intcurve-curve"
            // tries "intcurve-curve", which is registered, and stops; "a-b" tries "b" and, finding
            // no factory, falls back to a plain SatEntity.
            String[] parts = SPLIT_PATTERN.split(className, 2);
            while (parts.length == 2) {
                className = parts[1];
                factory = entityFactories.get(className);
                if (factory != null) break;
                parts = SPLIT_PATTERN.split(className, 2);
            }
            final SatEntity supplier = (factory != null) ? factory.get() :
                    new SatEntity();
            // Even when a suffix matched, the entity is wrapped so that its full name is kept.
            entity = new NamedCurveWrapper(fullName, supplier);
        } else {
            entity = factory.get();
        }
        entity.read(reader);
        // The index is set after reading and equals the entity's position in entities, because
        // readFrom appends it next.
        entity.setIndex(entities.size());
        return entity;
    }

    @Override
    public SatEntity entityAt(int index) {
        // Out-of-range indices return null instead of throwing.
        if (index < 0 || index >= entities.size()) return null;
        return entities.get(index);
    }

    @Override
    public void bindEntity(int index, ReferenceListener target) {
        if (index < 0) {
            // A negative index stands for a null reference and is answered at once.
            target.onResolved(null);
            return;
        }
        if (index < entities.size()) {
            target.onResolved(entities.get(index));
            return;
        }
        // Forward references, including an entity's reference to its own index while it is being
        // read, are queued until that index is added.
        final Integer key = index;
        List<ReferenceListener> bindings = pendingBindings.get(key);
        if (bindings == null) {
            bindings = new LinkedList<ReferenceListener>();
            pendingBindings.put(key, bindings);
        }
        bindings.add(target);
    }

    private void resolveBindings(int index) throws SatException {
        final Integer key = index;
        // Removing the list ensures each waiting listener is called exactly once.
        final List<ReferenceListener> bindings = pendingBindings.remove(key);
        if (bindings != null) {
            final SatEntity entity = entityAt(index);
            for (ReferenceListener target : bindings) {
                try {
                    target.onResolved(entity);
                } catch (Throwable e) {
                    // Any failure inside a listener aborts the load as a SatException that keeps
                    // the original cause.
                    throw new SatException("Binding failed because of exception!", e);
                }
            }
        }
    }

    @Override
    public void visit(Body body) {
        // Bodies are kept in the order they were read, which is the order buildTable uses.
        listeners.add(body);
    }

    @Override
    public void visit(AsmHeader owner) {
        // When several AsmHeader records appear, the last one visited is kept.
        this.owner = owner;
    }

    /**
     * Each body registered through visit(Body) is visited in the order it was added.
     */
    public Triangulation buildTable(NumericTolerance ctx) {
        final Triangulation table = new Triangulation(ctx);
        for (Body bb : listeners) bb.accept(table);
        return table;
    }

    public void writeEntities(SatWriter writer) {
        // Requires a completed load, because header and entities are null until readFrom runs;
        // entities are written in load order after the header.
        header.write(writer);
        for (SatEntity entity : entities) entity.write(writer);
    }

    public String toSatString(boolean binary) {
        // The header's version selects the writer format, so the output matches the version that
        // was read.
        final SatWriter writer = AcisFormat.createWriter(header.getVersion(), binary);
        writeEntities(writer);
        return writer.getDescription();
    }

    /**
     * Convenience factory: an input that cannot be parsed throws instead of returning a partly
     * loaded instance.
     */
    public static SatLoader fromString(String text) throws SatException {
        final SatLoader result = new SatLoader();
        result.load(text);
        return result;
    }

    public static SatLoader fromBytes(byte[] bytes) throws SatException {
        final SatLoader result = new SatLoader();
        result.loadBytes(bytes);
        return result;
    }
}
