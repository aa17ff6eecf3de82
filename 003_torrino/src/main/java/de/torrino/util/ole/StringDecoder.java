package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

public interface StringDecoder {

    /**
     * Each byte is cast directly to a char, with no code page applied. Decoding stops at the first
     * zero byte, so the trailing NUL and anything after it are dropped.
     */
    public StringDecoder FALLBACK = new StringDecoder() {
        @Override
        @NotNull
        public String fromBytes(@NotNull byte[] bytes) {
            if (bytes.length == 0) return "";

            StringBuilder buf = new StringBuilder(bytes.length);
            for (byte b: bytes) {
                if (b == 0) {
                    break;
                }
                buf.append((char) b);
            }
            return buf.toString();
        }

        @Override
        public boolean isUnicode() {
            return false;
        }
    };

    /**
     * Decodes a byte array into a string.
     * This method has to remove a trailing zero from the result if existing.
     *
     * @param bytes the byte array
     * @return the decoded string, non-null.
     */
    @NotNull
    String fromBytes(@NotNull byte[] bytes);

    /**
     * Specifies if the string decoder is Unicode-based.
     * This means that the byte array provided to {@link #fromBytes(byte[])}
     * will contain a single zero on the end, read in two bytes.
     * @return {@code true} if the string decoder is Unicode-based, {@code false} otherwise.
     */
    boolean isUnicode();
}
