package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Decodes strings with the Windows code page given in a property set.
 */
class CodePageDecoder implements StringDecoder
{
    private static final int CP_UTF16 = 1200;
    private static final int CP_UTF8 = 65001;

    @NotNull
    private final Charset charset;

    /**
     * @param codePage the code page, also as a signed 16 bit value (e.g. 65001 as -535)
     */
    CodePageDecoder(final int codePage) throws UnsupportedEncodingException
    {
        switch (codePage & 0xffff)
        {
            case CP_UTF16:
                charset = StandardCharsets.UTF_16LE;
                break;
            case CP_UTF8:
                charset = StandardCharsets.UTF_8;
                break;
            default:
                try
                {
                    charset = Charset.forName("Cp" + (codePage & 0xffff));
                }
                catch (IllegalCharsetNameException | UnsupportedCharsetException e)
                {
                    throw new UnsupportedEncodingException("Unsupported code page " + (codePage & 0xffff));
                }
        }
    }

    @Override
    @NotNull
    public String fromBytes(@NotNull final byte[] bytes)
    {
        final String s = new String(bytes, charset);
        final int end = s.indexOf('\u0000');
        return end < 0 ? s : s.substring(0, end);
    }

    @Override
    public boolean isUnicode()
    {
        return charset == StandardCharsets.UTF_16LE;
    }
}
