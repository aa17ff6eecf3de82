package unnamed;

/**
 * Receives decoded group values one at a time, each with its group code and the shared read
 * context. Each method returns a boolean; the handlers shown always return true.
 */
public interface GroupHandler {
    /**
     * Receives a double group value.
     *
     * @param groupCode the group code for which this value is dispatched.
     * @param value the value decoded.
     * @param state the read context.
     */
    public abstract boolean onDouble(
        short groupCode,
        double value,
        ReadContext state);

    /**
     * Receives a short group value.
     *
     * @param groupCode the group code for which this value is dispatched.
     * @param value the value decoded.
     * @param state the read context.
     */
    public abstract boolean onShort(
        short groupCode,
        short value,
        ReadContext state);

    /**
     * Receives an int group value.
     *
     * @param groupCode the group code for which this value is dispatched.
     * @param value the value decoded.
     * @param state the read context.
     */
    public abstract boolean onInt(
        short groupCode,
        int value,
        ReadContext state);

    /**
     * Receives a long group value.
     *
     * @param groupCode the group code for which this value is dispatched.
     * @param value the value decoded.
     * @param state the read context.
     */
    public abstract boolean onLong(
        short groupCode,
        long value,
        ReadContext state);

    /**
     * Receives a string group value.
     *
     * @param groupCode the group code for which this value is dispatched.
     * @param value the value decoded.
     * @param state the read context.
     */
    public abstract boolean onString(
        short groupCode,
        String value,
        ReadContext state);

    /**
     * Receives a binary group value.
     *
     * @param groupCode the group code for which this value is dispatched.
     * @param value the value decoded.
     * @param state the read context.
     */
    public abstract boolean onBytes(
        short groupCode,
        byte[] value,
        ReadContext state);

    /**
     * Called when reading is finished.
     */
    public abstract boolean onEnd(
            ReadContext state);
}
