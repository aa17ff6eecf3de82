package de.torrino.version;

import de.torrino.annotation.NotNull;

/**
 * Service telling the version of a module. Implementations are registered in
 * {@code META-INF/services/de.torrino.version.ModuleVersionService} and found with
 * {@link java.util.ServiceLoader}.
 */
public interface ModuleVersionService {

    /**
     * @return name of the module
     */
    @NotNull
    String getModuleName();

    /**
     * @return version of the module
     */
    @NotNull
    SemVer getModuleVersion();
}
