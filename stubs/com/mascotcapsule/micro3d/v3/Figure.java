// Stand-in for MascotCapsule Micro3D v3 (com.mascotcapsule.micro3d.v3.Figure): keeps the model bytes and texture, decodes nothing.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    byte[] data;
    Texture texture;

    /**
     * Reads only; Micro3D parses.
     */
    public Figure(String name) throws IOException {
        data = Texture.read(name);
    }

    public final void setTexture(Texture t) {
        texture = t;
    }
}
