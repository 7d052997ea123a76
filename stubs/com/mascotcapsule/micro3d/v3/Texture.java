// Stand-in for MascotCapsule Micro3D v3 (com.mascotcapsule.micro3d.v3.Texture): keeps the resource bytes, decodes nothing.
package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Texture {
    byte[] data;
    boolean isForModel;

    /**
     * Any bytes pass here; Micro3D decodes them as a bitmap and rejects malformed data.
     */
    public Texture(String name, boolean isForModel) throws IOException {
        data = read(name);
        this.isForModel = isForModel;
    }

    static byte[] read(String name) throws IOException {
        InputStream in = Texture.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
