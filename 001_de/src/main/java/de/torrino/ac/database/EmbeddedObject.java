/*
 * Buffers the group values of an embedded object as a DXF reader delivers them, and replays them
 * when the object is written. Each on* callback wraps its code and value in the matching
 * GroupValue type and appends it to records, so values are written in the order they were read.
 * visitTable writes a 101 label and then the buffered values, but only if the object was not read
 * for viewing and the target version supports embedded objects. Copying is handed to the resolver
 * object.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.AcSettings.ReadMode;
import de.torrino.util.debug.Debug;

import java.util.LinkedList;
import java.util.List;

import unnamed.ByteArrayElement;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfHandler;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int16Value;
import unnamed.Int32Value;
import unnamed.Int64Value;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

public class EmbeddedObject implements PropertyCopier, DxfHandler {

	private final List<GroupValue> records;
	private final DbObject<?> resolver;

	public EmbeddedObject(ReadMode mode, DbObject<?> resolver) {
		// When reading for viewing, nothing is kept: every callback skips storing, and visitTable
		// later logs an error instead of writing.
		this.records = mode == ReadMode.ReadForViewing ? null : new LinkedList<>();
		this.resolver = resolver;
	}

	@Override
	public boolean onDouble(short groupCode, double doubleValue, ReadContext context) {
		if (records !=null) {
			records.add(new FloatElement(groupCode, doubleValue));
		}
		return true;
	}

	@Override
	public boolean onShort(short groupCode, short shortValue, ReadContext context) {
		if (records !=null) {
			records.add(new Int16Value(groupCode, shortValue));
		}
		return true;
	}

	@Override
	public boolean onInt(short groupCode, int intValue, ReadContext context) {
		if (records !=null) {
			records.add(new Int32Value(groupCode, intValue));
		}
		return true;
	}

	@Override
	public boolean onLong(short groupCode, long longValue, ReadContext context) {
		if (records !=null) {
			records.add(new Int64Value(groupCode, longValue));
		}
		return true;
	}

	@Override
	public boolean onString(short groupCode, String stringValue, ReadContext context) {
		if (records !=null) {
			records.add(new StringGroupValue(groupCode, stringValue));
		}
		return true;
	}

	@Override
	public boolean onBytes(short groupCode, byte[] value, ReadContext context) {
		if (records !=null) {
			records.add(new ByteArrayElement(groupCode, value));
		}
		return true;
	}

	@Override
	public boolean onEnd(ReadContext context) {
		return true;
	}

	@Override
	public void visitEntity(ChangeListener changeRecorder) {
	}

	@Override
	public void visitTable(CountingWriter writer) {
		if (records == null) {
			Debug.error("Writing embedded object not read due to read state!");
			return;
		}
		// Targets older than the embedded-object version only get a warning; nothing is written,
		// not even the label.
		if (writer.getTarget().isAtLeast(DrawingVersion.EMBEDDED_OBJECT_VERSION)) {
			writer.addString(101, DbObjectBase.embeddedObjectLabel);
			for (GroupValue gv : records) {
				writer.writeTo(gv);
			}
		} else {
			Debug.warn("Embedded objects cannot be written to %0!", writer.getTarget());
		}
	}

	@Override
	public PropertyCopier copyWith(ReadContext context) {
		// The result comes from the resolver alone, and the buffered records play no part in it.
		return resolver.copyWith(context);
	}
}
