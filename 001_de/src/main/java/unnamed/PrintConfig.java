package unnamed;

/**
 * Marks the settings used for printing and export.
 */
public interface PrintConfig {
}
