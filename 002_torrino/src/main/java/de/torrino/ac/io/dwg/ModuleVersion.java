/*
 * Reports this module's name and semantic version through the ModuleVersionService interface. The
 * version string is parsed once, when the class loads.
 */
package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.version.ModuleVersionService;
import de.torrino.version.SemVer;

import java.util.Objects;

public class ModuleVersion implements ModuleVersionService
{
  public final static @NotNull String MODULE_NAME =     "de·caff:dwg-basic";

  public final static @NotNull SemVer VERSION =         Objects.requireNonNull(SemVer.parse("3.16.12+20250507-161721"));


  @Override
  public @NotNull String getModuleName()
  {
    return MODULE_NAME;
  }

  @Override
  public @NotNull SemVer getModuleVersion()
  {
    return VERSION;
  }

  /**
   * Returns the build metadata of VERSION, the part after '+', as the release date.
   */
  public static @NotNull String getReleaseDate()
  {
    return Types.notNull(VERSION.getBuildString());
  }

  @Override
  public @NotNull String toString()
  {
    return String.format("%s: %s", MODULE_NAME, VERSION);
  }
}
