/*
 * Opens the device camera through the media API, shows its viewfinder directly on HSpeed.appHost,
 * and scales a snapshot to a requested size. start builds and starts the player; stop closes it
 * and clears both references; reset runs stop and then start. capture needs the video control from
 * a successful start, and otherwise returns null.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

// The trial word and the phone camera (viewfinder on the canvas, snapshot for the avatar).
final class TimeStamp {
    static int remainingTime;
    boolean running;
    boolean ready;
    private Player player;
    private VideoControl video;

    void reset() {
        stop();
        ready = false;
        start();
    }

    void start() {
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            video = (VideoControl)player.getControl("VideoControl");
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, HSpeed.appHost);
            video.setVisible(true);
            player.start();
            running = true;
        } catch (Exception e) {
            // A failure partway through still closes any player already created, so running stays
            // false.
            stop();
        }
    }

    void stop() {
        running = false;
        if (player != null)
            player.close();
        player = null;
        video = null;
    }

    // The snapshot scaled to w x h, or null without a camera.
    Image capture(int w, int h) {
        // ready becomes true even when the snapshot fails.
        ready = true;
        try {
            byte[] b = video.getSnapshot(null);
            Image src = Image.createImage(b, 0, b.length);
            int sw = src.getWidth();
            int sh = src.getHeight();
            int[] row = new int[sw];
            int[] rgb = new int[w * h];
            for (int y = 0; y < h; y++) {
                // Nearest-neighbour sampling: with sh=480 and h=120, output row y reads source row
                // 4y; columns map the same way through x*sw/w.
                src.getRGB(row, 0, sw, 0, y * sh / h, sw, 1);
                for (int x = 0; x < w; x++)
                    rgb[y * w + x] = row[x * sw / w];
            }
            return Image.createRGBImage(rgb, w, h, false);
        } catch (Exception e) {
            return null;
        }
    }
}
