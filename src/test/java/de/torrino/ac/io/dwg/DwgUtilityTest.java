/*
 * Copies a 2000 DWG and an AC1032 DWG test resource into a temporary directory and runs
 * DwgUtility.main on both, capturing standard output. Each file must give one line: its path, then
 * the offsets of its preview sentinels. The lines follow argument order.
 */
package de.torrino.ac.io.dwg;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DwgUtilityTest {
    @Test
    void mainFindsThePreviewOfEachFile(@TempDir Path dir) throws IOException {
        final Path r2000 = dir.resolve("testDWG2000.dwg");
        final Path r2018 = dir.resolve("testDWG-AC1032.dwg");
        for (Path file : new Path[] {r2000, r2018}) {
            // Each resource has the same name as its target file, so getFileName also selects the
            // resource.
            try (InputStream in = DwgUtilityTest.class.getResourceAsStream("/test-documents/" + file.getFileName())) {
                Files.copy(in, file);
            }
        }
        final PrintStream old = System.out;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // The expected text is compared exactly, including \n line ends, so any other output
            // or line end fails the test.
            DwgUtility.main(new String[] {r2000.toString(), r2018.toString()});
        } finally {
            System.setOut(old);
        }
        // file name, then the offsets of the preview start and end sentinels
        assertEquals(r2000 + ": 220 21563\n" + r2018 + ": 2880 4083\n", buf.toString());
    }
}
