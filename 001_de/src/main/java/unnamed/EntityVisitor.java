/*
 * Callback interface through which proxy graphics records report their decoded content: each
 * record's accept calls one method, for example a ray calls visitRay, a shell passes itself to
 * visit(ShellObject), and push transform and push scaling both call visit(Transform3D).
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.Material;

import java.util.List;

/** Interface for proxy entity data visitors. */
public interface EntityVisitor {
    void visit(Clip o);
    void visit(CircleGeometry o);
    void visit(ArcGeometry o);
    void visitPoints(List<Point2> points);
    void visitSpline(List<Point2> points);
    void visit(MeshProxy o);
    void visit(ShellObject o);
    void visitText(String text, Point2 position, Vec3 wcsRotation, Vec3 wcsDirection, double height, double widthFactor, Angle oblique);
    void visitAnnotation(String text, boolean wrap, Point2 position, Vec3 wcsRotation, Vec3 wcsDirection, double height, double widthFactor, Angle oblique, Vec3 plane, String styleName, String typeFace);
    void visitXLine(Point2 point, Vec3 vector);
    void visitRay(Point2 point, Vec3 vector);
    void visit(LwPolyline o);
    void visit(Colour o);
    void visit(LayerRecord o);
    void visit(LinetypeTableRecord o);
    void visit(int o);
    void visit(boolean o);
    void visit(short o);
    void visit(double o);
    void visitWidth(double width);
    /**
     * Push clip calls this with its normal, origin, boundary points, clip transform, inverse block
     * transform, and front and back distances, each of the last two null when the record omits it.
     */
    void visit(Vec3 plane, Point2 clipBBox, List<ModelEvent> clip, Transform3D matrix, Transform3D iMatrix, Double thisF, Double backF);
    void visitStart();
    void visit(Transform3D data);
    void visitEnd();

    void visit(Material o);
}
