/*
 * Builds the outline of a shape inside a rectangle from four corner treatments and four edge
 * treatments. The first loop builds each corner's path in local coordinates and gives it a matrix
 * that rotates it and moves it to its vertex, plus an edge matrix placed at the corner's mapped
 * end. The second loop joins each corner with a line, appends it, then builds the edge to the next
 * corner; an edge overlapping a neighbouring corner goes to edgePath and is unioned in at the end.
 * Scratch paths, points and matrices are fields reused by every call, so calls on one instance
 * must not overlap.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import corner.CornerTreatment;

public final class CornerPathBuilder {
   /**
     * 计算路径时接收角路径和边路径的回调
     */
   public interface Callback {

   }

    /**
     * Field initializers run before this body, so the three arrays already exist with four slots
     * each when they are filled here.
     */
    public CornerPathBuilder() {
        for (int i = 0; i < 4; i++) {
            this.cornerPaths[i] = new ShapePath();
            this.cornerMatrices[i] = new Matrix();
            this.edgeMatrices[i] = new Matrix();
        }
    }

    public static final class SingletonHolder {
        public static final CornerPathBuilder instance = new CornerPathBuilder();
    }

    // 角 0~3 对应：右上角、右下角、左下角、左上角
    // 边 i 连接角 i 与角 (i + 1) % 4，0~3 对应：右边、下边、左边、上边
    public final ShapePath[] cornerPaths = new ShapePath[4];
    public final Matrix[] cornerMatrices = new Matrix[4];
    public final Matrix[] edgeMatrices = new Matrix[4];

    public final PointF tempPoint = new PointF();
    public final Path edgePath = new Path();
    public final Path clipPath = new Path();

    // 根据 ShapeAppearance 计算 bounds 内的轮廓路径并写入 path
    public final void calculatePath(ShapeAppearance shapeAppearance, float interpolation, RectF bounds, Callback pathListener, Path path) {
        Matrix matrix;
        Path pts;

        path.rewind();
        this.edgePath.rewind();
        this.clipPath.rewind();
        this.clipPath.addRect(bounds, Path.Direction.CW);

        CornerSize topRightCornerSize = shapeAppearance.topRightCornerSize;
        CornerSize topLeftCornerSize = shapeAppearance.topLeftCornerSize;
        CornerSize bottomLeftCornerSize = shapeAppearance.bottomLeftCornerSize;
        CornerSize bottomRightCornerSize = shapeAppearance.bottomRightCornerSize;
        CornerTreatment topLeftCorner = shapeAppearance.topLeftCorner;
        CornerTreatment topRightCorner = shapeAppearance.topRightCorner;
        CornerTreatment bottomRightCorner = shapeAppearance.bottomRightCorner;
        CornerTreatment bottomLeftCorner = shapeAppearance.bottomLeftCorner;
        EdgeTreatment rightEdge = shapeAppearance.rightEdge;
        EdgeTreatment topEdge = shapeAppearance.topEdge;
        EdgeTreatment leftEdge = shapeAppearance.leftEdge;
        EdgeTreatment bottomEdge = shapeAppearance.bottomEdge;

        for (int index = 0; index < 4; index++) {
            CornerSize cornerSize = index != 1 ? index != 2 ? index != 3 ? topRightCornerSize : topLeftCornerSize : bottomLeftCornerSize : bottomRightCornerSize;
            CornerTreatment cornerTreatment = index != 1 ? index != 2 ? index != 3 ? topRightCorner : topLeftCorner : bottomLeftCorner : bottomRightCorner;

            ShapePath shapePath = this.cornerPaths[index];
            cornerTreatment.buildCornerPath(shapePath, interpolation, cornerSize.getSize(bounds));
            
            // Rotation is 90, 180, 270 or 360 degrees for indices 0 to 3.
            float angle = (float) ((index + 1) * 90);

            this.cornerMatrices[index].reset();
            // 角所在的矩形顶点
            if (index != 1) {
                if (index != 2) {
                    this.tempPoint.set(index != 3 ? bounds.right : bounds.left, bounds.top);
                } else {
                    this.tempPoint.set(bounds.left, bounds.bottom);
                }
            } else {
                this.tempPoint.set(bounds.right, bounds.bottom);
            }


            this.cornerMatrices[index].setTranslate(this.tempPoint.x, this.tempPoint.y);
            // Translate then preRotate rotates a point about the origin first and shifts it
            // second: a local point (10, 0) at index 0 turns to (0, 10) and lands at (right, top +
            // 10).
            this.cornerMatrices[index].preRotate(angle);

            float[] endPoint = this.tempPoints;
            endPoint[0] = this.cornerPaths[index].endX;
            endPoint[1] = this.cornerPaths[index].endY;
            this.cornerMatrices[index].mapPoints(endPoint);
            this.edgeMatrices[index].reset();
            Matrix edgeMatrix = this.edgeMatrices[index];
            float[] mappedEnd = this.tempPoints;
            // The edge matrix is anchored at the corner's mapped end point, so the edge starts
            // exactly where the corner ends.
            edgeMatrix.setTranslate(mappedEnd[0], mappedEnd[1]);
            this.edgeMatrices[index].preRotate(angle);
        }

        for (int index2 = 0; index2 < 4; index2++) {
            float[] startPoint = this.tempPoints;
            startPoint[0] = this.cornerPaths[index2].startX;
            startPoint[1] = this.cornerPaths[index2].startY;
            this.cornerMatrices[index2].mapPoints(startPoint);
            float[] mappedStart = this.tempPoints;
            if (index2 == 0) {
                // The first corner opens the contour; each later corner is joined by a straight
                // line from the previous edge's end.
                path.moveTo(mappedStart[0], mappedStart[1]);
            } else {
                path.lineTo(mappedStart[0], mappedStart[1]);
            }

            this.cornerPaths[index2].applyToPath(this.cornerMatrices[index2], path);
            if (pathListener != null) {
                ShapePath shapePath2 = this.cornerPaths[index2];
                Matrix cornerMatrix = this.cornerMatrices[index2];

                // A non-null listener must be a ShapedDrawable.PathCallback, since it is cast here
                // to reach its drawable.
                ShapedDrawable drawable = ((ShapedDrawable.PathCallback) pathListener).drawable;
                // Bits 0 to 3 track corners and bits 4 to 7 edges, as the edge branch below uses
                // index2 + 4.
                drawable.pathFlags.set(index2, false);
                drawable.cornerOperations[index2] = shapePath2.createOperation(cornerMatrix);
            }

            int nextIndex = (index2 + 1) % 4;

            float[] endPoint = this.tempPoints;
            endPoint[0] = this.cornerPaths[index2].endX;
            endPoint[1] = this.cornerPaths[index2].endY;
            this.cornerMatrices[index2].mapPoints(endPoint);
            float[] nextStartPoint = this.tempPoints2;
            nextStartPoint[0] = this.cornerPaths[nextIndex].startX;
            nextStartPoint[1] = this.cornerPaths[nextIndex].startY;
            this.cornerMatrices[nextIndex].mapPoints(nextStartPoint);

            // Edge length is the gap from this corner's end to the next corner's start, less 0.001
            // and never below zero: end (100, 20) and next start (100, 80) give 59.999.
            float hypot = Math.max((float) Math.hypot(this.tempPoints[0] - this.tempPoints2[0], this.tempPoints[1] - this.tempPoints2[1]) - 0.001f, 0.0f);

            float[] currentEndPoint = this.tempPoints;
            currentEndPoint[0] = this.cornerPaths[index2].endX;
            currentEndPoint[1] = this.cornerPaths[index2].endY;
            this.cornerMatrices[index2].mapPoints(currentEndPoint);

            // Indices 1 and 3 measure to the centre along x, the others along y: in bounds 0..200
            // by 0..100, a right-edge end at y = 10 gives 40.
            float abs = index2 == 1 || index2 == 3
                    ? Math.abs(bounds.centerX() - this.tempPoints[0])
                    : Math.abs(bounds.centerY() - this.tempPoints[1]);

            this.edgeShape.reset(0.0f, 270.0f, 0.0f);

            (index2 != 1 ? index2 != 2 ? index2 != 3 ? rightEdge : topEdge : leftEdge : bottomEdge).buildEdgePath(hypot, abs, interpolation, this.edgeShape);
            this.cornerClipPath.reset();
            this.edgeShape.applyToPath(this.edgeMatrices[index2], this.cornerClipPath);

            // overlapsCorner modifies the path it is given, and the && stops after the first
            // corner that overlaps.
            if (!this.clipEnabled || (!overlapsCorner(this.cornerClipPath, index2) && !overlapsCorner(this.cornerClipPath, nextIndex))) {
                matrix = this.edgeMatrices[index2];
                pts = null;
            } else {
                // 边与角重叠时，单独收集到 edgePath，最后合并到 path
                this.cornerClipPath.op(this.cornerClipPath, this.clipPath, Path.Op.DIFFERENCE);

                float[] edgeStart = this.tempPoints;
                edgeStart[0] = this.edgeShape.startX;
                edgeStart[1] = this.edgeShape.startY;
                this.edgeMatrices[index2].mapPoints(edgeStart);
                // Edges collected here start their own subpath at the mapped edge start, since
                // they are not joined to the main contour.
                this.edgePath.moveTo(edgeStart[0], edgeStart[1]);
                matrix = this.edgeMatrices[index2];
                pts = this.edgePath;
            }

            this.edgeShape.applyToPath(matrix, pts != null ? pts : path);
            if (pathListener != null) {
                ShapePath shapePath3 = this.edgeShape;
                Matrix edgeMatrix = this.edgeMatrices[index2];

                ShapedDrawable drawable = ((ShapedDrawable.PathCallback) pathListener).drawable;
                drawable.pathFlags.set(index2 + 4, false);
                drawable.edgeOperations[index2] = shapePath3.createOperation(edgeMatrix);
            }
        }

        path.close();
        this.edgePath.close();
        if (!this.edgePath.isEmpty()) {
            // The union merges the separately collected edges into the outline; it is skipped when
            // no edge overlapped.
            path.op(this.edgePath, Path.Op.UNION);
        }
    }


    public final ShapePath edgeShape = new ShapePath();
    public final float[] tempPoints = new float[2];
    public final float[] tempPoints2 = new float[2];
    public final Path cornerClipPath = new Path();
    public final Path scratchPath = new Path();
    public boolean clipEnabled = true;


    // 将 path 与指定角的路径求交，判断交集是否可见
    public final boolean overlapsCorner(Path path, int index) {
        // The corner's path is mapped by its matrix into scratchPath, and the given path itself is
        // replaced by the intersection.
        this.scratchPath.reset();
        this.cornerPaths[index].applyToPath(this.cornerMatrices[index], this.scratchPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        this.scratchPath.computeBounds(rectF, true);
        path.op(this.scratchPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);
        // The second test can only matter when rectF is empty, where it is false, so the result is
        // true exactly when the intersection bounds have positive width and height, such as 0.5 by
        // 3.
        return !rectF.isEmpty() || (rectF.width() > 1.0f && rectF.height() > 1.0f);
    }
}
