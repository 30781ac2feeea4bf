/*
 * Draws text by clipping the Graphics to one character cell at a time and drawing a whole font
 * strip image shifted left and up, so that only the wanted glyph shows through the clip.
 * loadImages must run before any drawing: it sets the spacing statics, which are zero until then,
 * and it loads the three strip images. drawText and measureText share the variable-width tables
 * for letters, digits and braces, and drawText centres text using measureText. drawSmallText uses
 * fixed 6-pixel cells on FONT_IMAGE. Both drawing methods reset the clip to the full 176x208 area
 * when they finish.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer
{
    /**
     * 20 is the value of Graphics.TOP | Graphics.LEFT, so drawImage still places the strip by its
     * top-left corner even when this anchor is passed; drawText does the horizontal centring
     * itself by shifting x.
     */
    static final int    CENTER        = 20;
    /**
     * MIDP treats an anchor of 0 as TOP | LEFT, so drawSmallText always positions the strip by its
     * top-left corner.
     */
    static final int    ORIGIN        = 0;
    
    /**
     * This is the fixed cell width and advance in drawSmallText, and the column pitch of its
     * strip: column n starts at n * 6.
     */
    static final int    CHAR_WIDTH    = 6;
    
    static final int    NARROW_WIDTH  = 5;
    
    /**
     * This is both the clip height in drawSmallText and the pitch of its strip's rows. Letters are
     * in row 0, digits are drawn from y - 5 and punctuation from y - 10.
     */
    static final int    GLYPH_HEIGHT  = 5;
    
    static final int    SMALL_WIDTH   = 6;
    
    static final int    WIDE_WIDTH    = 7;
    
    static final int    BRACKET_WIDTH = 8;
    
    static final int    DOUBLE_WIDTH  = 12;
    
    static final int    MIN_GAP       = 3;
    
    static final int    SMALL_GAP     = 2;
    
    static final int    SPACE_WIDTH   = 5;
    
    /**
     * This is the advance drawText and measureText give any character that is not a letter, digit
     * or brace. It stays 0 until loadImages sets it to CHAR_WIDTH.
     */
    static int          SPACE_ADVANCE;
    
    /**
     * This is the clip height in drawText. Digits and braces are drawn from 8 pixels up, so the
     * clip shows strip rows 8 to 14.
     */
    static int          CLIP_HEIGHT;
    
    /**
     * This gap is added after every glyph in drawText, and between characters in measureText.
     */
    static int          LETTER_SPACING;
    
    /**
     * drawSmallText always reads this image, whereas drawText draws whichever image it is given.
     */
    public static Image FONT_IMAGE;
    
    public static Image GREEN_FONT_IMAGE;
    
    public static Image PINK_FONT_IMAGE;
    
    // Glyph widths and strip offsets: A-Z, then digits 0-9, then '{' and '}'
    static final int[]  GLYPH_WIDTHS  = new int[] { 6, 6, 6, 6, 6, 6,
            6, 6, 5, 3, 5, 5, 7, 5, 6, 6, 6, 6, 6, 5, 6, 6, 7, 7,
            7, 7, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5              };
    
    /**
     * Each entry is the x position of the glyph in the strip. For letters it is the running sum of
     * earlier widths: J is at 48 + 5 = 53, after I. Digits restart at 0 because drawText reads
     * them from a lower band of the image, 8 pixels down; the braces follow the digits at 46 and
     * 51.
     */
    static final int[]  GLYPH_OFFSETS = new int[] { 0, 6, 12, 18, 24,
            30, 36, 42, 48, 53, 56, 61, 66, 73, 78, 84, 90, 96, 102,
            108, 113, 119, 125, 132, 139, 146, 0, 5, 6, 11, 16, 21,
            26, 31, 36, 41, 46, 51                                };
    
    /**
     * The images load in the order pink, green, then FONT_IMAGE. If one fails, it and every image
     * after it stay null; the error is only printed. The spacing statics are set before the try,
     * so they are set even when loading fails.
     */
    static void loadImages()
    {
        SPACE_ADVANCE = CHAR_WIDTH;
        CLIP_HEIGHT = 7;
        LETTER_SPACING = 1;
        try
        {
            PINK_FONT_IMAGE = Image.createImage("/text/pinkcaps.png");
            GREEN_FONT_IMAGE = Image.createImage(
                    "/text/greencaps.png");
            FONT_IMAGE = Image.createImage("/text/gametext.png");
        }
        catch (Exception e)
        {
            System.out.println("Exception while loading font images...");
        }
    }
    
    static void drawText(Graphics g, String str, int x, int y,
            int anchor, int yAdjust, Image fontImage)
    {
        // The centring offset is half of measureText. For "AB", that is 6 + 6 + 1 gap = 13, so x
        // moves 6 pixels left.
        if (anchor == CENTER)
        {
            x -= measureText(str) / 2;
        }
        int c = 0;
        // Upper-casing lets lowercase letters use the A-Z glyphs.
        String charSet = str.toUpperCase();
        for (int i = 0; i < charSet.length(); i++)
        {
            c = charSet.charAt(i);
            if (c >= 'A' && c <= 'Z')
            {
                int cIndex = c - 'A';
                // The clip is the glyph's cell, GLYPH_WIDTHS wide and 7 tall. Drawing the strip at
                // x minus the glyph's offset lines the glyph's column up with x. For example, J
                // drawn at x = 10 puts the strip at -43, so strip column 53 lands on 10 and the
                // clip shows 3 pixels. The caller's yAdjust picks the band of the image.
                g.setClip(x, y, GLYPH_WIDTHS[cIndex], CLIP_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[cIndex], y
                        - yAdjust, anchor);
                x += GLYPH_WIDTHS[cIndex] + LETTER_SPACING;
            }
            else if (c > '/' && c < ':')
            {
                // '0' maps to 1 + 25 = 26, the first digit slot, and '5' maps to 31.
                int cIndex = c - '/' + 25;
                int localYAdjust = 8;
                g.setClip(x, y, GLYPH_WIDTHS[cIndex], CLIP_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[cIndex], y
                        - localYAdjust, anchor);
                x += GLYPH_WIDTHS[cIndex] + LETTER_SPACING;
                // After a digit or brace, yAdjust is zeroed for the rest of the string. Any letter
                // after that is drawn with no vertical shift, not with the caller's value.
                yAdjust = 0;
            }
            else if (c == '{')
            {
                // The braces use the last two table slots and the same 8-pixel band as the digits.
                int cIndex = 36;
                int localYAdjust = 8;
                g.setClip(x, y, GLYPH_WIDTHS[cIndex], CLIP_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[cIndex], y
                        - localYAdjust, anchor);
                x += GLYPH_WIDTHS[cIndex] + LETTER_SPACING;
                yAdjust = 0;
            }
            else if (c == '}')
            {
                int cIndex = 37;
                int localYAdjust = 8;
                g.setClip(x, y, GLYPH_WIDTHS[cIndex], CLIP_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[cIndex], y
                        - localYAdjust, anchor);
                x += GLYPH_WIDTHS[cIndex] + LETTER_SPACING;
                yAdjust = 0;
            }
            else
            {
                // Any other character, including space and punctuation, draws nothing and advances
                // SPACE_ADVANCE plus the gap, 7 pixels once loadImages has run.
                x += SPACE_ADVANCE + LETTER_SPACING;
            }
        }
        // Resetting the clip keeps later drawing by the caller from being confined to the last
        // glyph's cell.
        g.setClip(0, 0, 176, 208);
    }
    
    /**
     * Letters count their table width. Every other character, digits and braces included, counts
     * SPACE_ADVANCE. One LETTER_SPACING is added per gap between characters. For "HI 2": 6 + 5 + 6
     * + 6 + 3 gaps = 26. An empty string returns -1, because of the (0 - 1) gap term.
     */
    static int measureText(String str)
    {
        int width = 0;
        String charSet = str.toUpperCase();
        
        for (int i = 0; i < charSet.length(); i++)
        {
            int c = charSet.charAt(i);
            if (c >= 'A' && c <= 'Z')
            {
                int cIndex = c - 'A';
                width += GLYPH_WIDTHS[cIndex];
            }
            else
            {
                width += SPACE_ADVANCE;
            }
        }
        width += (charSet.length() - 1) * LETTER_SPACING;
        return width;
    }
    
    /**
     * Fixed-width text on FONT_IMAGE. Each character is clipped to a 6x5 cell at (x, y), and the
     * strip is shifted so that the glyph's column and row land in that cell.
     */
    static void drawSmallText(Graphics g, String str, int x, int y,
            int anchor)
    {
        String text = str.toUpperCase();
        if (anchor == CENTER)
        {
            // Centring assumes 6 pixels for every character, whatever each one advances below.
            x -= (text.length() * CHAR_WIDTH) / 2;
        }
        for (int i = 0; i < text.length(); i++)
        {
            int c = text.charAt(i);
            // Digits come from row 1. The strip is raised 5 pixels and moved left by digit * 6, so
            // '3' puts the strip at x - 18.
            if (c < ':' && c > '/')
            {
                g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                g.drawImage(FONT_IMAGE, x - (c - '0')
                        * CHAR_WIDTH, y - GLYPH_HEIGHT, ORIGIN);
                x += CHAR_WIDTH;
            }
            else if (c > '@' && c < '[')
            {
                g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                g.drawImage(FONT_IMAGE, x - (c - 'A')
                        * CHAR_WIDTH, y, ORIGIN);
                x += CHAR_WIDTH;
            }
            else
            {
                switch (c)
                {
                // A space draws nothing and advances 5 pixels rather than a full cell.
                case ' ': // space
                    x += SPACE_WIDTH;
                    break;
                case '?':
                { // question mark
                    // Punctuation is drawn from row 2, which is 10 pixels up. Each case's x offset
                    // is 12 plus a per-character amount; '?' uses 12 alone, the same cell as the
                    // default case.
                    int times = 2;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - times * CHAR_WIDTH, y
                            - yOffset, ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case ',':
                { // comma
                    int times = 2;
                    // The comma's offset is 12 - 6 = 6, the second column of row 2.
                    int xOffset = CHAR_WIDTH * times - 6;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y
                            - yOffset, ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '_':
                { // underscore
                    int times = 2;
                    // The underscore and the dash both use offset 42, so they draw the same cell.
                    int xOffset = CHAR_WIDTH * times + 30;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '-':
                { // dash
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 30;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '@':
                { // 'at' sign
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 12;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '#':
                { // hash sign
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 84;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '$':
                { // dollar sign
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 120;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '%':
                { // percent sign
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 72;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '&':
                { // ampersand
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 126;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '*':
                { // asterisks
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 78;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '+':
                { // plus sign
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 90;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '.':
                { // period
                    int times = 2;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    // The period is drawn from column 0 of row 2 with no x shift. It advances only
                    // SMALL_GAP, 2 pixels, so the next character overlaps the rest of its cell.
                    g.drawImage(FONT_IMAGE, x, y - yOffset, ORIGIN);
                    x += SMALL_GAP;
                    break;
                }
                case '!':
                { // exclamation point
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 6;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '\'':
                { // apostrophe
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 24;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    // The apostrophe also advances only 2 pixels, although its cell at offset 36
                    // is 6 wide.
                    x += SMALL_GAP;
                    break;
                }
                case '(':
                { // open parens
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 41;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case ')':
                { // close parens
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 46;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '/':
                { // forward slash
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 66;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case ':':
                { // colon
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 54;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case ';':
                { // semi colon
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 60;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '<':
                { // less-than sign
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 96;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '=':
                { // equals sign
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 102;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '>':
                { // greater-than sign
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 108;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '|':
                { // vertical line
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 132;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '{':
                { // open bracket
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times + 137;
                    int yOffset = GLYPH_HEIGHT * times;
                    // The brace clips are 8 wide, 2 more than a cell, but still advance only 6.
                    // The open brace comes from offset 149 in row 2.
                    g.setClip(x, y, CHAR_WIDTH + 2, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                case '}':
                { // close bracket
                    // With times = 1, the close brace comes from offset 6 + 143 = 149 in row 1 (y
                    // - 5): the same column as '{', one row higher.
                    int times = 1;
                    int xOffset = CHAR_WIDTH * times + 143;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH + 2, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                    break;
                }
                default:
                {
                    // Any character not handled above draws the cell at offset 12 in row 2, the
                    // same as '?', and advances a full cell.
                    int times = 2;
                    int xOffset = CHAR_WIDTH * times;
                    int yOffset = GLYPH_HEIGHT * times;
                    g.setClip(x, y, CHAR_WIDTH, GLYPH_HEIGHT);
                    g.drawImage(FONT_IMAGE, x - xOffset, y - yOffset,
                            ORIGIN);
                    x += CHAR_WIDTH;
                }
                }
            }
        }
        // As in drawText, the clip goes back to the full 176x208 area once the string is drawn.
        g.setClip(0, 0, 176, 208);
    }
}
