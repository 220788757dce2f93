/*
 * Shows a tree of choices as pieces laid out around a centre point, and lets the player walk the
 * tree with the arrow and fire keys. The constructor builds the ChoiceNode tree, which fills
 * nodeList and nodeCount, then creates one Piece, and optionally one Marker, per node. Each cursor
 * move calls applyMove, which has the tree lay out its visible pieces into moveIds and compares
 * them with the previous layout; update then ticks those pieces through a rotation tween and
 * repaint draws them. When fire is pressed on a selectable leaf, every piece collapses to the
 * centre and update returns the chosen node's index once.
 */
import java.util.Vector;

public final class BoardScreen extends Layer {

    /** Current cursor node */
    ChoiceNode cursor;
    
    /** The list of all node */
    Vector nodeList = new Vector();

    /** Icon indices into tile set */
    byte[] iconIndex;

    /** Tile set */
    TileSet level;

    /** Total count of nodes in the piece tree */
    int nodeCount;
    
    /** Maximal depth of nodes in the piece tree */
    int maxDepth;

    /**
     * Compared with the cursor's depth parity to decide whether its sibling row runs vertically (a
     * matching turn) or horizontally, which also decides which keys navigate.
     */
    int parity;
    
    /** On screen pieces */
    Piece[] pieces;
    
    /** Track of moving pieces */
    private int[] prevMoveIds;
    
    /** Track of moving pieces */
    int[] moveIds;
    
    /**
     * Number of valid entries in moveIds; ChoiceNode.drawChild appends to it during a layout and
     * applyMove resets it to zero.
     */
    int moveCount;
    
    /** Pieces under control by tweeners */
    private int[] movingIds;
    
    /**
     * Number of valid entries in movingIds; only these pieces are ticked and painted.
     */
    private int movingCount;
    
    /** Flags to record moving state of pieces */
    private int[] pieceState;

    /** Flag to control if board has markers pool */
    boolean hasMarkers;

    /** Markers pool */
    Marker[] markers;
    
    /** Track of moving markers */
    private int[] prevMarkerIds;
    
    /** Track of moving markers */
    int[] markerIds;
    
    /**
     * Number of marker slots that ChoiceNode.draw recorded in markerIds during the last layout.
     */
    int markerCount;

    /** Under-control markers */
    private int[] markerMoves;
    /**
     * Number of valid entries in markerMoves; only these markers are ticked and painted.
     */
    private int markerMoveCount;
    
    /** Flags to record moving state of markers */
    private int[] markerState;

    /** Base scale of pieces */
    private float scale;

    /** Center pivot of board */
    int centerX, centerY;

    /** Translation level on connection axis */
    float dropOffset;
    
    // button masks for enter, back, forward; buttons are left, right, up, down
    private static int[][] keyMasks = new int[][] { {1<<1,1<<2,1<<3}, {1<<3,1<<0,1<<1}};
    
    /**
     * Bit i lights buttons[i]; listenerId is the fixed item slot passed to the scroll list.
     */
    private int buttonMask, listenerId;
    
    /**
     * Set once a leaf is confirmed, so the end of the next tween reports a selection instead of
     * resuming navigation.
     */
    private boolean animating;
    /**
     * Arrow indicators in the order left, right, up, down, matching the bit order used by
     * keyMasks.
     */
    private Indicator buttons[] = new Indicator[4];

    // tweeners
    boolean isRotating;
    /**
     * Rotation tween state in degrees: angle climbs from 0 to targetAngle by angleStep on each
     * update.
     */
    private float angle, targetAngle, angleStep;
    /**
     * Sine of angle, so it runs from 0 to 1 over a tween.
     */
    float sinAngle;
    
    /**
     * May be null; when set, it receives the cursor's image ids whenever the cursor changes level.
     */
    private ScrollList listener;
    
    /**
     * Expects tree as nested arrays: a byte[] holds a leaf's image ids, and an Object[] holds the
     * node's image ids followed by its children.
     */
    public BoardScreen( BaseScene scene, int levelId, Object[] tree, byte[] iconIds,
            float dropOffset, boolean useMarker, int parity, int centerY, int maxScroller, int minScroller,
            ScrollList nameScroller) {
        super( scene, -1 );

        // basic info
        this.centerX = 320 >> 1;
        this.centerY = centerY;
        scale = 1;
        this.dropOffset = dropOffset;
        this.listener = nameScroller;
        this.listenerId = 1;
        
        // clip canvas
        bounds.set( 16, maxScroller, 304, minScroller );
        attach( bounds );

        // build choice tree
        level = (TileSet) Resources.slots[levelId];
        // The tile set and its half extents are static, shared by every Piece, and cleared again
        // in dispose.
        Piece.tileSet = level;
        Piece.halfTileW = Piece.tileSet.width >> 1;
        Piece.halfTileH = Piece.tileSet.height >> 1;
        // The root gets index -1 and stays out of nodeList, so nodeCount counts only the nodes
        // below it, and nodeList.elementAt(i) is the node with index i.
        cursor = new ChoiceNode( this, tree ); // (construct tree)

        hasMarkers = useMarker;
        this.parity = parity;
        
        this.iconIndex = iconIds;
        // Without ids from the caller, each node shows the icon of its own index.
        if( iconIds.length < nodeCount ) {
            iconIndex = new byte[nodeCount];
            for( int i = 0; i < nodeCount; i ++ )
                iconIndex[i] = (byte) i;
        }
        
        // pieces
        int count = nodeCount;// max count ever possible
        // One piece per non-root node, addressed by node index, so a node keeps the same piece
        // across layouts.
        pieces = new Piece[count];
        for( int i = 0; i < count; i ++ )
            pieces[i] = new Piece( this );
        prevMoveIds = new int[count];
        moveIds = new int[count];
        movingIds = new int[count];
        pieceState = new int[count];
        moveCount = 0;
        movingCount = 0;
        
        // markers
        if( hasMarkers ) {
            // Marker slots are addressed by parent index plus one, so the root's row uses slot 0
            // and any other node with children uses its own index plus one.
            markers = new Marker[count];
            for( int i = 0; i < count; i ++ )
                markers[i] = new Marker( this );
            prevMarkerIds = new int[count];
            markerIds = new int[count];
            markerCount = 0;
            markerMoves = new int[count];
            markerMoveCount = 0;
            markerState = new int[count];
        }

        // buttons
        int indicatorX = 4, indicatorY = centerY - 6;
        buttons[0] = new Indicator(stage, indicatorX, indicatorY, 0);
        stage.layers.addElement(buttons[0]);
        indicatorX = 304;
        buttons[1] = new Indicator(stage, indicatorX, indicatorY, 1);
        stage.layers.addElement(buttons[1]);
        buttons[2] = new Indicator(stage, 154, maxScroller - 12, 2);
        stage.layers.addElement(buttons[2]);
        buttons[3] = new Indicator(stage, 154, minScroller, 3);
        stage.layers.addElement(buttons[3]);
        
        // hide all buttons
        for( int i = 0; i < 4; i ++ ) {
            Indicator btn = buttons[i];
            buttons[i].dirty = false;
            btn.lit = false;
        }
        animating = false;
        
        stage.layers.addElement( this );
    }

    /**
     * Starts a 0 to 90 degree tween over maxSteps updates; with 5 steps, angleStep is 18, angle
     * reaches 90 on the fifth update, and the sixth update ends the rotation.
     */
    private void startRotation( int maxSteps ) {
        sinAngle = 0;
        angle = 0;
        targetAngle = 90;
        angleStep = targetAngle / maxSteps;
        isRotating = true;
    }

    /**
     * Called once per frame; returns the chosen node's index on the update where the selection
     * animation finishes, and -1 otherwise. Input is read only when no tween is running, and each
     * handled key flag is cleared so that it acts once.
     */
    public final int update() {
        int selected = -1;
        // do not respond to input while rotating
        boolean cursorMoved = false;
        if( isRotating == false ) {
            if (GameState.keyFire == true) {
            	GameState.keyFire = false;
            
                // go to the child's sibling list
                ChoiceNode parent = cursor.enterChild();
                // enterChild returns null when the selected child is a leaf, which turns fire into
                // a confirm.
                if( parent != null ) {
                    cursor = parent;
                    notifyListener();
                    cursorMoved = true;
                }
                // start the animation of selection
                else if( cursor.getSelectedChild().selectable == true ) {
                    animating = true;
                    startRotation( 7 );
                    float sceneCX = centerX, sceneCY = centerY;
                    movingCount = 0;
                    // Every piece and marker from the current layout collapses to the centre at
                    // half scale and zero alpha; because isRotating is now set, computeButtonMask
                    // clears all arrows.
                    for( int idx, i = 0; i < moveCount; i ++ ) {
                        Piece piece = pieces[idx = moveIds[i]];
                        piece.animate( 2, sceneCX, sceneCY, 0.5f, 0 );
                        movingIds[movingCount++] = idx;
                    }
                    if( hasMarkers == true ) {
                        markerMoveCount = 0;
                        for( int idx, i = 0; i < markerCount; i ++ ) {
                            Marker marker = markers[ idx = markerIds[i] ];
                            marker.animate( 2, sceneCX, sceneCY, sceneCX, sceneCY, 0 );
                            markerMoves[markerMoveCount ++] = idx;
                        }
                    }
                    computeButtonMask();
                    updateButtons();
                }
            }   
            // matching turn
            else if( cursor.isMatchingTurn() == true ) {             
                
                // go to the child's sibling list
                if( GameState.keyRight == true ) {
                    // Vertical row: right descends, and up and down move along the row; the right
                    // flag is cleared only when there is a child row to enter.
                    ChoiceNode parent = cursor.enterChild();
                    if( parent != null ) {
                    	GameState.keyRight = false;
                        cursor = parent;
                        notifyListener();
                        cursorMoved = true;
                    }
                }
                // move selection
                else if( GameState.keyUp == true) {
                	GameState.keyUp = false;
                    if( cursor.selected > 0 ) {
                        cursor.selected --;
                        cursorMoved = true;
                    }
                    else if( cursor.parent != null ) {
                        // At the first sibling, up climbs to the parent's row instead.
                        cursor = cursor.getParent();
                        notifyListener();
                        cursorMoved = true;
                    }
                }
                else if( GameState.keyDown == true) {
                	GameState.keyDown = false;
                    if( cursor.selected < cursor.children.length - 1 ) {
                        cursor.selected ++;
                        cursorMoved = true;
                    }
                }
            }
            // non-matching turn
            else {
                // escaping
                if( GameState.keyLeft == true) {
                	// Horizontal row: left and right move along it, left at the first sibling
                	// climbs to the parent's row, and down descends only when there is a child
                	// row.
                	GameState.keyLeft = false;
                    if( cursor.selected > 0 ) {
                        cursor.selected --;
                        cursorMoved = true;
                    }
                    else if( cursor.parent != null ) {
                        cursor = cursor.getParent();
                        notifyListener();
                        cursorMoved = true;
                    }
                }
                else if( GameState.keyRight == true ) {
                	GameState.keyRight = false;
                    if( cursor.selected < cursor.children.length - 1 ) {
                        cursor.selected ++;
                        cursorMoved = true;
                    }
                }
                // go to the child's sibling list
                else if(GameState.keyDown) {
                    ChoiceNode parent = cursor.enterChild();
                    if( parent != null ) {
                    	GameState.keyDown = false;
                        cursor = parent;
                        notifyListener();
                        cursorMoved = true;
                    }
                }
            }
        }
        else
            dirty = true;
        
        if( cursorMoved == true ) {
            // A cursor move uses a 5-step tween, shorter than the 7 steps used by show and by a
            // confirm.
            applyMove( 5 );
            updateButtons();
            dirty = true;  // refresh screen
        }

        // Captured after input handling, so a tween started earlier in this call does not count as
        // a change; only the tween finishing below does.
        boolean prevRotationRoundState = isRotating;

        // tweeners
        if( isRotating == true ) {
            // Compares whole degrees, so the update after angle is clamped to 90 is the one that
            // ends the rotation; pieces still tick on that update.
            if( (int) angle == (int) targetAngle ) {
                isRotating = false;
            }
            else {
                angle += angleStep;
                angle = angle > targetAngle ? targetAngle : angle;
                // 0.017453292 converts degrees to radians.
                sinAngle = (float) Math.sin( angle * 0.017453292f );
            }

            int n;

            // unselected pieces animation
            Piece piece;
            for( n = movingCount - 1; n >= 0; n -- ) {
                piece = pieces[ movingIds[n] ];
                piece.tick();
            }

            // markers
            Marker marker;
            for( n = markerMoveCount - 1; n >= 0; n -- ) {
                marker = markers[markerMoves[n]];
                marker.tick();
            }
        }

        // rotation round ends
        if( prevRotationRoundState != isRotating ) {
            // After a confirm, the layer hides and reports the chosen node's index; after a plain
            // move, the arrows come back and the stage is told the new selected position.
            if( animating == true ) {
                lit = false;
                dirty = false;
                buttonMask = 0;
                
                // mark a selection
                selected = cursor.getSelectedChild().index;
            }
            else {
                computeButtonMask();
                stage.onEvent( this, cursor.selected );
            }
            updateButtons();
            return selected;
        }
        
        if( prevState != state )
            updateButtons();
        return -1;
    }

    /**
     * Markers are painted before pieces so that pieces sit on top; each piece is centred on its
     * position using the tile set's common half size, scaled by the piece.
     */
    public final void repaint() {
        // draw pieces ( rotating pieces )
        Piece piece;
        int idx;
        bounds.applyClip( BoardScreen.graphics );
        if( hasMarkers == true ) {
            for( int n = markerMoveCount - 1; n >= 0; n -- ) {
                idx = markerMoves[n];
                markers[idx].paint();
            }
        }
        for( int n = movingCount - 1; n >= 0; n -- ) {
            idx = movingIds[n];
            piece = pieces[idx];
            byte type = iconIndex[idx];
            Piece.tileSet.draw(
                    piece.x - Piece.halfTileW * piece.scale,
                    piece.y - Piece.halfTileH * piece.scale,
                    piece.scale, type, Piece.tileSet.frames[type], (int) piece.alpha, Piece.graphics );
        }
        
        // The selected child's label is drawn only at rest, below the centre by 0.55 of its own
        // tile height.
        if( isRotating == false && lit == true ) {
            ChoiceNode child = cursor.children[cursor.selected];
            GlyphRenderer.drawLarge( child.imageIds, centerX, centerY + (int) (level.tileHeights[level.tileIds[iconIndex[child.index]]] * 0.55f), 17, false, BoardScreen.graphics, 1 );
        }
    }

    /**
     * Lays out the visible part of the tree around the centre and works out which pieces must
     * move. The two id lists are swapped so the arrays are reused, and the tree then refills
     * moveIds and markerIds through ChoiceNode.draw.
     */
    private void applyMove( int maxSteps ) {
        startRotation( maxSteps );
        // swap current and previous move lists
        int temp[] = prevMoveIds;
        prevMoveIds = moveIds;
        moveIds = temp;
        moveCount = 0;
        if( hasMarkers == true ) {
            temp = prevMarkerIds;
            prevMarkerIds = markerIds;
            markerIds = temp;
            markerCount = 0;
        }
        // lay out the tree, collecting the drawn pieces and markers
        float midx = centerX, midy = centerY;
        cursor.children[cursor.selected].draw( midx, midy, scale, 255,
                true,
            true );
        int n;
        // shift the previous state, mark the current moves
        for( n = 0; n < nodeCount; n ++ )
            pieceState[n] = (pieceState[n] << 1) & 3;
        for( n = 0; n < moveCount; n ++ )
            pieceState[moveIds[n]] |= 1;
        movingCount = 0;
        // scan the whole piece pool
        for( n = 0; n < nodeCount; n ++ ) {
            switch( pieceState[n] ) {
                case 0:
                    break;
                // Released pieces shrink toward the rest position of their parent's piece and fade
                // to zero alpha, then fall through so they keep ticking until they vanish.
                case 2: {
                    // released
                    ChoiceNode node = (ChoiceNode) nodeList.elementAt(n);
                    Piece piece = pieces[n];
                    if( node.parent != null && node.parent.index >= 0 ) {
                        Piece parentPiece = pieces[node.parent.index];
                        midx = parentPiece.restX;
                        midy = parentPiece.restY;
                    }
                    piece.animate( 2, midx, midy, 0.5f, 0 );
                }
                case 1:
                case 3:
                    movingIds[movingCount++] = n;
                    break;
            }
        }
        
        // markers
        if( hasMarkers == true ) {
            // trace it
            for( n = 0; n < nodeCount; n ++ )
                markerState[n] = (markerState[n] << 1) & 3;
            for( n = 0; n < markerCount; n ++ )
                markerState[markerIds[n]] |= 1;
            markerMoveCount = 0;
            // scan the whole indicator pool
            for( n = 0; n < nodeCount; n ++ ) {
                // Markers follow the same two-bit states; a released marker collapses to midx,
                // midy as the piece scan left them.
                switch( markerState[n] ) {
                    case 0:
                        break;
                    case 2:
                        markers[n].animate( 2, midx, midy, midx, midy, 0 );
                    case 1:
                    case 3:
                        markerMoves[markerMoveCount++] = n;
                        break;
                }
            }
        }
        
        // Because startRotation ran first, this yields no arrows until the tween ends.
        computeButtonMask();
    }
    
    /**
     * Lights arrows only at rest. keyMasks[0] serves vertical rows and keyMasks[1] horizontal
     * ones; each row lists the bits for entering a child, going back and going forward. For
     * example, in a horizontal row at the first of three siblings, with a child row below and the
     * cursor at the root, the down and right bits are set, giving 1<<3 | 1<<1 = 10.
     */
    private void computeButtonMask() {
        buttonMask = 0;
        if( isRotating == false ) {
            int[] keyMap = keyMasks[0];
            if( cursor.isMatchingTurn() == false )
                keyMap = keyMasks[1];
            if( cursor.children[cursor.selected].children != null )
                buttonMask |= keyMap[0];
            if( cursor.selected > 0 || cursor.parent != null )
                buttonMask |= keyMap[1];
            if( cursor.selected < cursor.children.length - 1 )
                buttonMask |= keyMap[2];
        
            keyMap = keyMasks[0];
            if( this.cursor.isMatchingTurn() == false )
                keyMap = keyMasks[1];
            if( this.cursor.children[this.cursor.selected].children != null )
                buttonMask |= keyMap[0];
            if( this.cursor.selected > 0 || this.cursor.parent != null )
                buttonMask |= keyMap[1];
            if( this.cursor.selected < this.cursor.children.length - 1 )
                buttonMask |= keyMap[2];
        }
    }
    
    /**
     * An indicator is marked dirty if it was lit or becomes lit, so switching an arrow off also
     * repaints it.
     */
    private void updateButtons() {
        for( int mask, i = 0; i < 4; i ++ ) {
            mask = 1 << i;
            Indicator indicator = buttons[i];
            // reset last state
            if( indicator.lit == true ) {
                indicator.dirty = true;
            }
            // apply new state
            indicator.lit = (buttonMask & mask) != 0;
            if( indicator.lit == true ) {
                indicator.dirty = true;
            }
        }
    }
    
    /**
     * Clearing every state makes the first layout treat all its pieces as newly shown rather than
     * released.
     */
    public final void show() {
        animating = false;
        for( int i = 0; i < nodeCount; i ++ ) {
            pieceState[i] = 0;
            if( hasMarkers )
                markerState[i] = 0;
        }
        applyMove( 7 );
        lit = true;
        notifyListener();
    }
    
    private void notifyListener() {
        if( listener != null )
            listener.setItem( listenerId, cursor.imageIds );
    }
    
    /**
     * Removes the indicators that the constructor added to the stage layers, then drops the shared
     * tile set.
     */
    public final void dispose() {
		for (int i = 0; i < 4; i ++) {
			Indicator indicator = buttons[i];
			if (indicator != null)
				stage.layers.removeElement(indicator);
		}
		super.dispose();
		Piece.tileSet = null;
    }
    
    /**
     * Expects an index within cursor.children; the board is not laid out again here, so the change
     * shows on the next applyMove.
     */
    public final void setSelected( int index ) {
        cursor.selected = index;
    }
    
    public final int getCursorIndex() {
        return cursor.selected;
    }
    
    /**
     * The first child of the current row then cannot be confirmed, and it is drawn at half alpha.
     */
    public final void lockFirstNode() {
        cursor.children[0].selectable = false;
    }
    
}
