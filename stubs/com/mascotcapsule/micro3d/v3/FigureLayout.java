// Stand-in for MascotCapsule Micro3D v3 (com.mascotcapsule.micro3d.v3.FigureLayout): keeps what it is given.
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    AffineTrans affine;
    int centerX, centerY, near, far, angle;

    public final void setAffineTrans(AffineTrans trans) {
        affine = trans;
    }

    public final void setCenter(int cx, int cy) {
        centerX = cx;
        centerY = cy;
    }

    public final void setPerspective(int zNear, int zFar, int angle) {
        near = zNear;
        far = zFar;
        this.angle = angle;
    }
}
