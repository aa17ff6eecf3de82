/*
 * Writes two files into a temporary directory, opens the first as a UrlResource from its file URL,
 * and resolves a relative ResourcePath against it. The result must be named by the external form
 * of the second file's URL, so the relative path resolves in the drawing's own directory.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrlResourceTest {

    @Test
    void relativeChildResolvesNextToTheResource(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("a.dwg"), new byte[] { 1 });
        Files.write(dir.resolve("b.shx"), new byte[] { 2 });
        final UrlResource drawing = new UrlResource(dir.resolve("a.dwg").toUri().toURL());
        final ResourceLocation font = drawing.resolve(new ResourcePath("b.shx"));
        assertNotNull(font);
        assertEquals(dir.resolve("b.shx").toUri().toURL().toExternalForm(), font.getName());
    }
}
