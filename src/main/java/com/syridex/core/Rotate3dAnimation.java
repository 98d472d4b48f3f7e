package com.syridex.core;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3D rotation animation.
 *
 */
public class Rotate3dAnimation extends Animation {
    /**
     * Rotation in the x axis.
     */
    public final static Byte AXIS_X = 0x0;
    /**
     * Rotation in the y axis.
     */
    public final static Byte AXIS_Y = 0x1;
    /**
     * Rotation in the z axis.
     */
    public final static Byte AXIS_Z = 0x2;
    /**
     * Angles are in degrees; the center is the pivot in the view's own pixel coordinates.
     */
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Byte axis;
    private Camera camera;

    /**
     * @param rotationAxis       The rotation axis.（X,Y,Z 轴）
     * @param fromDegrees        The start angle of the 3D rotation.
     * @param toDegrees          The end angle of the 3D rotation.
     * @param centerX            The x center of the 3D rotation.
     * @param centerY            The y center of the 3D rotation.
     * @param reverse            Reverse effect, start from visible to hidden
     * @param reverseAffectDepth Depth of 3D reverse animation.
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float reverseAffectDepth, Byte rotationAxis, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = reverseAffectDepth;
        this.axis = rotationAxis;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // The camera exists only after initialize(); Animation calls it before any
        // applyTransformation.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        final float fromDegrees = this.fromDegrees;
        // Linear blend: from 0 to 90 at interpolatedTime 0.5 gives 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = transformation.getMatrix();

        camera.save();
        // Without reverse, z moves from depth to 0; with reverse, from 0 to depth.
        if (reverse) {
            // 如果启用反向
            camera.translate(0, 0, depth * interpolatedTime);
        } else {
            camera.translate(0, 0, depth * (1 - interpolatedTime));
        }

        // 绕哪个轴旋转
        if (AXIS_X.equals(axis)) {
            camera.rotateX(degrees);
        } else if (AXIS_Y.equals(axis)) {
            camera.rotateY(degrees);
        } else {
            camera.rotateZ(degrees);
        }
        camera.getMatrix(matrix);
        // Pairs with save above so each frame starts from an untouched camera.
        camera.restore();

        // Moves the pivot to (centerX, centerY); without these the view rotates about its top-left
        // corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
