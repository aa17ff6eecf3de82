/*
 * Decodes caret escapes in a string. A caret followed by a character from '@' to '_' becomes the
 * control character 0x40 lower, so "A^Jb" gives A, newline (0x4A - 0x40 = 0x0A), b. A caret
 * followed by a space gives a single caret, and any other pair is kept as both characters.
 */
package unnamed;

class CaretEscapeDecoder implements StringTransformer
{
    @Override
    public String transform(final String input)
    {
        StringBuilder output = null;
        final int input_len = input.length();
        for (int idx = 0; idx < input_len; ++idx) {
            char c = input.charAt(idx);
            if (c == '^') {
                if (output == null) {
                    // lazy init in case we find tokens to process
                    output = new StringBuilder(input.substring(0, idx));
                }
                // A caret in the last position has no following character and is dropped from the
                // output.
                if (idx < input_len - 1) {
                    c = input.charAt(++idx);
                    switch (c) {
                        case ' ':
                            output.append('^');
                            break;
                        default:
                            if (c >= '@' && c < '`') { // valid ascii escapes
                                output.append((char) (c - (char) 0x40));
                            } else {
                                output.append('^').append(c);
                            }
                    }
                }
            } else if (output != null) {
                output.append(c);
            }
        }
        // With no caret in the input, the input object itself is returned.
        return output == null ? input : output.toString();
    }
}
