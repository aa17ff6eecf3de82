/*
 * Represents a leader's annotation-scale context as a wrapper around a LeaderContextData payload,
 * built empty for a drawing or bound to a given leader and scale. It reports its DXF record name
 * and class name and passes itself to visitors. While reading DXF, it starts a stacked read state
 * when the annotation-scale subclass marker appears, and then hands every group on to the
 * superclass.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.LeaderContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * LEADERCONTEXTDATA object.
 */
public class AcLeaderContextData
      extends AcAnnotationScaleContextData<AcLeaderContextData, LeaderContextData> {
   /**
    * Builds an empty context for the drawing; create uses this form to make new instances.
    */
   public AcLeaderContextData(@NotNull Drawing drawing) {
      super(drawing, new AnnotationScaleContextData<>(drawing, new LeaderContextData()));
   }

   /**
    * Package-private form that binds the context to an existing leader at the given scale, taking
    * the drawing from the leader.
    */
   AcLeaderContextData(@NotNull AcLeader leader, @NotNull AcScale scale) {
      super(leader.getDrawing(), new AnnotationScaleContextData<>(scale, new LeaderContextData(leader)));
   }

   @Override
   protected @NotNull AcLeaderContextData create(@NotNull Drawing drawing) {
      return new AcLeaderContextData(drawing);
   }

   @Override
   public void accept(@NotNull AcObjectVisitor visitor) {
      visitor.visit(this);
   }

   /**
    * The object type tag in the DXF file for the class name.
    */
   public static final String DXF_RECORD_NAME = "ACDB_LEADEROBJECTCONTEXTDATA_CLASS";
   /**
    * The AutoCAD class name of this object.
    */
   public static final String AUTOCAD_CLASS_NAME = "AcDbLeaderObjectContextData";

   /**
    * Returns the DXF record name of this object.
    *
    * @return the DXF record name
    */
   @Override
   public @NotNull String getDxfRecordName() {
      return DXF_RECORD_NAME;
   }

   @Override
   public @Nullable String getMainAutocadClassName() {
      return AUTOCAD_CLASS_NAME;
   }

   @Override
   public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state) {
      // Group 100 carries subclass markers. The stack is set up before the superclass handles this
      // same group, so it is already in place for the groups that follow.
      if (groupCode == 100 && "AcDbAnnotScaleObjectContextData".equals(value)) {
         StackedIOHelper.initStack(state);
      }
      return super.setGroup(groupCode, value, state);
   }
}
