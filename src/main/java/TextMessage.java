import com.mascotcapsule.micro3d.v3.Texture;

// A Micro3D model texture loaded from a resource; null when the resource cannot be loaded.
final class TextMessage {
    private Texture texture;

    TextMessage(String resource) {
        try {
            texture = new Texture(resource, true);
        } catch (Exception e) {
        }
    }

    Texture getTexture() {
        return texture;
    }

    void release() {
        texture = null;
    }
}
