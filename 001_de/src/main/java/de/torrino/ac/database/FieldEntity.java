/*
 * In-memory model of a DXF FIELD object with subclass marker AcDbField, supported from
 * DrawingVersion.Field. Reading is push-based: each typed on* callback first hands the value to a
 * nested DataValue reader if one is on the context's reader stack. Otherwise it interprets
 * AcDbField group codes or defers to the base class. Child fields and object ids that refer to
 * objects not yet read are filled in later by resolver callbacks. Copying reserves list slots that
 * copy callbacks fill, and a cleanup handler removes the slots left empty. visitTable writes the
 * groups back, taking every count from the lists.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.NestedReader;
import unnamed.ReadContext;
import unnamed.ReaderStacks;

public class FieldEntity
      extends EntityBase<FieldEntity>
{

   private String fieldName = "";

   private String expression = "";

   private String format = "";

   private EnumFlags<FieldUpdateTrigger> evaluationTime = FieldUpdateTrigger.enumType;

   private EnumFlags<FieldResultFlag> flags = FieldResultFlag.enumType;

   private EnumFlags<FieldEvaluationState> updateMethod = FieldEvaluationState.enumType;

   private EnumFlags<FieldEvaluationStatus> textAlignment = FieldEvaluationStatus.defaultSet;

   private int precision = 0;

   private String fieldFormat = "";

   private DataValue fieldValue = new DataValue();

   private String description = "";

   /**
    * Package-visible so ChildFieldAdder, ListItemSetter and FieldCleanup can edit it; it may hold
    * null slots while a copy is in progress.
    */
   List<FieldEntity> childFields = new LinkedList<FieldEntity>();

   /**
    * Package-visible for ObjectIdAdder, ObjectIdReplacer and FieldCleanup; it holds null
    * placeholders during copying.
    */
   List<Handle> objectIds = new LinkedList<Handle>();

   /**
    * Named DataValues read from code 6 entries and keyed by the code 6 string, so a repeated key
    * replaces the earlier value.
    */
   private Map<String, DataValue> fieldValues = new HashMap<String, DataValue>();

   public FieldEntity(Document document)
   {
      super(document);
   }

   @Override
   protected void copyFrom(DbObject<?> b, CopyContext ctx)
   {
      super.copyFrom(b, ctx);
      final FieldEntity src = (FieldEntity) b;
      this.fieldName = src.fieldName;
      this.expression = src.expression;
      this.format = src.format;
      this.evaluationTime = src.evaluationTime;
      this.flags = src.flags;
      this.updateMethod = src.updateMethod;
      this.textAlignment = src.textAlignment;
      this.precision = src.precision;
      this.fieldFormat = src.fieldFormat;
      // Resolved against the copy context rather than sharing the source's DataValue.
      this.fieldValue = src.fieldValue.resolve(ctx);
      this.description = src.description;
      // Rebuilt as an ArrayList so that the index-based setters used below run in constant time.
      this.childFields = new ArrayList<FieldEntity>(src.childFields.size());
      for (FieldEntity fe: src.childFields) {
         // idx is the slot the next add fills, 0 for the first child, so ListItemSetter later
         // overwrites exactly that slot with the delivered copy.
         final int idx = childFields.size();
         childFields.add(resolveCopyOf(fe, ctx, CreateMode.SharedCreate, new ListItemSetter(this, idx)));
      }
      this.objectIds = new ArrayList<Handle>(src.objectIds.size());
      for (Handle h: src.objectIds) {
         final int idx = objectIds.size();
         // placeholder, replaced when the copy is known, removed by the cleanup otherwise
         objectIds.add(null);
         // ObjectIdReplacer writes the copied handle into slot idx when the copier reports it.
         ctx.copyObject(h, CreateMode.SharedCreate, new ObjectIdReplacer(this, idx));
      }
      this.fieldValues = new HashMap<String, DataValue>(src.fieldValues.size());
      for (Map.Entry<String, DataValue> e: src.fieldValues.entrySet()) {
         fieldValues.put(e.getKey(), e.getValue().resolve(ctx));
      }
      // Registered against the source handle; when its transfer runs, any null slots left in both
      // lists are removed.
      ctx.attachObject(src.getHandle(), new FieldCleanup(this));
   }

   public FieldEntity createChild(Document ctx)
   {
      return null;
   }

   protected FieldEntity newInstance(Document ctx)
   {
      return new FieldEntity(ctx);
   }

   @Override
   protected boolean isSupported(DrawingVersion type)
   {
      return type.isAtLeast(DrawingVersion.Field);
   }

   @Override
   public String getSubclassMarker()
   {
      return "AcDbField";
   }

   /**
    * Accepts a visitor for this object.
    */
   @Override
   public void accept(final Visitor visitor)
   {
      visitor.visit(this);
   }

   public void setFieldName(String fieldName)
   {
      this.fieldName = fieldName;
   }

   public void setExpression(String expression)
   {
      this.expression = expression;
   }

   public void setFormat(String format)
   {
      this.format = format;
   }

   public void setEvaluationTime(EnumFlags<FieldUpdateTrigger> evaluationTime)
   {
      this.evaluationTime = evaluationTime;
   }

   public void setFlags(EnumFlags<FieldResultFlag> flags)
   {
      this.flags = flags;
   }

   public void setUpdateMethod(EnumFlags<FieldEvaluationState> updateMethod)
   {
      this.updateMethod = updateMethod;
   }

   public void setTextAlignment(EnumFlags<FieldEvaluationStatus> textAlignment)
   {
      this.textAlignment = textAlignment;
   }

   public void setPrecision(int precision)
   {
      this.precision = precision;
   }

   public void setFieldFormat(String fieldFormat)
   {
      this.fieldFormat = fieldFormat;
   }

   public void setFieldValue(DataValue fieldValue)
   {
      this.fieldValue = fieldValue;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public List<FieldEntity> getChildFields()
   {
      return childFields;
   }

   public List<Handle> getObjectIds()
   {
      return objectIds;
   }

   public Map<String, DataValue> getFieldValues()
   {
      return fieldValues;
   }

   @Override
   public boolean onString(final short code,
                             final String value,
                             ReadContext ctx)
   {
      // While a nested reader is on top of the stack, it takes every value whatever its code, and
      // its result is returned without consulting the base class.
      final NestedReader x = ReaderStacks.peekStack(ctx);
      if (x != null) {
         return x.onString(code, value, ctx);
      }
      boolean consumed = false;
      // AcDbField groups are handled only inside that subclass section; codes not listed fall
      // through to the base class.
      if (ctx.isSectionNamed("AcDbField")) {
         switch (code) {
            case 1:
               this.fieldName = value;
               consumed = true;
               break;
            case 2:
            // Codes 2 and 3 carry pieces of one expression, appended in arrival order and written
            // back through writeLongString with the same two codes.
            case 3:
               this.expression += value;
               consumed = true;
               break;
            case 4:
               this.format = value;
               consumed = true;
               break;
            case 6:
               final DataValue data = new DataValue();
               // Pushing the new DataValue routes the following groups to it; it is stored under
               // the code 6 string.
               ReaderStacks.pushStack(ctx, data);
               fieldValues.put(value, data);
               consumed = true;
               break;
            case 7:
               // Any other key is only logged; the value is still read into fieldValue.
               if (!"ACFD_FIELD_VALUE".equals(value)) {
                  Debug.c("Unexpected FIELD own key '%0'", value);
               }
               fieldValue = new DataValue();
               ReaderStacks.pushStack(ctx, fieldValue);
               consumed = true;
               break;
            case 9:
            // Description pieces are appended in arrival order, the same way as the expression.
            case 301:
               description += value;
               consumed = true;
               break;
            case 300:
               fieldFormat = value;
               consumed = true;
               break;
            case 360:
               // The referenced object may not be read yet, so ChildFieldAdder appends it when the
               // handle resolves; entries follow resolution order.
               ctx.awaitObject(Handle.parse(value), new ChildFieldAdder(this));
               consumed = true;
               break;
            case 331:
            // Both codes add to objectIds, but visitTable writes every entry back under 331.
            case 3331:
               ctx.awaitObject(Handle.parse(value), new ObjectIdAdder(this));
               consumed = true;
               break;
         }
      } else if (code == 100 && "AcDbField".equals(value)) {
         // The subclass marker opens a reader stack for the nested values that follow; the marker
         // itself is still passed to the base class, because consumed stays false.
         ReaderStacks.createStack(ctx);
      }
      return consumed || super.onString(code, value, ctx);
   }

   @Override
   public boolean onDouble(final short code,
                             final double value,
                             ReadContext ctx)
   {
      // The remaining typed callbacks only route to a nested reader or to the base class; none of
      // these value types carries its own AcDbField group here.
      final NestedReader x = ReaderStacks.peekStack(ctx);
      if (x != null) {
         return x.onDouble(code, value, ctx);
      }
      return super.onDouble(code, value, ctx);
   }

   @Override
   public boolean onShort(final short code,
                            final short value,
                            ReadContext ctx)
   {
      final NestedReader x = ReaderStacks.peekStack(ctx);
      if (x != null) {
         return x.onShort(code, value, ctx);
      }
      return super.onShort(code, value, ctx);
   }

   @Override
   public boolean onInt(final short code,
                          final int value,
                          ReadContext ctx)
   {
      final NestedReader x = ReaderStacks.peekStack(ctx);
      if (x != null) {
         return x.onInt(code, value, ctx);
      }
      boolean consumed = false;
      if (ctx.isSectionNamed("AcDbField")) {
         switch (code) {
            // Codes 90, 93 and 97 hold counts; they are consumed and dropped because the lists
            // grow from their entries and visitTable recomputes the counts.
            case 90:
               consumed = true;
               break;
            case 91:
               // fromCode turns the raw int into a flag set; the same fields are written back with
               // writeEnumBitmask.
               evaluationTime = FieldUpdateTrigger.fromCode(value);
               consumed = true;
               break;
            case 92:
               flags = FieldResultFlag.fromCode(value);
               consumed = true;
               break;
            case 93:
               consumed = true;
               break;
            case 94:
               updateMethod = FieldEvaluationState.fromCode(value);
               consumed = true;
               break;
            case 95:
               textAlignment = FieldEvaluationStatus.fromCode(value);
               consumed = true;
               break;
            case 96:
               this.precision = value;
               consumed = true;
               break;
            case 97:
               consumed = true;
               break;
         }
      }
      return consumed || super.onInt(code, value, ctx);
   }

   @Override
   public boolean onLong(final short code,
                           final long value,
                           ReadContext ctx)
   {
      final NestedReader x = ReaderStacks.peekStack(ctx);
      if (x != null) {
         return x.onLong(code, value, ctx);
      }
      return super.onLong(code, value, ctx);
   }

   @Override
   public boolean onBytes(final short code,
                            final byte[] value,
                            ReadContext ctx)
   {
      final NestedReader x = ReaderStacks.peekStack(ctx);
      if (x != null) {
         return x.onBytes(code, value, ctx);
      }
      return super.onBytes(code, value, ctx);
   }

   @Override
   public void visitTable(CountingWriter v)
   {
      // Writes nothing when this object's version is below DrawingVersion.Field.
      if (!getVersion().isAtLeast(DrawingVersion.Field)) return;
      writeFields(v);
      v.addString(1, fieldName);
      writeLongString(v, 2, 3, expression);
      // Code 4 is written only when the target version is below Legacy.
      if (!v.getTarget().isAtLeast(DrawingVersion.Legacy)) v.addString(4, this.format);
      // Each count precedes its entries: 90 before the 360 child references, 97 before the 331
      // references, and 93 before the code 6 pairs.
      v.addInt(90, childFields.size());
      for (FieldEntity childField: childFields) {
         v.writeEntityRef(360, childField);
      }
      v.addInt(97, objectIds.size());
      for (Handle h: objectIds) {
         v.writeReference(331, h);
      }
      v.writeEnumBitmask(91, evaluationTime);
      v.writeEnumBitmask(92, flags);
      v.writeEnumBitmask(94, updateMethod);
      v.writeEnumBitmask(95, textAlignment);
      v.addInt(96, precision);
      v.addString(300, fieldFormat);
      // Always writes the fixed key that onString checks for code 7, followed by the value's own
      // groups.
      v.addString(7, "ACFD_FIELD_VALUE");
      fieldValue.visitTable(v);
      writeLongString(v, 301, 9, description);
      v.addInt(93, fieldValues.size());
      // HashMap iteration order, so the pairs may be written in a different order from the one
      // they were read in.
      for (Map.Entry<String, DataValue> e: fieldValues.entrySet()) {
         v.addString(6, e.getKey());
         e.getValue().visitTable(v);
      }
   }

   @Override
   public String getTypeName()
   {
      return "FIELD";
   }

   @Override
   public Severity getPersistence()
   {
      return Severity.Venial;
   }

   @Override
   public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
   {
      return EnumFlags.EMPTY_16.cast(PrivacyLeakFlags.class).with(PrivacyLeakFlags.Text);
   }

   @Override
   protected FieldEntity newCopy(Document ctx)
   {
      return newInstance(ctx);
   }

   @Override
   public FieldEntity newObject(Document ctx)
   {
      return createChild(ctx);
   }
}
