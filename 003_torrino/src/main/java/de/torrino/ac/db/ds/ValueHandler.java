package de.torrino.ac.db.ds;

import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Map;

/**
 * This class is used to handle the reading of a certain DS value. This class receives the groups
 * forwarded by {@link ValueReader} and returns the result of reading. If the reading was not finished
 * by the groups, {@link ValueReader} calls the {@link #finish} method of the handler to retrieve the
 * result (or <code>null</code>). It is the handlers responsibility to keep track of the groups.
 */
public interface ValueHandler<T>
{
    /**
     * Sets the next dxf group. The returned result is either unfinished, if some groups
     * still have to be read, or contains the fully read DsValue.
     *
     * @param group   the current group
     * @param tmpData temporary data
     * @return the result of this operation
     */
    @NotNull
    Result<T> read(@NotNull DxfGroup group, @NotNull Map<String, Object> tmpData);

    /**
     * Do the finishing work on all groups. Basically this method has to complete the results
     * if the reading of the data groups was not finished by {@link #read(DxfGroup, Map)}.
     *
     * @param tmpData temporary data associated with this reading
     * @return the final DS value or <code>null</code> if there is none
     */
    @Nullable
    DsValue<T> finish(@NotNull Map<String, Object> tmpData);

    /**
     * Creates a DsValue from the given binary data.
     * @param data the binary data
     * @return a DS value
     */
    @NotNull
    DsValue<T> read(@NotNull byte[] data);

    /**
     * Objects of this class contain the current state of the reading of a {@link DsValue}. Either the
     * reading is unfinished or the value is fully read.
     */
    class Result<S>
    {
        /**
         * A constant reference pointing to an unfinished result
         */
        private static final Result<Object> UNFINISHED = new Result<Object>(null, false);

        /**
         * The finished value, if any, or <code>null</code>
         */
        private final DsValue<S> value;
        /**
         * True when the group just offered was not consumed by the handler and must be offered
         * again elsewhere.
         */
        private final boolean unread;

        /**
         * Creates a new result with value <code>value</code>. Only <code>null</code> is allowed as
         * 'not finished', all other values are allowed as finished values.
         *
         * @param value the valu of this result
         * @param unread if true, this group isn't recognized by the handler and needs to be reread outside
         */
        private Result(@Nullable DsValue<S> value, boolean unread)
        {
            // A null value is what marks a result as unfinished; unread only matters for finished
            // results.
            this.value = value;
            this.unread = unread;
        }

        /**
         * Checks if the reading is finished
         *
         * @return <code>true</code> if finished
         */
        public boolean isFinished()
        {
            // Being finished depends only on the value. An unread result always also carries a
            // value.
            return value != null;
        }

        /**
         * Checks if the last unknown group needs to be reread once again.
         *
         * @return <code>true</code> if the last group needs to be reread
         */
        public boolean needsUnread()
        {
            return unread;
        }

        /**
         * Returns the finished value. This method should only be called on finished values.
         *
         * @return the finished value
         */
        public DsValue<S> getValue()
        {
            // This is null for an unfinished result.
            return value;
        }

        /**
         * Creates or cast the "unfinished" result (which is a kind of singleton)
         *
         * @param <U> the object type
         * @return an unfinished result
         */
        @SuppressWarnings("unchecked")
        public static <U> Result<U> unfinished()
        {
            // One shared instance serves every type parameter. It holds no value, so the unchecked
            // cast never hands out a value of the wrong type.
            return (Result<U>) UNFINISHED;
        }

        /**
         * Creates a simple finished Result with the given value
         *
         * @param <U> the inernal type of the result
         * @param v   the value
         * @return the result
         */
        public static <U> Result<U> finished(@NotNull DsValue<U> v)
        {
            // The group that completed the value was consumed by this handler.
            return new Result<U>(v, false);
        }

        /**
         * Creates a simple finished Result with the given value wrapped around a result.
         * The difference to the above method is, that this result says that the current group is not handled by this
         * handler and therefore has to be reread by some other handler somewhere outside
         * @param <U> the element type of the result
         * @param v the value of this result
         * @return a new finished result
         */
        public static <U> Result<U> finishedUnread(@NotNull DsValue<U> v)
        {
            // The value is complete, but the current group belongs to someone else. ValueReader
            // turns this into a false return, so the caller re-offers the group.
            return new Result<U>(v, true);
        }
    }
}
