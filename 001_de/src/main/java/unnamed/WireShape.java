/*
 * Reads and writes a wire's references to the next wire, its first coedge, and its owning body or
 * shell, plus its subshell and containment flag from VERSION_1_7 on. Entities not yet available
 * are filled in later by listeners passed to bindEntity, so these fields may stay unset until
 * resolution completes. accept walks the coedge chain that starts at firstCoedge.
 */
package unnamed;

/**
 * Fields are read and written in the same order: head, tail, link, then extra and the visibility
 * flag only from VERSION_1_7 on.
 */
public class WireShape extends Topology {
    WireShape nextWire;
    Coedge firstCoedge;

    SatEntity bodyOrShell;
    Subshell subshell;
    private boolean containmentOuter;

    @Override
    protected void readFields(ObjectReader reader) throws SatException {
        super.readFields(reader);
        final int headRef = reader.readIndex();
        // A negative index means no reference, and the field is set to null instead of binding a
        // listener.
        if (headRef < 0) {
            nextWire = null;
        } else {
            reader.bindEntity(headRef, new WireNextBinder(this));
        }
        final int tailRef = reader.readIndex();
        if (tailRef < 0) {
            firstCoedge = null;
        } else {
            reader.bindEntity(tailRef, new WireCoedgeBinder(this));
        }
        final int linkRef = reader.readIndex();
        if (linkRef < 0) {
            bodyOrShell = null;
        } else {
            // The owner is taken at once when it has already been read; only otherwise is a
            // listener bound.
            bodyOrShell = reader.entityAt(linkRef);
            if (bodyOrShell == null) {
                reader.bindEntity(linkRef, new WireOwnerBinder(this));
            }
        }
        if (reader.getVersion() >= VERSION_1_7) {
            reader.bindEntity(reader.readIndex(), new WireSubshellBinder(this));
            // The stored DIRECTION flag is the inverse of containmentOuter. writeFields writes
            // !containmentOuter, so a round trip keeps the value, and older files default to
            // outer.
            containmentOuter = !reader.readTagged(WireProperty.DIRECTION);
        } else {
            subshell = null;
            containmentOuter = true;
        }
    }

    @Override
    protected void writeFields(SatWriter writer) {
        super.writeFields(writer);
        writer.writeEntity(nextWire);
        writer.writeEntity(firstCoedge);
        writer.writeEntity(bodyOrShell);
        if (writer.getVersion() >= VERSION_1_7) {
            writer.writeEntity(subshell);
            writer.writeFlag(WireProperty.DIRECTION, !containmentOuter);
        }
    }

    public WireShape getNextWire() {
        return nextWire;
    }

    public Coedge getFirstCoedge() {
        return firstCoedge;
    }

    @Override
    public Topology getNextInChain() {
        return getNextWire();
    }

    @Override
    public void accept(Triangulation triangulation) {
        acceptChain(getFirstCoedge(), triangulation);
    }

    @Override
    public String getTypeName(int i) {
        return "wire";
    }
}
