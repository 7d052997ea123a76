// Stand-in for MascotCapsule Micro3D v3 (com.mascotcapsule.micro3d.v3.AffineTrans): a 3x4 matrix in 4096 fixed point.
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23;

    public final void setIdentity() {
        m00 = m11 = m22 = 4096;
        m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = 0;
    }
}
