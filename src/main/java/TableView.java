/*
 * Scrollable text table. setData measures each column's natural width into the static cache and
 * then calls layout, which splits the bounds width into columnX/columnW. setBounds sets the area
 * and how many rows fit, and runs layout again. update takes the shared GameState key flags and
 * either scrolls or moves the cursor, and repaint draws the header and the visible window of rows.
 * The static cache is shared by every instance, so layout uses the widths measured by the most
 * recent setData on any table.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A table of text rows under a header row, in the small font: a cursor row, marked rows and a
 * style per row (6 plain, 8/10/12 tinted, 14 dimmed red). Up and down move the cursor (or
 * scroll when there is none) and report the row to the scene; fire returns the cursor row.
 */
public final class TableView extends Layer {
    /**
     * These defaults match configure(11, 11, ...), since configure adds 2 to the row height and 4
     * to the header height.
     */
    static int rowHeight = 13, headerHeight = 15, gridColor, highlightColor;
    /** The natural column widths of the data shown last. */
    static Object cache;
    /**
     * Indexed by (style - 6) / 2: style 6 maps to -1 (no fill), 8/10/12 map to 1..3, and 14 maps
     * to 4.
     */
    private static final int[] STYLE_COLORS = {-1, 0x2E5A9A, 0x3C6FB0, 0x8A7A2A, 0x7A2A2A};

    private byte[][][] rows;
    private byte[][] headers;
    private int[] weights, anchors, styles, columnX, columnW;
    private boolean[] marked;
    private int firstRow;
    int selectedRow = -1;
    int visibleRows;

    public TableView(BaseScene scene) {
        super(scene, -1);
        stage.layers.addElement(this);
    }

    static int[] repeat(int value, int count) {
        int[] values = new int[count];
        fill(values, value, 0, count);
        return values;
    }

    /** Sets a[from..to-1] to value. */
    static void fill(int[] values, int value, int from, int to) {
        for (int i = from; i < to; i++) {
            values[i] = value;
        }
    }

    static void configure(int rowH, int headerH, int grid, int highlight) {
        rowHeight = rowH + 2;
        headerHeight = headerH + 4;
        gridColor = grid;
        highlightColor = highlight;
    }

    final void setBounds(int x, int y, int w, int h) {
        bounds.set(x, y, x + w, y + h);
        // The header takes its height first, and a partial row is dropped. For example, h 80 gives
        // (80 - 15) / 13 = 5 rows.
        visibleRows = (h - headerHeight) / rowHeight;
        layout();
    }

    /** Rows of cells; widths are relative column weights (empty: natural widths). */
    final void setData(byte[][][] rows, byte[][] headers, int[] widths, int[] anchors, Object unused, int[] styles) {
        this.rows = rows;
        this.headers = headers;
        this.weights = widths;
        this.anchors = anchors;
        this.styles = styles;
        marked = new boolean[rows.length];
        firstRow = 0;
        selectedRow = -1;
        // The column count is the largest of the header count and every row's length, so short
        // rows simply leave their trailing columns empty.
        int columns = headers.length;
        for (int r = 0; r < rows.length; r++) {
            columns = Math.max(columns, rows[r].length);
        }
        int[] natural = new int[columns];
        contentWidth = 0;
        for (int c = 0; c < columns; c++) {
            natural[c] = c < headers.length && headers[c] != null ? glyphFont.textWidth(headers[c]) : 0;
            for (int r = 0; r < rows.length; r++) {
                if (c < rows[r].length && rows[r][c] != null) {
                    natural[c] = Math.max(natural[c], glyphFont.textWidth(rows[r][c]));
                }
            }
            // The 6 px of padding matches the 3 px inset that drawRow applies on either side of
            // the text.
            contentWidth += natural[c] += 6;
        }
        cache = natural;
        layout();
    }

    /** Spreads the columns over the width: by weight, or the natural widths stretched. */
    public final void layout() {
        if (rows == null) {
            return;
        }
        int[] natural = (int[]) cache;
        int columns = natural.length, total = 0, widest = 0;
        // Weights count only if there is exactly one per column. Otherwise the natural widths are
        // scaled in proportion to fill the width.
        int[] share = weights.length == columns ? weights : natural;
        for (int c = 0; c < columns; c++) {
            total += share[c];
            // The first column with the largest share wins ties. It becomes the left-aligned
            // column when default anchors are used.
            widest = share[c] > share[widest] ? c : widest;
        }
        int width = bounds.right - bounds.left, x = bounds.left;
        columnX = new int[columns];
        columnW = new int[columns];
        for (int c = 0; c < columns; c++) {
            columnX[c] = x;
            // The last column takes whatever width is left, so rounding never leaves a gap. For
            // example, width 100 with shares 1,1,1 gives 33, 33 and 34.
            x += columnW[c] = c == columns - 1 ? bounds.left + width - x : width * share[c] / Math.max(total, 1);
        }
        if (anchors.length != columns) {
            // The default anchor 17 is horizontal centre plus top, and 20 is left plus top for the
            // widest column.
            anchors = repeat(17, columns);
            anchors[widest] = 20;
        }
        dirty = true;
    }

    final void setCursor(int row) {
        selectedRow = row;
        scrollTo(row);
        dirty = true;
    }

    /** Scrolls so that the row is in view. */
    final void scrollTo(int row) {
        if (row < firstRow) {
            // The lower bound of 0 keeps a row of -1 (no cursor) from scrolling above the first
            // row.
            firstRow = Math.max(row, 0);
        } else if (row >= firstRow + visibleRows) {
            // This brings the row to the bottom of the view. For example, with 5 visible rows and
            // row 7, the first row becomes 3, showing rows 3..7.
            firstRow = row - visibleRows + 1;
        }
        dirty = true;
    }

    final void mark(int row) {
        marked[row] = true;
        dirty = true;
    }

    final void unmark(int row) {
        marked[row] = false;
        dirty = true;
    }

    final void swapRows(int a, int b) {
        byte[][] row = rows[a];
        rows[a] = rows[b];
        rows[b] = row;
        boolean mark = marked[a];
        marked[a] = marked[b];
        marked[b] = mark;
        dirty = true;
    }

    public final int update() {
        int move = 0;
        if (GameState.keyUp) {
            GameState.keyUp = false;
            move = -1;
        } else if (GameState.keyDown) {
            GameState.keyDown = false;
            move = 1;
        }
        // Without a cursor, up and down scroll within 0..rows.length - visibleRows. For example,
        // 12 rows with 5 visible lets the first row run from 0 to 7.
        if (selectedRow < 0) {
            int last = Math.max(rows.length - visibleRows, 0);
            int first = Math.max(Math.min(firstRow + move, last), 0);
            if (first != firstRow) {
                firstRow = first;
                dirty = true;
            }
            return -1;
        }
        // Fire is handled before movement and is consumed, so a press is reported exactly once.
        if (GameState.keyFire) {
            GameState.keyFire = false;
            return selectedRow;
        }
        int row = selectedRow + move;
        // A move past either end is ignored rather than wrapped. The scene hears about the row
        // only when the cursor actually moves.
        if (move != 0 && row >= 0 && row < rows.length) {
            setCursor(row);
            stage.onEvent(this, row);
        }
        return -1;
    }

    public final void repaint() {
        if (rows == null) {
            return;
        }
        Graphics g = graphics;
        bounds.applyClip(g);
        // the table is opaque: in the match nothing restores the area under it
        g.setColor(0x0E1D3F);
        g.fillRect(bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);
        int y = bounds.top;
        drawRow(g, headers, y, 1);
        g.setColor(gridColor);
        g.fillRect(bounds.left, y + headerHeight - 2, bounds.right - bounds.left, 1);
        y += headerHeight;
        for (int r = firstRow; r < rows.length && r < firstRow + visibleRows; r++, y += rowHeight) {
            // The cursor row's highlight replaces its style colour.
            int color = r == selectedRow ? highlightColor : STYLE_COLORS[(styles[r] - 6) / 2];
            if (color != -1) {
                g.setColor(color);
                g.fillRect(bounds.left, y, bounds.right - bounds.left, rowHeight - 1);
            }
            // A marked row is drawn in text colour 1, the same colour as the header.
            drawRow(g, rows[r], y + 1, marked[r] ? 1 : 0);
        }
    }

    private void drawRow(Graphics g, byte[][] cells, int y, int colour) {
        for (int c = 0; c < cells.length && c < columnX.length; c++) {
            if (cells[c] != null) {
                // The text x follows the anchor bits. Bit 8 means right edge minus 3, bit 1 means
                // column centre, and otherwise it is the left edge plus 3.
                int x = (anchors[c] & 8) != 0 ? columnX[c] + columnW[c] - 3 : (anchors[c] & 1) != 0 ? columnX[c] + (columnW[c] >> 1) : columnX[c] + 3;
                glyphFont.drawText(cells[c], x, y, anchors[c], true, g, colour);
            }
        }
    }
}
