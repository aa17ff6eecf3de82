/*
 * Reports this module's name and semantic version through the ModuleVersionService interface, with
 * both held in constants.
 */
package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.version.ModuleVersionService;
import de.torrino.version.SemVer;

import java.util.Objects;

/**
 * Version service for this module
 */
public class ModuleVersion implements ModuleVersionService {

    @NotNull
    public static final String MODULE_NAME = "de·caff:render3d";
    /**
     * requireNonNull makes class initialisation fail if parsing the version string yields null.
     */
    @NotNull
    public static final SemVer VERSION = Objects.requireNonNull(SemVer.parse("3.0.7+20250525-134013"));


    @NotNull
    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @NotNull
    @Override
    public SemVer getModuleVersion() {
        return VERSION;
    }

    @NotNull
    public static String getReleaseDate() {
        // The build part of VERSION serves as the release date.
        return Types.notNull(VERSION.getBuildString());
    }

    @NotNull
    @Override
    public String toString() {
        return String.format("%s: %s", MODULE_NAME, VERSION);
    }
}
