package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.version.ModuleVersionService;
import de.torrino.version.SemVer;

import java.util.Objects;

/**
 * Module version service.
 */
public class ModuleVersion implements ModuleVersionService
{
  /**
   * The module name.
   */
  @NotNull
  public static final String MODULE_NAME = "de·caff:ac-basic";

  /**
   * The module version.
   */
  @NotNull
  public static final SemVer VERSION = Objects.requireNonNull(SemVer.parse("3.16.32+20250525-134013"));

  /**
   * Gets the module name.
   *
   * @return the module name
   */
  @Override
  @NotNull
  public String getModuleName()
  {
    return MODULE_NAME;
  }

  /**
   * Gets the semantic version of the module.
   *
   * @return the semantic version of the module
   */
  @Override
  @NotNull
  public SemVer getModuleVersion()
  {
    return VERSION;
  }

  /**
   * Gets the release date string from the build part of the version.
   *
   * @return the release date string
   */
  @NotNull
  public static String getReleaseDate()
  {
    // Not null only because VERSION is parsed with a build part.
    return Types.notNull(VERSION.getBuildString());
  }

  /**
   * Gets a string representation of the module version.
   *
   * @return a string representation of the module version
   */
  @NotNull
  @Override
  public String toString()
  {
    return String.format("%s: %s", MODULE_NAME, VERSION);
  }
}
