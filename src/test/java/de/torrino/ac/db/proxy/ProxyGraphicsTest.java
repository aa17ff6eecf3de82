package de.torrino.ac.db.proxy;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcProxyEntity;
import de.torrino.geom.BoundingBox3D;
import de.torrino.trafo.Transformation3D;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProxyGraphicsTest {

  @Test
  void lwPolylineCommandsWithPaddedDataAreAllRead() {
    // two LW polyline commands, each with 18 bytes of data (2 vertices) padded to 20
    final ByteBuffer data = ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN).putInt(72).putInt(2);
    for (int i = 0; i < 2; i++) {
      data.putInt(32).putInt(LwPolylineCommand.ID).putInt(18).put((byte) 0x90).put((byte) 0x20).put(new byte[18]);
    }
    final AcProxyEntity entity = new AcProxyEntity(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010));
    final List<ProxyCommand> commands = new ProxyGraphics(entity, data.array()).getCommands();
    assertEquals(2, commands.size());
    assertEquals(2, ((LwPolylineCommand) commands.get(1)).getPolyline().getVertices().length);
  }

  @Test
  void textBoundsLieAtTheStartPointAlongTheDirection() {
    // one text command: start (100, 50, 0), normal (0, 0, 1), direction (0, 1, 0), height 1,
    // width factor 1, oblique angle 0, "AAAA" zero-terminated and padded to 8 bytes
    final ByteBuffer data = ByteBuffer.allocate(120).order(ByteOrder.LITTLE_ENDIAN).putInt(120).putInt(1)
        .putInt(112).putInt(TextCommand.ID);
    for (double d : new double[] { 100, 50, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0 }) {
      data.putDouble(d);
    }
    data.put("AAAA".getBytes(StandardCharsets.US_ASCII)).put(new byte[4]);
    final AcProxyEntity entity = new AcProxyEntity(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010));
    entity.setProxyGraphicsData(data.array());
    final BoundingBox3D bounds = new BoundingBox3D();
    entity.addBounds(bounds, Transformation3D.IDENTITY);
    // the text runs up from the start point, its height to the left of it
    assertTrue(bounds.getMinimalX() > 98 && bounds.getMaximalX() < 100.01, bounds.toString());
    assertTrue(bounds.getMinimalY() > 49.99 && bounds.getMaximalY() > 52, bounds.toString());
  }
}
