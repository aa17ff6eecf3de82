package unnamed;

/**
 * Holder of a string value.
 */
public interface StringHolder {

    /**
     * getValue2 is the read side of this holder, paired with setValue.
     */
    String getValue2();

    void setValue(String value);
}
