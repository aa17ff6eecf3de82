package unnamed;

/**
 * A subshell is an optional level of the ACIS topology hierarchy that sits between the shell and 
 * the face, and provides an alternative grouping of subshell, wires, and (coincident) faces.
 * The data members of a subshell are:
 * <ol>
 * <li>ptr to parent shell or subshell </li>
 * <li>ptr to next subshell </li>
 * <li>ptr to child subshell </li>
 * <li>ptr to chain of faces </li>
 * <li>ptr to chain of wires </li>
 * </ol>
 *
 */
public class Subshell extends Topology {

  Subshell parentSubshell;   // ptr to parent shell or subshell 
  Subshell nextSubshell;   // ptr to next subshell 
  Subshell childSubshell;   // ptr to child subshell 
  Face firstFace;   // ptr to chain of faces 
  WireShape firstWire;   // ptr to chain of wires

  @Override
  protected void readFields(ObjectReader reader) throws SatException {
    // The Topology fields come first; the pointer order below must match writeFields.
    super.readFields(reader);

    // Each of the four pointers works the same way. A negative index gives null, an entity already
    // read is taken directly, and otherwise a listener fills the field later.
    int index = reader.readIndex();
    if (index < 0) {
      parentSubshell = null;
    } else {
      // The cast throws if the index refers to an entity of another type.
      parentSubshell = (Subshell) reader.entityAt(index);
      if (parentSubshell == null) {
        // The entity is not read yet, so the field stays null until the listener fires.
        reader.bindEntity(index, new SubshellParentSetter(this));
      }
    }

    index = reader.readIndex();
    if (index < 0) {
      nextSubshell = null;
    } else {
      nextSubshell = (Subshell) reader.entityAt(index);
      if (nextSubshell == null) {
        reader.bindEntity(index, new SubshellNextSetter(this));
      }
    }

    index = reader.readIndex();
    if (index < 0) {
      childSubshell = null;
    } else {
      childSubshell = (Subshell) reader.entityAt(index);
      if (childSubshell == null) {
        // SubshellChildSetter is the listener that fills childSubshell.
        reader.bindEntity(index, new SubshellChildSetter(this));
      }
    }

    index = reader.readIndex();
    if (index < 0) {
      firstFace = null;
    } else {
      firstFace = (Face) reader.entityAt(index);
      if (firstFace == null) {
        reader.bindEntity(index, new SubshellFaceSetter(this));
      }
    }

    // The wire chain exists only from VERSION_1_7 on and is always set through a listener.
    if (reader.getVersion() >= VERSION_1_7) {
      index = reader.readIndex();
      // Unlike the other pointers, firstWire is left alone here until the listener fires.
      reader.bindEntity(index, new SubshellWireSetter(this));
    } else {
      // Files older than VERSION_1_7 hold no wire pointer, so the chain is cleared.
      firstWire = null;
    }
  }

  @Override
  protected void writeFields(SatWriter writer) {
    super.writeFields(writer);
    // Written in read order. The wire pointer is written only from VERSION_1_7 on.
    writer.writeEntity(parentSubshell);
    writer.writeEntity(nextSubshell);
    writer.writeEntity(childSubshell);
    writer.writeEntity(firstFace);
    if (writer.getVersion() >= VERSION_1_7) {
      // When an older version is written, the wire chain is not saved.
      writer.writeEntity(firstWire);
    }
  }

  public Subshell getNext() {
    return nextSubshell;
  }

  public Subshell getChild() {
    return childSubshell;
  }

  public Face getFirstFace() {
    return firstFace;
  }

  public WireShape getFirstWire() {
    return firstWire;
  }

  @Override
  public Topology getNextShellOrSubshell() {
    // Returns nextSubshell, not previousSubshell.
    return getNext();
  }

  @Override
  public void accept(Triangulation grid) {
    // Visits the child subshells first, then the faces, then the wires, each chain in turn.
    acceptChain(getChild(), grid);
    acceptChain(getFirstFace(), grid);
    acceptChain(getFirstWire(), grid);
  }

  @Override
  public String getTypeName(int version) {
    // The name is the same for every file version.
    return "subshell";
  }

}
