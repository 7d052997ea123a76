import com.mascotcapsule.micro3d.v3.Figure;

import javax.microedition.lcdui.Image;

// A 3D object for Racer.render: either Micro3D primitive arrays split into chunks of at most 255, or a Figure.
final class AnimatedImage {
    int command;
    int[] triangleCounts;
    int[][] vertices;
    int[][] texCoords;
    int[][] colors;
    int[][] normals;
    float[] position = new float[3];
    boolean transparency;
    private int baseColor;
    private TextMessage texture;
    private Figure figure;

    AnimatedImage(int flags, int command, int count, int[] vertices, int[] texCoords, int[] colors, int[] normals, int baseColor) {
        // Ceiling division into chunks of at most 255 triangles. For example, 600 triangles give n
        // = 3 with counts 255, 255 and 90, and 0 triangles give no chunks.
        int n = (count + 254) / 255;
        triangleCounts = new int[n];
        for (int i = 0; i < n; i++, count -= 255)
            triangleCounts[i] = count < 255 ? count : 255;
        this.vertices = chunks(vertices, n);
        this.texCoords = chunks(texCoords, n);
        this.colors = chunks(colors, n);
        this.normals = chunks(normals, n);
        this.command = command;
        this.baseColor = baseColor;
        transparency = (flags & 1) != 0;
    }

    AnimatedImage(String resource, int index) {
        try {
            // If the figure fails to load, it stays null, and setTexture then does nothing.
            figure = new Figure(resource);
        } catch (Exception e) {
        }
    }

    // a given array holds every triangle's data: each chunk gets the share of its own triangles
    private int[][] chunks(int[] a, int n) {
        if (a == null)
            return new int[n][];
        // A single chunk, or an empty array, keeps the caller's array itself rather than a copy.
        if (n == 1 || a.length == 0)
            return new int[][]{a};
        // Values per triangle come from the whole triangle count. For example, 1800 ints over 255
        // * 2 + 90 = 600 triangles give 3 per triangle.
        int perTriangle = a.length / (255 * (n - 1) + triangleCounts[n - 1]);
        int[][] c = new int[n][];
        for (int i = 0; i < n; i++)
            System.arraycopy(a, i * 255 * perTriangle, c[i] = new int[triangleCounts[i] * perTriangle], 0, c[i].length);
        return c;
    }

    // a in [0,1]: every face colour becomes baseColor scaled by a.
    void setAlpha(float a) {
        // The top byte is kept and each channel is truncated. For example, 0xFF at a = 0.5 becomes
        // 127. Every chunk of colors must be non-null here.
        int c = baseColor & 0xFF000000 | (int)((baseColor >> 16 & 255) * a) << 16 | (int)((baseColor >> 8 & 255) * a) << 8 | (int)((baseColor & 255) * a);
        for (int k = 0; k < colors.length; k++)
            for (int i = 0; i < colors[k].length; i++)
                colors[k][i] = c;
    }

    void attach(TextMessage t) {
        texture = t;
    }

    TextMessage getTextureOwner() {
        return texture;
    }

    Figure getFigure() {
        return figure;
    }

    void setTexture(TextMessage t) {
        if (figure != null)
            figure.setTexture(t.getTexture());
    }

    void dispose(boolean all) {
        vertices = texCoords = colors = normals = null;
        texture = null;
        figure = null;
    }

    // A width x height image with the PNG resource centred on white (blank if the resource is missing).
    static Image create(String resource, int index, int width, int height, int a, int b, int c, int d) {
        Image img = Image.createImage(width, height);
        try {
            // Anchor 3 is HCENTER | VCENTER. A new mutable image starts white, so a failed load
            // leaves it blank.
            img.getGraphics().drawImage(Image.createImage(resource), width / 2, height / 2, 3);
        } catch (Exception e) {
        }
        return img;
    }
}
