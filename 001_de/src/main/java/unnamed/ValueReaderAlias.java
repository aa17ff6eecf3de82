package unnamed;

/**
 * A GroupHandler alias
 */
public interface ValueReaderAlias extends GroupHandler {
    // no additional methods
}
