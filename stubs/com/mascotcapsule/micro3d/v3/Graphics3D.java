// Stand-in for MascotCapsule Micro3D v3 (com.mascotcapsule.micro3d.v3.Graphics3D): keeps its target, draws nothing.
package com.mascotcapsule.micro3d.v3;

public class Graphics3D {
    Object target;

    public final void bind(Object target) {
        this.target = target;
    }

    public final void release(Object target) {
        this.target = null;
    }

    public final void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command, int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords, int[] colors) {
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    /**
     * Empty here, whereas Micro3D's flush writes the queued rendering into the bound target.
     */
    public final void flush() {
    }

    public final void dispose() {
        target = null;
    }
}
