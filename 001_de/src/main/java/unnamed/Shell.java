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

  Shell nextShell;               // ptr to next shell
  Subshell firstSubshell;     // ptr to chain of subshells
  Face firstFace;            // ptr to chain of faces
  WireShape firstWire;            // ptr to chain of wires
  Lump lump;               // ptr to lump owner

  @Override
  protected void readFields(ObjectReader reader) throws SatException {
    super.readFields(reader);
    // A negative index means no reference. Otherwise a listener fills the field once the entity is
    // read.
    int index = reader.readIndex();
    if (index < 0) {
      nextShell = null;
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
      firstWire = null;
    }

    index = reader.readIndex();
    if (index < 0) {
      lump = null;
    } else {
      // An owner that has already been read is taken directly. Otherwise it is set when read
      // later.
      lump = (Lump) reader.entityAt(index);
      if (lump == null) {
        reader.bindEntity(index, new ShellLumpSetter(this));
      }
    }
  }

  @Override
  protected void writeFields(SatWriter writer) {
    super.writeFields(writer);
    // Written in read order. The wire pointer is written only from VERSION_1_7 on.
    writer.writeEntity(nextShell);
    writer.writeEntity(firstSubshell);
    writer.writeEntity(firstFace);
    if (writer.getVersion() >= VERSION_1_7) {
      writer.writeEntity(firstWire);
    }
    writer.writeEntity(lump);
  }

  public Shell getNextShell() {
    return nextShell;
  }

  public Subshell getFirstSubshell() {
    return firstSubshell;
  }

  public Face getFirstFace() {
    return firstFace;
  }

  public WireShape getFirstWire() {
    return firstWire;
  }

  /**
   * For a shell this is the field parentShell.
   */
  @Override
  public Topology getNextShellOrSubshell() {
    return getNextShell();
  }

  /**
   * Draws faces, then subshells, then wires.
   */
  @Override
  public void accept(Triangulation grid) {
    // draw children
    acceptChain(getFirstFace(), grid);
    acceptChain(getFirstSubshell(), grid);
    acceptChain(getFirstWire(), grid);
  }

  @Override
  public String getTypeName(int version) {
    return "shell";
  }
}
