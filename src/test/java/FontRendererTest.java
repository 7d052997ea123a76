import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of the text: numbers appended to a table text, and links in a laid-out page. */
public class FontRendererTest {
    @Test
    public void appendingToATextLongerThanTheBufferGrowsItFirst() {
        // The text is longer than the buffer, so appending must grow the buffer first.
        FontRenderer.setSourceBytes("Take a photo for your profile?".getBytes());
        FontRenderer.appendString(" (");
        FontRenderer.appendInt(12);
        FontRenderer.appendChar(')');
        assertEquals("Take a photo for your profile? (12)", FontRenderer.getText());
    }

    @Test
    public void aPageEndingInALinkKeepsTheLinkOnce() {
        FontRenderer.loadFont("font");
        // The trailing 0, 2 ends the page in a link whose second field is 2.
        FontRenderer.layoutBytes("story", 127, 129, 159, 97, new byte[] {'W', 'o', 'n', 0, 2}, 0);
        assertEquals(1, FontRenderer.getLinks().length);
        assertEquals(2, FontRenderer.getLinks()[0][1]);
    }
}
