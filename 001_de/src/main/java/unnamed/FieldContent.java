package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.Handle;

/**
 * Cell content that shows a FIELD object.
 */
public class FieldContent extends CellValue<FieldContent> {
    private Handle content;

    public FieldContent() {
        super();
    }

    /**
     * The field is copied separately; its handle is set once the copy context has the copy.
     */
    public FieldContent(FieldContent source, CopyContext ctx) {
        super(source, ctx);
        // A source without a field copies nothing, so content stays null.
        if (source.content != null) {
            // Content stays null until this callback receives the copy's handle.
            ctx.copyObject(source.content, CreateMode.SeparateCreate, (original, copy) -> this.content = copy);
        }
    }

    @Override
    public FieldContent resolve(CopyContext ctx) {
        return new FieldContent(this, ctx);
    }

    public void setContent(Handle content) {
        this.content = content;
    }

    @Override
    public CellContentType getContentType() {
        return CellContentType.Field;
    }

    /**
     * This reader pushes no children, so there is nothing to handle here.
     */
    @Override
    public void onChildPopped(ReadContext ctx, NestedReader child) {
    }

    @Override
    public boolean onString(short code, String value, ReadContext ctx) {
        switch (code) {
            // A handle of 0 leaves the field unset; any other is set once its object is known.
            case 340:
                ctx.awaitObject(Handle.parse(value), h -> this.content = h);
                return true;
            default:
                return super.onString(code, value, ctx);
        }
    }

    @Override
    protected void writeBody(CountingWriter writer) {
        // Written under code 340, the same code onString reads, so a written cell reads back.
        writer.writeReference(340, content);
    }
}
