/*
 * Shows a vertical list of mixed items that scrolls with the up and down keys, and keeps a static
 * queue for building the item array. Items are queued with addPending, addSeparator or runScript
 * and collected with drainPending, which returns them in order and empties the queue. In the item
 * array a GlyphRenderer switches the font for later items and takes no space, a byte[] is one text
 * line, a byte[][] is a block of lines, an Image is drawn at its own height, and any other value
 * takes one line. measure and repaint walk the items in the same order with the same font rule, so
 * the measured size matches the drawn layout.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollList extends Layer {
    /**
     * Shared by every list; created on the first add and set back to null by drainPending.
     */
    private static Vector pending;

    public static void addPending(Object item) {
        if (pending == null) {
            pending = new Vector();
        }

        pending.addElement(item);
    }

    public static void addSeparator() {
        if (pending == null) {
            pending = new Vector();
        }

        // A one-space string, so measure and repaint give it one line at the current font's
        // height.
        pending.addElement(" ".getBytes());
    }

    /**
     * Reads pending directly, so at least one add must come before each drain; items come back in
     * the order they were added.
     */
    public static Object[] drainPending() {
        int count = pending.size();
        Object[] drained = new Object[count];

        for (int i = 0; i < count; ++i) {
            drained[i] = pending.elementAt(i);
        }

        pending = null;
        return drained;
    }

    /**
     * Each opcode may take one operand: 0 selects a font (0 glyphFont, 1 textFont, 2 largeFont,
     * any other value keeps the current one) and queues it, 1 queues resource text wrapped with
     * the current font, 2 queues an icon, and any other opcode queues a separator and reads no
     * operand. For example {0, 1, 1, 5, 9} queues textFont, the wrapped text of resource 5, then a
     * separator.
     */
    public static void runScript(short[] script, int style) {
        GlyphRenderer font = glyphFont;
        int pos = 0;

        while (pos < script.length) {
            switch (script[pos++]) {
                case 0:
                    switch (script[pos++]) {
                        case 0:
                            font = glyphFont;
                            break;
                        case 1:
                            font = textFont;
                            break;
                        case 2:
                            font = largeFont;
                    }

                    addPending(font);
                    break;
                case 1:
                    addPending(wrapResource(script[pos++], font, 227));
                    break;
                case 2:
                    // The operand is cast to byte, so values outside -128..127 wrap.
                    addPending(loadIcon((byte) script[pos++]));
                    break;
                default:
                    addSeparator();
            }
        }

    }

    Object[] items;
    private int flags;
    private int spacing;
    /**
     * Fixed to items.length at construction; setItem replaces entries but never changes the count.
     */
    private int itemCount;

    /**
     * flags carries the anchor bits that repaint reads and is also handed to drawString and
     * drawImage; spacing is the letter spacing for text.
     */
    public ScrollList(BaseScene owner, int x, int y, int width, int height, int flags, int spacing, Object[] items) {
        super(owner, x, y, width, height);
        this.flags = flags;
        this.spacing = spacing;
        this.items = items;
        this.itemCount = this.items.length;
        this.measure();
        this.layout();
    }

    /**
     * contentWidth becomes the widest item and contentHeight the sum of item heights. With a line
     * height of 10, the items {textFont, one text line, a 30x12 Image} give a height of 22 and a
     * width equal to the larger of the text width and 30.
     */
    private void measure() {
        this.contentWidth = this.contentHeight = 0;
        GlyphRenderer font = glyphFont;

        for (int i = 0; i < this.itemCount; ++i) {
            Object item = this.items[i];
            int itemWidth = 0;
            if (item instanceof GlyphRenderer) {
                font = (GlyphRenderer) item;
            } else if (item instanceof byte[]) {
                itemWidth = font.textWidth((byte[]) item);
                this.contentHeight += font.lineHeight();
            } else if (item instanceof byte[][]) {
                itemWidth = font.maxLineWidth((byte[][]) item);
                this.contentHeight += ((byte[][]) item).length * font.lineHeight();
            } else if (item instanceof Image) {
                itemWidth = ((Image) item).getWidth();
                this.contentHeight += ((Image) item).getHeight();
            } else {
                this.contentHeight += font.lineHeight();
            }

            this.contentWidth = itemWidth > this.contentWidth ? itemWidth : this.contentWidth;
        }

    }

    /**
     * A null entry still counts in itemCount and takes one line in measure and repaint; both paths
     * mark the list dirty.
     */
    public final void setItem(int index, Object item) {
        this.items[index] = item;
        if (item != null) {
            this.measure();
        } else {
            this.clear();
            app.needsRepaint = true;
        }

        this.dirty = true;
    }

    public final void refresh() {
        this.reset();
        this.layout();
    }

    /**
     * Always returns -1. A held key scrolls by step; with no key held, snapToItem runs once
     * scrollOffset and snapOffset differ.
     */
    public final int update() {
        int delta = 0;
        // Down is checked after up, so it wins when both are held.
        if (GameState.keyUp) {
            delta = this.step;
        }

        if (GameState.keyDown) {
            delta = -this.step;
        }

        if (delta != 0) {
            this.scroll(0, delta);
        } else if (this.scrollOffset != this.snapOffset) {
            this.snapToItem();
        }

        return -1;
    }

    /**
     * The starting point comes from the anchor bits: 32 picks the bottom edge, 2 the vertical
     * middle, 8 the right edge, 1 the horizontal middle, and otherwise the top and left edges are
     * used.
     */
    public final void repaint() {
        GlyphRenderer font = glyphFont;
        int y = this.bounds.top;
        if ((this.flags & 32) != 0) {
            y = this.bounds.bottom;
        } else if ((this.flags & 2) != 0) {
            // + binds tighter than >>, so this is the midpoint (bottom + top) / 2.
            y = this.bounds.bottom + this.bounds.top >> 1;
        }

        int x = this.bounds.left;
        if ((this.flags & 8) != 0) {
            x = this.bounds.right;
        } else if ((this.flags & 1) != 0) {
            x = this.bounds.right + this.bounds.left >> 1;
        }

        // The scroll offsets are added after anchoring, so the whole list moves as one.
        x += this.offsetX;
        y += this.offsetY;
        this.bounds.applyClip(this.graphics);

        for (int i = 0; i < this.itemCount; ++i) {
            Object item = this.items[i];
            if (item instanceof GlyphRenderer) {
                font = (GlyphRenderer) item;
                // a font switch takes no space, as in measure
                continue;
            } else if (item instanceof byte[]) {
                font.drawString((byte[]) item, x, y, this.flags, true, this.graphics, this.spacing);
            } else if (item instanceof byte[][]) {
                byte[][] lines = (byte[][]) item;
                Graphics target = this.graphics;
                // Letter spacing is stored on the font object and stays set after this item.
                font.letterSpacing = this.spacing;
                int lineHeight = font.lineHeight();
                int blockHeight = lines.length * font.lineHeight();
                int anchor = this.flags;
                int lineY = y;
                // the vertical anchor applies to the whole block of lines
                if ((anchor & 32) != 0) {
                    lineY -= blockHeight;
                    anchor &= ~32;
                } else if ((anchor & 2) != 0) {
                    lineY -= blockHeight >> 1;
                    anchor &= ~2;
                }

                int clipLeft;
                int clipTop;
                int clipRight;
                int clipBottom;
                if (target instanceof Graphics) {
                    clipLeft = target.getClipX();
                    clipTop = target.getClipY();
                    clipRight = clipLeft + target.getClipWidth();
                    clipBottom = clipTop + target.getClipHeight();
                } else {
                    Painter surface = (Painter) (Object) target;
                    clipLeft = surface.clip.left;
                    clipTop = surface.clip.top;
                    clipRight = clipLeft + surface.width;
                    clipBottom = clipTop + surface.height;
                }

                int blockBottom = lineY + blockHeight;
                // only the lines inside the clip are drawn
                if (lineY < clipBottom && x < clipRight && blockBottom > clipTop && x + font.maxLineWidth(lines) > clipLeft) {
                    int first = 0;
                    int last = lines.length;
                    int hiddenAbove = clipTop - lineY;
                    if (hiddenAbove >= lineHeight) {
                        first = hiddenAbove / lineHeight;
                        lineY += first * lineHeight;
                    }

                    // In the same way, only whole lines below clipBottom are dropped from the end.
                    int hiddenBelow = blockBottom - clipBottom;
                    if (hiddenBelow >= lineHeight) {
                        last -= hiddenBelow / lineHeight;
                    }

                    for (int line = first; line < last; ++line) {
                        font.drawText(lines[line], x, lineY, anchor, true, target);
                        lineY += lineHeight;
                    }
                }

                // y advances by the full block even when lines were skipped, so later items keep
                // their places.
                y += lines.length * font.lineHeight();
                continue;
            } else if (item instanceof Image) {
                this.graphics.drawImage((Image) item, x, y, this.flags);
                y += ((Image) item).getHeight();
                continue;
            }

            y += font.lineHeight();
        }

    }
}
