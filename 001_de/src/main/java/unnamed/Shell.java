package unnamed;

/**
 * A shell groups together all the other topologies in a region that are connected to each other 
 * and have the same dimensionality.
 * The data members of a shell are:
 * <ol>
 * <li>ptr to next shell</li>
 * <li>ptr to chain of subshells</li>
 * <li>ptr to chain of faces</li>
 * <li>ptr to chain of wires</li>
 * <li>ptr to lump owner</li>
 * </ol>
 *
 */
public class Shell extends Topology {

  Shell parentShell;               // ptr to next shell
  Subshell firstSubshell;     // ptr to chain of subshells
  Face secondSubshell;            // ptr to chain of faces
  WireShape extraVertex;            // ptr to chain of wires
  Lump patchPrimitive;               // ptr to lump owner

  @Override
  protected void readFields(ObjectReader reader) throws SatException {
    super.readFields(reader);
    // A negative index means no reference. Otherwise a listener fills the field once the entity is
    // read.
    int index = reader.readIndex();
    if (index < 0) {
      parentShell = null;
    } else {
      reader.bindEntity(index, new ShellNextSetter(this));
    }

    // Subshell and face chains are always set through listeners, never taken directly.
    index = reader.readIndex();
    reader.bindEntity(index, new ShellSubshellSetter(this));

    index = reader.readIndex();
    reader.bindEntity(index, new ShellFaceSetter(this));

    // The wire chain exists only from VERSION_1_7 on.
    if (reader.getVersion() >= VERSION_1_7) {
      index = reader.readIndex();
      reader.bindEntity(index, new ShellWireSetter(this));
    } else {
      extraVertex = null;
    }

    index = reader.readIndex();
    if (index < 0) {
      patchPrimitive = null;
    } else {
      // An owner that has already been read is taken directly. Otherwise it is set when read
      // later.
      patchPrimitive = (Lump) reader.entityAt(index);
      if (patchPrimitive == null) {
        reader.bindEntity(index, new ShellLumpSetter(this));
      }
    }
  }

  @Override
  protected void writeFields(SatWriter writer) {
    super.writeFields(writer);
    // Written in read order. The wire pointer is written only from VERSION_1_7 on.
    writer.writeEntity(parentShell);
    writer.writeEntity(firstSubshell);
    writer.writeEntity(secondSubshell);
    if (writer.getVersion() >= VERSION_1_7) {
      writer.writeEntity(extraVertex);
    }
    writer.writeEntity(patchPrimitive);
  }

  public Shell getParentShell() {
    return parentShell;
  }

  public Subshell getFirstSubshell() {
    return firstSubshell;
  }

  public Face getSecondSubshell() {
    return secondSubshell;
  }

  public WireShape getExtraVertex() {
    return extraVertex;
  }

  /**
   * For a shell this is the field parentShell.
   */
  @Override
  public Topology getSubshellParent() {
    return getParentShell();
  }

  /**
   * Draws faces, then subshells, then wires.
   */
  @Override
  public void accept(Triangulation grid) {
    // draw children
    acceptChain(getSecondSubshell(), grid);
    acceptChain(getFirstSubshell(), grid);
    acceptChain(getExtraVertex(), grid);
  }

  @Override
  public String getTypeName(int version) {
    return "shell";
  }
}
