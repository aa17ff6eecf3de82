package unnamed;

/**
 * Binary data that reports itself as a stream rather than plain binary.
 */
public class StreamItem extends ByteArrayValue2 {
    public StreamItem(byte[] data) {
        super(data);
    }

    @Override
    public DataType getType() {
        return DataType.Stream;
    }
}
