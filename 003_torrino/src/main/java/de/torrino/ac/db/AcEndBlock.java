package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

/**
 * ENDBLK entity
 */
public class AcEndBlock extends AcEntity<AcEndBlock> {

  /**
   * ENDBLK entity, which only terminates a block's entity sequence and carries no geometry.
   */
  public static final String ENTITY_TYPE = "ENDBLK";

  public static final String AUTOCAD_CLASS_NAME = "AcDbBlockEnd";

  /**
   * Constructor for object creation.
   *
   * @param drawing the drawing
   */
  public AcEndBlock(@NotNull Drawing drawing) {
    super(drawing);
  }

  /**
   * Creates an object of same class and returns it.
   *
   * @param drawing target drawing
   * @return the new object
   */
  @NotNull
  @Override
  protected AcEndBlock create(@NotNull Drawing drawing) {
    return new AcEndBlock(drawing);
  }

  /**
   * Determines whether to write "&lt;class_name&gt;_CLASS" entity to dwg when writing version R13 or above.
   * This is only used internally to finally determine whether any class has to be written. Class {@code AcEntity}
   * does only use it if {@link #getMainAutocadClassName()} does not return {@code null}.
   *
   * @param target the version to write to
   * @return {@code true} if "&lt;class_name&gt;_CLASS" entities with this class name need to be be written to the dwg
   */
  @Override
  protected boolean needsClassRegister(@NotNull AcVersion target) {
    // Never requests a class register entry, for any version.
    return false;
  }

  @Override
  public boolean isTerm() {
    // Returns true so that code checking isTerm treats this entity as the end of a sequence.
    return true;
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Only preamble and extended data are written; there are no entity-specific groups.
    writePreamble(writer, false);
    writeEEDAndUnknownEmbeddedObjects(writer);
  }

  @Override
  protected short getDefaultColor() {
    return 0; // BYBLOCK
  }

  /**
   * No geometry, so nothing is ever added to the bounds.
   */
  @Override
  public void addBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D ucsTransformation,
                        @NotNull RayBoundsHandling rayBoundsHandling, boolean catchEx) {

  }

  @NotNull
  @Override
  public String getEntityType() {
    return ENTITY_TYPE;
  }

  /**
   * No position, so translation has nothing to move.
   */
  @Override
  public void translate(double dx, double dy, double dz) throws AcException {
  }

  @Override
  public void accept(@NotNull AcEntityVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    // Ranked Venial, lower than geometric entities such as the ellipse.
    return MissingSeverity.Venial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlagsDwg();
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlagsDxf();
  }
}
