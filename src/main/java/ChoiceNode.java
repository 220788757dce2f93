/** Choice tree node. */
public final class ChoiceNode extends Drawable {

    /** Board holding this tree */
    private BoardScreen board;
    
    /** Node's traversal index, unique in the tree */
    int index;
    
    /** Node's distance to root */
    private int depth;
    
    /** Image ids of this node */
    byte[] imageIds;
    
    /** Node's parent node */
    ChoiceNode parent;
    
    /** Node's children nodes */
    ChoiceNode[] children;
    
    /** Node's selected child index */
    int selected;

    /** If disabled, this node is not selectable */
    boolean selectable = true;
    
    /** Construct root node from nested tree data */
    public ChoiceNode( BoardScreen board, Object[] tree ) {
        this.board = board;
        // Both counters start at -1 so the root takes index -1 and is kept out of nodeList; every
        // other node gets an index from 0 to nodeCount-1, which matches the piece and marker
        // arrays.
        board.nodeCount = board.maxDepth = -1;
        // traverse tree data
        setup( null, tree );
        // The root is counted at depth 0 while maxDepth starts at -1, so it ends one above the
        // deepest child depth; a tree whose root has one leaf child gives depth 1, maxDepth 2.
        board.maxDepth ++;
    }
    
    private ChoiceNode( BoardScreen board, ChoiceNode parent, Object data ) {
        this.board = board;
        setup( parent, data );
    }
    
    
    private void setup( ChoiceNode parent, Object data ) {
        
        // Indices follow pre-order, so a parent always gets a lower index than its children, and
        // the index also serves as the node's slot in nodeList.
        this.index = board.nodeCount ++;
        
        if( index >= 0 )
            board.nodeList.addElement( this );
        this.parent = parent;
        
        if( this.parent != null ) {
            // Depth parity decides isMatchingTurn, so siblings always share one orientation and
            // each level down flips it.
            this.depth = this.parent.depth + 1;
            board.maxDepth = this.depth > board.maxDepth ? this.depth : board.maxDepth;
        }
        else
            depth = 0;

        // a LEAF
        if( data instanceof byte[] ) {
            imageIds = (byte[]) data;
            children = null;
        }
        // distribute and recurse to children
        else if ( data instanceof Object[] ) {
            Object[] items = (Object[]) data;
            // An inner node's data holds its own image ids at slot 0 and one entry per child after
            // that; an array of length 1 gives an empty children array, not null.
            imageIds = (byte[]) items[0];
            children = new ChoiceNode[items.length-1];
            for (int i=1; i<items.length; i++)
                children[i-1] = new ChoiceNode( board, this, items[i] );
        }
    }
    
    /**
    * Draw this branch.
    * 
    * @param x       global x of main child in this branch
    * @param y       global y of main child in this branch
    * @param scale   absolute scale of main child in this branch
    * @param alpha   alpha of main child in this branch
    * 
    * @param self    TRUE: also draw the parent's branch
    * @param descent TRUE: also draw the first row of this node's children
    */
    protected final void draw( float x, float y, float scale, float alpha, boolean self, boolean descent ) {
        
        // if root, return 
        if( parent == null ) return;
        
        // The row drawn around this node is its own siblings, and where the main child sits among
        // them comes from the parent's selected index.
        ChoiceNode siblings[] = parent.children;
        int count = siblings.length;
        int selected = parent.selected;

        // The tile size comes from this node's icon, so the half extents halfWidth and halfHeight
        // below follow this node's tile and not a fixed size.
        short type = board.level.tileIds[ board.iconIndex[index] ];
        float tileWidth = board.level.tileWidths[type];
        float tileHeight = board.level.tileHeights[type];
        
        float halfWidth = tileWidth * scale / 2, halfHeight = tileHeight * scale / 2;

        // Ancestor and child branches are drawn at half alpha but never below 8, so they stay
        // faintly visible; alpha 255 gives 127.5.
        float fadedAlpha = Math.max( alpha / 2, 8 );

        // check if this is in selection route
        boolean onRoute = false;
        ChoiceNode check = board.cursor;
        // Walks up from the cursor, so this node counts as on the route when it is the cursor or
        // one of its ancestors.
        while( onRoute == false && check != null ) {
            if( check == this )
                onRoute = true;
            else
                check = check.parent;
        }
        float mainAlpha = alpha;
        if( onRoute == true )
            mainAlpha = Math.min( alpha + alpha, 255 );

        // draw main child always
        drawChild( this, x, y, scale, mainAlpha );

        // bounds of the sibling row, handed to the marker
        float linkHeadX, linkHeadY, linkTailX, linkTailY;
        float linkX, linkY;
        // TRUE if the marker label goes below the main child
        boolean labelBelow = false;
        boolean matching = parent.isMatchingTurn();

        // siblings laid out vertically
        if( matching ) {
            linkTailX = x;
            linkHeadX = x;
            int next = selected + 1;
            if( next < count ) {
                // The first sibling is spaced from the main tile's edge, and the siblings after it
                // are spaced 70 apart from centre to centre.
                linkY = y + halfHeight + 46.9f;
                if( board.cursor == parent ) {
                    // When this row is the cursor's own row, the lower siblings move down 18 to
                    // leave space for the marker label shown under the main child.
                    linkY += 18.0f;
                    labelBelow = true;
                }
                while( next < count ) {
                    drawChild( siblings[next], x, linkY, board.dropOffset, alpha );
                    next ++;
                    linkY += 70.0f;
                }
                // Undoes the last step, so the tail is the centre of the last sibling drawn.
                linkTailY = linkY - 70.0f;
            }
            else
                linkTailY = y;
            int prev = selected - 1;
            linkY = y - halfHeight - 46.9f;
            while( prev >= 0 ) {
                drawChild( siblings[prev], x, linkY, board.dropOffset, alpha );
                prev --;
                linkY -= 70.0f;
            }
            
            // parent's branch, top part
            if( parent.parent != null ) {
                if( self ) {
                    // Moves the parent a further half tile up so it does not overlap this node.
                    if( !descent && this.children != null && parent.selected == 0 )
                        linkY -= halfHeight;
                    // The parent's own row goes at the far end of this node's previous siblings,
                    // drawn faded, and keeps recursing upwards with self set.
                    parent.draw( x, linkY, board.dropOffset, fadedAlpha, true, false );
                }
                linkHeadY = linkY;
            }
            else
                linkHeadY = linkY + 70.0f;
            // own children, to the right
            if( descent && this.children != null )
                this.children[this.selected].draw( x + halfWidth + 46.9f, y, board.dropOffset, fadedAlpha, false, false );
        }

        // siblings laid out horizontally
        else {
            linkTailY = y;
            linkHeadY = y;
            int next = selected + 1;
            if( next < count ) {
                linkX = x + halfWidth + 46.9f;
                while( next < count ) {
                    drawChild( siblings[next], linkX, y, board.dropOffset, alpha );
                    next ++;
                    linkX += 70.0f;
                }
                linkTailX = linkX - 70.0f;
            }
            else
                linkTailX = x;
            int prev = selected - 1;
            linkX = x - halfWidth - 46.9f;
            while( prev >= 0 ) {
                drawChild( siblings[prev], linkX, y, board.dropOffset, alpha );
                prev --;
                linkX -= 70.0f;
            }
            
            // parent's branch, left part
            if( parent.parent != null ) {
                if( self ) {
                    if( !descent && this.children != null && parent.selected == 0 )
                        linkX -= halfWidth;
                    parent.draw( linkX, y, board.dropOffset, fadedAlpha, true, false );
                }
                linkHeadX = linkX;
            }
            else
                linkHeadX = linkX + 70.0f;
            // own children, below
            if( descent && this.children != null ) {
                linkY = y + halfHeight + 46.9f;
                if( board.cursor == parent )
                    linkY += 18.0f;
                this.children[this.selected].draw( x, linkY, board.dropOffset, fadedAlpha, false, false );
            }
        }
        
        // indicator
        if( board.hasMarkers ) {
            // Markers are stored by parent index plus one, so the root's children use slot 0 and
            // the node with the highest index uses slot nodeCount; that slot is past the end of
            // the nodeCount-long markers array.
            int markid = parent.index + 1;
            Marker marker = board.markers[markid];
            int mode = 1;
            // A marker that has just loaded first jumps to its parent piece, or to the board
            // centre for the root row, so it comes out of there.
            if( marker.loaded ) {
                mode = 0;
                if( parent.index >= 0 ) {
                    Piece parentPiece = board.pieces[parent.index];
                    marker.snapTo( parentPiece.x, parentPiece.y, parentPiece.x, parentPiece.y );
                }
                else
                    marker.snapTo( board.centerX, board.centerY, board.centerX, board.centerY );
            }
            marker.animate( mode, linkHeadX, linkHeadY, linkTailX, linkTailY, alpha );
            marker.matching = matching;
            // Records which markers were laid out this pass, so applyMove can tell new ones from
            // released ones.
            board.markerIds[board.markerCount++] = markid;
            if( labelBelow ) {
                // The label sits just under the main tile, 1.1 half-heights below centre, inside
                // the 18-unit gap left at 133.
                float labelY = y + halfHeight * 1.1f;
                marker.setLabelPos( labelY, labelY + 18.0f );
            }
            else
                marker.show();
        }

    }

    /** Draw child helper */
    private void drawChild( ChoiceNode child, float x, float y, float scale, float alpha ) {
        int id = child.index;
        Piece piece = board.pieces[id];
        int mode = 1;
        // A piece that has just loaded starts at its parent piece, or at the board centre for the
        // root's children, and grows from half scale.
        if( piece.loaded ) {
            mode = 0;
            if( child.parent != null && child.parent.index >= 0 ) {
                Piece parentPiece = board.pieces[child.parent.index];
                piece.snapTo( parentPiece.x, parentPiece.y, 0.5f );
            }
            else
                piece.snapTo( board.centerX, board.centerY, 0.5f );
        }
        if( child.selectable == false )
            alpha = Math.max( alpha / 2, 8 );
        piece.animate( mode, x, y, scale, alpha );
        // moveIds is sized nodeCount and each node is drawn at most once per layout, so this index
        // does not overflow.
        board.moveIds[board.moveCount++] = id;
    }

    public final ChoiceNode enterChild() {
        // Only enters a child that has children of its own; a leaf gives null, and the caller then
        // reads it as a final selection.
        if( children[selected].children != null ) {
            ChoiceNode newNode = children[selected];
            // Each time a row is entered again, its selection starts at the first child.
            newNode.selected = 0;
            return newNode;
        }
        else
            return null;
    }

    public final ChoiceNode getParent() {
        if( parent != null )
            return parent;
        else
            return null;
    }

    public final ChoiceNode getSelectedChild() {
        return children[selected];
    }
        
    public final boolean isMatchingTurn() {
        // The parity given to the board chooses whether even or odd depths are matching turns,
        // which use vertical rows and up and down keys.
        if( (depth & 1) == board.parity )
            return true;
        return false;
    }

}
