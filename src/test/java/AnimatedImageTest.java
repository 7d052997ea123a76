/*
 * Checks the chunking through the triangle, vertex and texture slot counts that the constructor
 * and the ribbon factory produce, and checks that the colour fade is worked from the base colour.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of the 3D objects: primitives go to Micro3D in chunks of at most 255, and setAlpha fades from the base colour. */
public class AnimatedImageTest {
    @Test
    public void primitivesAreSplitIntoChunksOfAtMost255() {
        // 255 triangles still fit in one chunk.
        assertArrayEquals(new int[] {255}, new AnimatedImage(0, 0, 255, null, null, new int[0], new int[0], 0).triangleCounts);
        AnimatedImage two = new AnimatedImage(0, 0, 256, null, null, new int[0], new int[0], 0);
        assertArrayEquals(new int[] {255, 1}, two.triangleCounts);
        assertEquals("a slot per chunk for the caller to fill", 2, two.vertices.length);
        assertEquals(2, two.texCoords.length);
        // Nine ints per triangle, so index 255 * 9 is the first int of triangle 256, which must
        // open the second chunk.
        int[] vertices = new int[256 * 9];
        vertices[255 * 9] = 7;
        AnimatedImage given = new AnimatedImage(0, 0, 256, vertices, new int[0], new int[0], new int[0], 0);
        assertEquals("given vertices split with the triangles", 255 * 9, given.vertices[0].length);
        assertArrayEquals(new int[] {7, 0, 0, 0, 0, 0, 0, 0, 0}, given.vertices[1]);

        GameState2.trackIndex = GameState2.raceType = 1;
        AnimatedImage ribbon = WaveSpriteFactory.initRibbonBuffers();
        // The ribbon for this track and race type has 972 triangles: three full chunks of 255 and
        // 207 left over.
        assertArrayEquals(new int[] {255, 255, 255, 207}, ribbon.triangleCounts);
        assertEquals(255 * 9, ribbon.vertices[0].length);
        assertEquals(207 * 9, ribbon.vertices[3].length);
        // Six texture coordinates per triangle, against nine vertex ints.
        assertEquals(207 * 6, ribbon.texCoords[3].length);
    }

    @Test
    public void setAlphaScalesEveryColourFromTheBaseColourKeepingItsAlphaByte() {
        int[] colours = {0xFF8040C0, 0xFF8040C0, 0xFF8040C0};
        AnimatedImage flare = new AnimatedImage(5, 0, 1, new int[9], new int[0], colours, new int[0], 0xFF8040C0);
        flare.setAlpha(0.5F);
        // Each RGB byte is halved (0x80 to 0x40, 0x40 to 0x20, 0xC0 to 0x60) while the alpha byte
        // 0xFF is kept.
        assertArrayEquals(new int[] {0xFF402060, 0xFF402060, 0xFF402060}, flare.colors[0]);
        flare.setAlpha(0F);
        flare.setAlpha(1F);
        assertArrayEquals("from the base colour, not from the faded one", new int[] {0xFF8040C0, 0xFF8040C0, 0xFF8040C0}, flare.colors[0]);
    }
}
