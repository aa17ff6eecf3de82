package de.torrino.ac.db.proxy;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcProxyEntity;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProxyGraphicsTest {

  @Test
  void lwPolylineCommandsWithPaddedDataAreAllRead() {
    // two LW polyline commands, each with 18 bytes of data (2 vertices) padded to 20
    final ByteBuffer data = ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN).putInt(72).putInt(2);
    // Eight header bytes plus two commands of 32 bytes fill the 72; each size of 32 covers itself,
    // the ID, the length 18 and 20 padded data bytes.
    for (int i = 0; i < 2; i++) {
      data.putInt(32).putInt(LwPolylineCommand.ID).putInt(18).put((byte) 0x90).put((byte) 0x20).put(new byte[18]);
    }
    final AcProxyEntity entity = new AcProxyEntity(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010));
    final List<ProxyCommand> commands = new ProxyGraphics(entity, data.array()).getCommands();
    assertEquals(2, commands.size());
    // The second command only parses if the reader moved past the first one's padding.
    assertEquals(2, ((LwPolylineCommand) commands.get(1)).getPolyline().getVertices().length);
  }
}
