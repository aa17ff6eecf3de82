/*
 * Byte array value whose reported data type is Stream.
 */
package unnamed;

public class StreamItem extends ByteArrayItem {
    public StreamItem(byte[] data) {
        super(data);
    }

    @Override
    public DataType getType() {
        return DataType.Stream;
    }
}
