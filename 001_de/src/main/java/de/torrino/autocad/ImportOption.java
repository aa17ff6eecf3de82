package de.torrino.autocad;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Flag enum for import settings.
 */
public enum ImportOption implements BitSetOperations {
  /** Flag to signal, that invisible layers should be included. */
  IncludeInvisibleLayers(0),

  /** Flag to signal, that ID blocks should be included. */
  IncludeAllIdBlocks(1),

  /** Flag to signal, that rays' start points should be included. */
  IncludeRayStartPoints(2),

  /** Flag to signal, that rays' end points should be included. */
  IncludeRayEndPoints(3);

  /** Flag set created by the factory for this enum class. */
  public static final EnumFlags<ImportOption> allOptions = EnumFlags.EMPTY_16.cast(ImportOption.class);

  /** All flags. */
  public static final EnumFlags<ImportOption> allFlags = EnumFlags.ofElements(ImportOption.values());

  /** Flag for {@linkplain #IncludeInvisibleLayers}. */
  public static final EnumFlags<ImportOption> invisibleLayersFlag = EnumFlags.ofElement(IncludeInvisibleLayers);

  /** Flag for {@linkplain #IncludeAllIdBlocks}. */
  public static final EnumFlags<ImportOption> idBlocksFlag = EnumFlags.ofElement(IncludeAllIdBlocks);

  /**
   * Bit operations for this option's fixed position, built once per constant by the registry.
   */
  private final BitSetOperations flag;

  /** Creates the option for the given bit position. */
  ImportOption(int position) {
    // Each constant's number is its bit position, 0 to 3. Reordering the constants does not change
    // their bits, but reusing a number makes two options share a bit.
    flag = CodecRegistry.of(position);
  }

  @Override
  public boolean isSubsetOf(BitField that) {return flag.isSubsetOf(that);}

  @Override
  public BitField and(BitField that) {return flag.and(that);}

  @Override
  public BitField or(BitField that) {return flag.or(that);}
}
