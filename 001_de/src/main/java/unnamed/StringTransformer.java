/*
 * Maps one string to another; two shared instances are provided as constants.
 */
package unnamed;

public interface StringTransformer {
    public StringTransformer IDENTITY  = new CaretEscapeDecoder();
    public StringTransformer ALTERNATE = new FontNameMapper();

    String transform(String input);
}
