package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * Writer variant that collects the text output in memory instead of streaming it.
 */
public interface SatWriter extends AcisWriter
{
    /**
     * Returns the collected content of the SAT file.
     *
     * @return the SAT file content.
     */
    @NotNull
    String getContent();
}
