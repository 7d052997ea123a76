// Stand-in for MascotCapsule Micro3D v3 (com.mascotcapsule.micro3d.v3.Effect3D): keeps what it is given.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    boolean transparency = true;

    public final void setTransparency(boolean isEnable) {
        transparency = isEnable;
    }
}
