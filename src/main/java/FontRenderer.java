/*
 * Draws text with a two-style bitmap font whose glyph metrics come from a .fnt table and whose
 * glyph pixels come from two images. It serves two uses that share the loaded metrics. The first
 * is a short text buffer: the set and append methods fill it, drawLines draws it, and measureWidth
 * and measureHeight measure it. The second is a scrollable text box: layoutParagraphs builds it,
 * scrollBy moves it and drawLayout draws it. All state is static, so only one text buffer and one
 * layout exist at a time. loadFont must run before any measuring or drawing, because every width
 * and glyph position comes from its tables.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class FontRenderer
{

    /**
     * Count of valid bytes at the front of whichever buffer getTextBytes returns; drawLines,
     * measureWidth, measureHeight and getText ignore bytes past it.
     */
    static int textLength = 0;

    /**
     * Owned text buffer that starts at 26 bytes and only grows, through ensureCapacity; setInt and
     * setChar write at most 11 and 1 bytes and do not call it.
     */
    private static byte[] charBuffer = new byte[26];

    /**
     * Caller's array held by reference while usesSourceBuffer is true; methods here read it but do
     * not write to it.
     */
    private static byte[] sourceBuffer = null;

    /**
     * Selects sourceBuffer over charBuffer in getTextBytes; each append method first copies the
     * source bytes into charBuffer and clears this flag, so appending extends the owned copy
     * rather than the caller's array.
     */
    private static boolean usesSourceBuffer = false;

    /**
     * Marquee offset used by copySource, in thousandths of a character; any negative value acts as
     * a pause with nothing skipped, so from -1000 advanceScroll must add 1000 before the text
     * starts to move.
     */
    private static int scrollPos = -1000;

    /**
     * Countdown used by updateScrollTimer, where 0 means no pause is running and a positive value
     * is the pause still left.
     */
    private static int scrollTimer = 0;

    static byte[] lookupKey = {77,
        105,
        99,
        114,
        111,
        69,
        100,
        105,
        116,
        105,
        111,
        110,
        46,
        83,
        68,
        75
    };

    /**
     * Set by markCacheDirty; the next clearCache or layoutParagraphs call drops the stored layout.
     */
    private static boolean cacheDirty = false;
    private static boolean inLayout = false;

    /**
     * When true, drawLines places each glyph one pixel closer to the previous one and measures
     * lines the same way; drawLines clears it on exit, so it applies to a single call.
     */
    static boolean kerningEnabled = false;

    /**
     * Per-line widths that drawLines measures for centred and right alignment, indexed by line
     * number within the current text; it has room for 10 lines.
     */
    private static int lineWidths[] = new int[10];

    /**
     * Per style, a value added to each glyph's source Y before cutting it from the font image.
     */
    private static byte[] glyphBaseOffset;

    /**
     * Per style, the pixel height of one text row; layout rows all use the layout style's height.
     */
    static byte[] lineHeight;

    /**
     * Glyph tables indexed [style][byte code], filled by loadFont: source X and Y in the image,
     * source width and height, draw offsets and horizontal advance. Source X and Y are read back
     * as unsigned 0 to 255, the rest as signed bytes.
     */
    private static byte[][] glyphX;
    private static byte[][] glyphSrcY;
    private static byte[][] glyphWidth;
    private static byte[][] glyphHeight;
    private static byte[][] glyphOffsetX;
    private static byte[][] glyphOffsetY;
    private static byte[][] glyphAdvance;

    /**
     * Current layout as rows of words, each word a byte array that may still hold style and marker
     * codes; null when no layout exists.
     */
    private static byte[][][] lines;
    /**
     * Per layout row, the pixel gap drawn between words when justification applies to that row.
     */
    private static byte[] lineSpacing;

    /**
     * One {row, following byte} pair for each code 0 marker found by the last layout.
     */
    private static byte[][] linkRegions;

    // width, height, scroll offset in hundredths of a pixel, text style
    private static int[] viewport;
    private static boolean wrapPending = false;
    /**
     * Copies of the start index and box geometry passed to the last layoutParagraphs call.
     */
    private static int layoutStart;
    private static int maxWidth;
    private static int maxHeight;
    private static int marginX;
    private static int marginY;

    /**
     * Source bytes of the last layout, after help sections were removed.
     */
    private static byte[] sourceText;

    /**
     * Two images holding glyph pixels; drawing picks one by the active font index, separately from
     * the style that selects the glyph tables.
     */
    private static Image[] fontImages;

    /**
     * Loads both font images and the metrics file. The .fnt file holds 2 base offsets, then 2 line
     * heights, then seven tables of 2 × 256 bytes in the order the loops read them, style by
     * style: 4 + 7 × 512 = 3588 bytes.
     */
    static void loadFont(String fontFileName)
    {
        fontImages = new Image[2];
        fontImages[0] = MathUtil.loadImage("/" + fontFileName + ".cc");
        fontImages[1] = MathUtil.loadImage("/" + fontFileName + "2.cc");
        InputStream inputStream = null;
        try
        {
            inputStream = MathUtil.openStream("/" + fontFileName + ".fnt");
            glyphBaseOffset = new byte[2];
            lineHeight = new byte[2];
            glyphX = new byte[2][256];
            glyphSrcY = new byte[2][256];
            glyphWidth = new byte[2][256];
            glyphHeight = new byte[2][256];
            glyphOffsetX = new byte[2][256];
            glyphOffsetY = new byte[2][256];
            glyphAdvance = new byte[2][256];
            for (int i = 0; i < 2; i++)
            {
                // InputStream.read returns -1 at end of stream, so a short file fills the
                // remaining entries with -1 (0xFF) instead of throwing.
                glyphBaseOffset[i] = (byte)inputStream.read();
            }
            for (int i = 0; i < 2; i++)
            {
                lineHeight[i] = (byte)inputStream.read();
            }
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < 256; j++)
                {
                    glyphX[i][j] = (byte)inputStream.read();
                }
            }
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < 256; j++)
                {
                    glyphSrcY[i][j] = (byte)inputStream.read();
                }
            }
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < 256; j++)
                {
                    glyphWidth[i][j] = (byte)inputStream.read();
                }
            }
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < 256; j++)
                {
                    glyphHeight[i][j] = (byte)inputStream.read();
                }
            }
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < 256; j++)
                {
                    glyphOffsetX[i][j] = (byte)inputStream.read();
                }
            }
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < 256; j++)
                {
                    glyphOffsetY[i][j] = (byte)inputStream.read();
                }
            }
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < 256; j++)
                {
                    glyphAdvance[i][j] = (byte)inputStream.read();
                }
            }
        }
        catch (Exception exception)
        {
            // Any load or read failure is reported with tag "f". Tables already allocated keep
            // whatever was read before the failure.
            AppHost.reportError(true, "f");
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    // The finally block closes the stream whether or not reading succeeded, and it
                    // discards any error from closing.
                    inputStream.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    static void markCacheDirty()
    {
        cacheDirty = true;
    }

    /**
     * Drops the stored layout, links, viewport and source only if markCacheDirty was called since
     * the last reset; otherwise it does nothing.
     */
    static final void clearCache()
    {
        if (cacheDirty)
        {
            cacheDirty = false;
            lines = null;
            lineSpacing = null;
            viewport = null;
            linkRegions = null;
            sourceText = null;
        }
    }

    /**
     * Converts the string with the platform default charset and lays it out from index 0 through
     * layoutBytes, passing a fixed box of 127 by 129, margins 159 and 97, and style 0.
     */
    static void layoutString(String layoutId, int maxWidth, int maxHeight, int marginX, int marginY, String source,
                             int style)
    {
        if (source == null)
        {
            return;
        }
        layoutBytes(layoutId, 127, 129, 159, 97, source.getBytes(), 0);
    }

    /**
     * Null-checked entry that lays the bytes out from index 0.
     */
    static void layoutBytes(String layoutId, int maxWidth, int maxHeight, int marginX, int marginY, byte[] source,
                            int style)
    {
        if (source == null)
        {
            return;
        }
        layoutParagraphs(layoutId, maxWidth, maxHeight, marginX, marginY, source, style, 0);
    }

    /**
     * Builds the scrollable layout in one pass over the bytes. It splits the text into words at
     * spaces and newlines and wraps a word to a new row when the row's width reaches maxWidth - 6.
     * It works out a justification gap for each finished row and records link markers with the row
     * they fall on. It then trims the working arrays and publishes lines, lineSpacing, linkRegions
     * and viewport, with scroll reset to 0.
     */
    static void layoutParagraphs(
            String layoutId, int maxWidth, int maxHeight, int marginX,
            int marginY, byte[] source, int style, int start)
    {

        if (source == null)
        {
            return;
        }
        // This is the same reset clearCache does, so a pending invalidation cannot carry over into
        // the new layout.
        if (cacheDirty)
        {
            cacheDirty = false;
            lines = null;
            lineSpacing = null;
            viewport = null;
            linkRegions = null;
            sourceText = null;
        }
        int srcIdx = start;
        int col = 0;
        int lineWidth = 0;
        int segWidth = 0;
        int row = 0;
        int charCode = 0;
        int linkCount = 0;
        // Working capacity is 100 rows, 20 words per row (allocated per row below) and 20 links;
        // the row, word and link arrays are cut to the used size after the pass.
        byte[][][] lineSegments = new byte[100][][];
        byte[] wordSpaceByLine = new byte[100];
        byte[][] tagLinks = new byte[20][2];
        // Help text: drop sections enclosed by a pair of code 6 markers
        if ((GameScene.saveData[7] != 0 || !(GameScene.canSendFirst || GameScene.canSendSecond || GameScene.canSendThird)) &&
            layoutId.equals("help"))
        {
            int startIdx = -1;
            // This runs only for "help", when saveData[7] is set or none of the three send flags
            // is true. Example: a, b, 6, x, y, 6, c, d gives startIdx 2; at the second marker
            // bracketIdx becomes 6, and the new length is 8 - (6 - 2) = 4, holding "abcd".
            for (int bracketIdx = 0; bracketIdx < source.length; bracketIdx++)
            {
                charCode = MathUtil.toUnsigned(source[bracketIdx]);
                if (charCode == 6)
                {
                    if (startIdx == -1)
                    {
                        startIdx = bracketIdx;
                        continue;
                    }
                    // Stepping past the closing marker removes both markers along with the text
                    // between them. Scanning then resumes at index 1 of the shortened array,
                    // because the loop increments bracketIdx after it is set to 0.
                    bracketIdx++;
                    byte[] trimmed = new byte[source.length - (bracketIdx - startIdx)];
                    System.arraycopy(source, 0, trimmed, 0, startIdx);
                    System.arraycopy(source, bracketIdx, trimmed, startIdx, source.length - bracketIdx);
                    source = trimmed;
                    bracketIdx = 0;
                    startIdx = -1;
                }
            }

        }
        // Help text: drop sections enclosed by a pair of code 7 markers
        if (layoutId.equals("help") && !GameScene.showHelpHint)
        {
            // Code 7 sections are removed when showHelpHint is false, after any code 6 removal,
            // with the same splice.
            int startIdx = -1;
            for (int bracketIdx = 0; bracketIdx < source.length; bracketIdx++)
            {
                charCode = MathUtil.toUnsigned(source[bracketIdx]);
                if (charCode == 7)
                {
                    if (startIdx == -1)
                    {
                        startIdx = bracketIdx;
                        continue;
                    }
                    bracketIdx++;
                    byte[] trimmed = new byte[source.length - (bracketIdx - startIdx)];
                    System.arraycopy(source, 0, trimmed, 0, startIdx);
                    System.arraycopy(source, bracketIdx, trimmed, startIdx, source.length - bracketIdx);
                    source = trimmed;
                    bracketIdx = 0;
                    startIdx = -1;
                }
            }

        }
        inLayout = false;
        wrapPending = false;
        layoutStart = start;
        sourceText = source;
        FontRenderer.maxWidth = maxWidth;
        FontRenderer.maxHeight = maxHeight;
        FontRenderer.marginX = marginX;
        FontRenderer.marginY = marginY;
        // The loop runs one step past the end. On that last pass charCode keeps the previous
        // byte's value, but charIdx == source.length still forces the final word to be stored and
        // its row closed.
        for (int charIdx = start; charIdx <= source.length; charIdx++)
        {
            if (charIdx < source.length)
            {
                charCode = MathUtil.toUnsigned(source[charIdx]);
            }
            // In style 1, lowercase ASCII and codes above 223 are measured as the code 32 lower,
            // and the listed codes as 16 lower, matching the uppercase substitution in the drawing
            // code.
            if (style == 1 && ((charCode > 96 && charCode < 123) ||
                                   charCode > 223))
            {
                charCode -= 32;
            }
            else if (style == 1 && (charCode == 154 || charCode == 156 ||
                                        charCode == 157 ||
                                        charCode == 158 ||
                                        charCode == 159 ||
                                        charCode == 179 ||
                                        charCode == 186 ||
                                        charCode == 191))
            {
                charCode -= 16;
            }
            // Code 0 marks a link; the following byte is stored with the row it starts on
            if (charCode == 0 && charIdx < source.length)
            {
                // Before a new link is recorded, empty one-word rows are inserted until it sits at
                // least 4 rows below the previous link. Example: previous link on row 2 and
                // current row 4, so rows 4 and 5 are padded and the link lands on row 6.
                for (; linkCount > 0 && row - tagLinks[linkCount - 1][0] <
                     4; row++)
                {
                    if (lineSegments[row] == null)
                    {
                        lineSegments[row] = new byte[1][];
                    }
                    lineSegments[row][0] = new byte[0];
                }

                tagLinks[linkCount][0] = (byte)row;
                tagLinks[linkCount][1] = source[charIdx + 1];
                linkCount++;
                charIdx++;
                // When the marker starts a word, srcIdx equals charIdx, so moving it two places
                // keeps both the marker and its following byte out of the stored word.
                srcIdx += 2;
                continue;
            }
            // Codes 13, 1, 2, 4, 6 and 7 add no width here but stay in the word's bytes, so
            // drawLayout can still act on them or skip them.
            if ((charCode != 13 && charCode != 1 && charCode != 2 &&
                 charCode != 4 && charCode != 6 && charCode != 7) ||
                charIdx >= source.length)
            {
                // A space, a newline or the end of the text closes the current word: 3 pixels are
                // added for the gap, and the bytes from srcIdx up to the break go into the next
                // word slot of this row.
                if (charCode == 10 || charCode == 32 ||
                    charIdx == source.length)
                {
                    segWidth = 0;
                    lineWidth += 3;
                    if (lineSegments[row] == null)
                    {
                        lineSegments[row] = new byte[20][];
                    }
                    lineSegments[row][col] = new byte[charIdx - srcIdx];
                    System.arraycopy(source, srcIdx, lineSegments[row][col], 0, charIdx - srcIdx);
                    srcIdx = charIdx + 1;
                    col++;
                    if (charCode == 10 || charIdx == source.length)
                    {
                        // col is at least 1 here, so the divisor is never 0. The gap spreads the
                        // free width over the gaps between words. Example: maxWidth 127 and three
                        // words of 20, 30 and 25 give lineWidth 84 and spaceCount 2, so (121 - (84
                        // - 6)) / 2 = 21.
                        int spaceCount = col > 1 ? col - 1 : col;
                        wordSpaceByLine[row] = (byte)((maxWidth - 6 - (lineWidth - (spaceCount * 3))) / spaceCount);
                        // Gaps above 21 are cut to a third, and any result below 3, including a
                        // negative value wrapped by the byte cast, becomes the plain 3-pixel gap.
                        if (wordSpaceByLine[row] > 21)
                        {
                            wordSpaceByLine[row] = (byte)(wordSpaceByLine[row] / 3);
                        }
                        if (wordSpaceByLine[row] < 3)
                        {
                            wordSpaceByLine[row] = 3;
                        }
                        lineWidth = 0;
                        row++;
                        col = 0;
                    }
                    continue;
                }
                // segWidth is the width so far of the word still being read, and lineWidth is the
                // whole row's width including 3 pixels per finished word.
                lineWidth += glyphAdvance[style][charCode];
                segWidth += glyphAdvance[style][charCode];
                // The word in progress moves whole to the next row, since its bytes are copied
                // only at its end. With col 0 nothing wraps, so a single word wider than the box
                // stays on one row.
                if (col > 0 && lineWidth >= maxWidth - 6)
                {
                    int spaceCount = col > 1 ? col - 1 : col;
                    // The width used excludes the word that moved on, so lineWidth - segWidth
                    // counts only the finished words and their gaps.
                    wordSpaceByLine[row] = (byte)((maxWidth - 6 - (lineWidth - segWidth - spaceCount * 3)) / spaceCount);
                    if (wordSpaceByLine[row] > 21)
                    {
                        wordSpaceByLine[row] = (byte)(wordSpaceByLine[row] / 3);
                    }
                    if (wordSpaceByLine[row] < 3)
                    {
                        wordSpaceByLine[row] = 3;
                    }
                    lineWidth = segWidth;
                    row++;
                    col = 0;
                }
            }
        }
        // After the text, empty rows are added until the last link is at least 3 rows above the
        // end.
        for (; linkCount > 0 && row - tagLinks[linkCount - 1][0] < 3; row++)
        {
            if (lineSegments[row] == null)
            {
                lineSegments[row] = new byte[1][];
            }
            lineSegments[row][0] = new byte[0];
        }

        // The first null row marks the used row count; the row and spacing arrays are cut to it,
        // and each row's 20-slot word array is cut at its first empty slot.
        int layoutIdx = 0;
        for (; layoutIdx < lineSegments.length; layoutIdx++)
        {
            if (lineSegments[layoutIdx] == null)
            {
                byte[][][] trimmed = new byte[layoutIdx][][];
                System.arraycopy(lineSegments, 0, trimmed, 0, layoutIdx);
                lineSegments = trimmed;
                byte[] spacingTrimmed = new byte[layoutIdx];
                System.arraycopy(wordSpaceByLine, 0, spacingTrimmed, 0, layoutIdx);
                wordSpaceByLine = spacingTrimmed;
                break;
            }
            for (int segIdx = 0; segIdx < lineSegments[layoutIdx].length;
                 segIdx++)
            {
                if (lineSegments[layoutIdx][segIdx] == null)
                {
                    byte[][] segTrimmed = new byte[segIdx][];
                    System.arraycopy(lineSegments[layoutIdx], 0, segTrimmed, 0, segIdx);
                    lineSegments[layoutIdx] = segTrimmed;
                    break;
                }
            }

        }

        // linkRegions is replaced only when at least one link was found.
        if (linkCount > 0)
        {
            byte[][] linksTrimmed = new byte[linkCount][];
            System.arraycopy(tagLinks, 0, linksTrimmed, 0, linkCount);
            tagLinks = linksTrimmed;
            linkRegions = linksTrimmed;
        }
        int contentHeight;
        // The box shrinks to fit short text. Example: 5 rows at lineHeight 12 give 5 × 12 + 6 =
        // 66, which is below 129, so the viewport height becomes 66.
        if ((contentHeight = (lineSegments.length *
                              lineHeight[style]) + 6) < maxHeight)
        {
            maxHeight = contentHeight;
        }
        viewport = new int[]{maxWidth, maxHeight, 0, style};
        lines = lineSegments;
        lineSpacing = wordSpaceByLine;
    }

    /**
     * Counts SoundPlayer.pendingSound down by one frame's time, but only in scenes above 1, or in
     * scene 1 while screenState is 0. It stops at 1 instead of reaching 0 or going below. The
     * argument is not read.
     */
    static void tickDelay(int dummy)
    {
        if (SoundPlayer.pendingSound > 0 && ((GameScene.currentScene > 1) ||
                                (GameScene.currentScene == 1 && AppHost.screenState == 0)))
        {
            if ((SoundPlayer.pendingSound -= AppHost.frameMs) < 1)
            {
                SoundPlayer.pendingSound = 1;
            }
        }
    }

    /**
     * Moves the scroll offset by delta pixels, stored as delta × 100 hundredths, only when the
     * content is taller than the view. The offset is clamped between 0 and the overflow. Example:
     * content 246 and view 129 give a maximum of 11700, and delta 2.5 adds 250.
     */
    static void scrollBy(float delta)
    {
        if (lines == null || viewport == null)
        {
            return;
        }
        int viewW = viewport[0];
        int viewH = viewport[1];
        int scrollPos = viewport[2];
        int alignment = viewport[3];
        if (lines.length * lineHeight[alignment] + 6 > viewH)
        {
            int newScroll;
            if ((newScroll = (int)((float)scrollPos + delta * 100F)) < 0)
            {
                newScroll = 0;
            }
            else if (newScroll > 100 * (lines.length * lineHeight[alignment] + 6 - viewH))
            {
                newScroll = 100 * (lines.length * lineHeight[alignment] + 6 - viewH);
            }
            viewport[0] = viewW;
            viewport[1] = viewH;
            viewport[2] = newScroll;
            viewport[3] = alignment;
        }
    }

    /**
     * Returns the scroll offset in whole pixels (the stored hundredths divided by 100), or 0 when
     * no layout exists.
     */
    static int getScrollLine()
    {
        if (lines == null || viewport == null)
        {
            return 0;
        }
        return viewport[2] / 100;
    }

    /**
     * Returns the stored link pairs by reference, or null when none have been set.
     */
    static byte[][] getLinks()
    {
        return linkRegions;
    }

    /**
     * Changes only the viewport height; the scroll offset is not clamped again.
     */
    static void setViewHeight(int height)
    {
        if (lines == null || viewport == null)
        {
            return;
        }
        viewport[1] = height;
    }

    /**
     * Layout height in pixels: rows times the style's line height, plus 6 for the 3-pixel inset at
     * the top and bottom that drawLayout uses.
     */
    static int getContentHeight()
    {
        if (lines == null || viewport == null)
        {
            return 0;
        }
        return lines.length * lineHeight[viewport[3]] + 6;
    }

    /**
     * True only while both a layout and its viewport exist, the same check every layout method
     * makes before doing any work.
     */
    static boolean hasLayout()
    {
        if (lines == null || viewport == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Draws the stored layout in a box at offsetX, offsetY, starting at the current scroll offset
     * and inset 3 pixels from the edges. It draws an optional outline, and a scroll bar when the
     * content is taller than the box. When justify is set, the gaps between words come from
     * lineSpacing. The caller's clip is saved and restored around the drawing.
     */
    static void drawLayout(
            Graphics graphics, int offsetX, int offsetY,
            boolean drawBorder, boolean justify, int wrapMode)
    {
        if (lines == null || viewport == null)
        {
            return;
        }
        int viewW = viewport[0];
        int viewH = viewport[1];
        int startLine = viewport[2] / 100;
        int textStyle = viewport[3];
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        if (drawBorder)
        {
            graphics.setColor(-1);
            graphics.drawRect(offsetX, offsetY, viewW, viewH);
        }
        int totalContentH;
        // The scroll bar is drawn only when the content overflows the view.
        if ((totalContentH = lines.length * lineHeight[textStyle] + 6) > viewH)
        {
            // Scroll bar track, thumb and end caps
            int thumbH = (viewH * viewH) / totalContentH - 2;
            graphics.setColor(-12303292);
            graphics.fillRect(offsetX + viewW - 3, offsetY + 3, 2, viewH - 6);
            graphics.setColor(-1);
            // The thumb height is view² / content - 2, at least 1, and the thumb's top follows the
            // pixel offset. Example: view 129 and content 246 give 16641 / 246 - 2 = 65; offset 58
            // puts it at 2 + 7482 / 246 = 32.
            graphics.fillRect(offsetX + viewW - 3, offsetY + 2 + (viewH * startLine) / totalContentH, 2, thumbH >= 1 ? thumbH : 1);
            graphics.setColor(-4473925);
            graphics.drawLine(offsetX + viewW - 3, offsetY + 2, offsetX + viewW - 2, offsetY + 2);
            graphics.drawLine(offsetX + viewW - 4, offsetY + 3, offsetX + viewW - 1, offsetY + 3);
            graphics.drawLine(offsetX + viewW - 4, offsetY + viewH - 3, offsetX + viewW - 1, offsetY + viewH - 3);
            graphics.drawLine(offsetX + viewW - 3, offsetY + viewH - 2, offsetX + viewW - 2, offsetY + viewH - 2);
        }
        // Clipping to the box hides the partial rows above and below the visible area.
        graphics.setClip(offsetX, offsetY, viewW, viewH);
        // startLine is a pixel offset, so dividing by the row height gives the first row to draw.
        // Example: offset 30 and height 12 give row 2, with 30 % 12 = 6 pixels of it scrolled off
        // the top.
        int lineIdx = startLine / lineHeight[textStyle];
        // The loop allows one row past the bottom edge so that a partly visible last row is still
        // drawn.
        for (int lineNum = 0; lineIdx < lines.length && (lineNum - 1) * lineHeight[textStyle] <= viewH;
             lineNum++,
             lineIdx++)
        {
            int lineStyle = textStyle;
            int justifyOffset = 0;
            boolean justifyLine = justify;
            // A line starting with code 4 is centred and not justified
            if (lines[lineIdx][0].length > 0 && (lines[lineIdx][0][0] == 4))
            {
                justifyLine = false;
                // To centre the row, this pass measures its width with the same style switching
                // and uppercase mapping as drawing, adding 3 pixels between words, then halves the
                // space left over.
                for (int segIdx = 0; segIdx < lines[lineIdx].length;
                     segIdx++)
                {
                    for (int charIdx = 0; charIdx < lines[lineIdx][segIdx].length;
                         charIdx++)
                    {
                        int charCode;
                        if ((charCode = MathUtil.toUnsigned(lines[lineIdx][segIdx][charIdx])) == 1)
                        {
                            lineStyle = 1;
                            continue;
                        }
                        if (charCode == 2)
                        {
                            lineStyle = 1;
                            continue;
                        }
                        if (charCode == 3)
                        {
                            lineStyle = 0;
                            continue;
                        }
                        if (charCode == 5)
                        {
                            lineStyle = 0;
                            continue;
                        }
                        if (charCode == 4 || charCode == 6 || charCode == 7)
                        {
                            continue;
                        }
                        if (lineStyle == 1 && ((charCode > 96 &&
                                                charCode < 123) ||
                                               charCode > 223))
                        {
                            charCode -= 32;
                        }
                        else if (lineStyle == 1 && (charCode == 154 ||
                                                    charCode == 156 ||
                                                    charCode == 157 ||
                                                    charCode == 158 ||
                                                    charCode == 159 ||
                                                    charCode == 179 ||
                                                    charCode == 186 ||
                                                    charCode == 191))
                        {
                            charCode -= 16;
                        }
                        justifyOffset += glyphAdvance[lineStyle][charCode];
                    }

                    if (segIdx + 1 < lines[lineIdx].length)
                    {
                        justifyOffset += 3;
                    }
                }

                justifyOffset = (viewW - justifyOffset) / 2;
            }
            int activeStyle = textStyle;
            int activeFont = 0;
            int drawX = 0;
            for (int segIdx = 0; segIdx < lines[lineIdx].length; segIdx++)
            {
                for (int charIdx = 0; charIdx < lines[lineIdx][segIdx].length;
                     charIdx++)
                {
                    int charCode;
                    // Codes 1, 2, 3 and 5 set the glyph style and the font image as a pair: 1 is
                    // style 1 with image 0, 2 is style 1 with image 1, 3 is style 0 with image 1,
                    // and 5 is style 0 with image 0. Codes 4, 6 and 7 draw nothing.
                    if ((charCode = (lines[lineIdx][segIdx][charIdx] < 0 ?
                                     lines[lineIdx][segIdx][charIdx] +
                                     256 : lines[lineIdx][segIdx][charIdx])) ==
                        1)
                    {
                        activeStyle = 1;
                        activeFont = 0;
                        continue;
                    }
                    if (charCode == 2)
                    {
                        activeStyle = 1;
                        activeFont = 1;
                        continue;
                    }
                    if (charCode == 3)
                    {
                        activeStyle = 0;
                        activeFont = 1;
                        continue;
                    }
                    if (charCode == 5)
                    {
                        activeStyle = 0;
                        activeFont = 0;
                        continue;
                    }
                    if (charCode == 4 || charCode == 6 || charCode == 7)
                    {
                        continue;
                    }
                    if (activeStyle == 1 && ((charCode > 96 &&
                                              charCode < 123) ||
                                             charCode > 223))
                    {
                        charCode -= 32;
                    }
                    else if (activeStyle == 1 && (charCode == 154 ||
                                                  charCode == 156 ||
                                                  charCode == 157 ||
                                                  charCode == 158 ||
                                                  charCode == 159 ||
                                                  charCode == 179 ||
                                                  charCode == 186 ||
                                                  charCode == 191))
                    {
                        charCode -= 16;
                    }
                    // Parentheses switch between the two font images
                    if (charCode == 40)
                    {
                        activeFont = activeFont == 0 ? 1 : 0;
                    }
                    // The x position adds the 3-pixel inset, the pen position, the glyph's own
                    // offset and any centring shift. The y position is measured from the row's
                    // top, minus the part of the first row scrolled away.
                    graphics.drawRegion(fontImages[activeFont], glyphX[activeStyle][charCode] < 0 ? glyphX[activeStyle][charCode] + 256 : glyphX[activeStyle][charCode], (glyphSrcY[activeStyle][charCode] < 0 ? glyphSrcY[activeStyle][charCode] + 256 : glyphSrcY[activeStyle][charCode]) + glyphBaseOffset[activeStyle], glyphWidth[activeStyle][charCode], glyphHeight[activeStyle][charCode], 0, offsetX + 3 + drawX + glyphOffsetX[activeStyle][charCode] + justifyOffset, offsetY + 3 + glyphOffsetY[activeStyle][charCode] + lineNum * lineHeight[textStyle] - startLine % lineHeight[textStyle], 0);
                    drawX += glyphAdvance[activeStyle][charCode];
                    // The '(' toggle happens before drawing and the ')' toggle after, so both
                    // brackets and the text between them come from the other image, and the image
                    // switches back after ')'.
                    if (charCode == 41)
                    {
                        activeFont = activeFont == 0 ? 1 : 0;
                    }
                }
                // The justified gap is used only when a next row exists and has more than one word
                // or a first word longer than 3 bytes; otherwise the gap is the plain 3 pixels.
                drawX += (justifyLine && lineIdx + 1 < lines.length &&
                          (lines[lineIdx + 1].length > 1 ||
                           lines[lineIdx + 1][0].length > 3)) ?
                         lineSpacing[lineIdx] : 3;
            }

        }

        // The caller's clip rectangle, saved before the border was drawn, is restored.
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws the current text buffer, not the layout, with newlines starting new rows. Alignment 1
     * centres each row on offsetX, 2 and 3 end each row at offsetX, and any other value starts
     * rows at offsetX. fontVariant selects the starting image and defaultStyle the starting glyph
     * tables.
     */
    static void drawLines(
            Graphics graphics, int offsetX, int offsetY, int defaultStyle,
            int fontVariant, int alignment)
    {
        int measuredWidth = 0;
        int colCount = 0;
        int activeStyle = defaultStyle;
        // A measuring pass fills lineWidths first, but only for the aligned modes, following the
        // same control codes and kerning as the drawing pass.
        if (alignment == 1 || alignment == 2 || alignment == 3)
        {
            for (int measIdx = 0; measIdx < textLength; measIdx++)
            {
                int measCode;
                if ((measCode = MathUtil.toUnsigned(getTextBytes()[measIdx])) == 13)
                {
                    continue;
                }
                if (measCode == 10)
                {
                    // Each newline stores the finished row's width and moves to the next slot.
                    lineWidths[colCount] = measuredWidth;
                    colCount++;
                    measuredWidth = 0;
                    continue;
                }
                if (measCode == 32)
                {
                    measuredWidth += 3;
                    continue;
                }
                if (measCode == 1)
                {
                    activeStyle = 1;
                    continue;
                }
                if (measCode == 2)
                {
                    activeStyle = 1;
                    continue;
                }
                if (measCode == 3)
                {
                    activeStyle = 0;
                    continue;
                }
                if (measCode == 5)
                {
                    activeStyle = 0;
                    continue;
                }
                if (measCode == 4 || measCode == 6 || measCode == 7)
                {
                    continue;
                }
                if (activeStyle == 1 && ((measCode > 96 && measCode < 123) ||
                                         measCode > 223))
                {
                    measCode -= 32;
                }
                else if (activeStyle == 1 && (measCode == 154 ||
                                              measCode == 156 ||
                                              measCode == 157 ||
                                              measCode == 158 ||
                                              measCode == 159 ||
                                              measCode == 179 ||
                                              measCode == 186 ||
                                              measCode == 191))
                {
                    measCode -= 16;
                }
                measuredWidth += glyphAdvance[activeStyle][measCode];
                if (kerningEnabled)
                {
                    measuredWidth--;
                }
            }

            // The last row has no newline after it, so its width is stored after the loop.
            lineWidths[colCount] = measuredWidth;
        }
        int drawX = 0;
        int lineNum = 0;
        activeStyle = defaultStyle;
        int activeFont = fontVariant;
        for (int drawIdx = 0; drawIdx < textLength; drawIdx++)
        {
            int drawCode;
            if ((drawCode = MathUtil.toUnsigned(getTextBytes()[drawIdx])) == 13)
            {
                continue;
            }
            if (drawCode == 10)
            {
                lineNum++;
                drawX = 0;
                continue;
            }
            if (drawCode == 32)
            {
                drawX += 3;
                continue;
            }
            if (drawCode == 1)
            {
                activeStyle = 1;
                activeFont = 0;
                continue;
            }
            if (drawCode == 2)
            {
                activeStyle = 1;
                activeFont = 1;
                continue;
            }
            if (drawCode == 3)
            {
                activeStyle = 0;
                activeFont = 1;
                continue;
            }
            if (drawCode == 5)
            {
                activeStyle = 0;
                activeFont = 0;
                continue;
            }
            if (drawCode == 4 || drawCode == 6 || drawCode == 7)
            {
                continue;
            }
            if (activeStyle == 1 && ((drawCode > 96 && drawCode < 123) ||
                                     drawCode > 223))
            {
                drawCode -= 32;
            }
            else if (activeStyle == 1 && (drawCode == 154 ||
                                          drawCode == 156 ||
                                          drawCode == 157 ||
                                          drawCode == 158 ||
                                          drawCode == 159 ||
                                          drawCode == 179 ||
                                          drawCode == 186 ||
                                          drawCode == 191))
            {
                drawCode -= 16;
            }
            // Example: a centred row 40 pixels wide at offsetX 64 starts at x 44, while a
            // right-aligned one starts at x 24.
            switch (alignment)
            {
                case 1:
                    // Rows are spaced by the current style's line height, so a style code that
                    // changes the style also changes where later rows land.
                    graphics.drawRegion(fontImages[activeFont], glyphX[activeStyle][drawCode] < 0 ? glyphX[activeStyle][drawCode] + 256 : glyphX[activeStyle][drawCode], (glyphSrcY[activeStyle][drawCode] < 0 ? glyphSrcY[activeStyle][drawCode] + 256 : glyphSrcY[activeStyle][drawCode]) + glyphBaseOffset[activeStyle], glyphWidth[activeStyle][drawCode], glyphHeight[activeStyle][drawCode], 0, offsetX + drawX + glyphOffsetX[activeStyle][drawCode] - lineWidths[lineNum] / 2, offsetY + glyphOffsetY[activeStyle][drawCode] + lineNum * lineHeight[activeStyle], 0);
                    break;

                case 2:
                    graphics.drawRegion(fontImages[activeFont], glyphX[activeStyle][drawCode] < 0 ? glyphX[activeStyle][drawCode] + 256 : glyphX[activeStyle][drawCode], (glyphSrcY[activeStyle][drawCode] < 0 ? glyphSrcY[activeStyle][drawCode] + 256 : glyphSrcY[activeStyle][drawCode]) + glyphBaseOffset[activeStyle], glyphWidth[activeStyle][drawCode], glyphHeight[activeStyle][drawCode], 0, offsetX + drawX + glyphOffsetX[activeStyle][drawCode] - lineWidths[lineNum], offsetY + glyphOffsetY[activeStyle][drawCode] + lineNum * lineHeight[activeStyle], 0);
                    break;

                case 3:
                    graphics.drawRegion(fontImages[activeFont], glyphX[activeStyle][drawCode] < 0 ? glyphX[activeStyle][drawCode] + 256 : glyphX[activeStyle][drawCode], (glyphSrcY[activeStyle][drawCode] < 0 ? glyphSrcY[activeStyle][drawCode] + 256 : glyphSrcY[activeStyle][drawCode]) + glyphBaseOffset[activeStyle], glyphWidth[activeStyle][drawCode], glyphHeight[activeStyle][drawCode], 0, offsetX + drawX + glyphOffsetX[activeStyle][drawCode] - lineWidths[lineNum], offsetY + glyphOffsetY[activeStyle][drawCode] + lineNum * lineHeight[activeStyle], 0);
                    break;

                default:
                    graphics.drawRegion(fontImages[activeFont], glyphX[activeStyle][drawCode] < 0 ? glyphX[activeStyle][drawCode] + 256 : glyphX[activeStyle][drawCode], (glyphSrcY[activeStyle][drawCode] < 0 ? glyphSrcY[activeStyle][drawCode] + 256 : glyphSrcY[activeStyle][drawCode]) + glyphBaseOffset[activeStyle], glyphWidth[activeStyle][drawCode], glyphHeight[activeStyle][drawCode], 0, offsetX + drawX + glyphOffsetX[activeStyle][drawCode], offsetY + glyphOffsetY[activeStyle][drawCode] + lineNum * lineHeight[activeStyle], 0);
                    break;
            }
            drawX += glyphAdvance[activeStyle][drawCode];
            if (kerningEnabled)
            {
                drawX--;
            }
        }

        // Kerning is cleared here so that it affects only this call.
        kerningEnabled = false;
    }

    static int measureWidth(int style)
    {
        int maxWidth = 0;
        int currentWidth = 0;
        int activeStyle = style;
        for (int srcIdx = 0; srcIdx < textLength; srcIdx++)
        {
            int srcCode;
            if ((srcCode = MathUtil.toUnsigned(getTextBytes()[srcIdx])) == 13)
            {
                continue;
            }
            if (srcCode == 10)
            {
                if (currentWidth >= maxWidth)
                {
                    maxWidth = currentWidth;
                }
                currentWidth = 0;
                continue;
            }
            if (srcCode == 32)
            {
                currentWidth += 3;
                continue;
            }
            if (srcCode == 1)
            {
                activeStyle = 1;
                continue;
            }
            if (srcCode == 2)
            {
                activeStyle = 1;
                continue;
            }
            if (srcCode == 3 || srcCode == 5)
            {
                activeStyle = 0;
                continue;
            }
            if (srcCode == 4 || srcCode == 6 || srcCode == 7)
            {
                continue;
            }
            if (activeStyle == 1 && ((srcCode > 96 && srcCode < 123) ||
                                     srcCode > 223))
            {
                srcCode -= 32;
            }
            else if (activeStyle == 1 && (srcCode == 154 ||
                                          srcCode == 156 ||
                                          srcCode == 157 ||
                                          srcCode == 158 ||
                                          srcCode == 159 ||
                                          srcCode == 179 ||
                                          srcCode == 186 ||
                                          srcCode == 191))
            {
                srcCode -= 16;
            }
            currentWidth += glyphAdvance[activeStyle][srcCode];
        }

        if (currentWidth >= maxWidth)
        {
            maxWidth = currentWidth;
        }
        return maxWidth;
    }

    /**
     * Returns the number of lines, one more than the number of newlines, times style 1's line
     * height. Example: "a\nb" gives 2 × lineHeight[1]. The argument is not read.
     */
    static int measureHeight(int dummy)
    {
        int lineCount = 1;
        for (int chIdx = 0; chIdx < textLength; chIdx++)
        {
            int chCode;
            if ((chCode = MathUtil.toUnsigned(getTextBytes()[chIdx])) == 10)
            {
                lineCount++;
            }
        }

        return lineCount * lineHeight[1];
    }

    /**
     * Grows charBuffer to exactly the requested length and keeps its contents; a larger buffer is
     * never shrunk.
     */
    private static void ensureCapacity(int requiredLength)
    {
        if (charBuffer.length < requiredLength)
        {
            byte[] grown = new byte[requiredLength];
            System.arraycopy(charBuffer, 0, grown, 0, charBuffer.length);
            charBuffer = grown;
        }
    }

    /**
     * Builds a String from the first textLength bytes of the active buffer, using the platform
     * default charset.
     */
    static final String getText()
    {
        return new String(getTextBytes(), 0, textLength);
    }

    /**
     * Returns the whole backing array, which may be longer than the text; only the first
     * textLength bytes belong to it.
     */
    static final byte[] getTextBytes()
    {
        if (usesSourceBuffer)
        {
            return sourceBuffer;
        }
        return charBuffer;
    }

    /**
     * Points the text at an entry of AppHost.textTable, located through MathUtil.toTextIndex,
     * without copying it.
     */
    static final void setTextId(int textId)
    {
        setSourceBytes(AppHost.textTable[MathUtil.toTextIndex(textId)]);
    }

    /**
     * Uses the given array as the text, by reference, with its full length. Like the other
     * setters, it returns the shared AppHost.fontRenderer so that calls can be chained.
     */
    static final FontRenderer setSourceBytes(byte[] bytes)
    {
        usesSourceBuffer = true;
        sourceBuffer = bytes;
        textLength = bytes.length;
        return AppHost.fontRenderer;
    }

    /**
     * Copies the bytes into charBuffer, skipping scrollPos / 1000 leading characters, so repeated
     * calls make a marquee. Example: scrollPos 2500 skips 2 bytes; a negative scrollPos skips
     * none.
     */
    static FontRenderer copySource(byte[] bytes)
    {
        usesSourceBuffer = false;
        int offset = (scrollPos < 0) ? 0 : scrollPos;
        textLength = bytes.length - offset / 1000;
        ensureCapacity(textLength);
        for (int idx = 0; idx < textLength; idx++)
        {
            charBuffer[idx] = bytes[offset / 1000 + idx];
        }
        return AppHost.fontRenderer;
    }

    /**
     * Moves the marquee 3 thousandths of a character per unit of frameMs, so 1000 units of frame
     * time shift it by 3 characters. The argument is not read.
     */
    static void advanceScroll(int dummy)
    {
        scrollPos += AppHost.frameMs * 3;
    }

    /**
     * Restores the starting pause of -1000 and stops any timer countdown.
     */
    static void resetScroll()
    {
        scrollPos = -1000;
        scrollTimer = 0;
    }

    /**
     * The first call starts a 1000-unit countdown, and later calls subtract the frame time. When
     * the countdown drops below 0, it returns to 0 and scrollPos is set to -2000, so the marquee
     * starts over after twice the usual pause. The argument is not read.
     */
    static void updateScrollTimer(int dummy)
    {
        if (scrollTimer == 0)
        {
            scrollTimer = 1000;
        }
        else if ((scrollTimer -= AppHost.frameMs) < 0)
        {
            scrollTimer = 0;
            scrollPos = -2000;
        }
    }

    /**
     * Adds to textLength directly without touching either buffer, so bytes already stored past the
     * old end become part of the text.
     */
    static void extendLength(int amount)
    {
        textLength += amount;
    }

    /**
     * Replaces the text with one byte converted by MathUtil.toByte.
     */
    static final FontRenderer setChar(char ch)
    {
        usesSourceBuffer = false;
        charBuffer[0] = MathUtil.toByte(ch);
        textLength = 1;
        return AppHost.fontRenderer;
    }

    /**
     * Replaces the text with the string, converting each char to one byte with MathUtil.toByte.
     */
    static FontRenderer setString(String text)
    {
        usesSourceBuffer = false;
        textLength = text.length();
        ensureCapacity(textLength);
        for (int idx = 0; idx < textLength; idx++)
        {
            charBuffer[idx] = MathUtil.toByte(text.charAt(idx));
        }
        return AppHost.fontRenderer;
    }

    /**
     * Writes the decimal form of value into charBuffer, with a leading '-' (45) for negative
     * numbers and digits as 48 plus the digit.
     */
    static FontRenderer setInt(int value)
    {
        int isNegative = value < 0 ? 1 : 0;
        usesSourceBuffer = false;
        if (isNegative != 0)
        {
            charBuffer[0] = 45;
            value = -value;
        }
        if (value < 10)
        {
            charBuffer[isNegative != 0 ? 1 : 0] = (byte)(value + 48);
            textLength = 1 + isNegative;
            return AppHost.fontRenderer;
        }
        int digits = 0;
        int divisor = 1;
        // The loop counts the digits and builds the divisor 10^digits. Each later step takes
        // (value % divisor) / (divisor / 10). Example: 345 gives divisor 1000, then 3, 4 and 5.
        for (int remaining = value; remaining > 0;remaining /= 10)
        {
            digits++;
            divisor *= 10;
        }

        for (int idx = 0; idx < digits; idx++)
        {
            charBuffer[isNegative != 0 ? idx + 1 : idx] =
                    (byte)(48 + (value % divisor) / (divisor / 10));
            divisor /= 10;
        }

        textLength = digits + isNegative;
        return AppHost.fontRenderer;
    }

    /**
     * Switches to the owned buffer, copying any source bytes first, then adds the given bytes
     * after the existing text.
     */
    static FontRenderer appendBytes(byte[] bytes)
    {
        if (usesSourceBuffer)
        {
            ensureCapacity(textLength);
            System.arraycopy(sourceBuffer, 0, charBuffer, 0, textLength);
        }
        usesSourceBuffer = false;
        int newLength = textLength + bytes.length;
        ensureCapacity(newLength);
        System.arraycopy(bytes, 0, charBuffer, textLength, bytes.length);
        textLength += bytes.length;
        return AppHost.fontRenderer;
    }

    /**
     * Appends the decimal digits of a non-negative value, growing the buffer one byte at a time.
     * Example: textLength 2 and value 47 write '4' and '7' at indexes 2 and 3.
     */
    static FontRenderer appendInt(int value)
    {
        if (usesSourceBuffer)
        {
            ensureCapacity(textLength);
            System.arraycopy(sourceBuffer, 0, charBuffer, 0, textLength);
        }
        usesSourceBuffer = false;
        if (value < 10)
        {
            ensureCapacity(textLength + 1);
            charBuffer[textLength] = (byte)(value + 48);
            textLength++;
            return AppHost.fontRenderer;
        }
        int digits = 0;
        int divisor = 1;
        for (int remaining = value; remaining > 0;remaining /= 10)
        {
            digits++;
            divisor *= 10;
        }

        for (int idx = 0; idx < digits; idx++)
        {
            ensureCapacity(textLength + idx + 1);
            charBuffer[textLength + idx] =
                    (byte)(48 + (value % divisor) / (divisor / 10));
            divisor /= 10;
        }

        textLength += digits;
        return AppHost.fontRenderer;
    }

    /**
     * Appends one byte converted by MathUtil.toByte, after switching to the owned buffer as the
     * other append methods do.
     */
    static FontRenderer appendChar(char ch)
    {
        if (usesSourceBuffer)
        {
            ensureCapacity(textLength);
            System.arraycopy(sourceBuffer, 0, charBuffer, 0, textLength);
        }
        usesSourceBuffer = false;
        ensureCapacity(textLength + 1);
        charBuffer[textLength] = MathUtil.toByte(ch);
        textLength++;
        return AppHost.fontRenderer;
    }

    /**
     * Appends each char of the string as one byte, after switching to the owned buffer.
     */
    static FontRenderer appendString(String text)
    {
        if (usesSourceBuffer)
        {
            ensureCapacity(textLength);
            System.arraycopy(sourceBuffer, 0, charBuffer, 0, textLength);
        }
        usesSourceBuffer = false;
        int textLen = text.length();
        ensureCapacity(textLength + textLen);
        for (int idx = 0; idx < textLen; idx++)
        {
            charBuffer[textLength + idx] = MathUtil.toByte(text
                                               .charAt(idx));
        }

        textLength += textLen;
        return AppHost.fontRenderer;
    }

    /**
     * Empties the text and switches back to the owned buffer; the bytes in it stay in place but
     * fall outside textLength.
     */
    static FontRenderer clear()
    {
        usesSourceBuffer = false;
        textLength = 0;
        return AppHost.fontRenderer;
    }

    /**
     * Switches back to charBuffer while keeping textLength, so the owned buffer's first textLength
     * bytes become the text again.
     */
    static void markUnchanged()
    {
        usesSourceBuffer = false;
    }

}
