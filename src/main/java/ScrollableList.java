/*
 * Shows a window of visibleCount Cell rows starting at firstIndex, wrapping around at both ends,
 * with up and down arrows when not every row fits. Each constructor first sets the row metrics
 * from the image through setImage, and then buildCells creates the cells, sizes the view and
 * registers the list with the screen. setPosition must then be called to lay out the visible
 * cells, and show (addArrows) must come after it, because the arrows are placed from the list
 * position. update moves the selection through moveSelection, which scrolls and lays the cells out
 * again when needed. refreshCells, markCells and repaint each walk only the visible window,
 * indexing modulo count. The rows are OptionItems and the arrows Indicators.
 */
import javax.microedition.lcdui.Image;

/** A <code>Layer</code> class implementing a list of rows that are scrolled
 by arrows. */
public final class ScrollableList extends Layer {
    
    /**
     * The widest cell plus 14, set by buildCells. It is the list width used for anchoring, and
     * every laid-out cell is given this width.
     */
    private int cellWidth;
    int cellHeight;
    /** The height of the view (on-screen). */
    int viewHeight;
    /** The height of the item/cell plus whatever separation should occur between
     adjacent cells. */
    private int rowStep;
    
    /** The number of Cells contained within the scrolling view of this
     list at any one time. For example if there are 10 Cells and only 3 are shown
     at once, then visibleCount = 3. */
    private int visibleCount;
    /**
     * The number of cells. Every window loop takes indexes modulo it, so with no cells those loops
     * throw ArithmeticException.
     */
    private int count;
    /** Space between the list and the lower arrow. */
    private int gap;
    /** The vertical space between adjacent rows. */
    private int offsetY;
    
    /** The index of the first visible cell. */
    private int firstIndex;
    /**
     * Top-left corner of the list after setPosition has applied the anchor.
     */
    private int x, y;
    
    /** The index of the selected cell. */
    int selected;
    
    /** The cells, one per row. */
    OptionItem[] cells;
    /** The font of the rows, and the colour of the rows that are not highlighted. */
    GlyphRenderer font = textFont;
    int style = 1;
    int scrollStep = 1;
    /** The image whose height sets the height of each row. */
    Image image;
    /**
     * While true, refreshCells highlights the selected cell.
     */
    private boolean selectable = true;
    
    /** The two internal arrows (as contained by the list) for scrolling. */
    private Indicator[] arrows = new Indicator[2];
    
    /**
     * Creates a list whose view shows all of its rows.
     */
    public ScrollableList(BaseScene screen, byte[][] cells, Image image) {
        super(screen, -1);
        
        // setImage must run before buildCells, because the visible-count calculation and
        // heightForRows read rowStep and cellHeight. With offset 0, rows touch with no spacing.
        this.setImage(0, image, 0);
        buildCells(cells, null, heightForRows(cells.length));
    }
    
    public ScrollableList(BaseScene screen, byte[][] cellData, Image image, int viewHeight) {
        super(screen, -1);
        
        // A gap of -2 places the lower arrow two pixels higher. Because the view height is given
        // here, only as many rows as fit are shown.
        this.setImage(0, image, -2);
        buildCells(cellData, null, viewHeight);
    }
    
    public ScrollableList(BaseScene screen, byte[][] cellData, byte[][][] detailData, Image image, int viewHeight) {
        super(screen, -1);
        
        this.setImage(0, image, -2);
        buildCells(cellData, detailData, viewHeight);
    }
    
    /**
     * Creates a list with details per row whose view shows all of its rows.
     */
    public ScrollableList(BaseScene screen, byte[][] cellData, byte[][][] detailData, Image image) {
        super(screen, 0);
        
        // An offset of -1 makes rows overlap by one pixel, so 10-pixel cells start 9 pixels apart.
        this.setImage(-1, image, 0);
        buildCells(cellData, detailData, heightForRows(cellData.length));
    }
    
    /**
     * Creates a list whose view shows all of its rows, with the given
     * spacing between rows.
     */
    public ScrollableList(BaseScene screen, int type, int offset, byte[][] cellData, Image image) {
        super(screen, type);
        
        this.setImage(offset, image, 0);
        buildCells(cellData, null, heightForRows(cellData.length));
    }
    
    private void buildCells(byte[][] cellData, byte[][][] detailData, int viewHeight) {
        this.count = cellData.length;
        
        // Example: cellHeight 10 and offset 2 give rowStep 12. With viewHeight 40, 40 / 12 = 3
        // with 4 left, which is under 10, so 3 rows fit. With viewHeight 46, 10 is left and the
        // count becomes 4, because the last row needs no spacing below it.
        int visibleCount = viewHeight / this.rowStep;
        
        // Count one more row if a whole cell still fits in the remainder.
        if (viewHeight - visibleCount * this.rowStep >= this.cellHeight)
            ++visibleCount;
        
        // The count is clamped to at least one row and at most count, so a view taller than the
        // list shows each cell exactly once.
        this.visibleCount = Math.min(Math.max(visibleCount, 1), this.count);
        this.firstIndex = 0;
        this.cells = new OptionItem[count];
        this.cellWidth = 0;
        
        for (int i = 0; i < count; ++i) {
            byte[][] detailRow = null;
            
            if (detailData != null)
                detailRow = detailData[i];
            
            cells[i] = new OptionItem(stage, -1, this, cellData[i], detailRow);
            cellWidth = cellWidth > cells[i].width ? cellWidth : cells[i].width;
        }
        
        // viewHeight is recomputed from the clamped row count, so it can end up below the height
        // that was requested.
        cellWidth += 14;
        this.viewHeight = heightForRows(this.visibleCount);
        
        // buildCells is the one place the list is added to the scene's layers, and each
        // constructor calls it once.
        stage.layers.addElement(this);
    }
    
    /**
     * For 3 rows with cellHeight 10 and rowStep 12, this gives 36 - 12 + 10 = 34.
     */
    private int heightForRows(int rows) {
        // There are (rows - 1) separating spaces between each of the rows.
        return rows * this.rowStep - this.rowStep + this.cellHeight;
    }
    
    /**
     * Every row is as tall as the image, and rowStep is cellHeight + offset. The gap is used only
     * by addArrows when it places the lower arrow.
     */
    private void setImage(int offset, Image image, int gap) {
        this.image = image;
        this.cellHeight = this.image.getHeight();
        
        this.offsetY = offset;
        this.rowStep = this.cellHeight + this.offsetY;
        
        this.gap = gap;
    }
    
    /**
     * Example: anchor 0x21 with viewHeight 34 and cellWidth 80 at (120, 200) gives a top-left
     * corner of (80, 166). If both bits are set, bottom wins over vertical centre and right wins
     * over horizontal centre.
     */
    public final void setPosition(int x, int y, int anchor) {
        // Anchor bits: 0x20 bottom, 2 vertical centre, 8 right, 1 horizontal centre.
        if ((anchor & 0x20) != 0)
            y -= this.viewHeight;
        else if ((anchor & 2) != 0)
            y -= this.viewHeight >> 1;
        
        if ((anchor & 8) != 0)
            x -= this.cellWidth;
        else if ((anchor & 1) != 0)
            x -= this.cellWidth >> 1;
        
        this.x = x;
        this.y = y;
        bounds.set(x, y, x + cellWidth, y + viewHeight);
        
        layoutCells();
    }
    
    /**
     * Lays out the window with wrap-around: with count 5, firstIndex 3 and visibleCount 3, cells
     * 3, 4 and 0 go from top to bottom. A do-while is needed because when visibleCount equals
     * count the end index equals the start, and a while loop would lay out nothing.
     */
    private void layoutCells() {
        // Start and end indexes of the visible cells.
        int index = firstIndex;
        int end = (firstIndex + visibleCount) % count;
        int y = this.y;
        
        do {
            final OptionItem cell = cells[index];
            
            cell.width = this.cellWidth;
            cell.bounds.set(this.x, y, this.x + this.cellWidth, y + this.cellHeight);
            
            // Cells with options get new left and right arrows on every layout. Both are set
            // together, placed from the cell's own offsets 6 pixels in from the list's left edge
            // and one pixel below the row top.
            if (cell.optionTexts != null) {
                Indicator left = new Indicator(cell.stage, this.x + 6 + cell.leftOffset,
                        y + 1, 0);
                
                Indicator right = new Indicator(cell.stage, this.x + 6 + cell.rightOffset,
                        y + 1, 1);
                
                cell.leftArrow = left;
                cell.rightArrow = right;
            }
            
            index = (index + 1) % count;
            y += this.rowStep;
        } while (index != end);
    }
    
    /**
     * Scroll arrows are created only when some rows are hidden. update touches them only
     * under the same count > visibleCount test, so they are never read while null.
     */
    public final void addArrows() {
        if (this.count > this.visibleCount) {
            // The whole sum is shifted because + and - bind tighter than >>. With x 80 and
            // cellWidth 80, (80 + 80 + 80 - 7) >> 1 = 116.
            int x = this.x + this.x + this.cellWidth - 7 >> 1;
            
            arrows[0] = new Indicator(stage, x, y - 7, 2);
            arrows[1] = new Indicator(stage, x, y + viewHeight + gap, 3);
            
            stage.layers.addElement(arrows[0]);
            stage.layers.addElement(arrows[1]);
        }
        
        // This runs even without scroll arrows, because it sets the per-cell option arrows.
        updateArrowStates();
    }
    
    /**
     * Returns the selected index when fire is pressed and -1 otherwise. Up and down clear their
     * input flag only when the selection actually moved. Left and right change the selected cell's
     * option and are read only when neither up nor down is held.
     */
    public final int update() {
        int result = -1;
        OptionItem cell = cells[this.selected];
        
        if (GameState.keyFire) {
            GameState.keyFire = false;
            result = this.selected;
        } else if (GameState.keyUp)
            GameState.keyUp = !moveSelection(-1);
        else if (GameState.keyDown)
            GameState.keyDown = !moveSelection(1);
        else if (cell.optionTexts != null) {
            if (GameState.keyLeft) {
                GameState.keyLeft = false;
                cell.cycleOption(-1);
                
                dirty = true;
                stage.onEvent(this, 1);
            } else if (GameState.keyRight) {
                GameState.keyRight = false;
                cell.cycleOption(1);
                
                dirty = true;
                stage.onEvent(this, 1);
            }
            
            if (prevState != state) {
                dirty = true;
                cell.dirty = true;
            }
        }
        
        // The scroll arrows are redrawn on the same state change, and only when they exist.
        if (count > visibleCount && prevState != state) {
            arrows[0].dirty = true;
            arrows[1].dirty = true;
        }
        
        return result;
    }
    
    /** Moves the selection up or down (direction = -1 or +1.)
     @return true if the selection changed. */
    private boolean moveSelection(int direction) {
        int previous = selected;
        OptionItem cell = cells[selected];
        
        do {
            // Adding count before the modulo keeps the index non-negative: from 0 with direction
            // -1 and count 5, it gives 4. Unselectable cells are skipped, so at least one cell
            // must be selectable for this loop to end.
            selected = (selected + direction + count) % count;
        } while (!cells[selected].enabled);
        
        if (previous != selected) {
            final boolean inView;
            
            // If the new selection is visible at the current scroll position,
            // simply mark the cells dirty. Otherwise scroll so that it is
            // visible and lay the cells out again.
            
            if (count <= visibleCount)
                inView = true;
            else {
                // Checks visibility with wrap-around: with count 6, firstIndex 4 and visibleCount
                // 3, end is 1 and the window holds 4, 5 and 0, so index 2 counts as hidden.
                int end = (firstIndex + visibleCount) % count;
                
                if (firstIndex < end)
                    inView = selected >= firstIndex && selected < end;
                else
                    inView = !(selected < firstIndex && selected >= end);
            }
            
            if (!inView) {
                // Moving up puts the new selection at the top of the window, and moving down puts
                // it at the bottom. Selected 5 with count 8 and visibleCount 3 gives firstIndex (5
                // + 8 - 3 + 1) % 8 = 3, which shows 3, 4 and 5.
                if (direction < 0)
                    firstIndex = selected;
                else
                    firstIndex = (selected + count - visibleCount + 1) % count;
                
                layoutCells();
                markCells();
            } else {
                // Without a scroll, only the old and new cells change highlight, so only they are
                // marked dirty.
                cell.dirty = true;
                
                cells[selected].dirty = true;
                dirty = true;
            }
            
            updateArrowStates();
            stage.onEvent(this, 0);
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Only the option arrows of the selected visible cell are active. Reading leftArrow whenever
     * rightArrow is set relies on layoutCells always setting both together.
     */
    private void updateArrowStates() {
        int index = this.firstIndex;
        int end = (this.firstIndex + this.visibleCount) % this.count;
        
        do {
            OptionItem cell = cells[index];
            boolean active = index == selected;
            
            if (cell.rightArrow != null) {
                Indicator rightArrow = cell.rightArrow;
                
                cell.leftArrow.lit = active;
                rightArrow.lit = active;
            }
        } while ((index = (index + 1) % count) != end);
    }

    /** Renders the visible Cells. */
    public final void repaint() {
        // The scene has put the background back under the whole list, so every visible cell is
        // marked dirty, and refreshCells draws each with its highlight and clears the flags.
        int index = firstIndex;
        int end = (firstIndex + visibleCount) % count;
        
        do {
            cells[index].dirty = true;
        } while ((index = (index + 1) % this.count) != end);
        refreshCells();
    }
    
    /** Updates the highlight of the dirty visible Cells. */
    public final void refreshCells() {
        boolean selectable = this.selectable;
        int index = this.firstIndex;
        int end = (this.firstIndex + this.visibleCount) % this.count;
        
        do {
            OptionItem cell = this.cells[index];
            
            if (cell.dirty) {
                // The highlight goes to the selected index only while selectable is true.
                cell.paint(index == this.selected && selectable);
                cell.dirty = false;
            }
        } while ((index = (index + 1) % this.count) != end);
    }
    
    /** Adds the scroll arrows, then has the whole list drawn. */
    public final void show() {
        addArrows();
        markCells();
    }
    
    /** Has every visible cell drawn again. */
    private void markCells() {
        dirty = true;
        
        int index = this.firstIndex;
        int end = (this.firstIndex + this.visibleCount) % this.count;
        
        do {
            cells[index].dirty = true;
        } while ((index = (index + 1) % this.count) != end);
    }
    
    /**
     * Removes the scroll arrows this list added to the scene's layers before the base dispose.
     * Null slots, left when no arrows were added, are skipped.
     */
    public final void dispose() {
        for (int i = 0; i < arrows.length; ++i) {
            Indicator arrow = arrows[i];
            
            if (arrow != null)
                stage.layers.removeElement(arrow);
        }
        
        super.dispose();
    }
    
    public final void setValue(int row, int value) {
        cells[row].selectedIndex = value;
        cells[row].dirty = true;
        dirty = true;
    }
    
    public final int getValue(int row) {
        return cells[row].selectedIndex;
    }

    /**
     * Uses plain comparisons without wrap-around and only moves firstIndex: with visibleCount 3
     * and selected 7, firstIndex becomes 5. Cell clips follow only after layoutCells runs again,
     * for example through setPosition.
     */
    public final void layout() {
        if (firstIndex > selected)
            firstIndex = selected;
        else if (selected >= firstIndex + visibleCount)
            firstIndex = selected - visibleCount + 1;
    }
}
