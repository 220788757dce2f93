/*
 * Builds and runs the match stadium. The static loadAssets runs first: it creates the sheets,
 * reads stadium.bin and builds the shared SpriteBank renderer and Team list. setupStadium then
 * fills the ground buffer for the chosen uniforms and orientation, applies an optional colour
 * filter, builds the renderer, adds the teams and the two goals from goals.bin, and prepares the
 * crowd frames and the two animated sheets. start spawns four sprites and opens the net, reset
 * restarts the crowd cycle, and tick advances the crowd animation and the goals each frame.
 * Because the renderer, tile table and ground buffer are static, each setupStadium call overwrites
 * what the previous one set.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** In-game stadium. */
public final class StadiumScene extends Stage {
	
    /** Tile indices handed to the layout component; entries 11 to 14 are
     set per stadium. */
    private static int[] tileIndices = {
        -1, -1, -1, -1, -1, -1, -1, -1, 13, 14, -1, 17, 18, 19, 20, 25
    };
    
    /** Per-team value passed to each Team. */
    private static int[] tileLimits = {
        257, 257, 257, 257, 257, 257, 257,
        257, 257, 257, 257, 257, 257, 257
    };
    
    /** Maps each team to its layout in the renderer. */
    private static int[] tileMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    
    /**
     * 222 bytes: 192 from the uniform row, 15 from the opponent row and 15 from the orientation
     * row. All eight Projector slots share this one array.
     */
    private static byte[] groundBuffer = new byte[222];
    
    
    /** The teams in the game. */
    private static Team[] players;
    
    Goal[] goalMarkers = new Goal[2];
    private boolean netOpen;
    
    /** The frame counter when the crowd cycle was reset. */
    private int cycleStart;
    /**
     * Frames between drops of crowdLevel; reset sets it to 120.
     */
    private int cyclePeriod;
    /**
     * Added to the crowd animation speed. After reset, crowdLevel is 2, so the boost falls from
     * 160 to 80 to 0.
     */
    private static int[] crowdOffsets = {0, 80, 160};
    
    /**
     * Index into crowdOffsets; it drops by one each cycle period.
     */
    private int crowdLevel;
    
    /** The two crowd frames taken from images 15 and 16. */
    private byte[][] crowdFrames;
    /**
     * Working copy shown by the crowd sheet while it slides from one frame to the next.
     */
    private byte[] crowdBuffer;
    private TileSheet crowdSprite;
    
    /**
     * Frame number of the next crowd frame switch, set 400 frames ahead each time.
     */
    private int nextCrowdTime;
    private int crowdCountdown;
    private int crowdFrame;
    
    private AnimSheet leftSprite;
    private AnimSheet rightSprite;
    
    /**
     * Must run before setupStadium, which uses widgets, renderer and players. The readArray calls
     * consume stadium.bin in sequence, so their order must match the file.
     */
    public static void loadAssets() throws IOException {
        widgets = new Sheet[]{
            new TileSheet(128, 32 << 2),
            new TileSheet(64, 16 << 2),
            new TileSheet(32, 8 << 2),
            new TileSheet(128, 32 << 2),
            new TileSheet(32, 8 << 2),
            new TileSheet(32, 8 << 2),
            new TileSheet(32, 8 << 2),
            new TileSheet(32, 1 << 3),
            new TileSheet(32, 1 << 2),
            new TileSheet(1 << 3, 32),
            new TileSheet(256, 15 + 1),
            new AnimSheet(2, 99, 32 << 1, 32 << 1,
            Tables.flagColours, Tables.flagFrames),
            new AnimSheet(2, 99, 16 << 1, 16 << 1,
            Tables.flagColours, Tables.flagFrames),
            new TileSheet(16, 32)
        };
        
        DataInputStream info = new DataInputStream(openStream("stadium.bin"));
        short[][] coords = (short[][])readArray(2, 1, info);
        short[][] triangles = (short[][])readArray(2, 1, info);
        int[][] colors = (int[][])readArray(2, 2, info);
        byte[] tiles = (byte[])readArray(0, 0, info);
        
        info.close();
        
        // Set up the renderer and its components
        // -----------------
        
        renderer = new SpriteBank(widgets, tileIndices.length);
        
        // Components are added at indexes 0 Layout, 1 ImageSheet, 2 Projector and 3 Shade, and
        // setupStadium fetches them by those indexes. The bank has one slot per tileIndices entry,
        // which is 16.
        renderer.addComponent(new Layout());
        renderer.addComponent(new ImageSheet(tiles));
        // All eight projector slots refer to the same groundBuffer array, so filling it later in
        // setupStadium changes what every slot projects.
        renderer.addComponent(new Projector(new int[]{1, 2, 3, 4, 5, 6, 0, 7},
            new byte[][][]{{groundBuffer,null},{groundBuffer,null},{groundBuffer,null},{groundBuffer,null},
        	{groundBuffer,null},{groundBuffer,null},{groundBuffer,null},{groundBuffer,null}}));
        renderer.addComponent(new Shade());

        // Set up the Teams
        // -----------------
        
        players = new Team[coords.length];
        
        // Team i takes row i of each stadium.bin table, plus the layout that tileMap picks, which
        // is the identity here. tileLimits and tileMap have 14 entries, so more teams than that
        // would index past them.
        for (int i = 0; i < players.length; ++i)
            players[i] = new Team(
                coords[i], triangles[i],
                colors[i], tileLimits[i],
                renderer.teamLayouts[tileMap[i]]);
    }
    
    public StadiumScene() {
        super(114);
        layerCount = 2;
    }
    
    /** Sets up the tiles, colour filter, teams, goals and crowd of the
     stadium. */
    public final void setupStadium(int uniform,
    int oppUniform,
    int orientation,
    int colorCodes,
    int variant) {
        try {
            DataInputStream info = new DataInputStream(openStream("tground.bin"));
            addStream(info);
            
            // Copy the tile data into the ground buffer.
            
            System.arraycopy(tiles[(uniform << 2) + orientation][0], 0, groundBuffer, 0, 12 << 4);
            // Each row is picked as (group << 2) + orientation: uniform 2 with orientation 1 reads
            // row 9 into bytes 0 to 191. The opponent row adds 12 and fills bytes 192 to 206, and
            // row orientation + 20 fills bytes 207 to 221.
            System.arraycopy(tiles[(oppUniform << 2) + 12 + orientation][0], 0, groundBuffer, 12 << 4, 15);
            System.arraycopy(tiles[orientation + 20][0], 0, groundBuffer, 207, 15);
            
            // Pick the colour filter.
            ColorFilter filterLight = null;
            
            // A colorCodes value of 0, or any value above 3, leaves filterLight null, so no image
            // is filtered and every filter slot is null.
            switch (colorCodes) {
                case 1:
                    filterLight = new ColorFilter(49152);
                    break;
                case 2:
                    filterLight = new ColorFilter(8192, 716, 819, 102, 102, 102, 819, 102, 102, 102, 1024);
                    break;
                case 3:
                    filterLight = new ColorFilter(12288, 256, 2048, 512, 512, 512, 2048, 512, 512, 512, 2048);
                    break;
                default:
                    break;
            }
            
            // Apply the filter.
            Shade shade = (Shade)renderer.getComponent(3);
            
            // There is one filter per renderer slot. Slot 10 stays unfiltered, matching its null
            // entry in the component order below.
            shade.filters = new ColorFilter[] {
                filterLight, filterLight, filterLight, filterLight, filterLight, filterLight,
                filterLight, filterLight, filterLight, filterLight, null, filterLight,
                filterLight, filterLight, filterLight, filterLight
            };
            
            Image ground = loadImage(0, groundBuffer, null);
            Image crowdA = loadIcon(15), crowdB = loadIcon(16);
            
            // The ground image and both crowd images get the same filter, so they match each
            // other.
            if (filterLight != null) {
                ground = filterLight.apply(ground);
                crowdA = filterLight.apply(crowdA);
                crowdB = filterLight.apply(crowdB);
            }
            
            // Swap out the image.
            ImageSheet imageSheet = (ImageSheet)renderer.getComponent(1);
            imageSheet.image = ground;
            
            imageSheet.height = imageSheet.image.getHeight();
            // variant picks a block of four tile indexes: variant 2 gives offset 8, so entries 11
            // to 14 become 25 to 28. The static table keeps the last call's values.
            byte tileOffset = (byte)(variant << 2);
            
            tileIndices[11] = (byte)(17 + tileOffset);
            tileIndices[12] = (byte)(18 + tileOffset);
            tileIndices[13] = (byte)(19 + tileOffset);
            tileIndices[14] = (byte)(20 + tileOffset);
            
            Layout layout = (Layout)renderer.getComponent(0);
            
            layout.indices = tileIndices;
            // Each row lists component indexes for one slot. Slots 0 to 6 use Projector, Shade and
            // ImageSheet, slot 7 leaves out ImageSheet, slots 8 to 15 use Layout and Shade, and
            // slot 10 has none.
            renderer.setComponentOrder(
                new byte[][] {
            	{2, 3, 1}, {2, 3, 1}, {2, 3, 1}, {2, 3, 1},
            	{2, 3, 1}, {2, 3, 1}, {2, 3, 1}, {2, 3},
            	{0, 3}, {0, 3}, null, {0, 3}, {0, 3}, {0, 3},
            	{0, 3}, {0, 3}
                }
            );
            
            // All sheets except widgets[10] are readied before renderer.build; the crowd sheet is
            // given its data further down instead.
            for (int i = 0; i <= 9; ++i) {
                ((TileSheet)widgets[i]).prepare();
            }
            
            for (int i = 11; i <= 12; ++i) {
                ((AnimSheet)widgets[i]).openFrames();
            }
            
            ((TileSheet)widgets[13]).prepare();
            
            renderer.build();
            
            info.close();
            
            initLayers();
            
            for (int i = 0; i < players.length; ++i)
                addPlayer(players[i]);
            
            info = new DataInputStream(openStream("goals.bin"));
            
            // Goal's static tables are read before the two Goal objects, which then read their own
            // data from the same stream.
            Goal.tileIndices = (int[][])readArray(1, 2, info);
            Goal.tileLimits = (int[][])readArray(2, 2, info);
            
            for (int i = 0; i < 2; ++i) {
                goalMarkers[i] = new Goal(i, info);
                Lane.effects.add(goalMarkers[i]);
            }
            
            info.close();
            
            crowdSprite = (TileSheet)widgets[10];
            
            // Both crowd images are converted to sheet data once. crowdBuffer starts as a copy of
            // the first frame, and the sheet starts by showing frame 0.
            crowdFrames = new byte[][] {
        	crowdSprite.toData(crowdA),
        	crowdSprite.toData(crowdB)
            };
            
            crowdBuffer = new byte[crowdFrames[0].length];
            System.arraycopy(crowdFrames[0], 0, crowdBuffer, 0, crowdBuffer.length);
            crowdFrame = 0;
            
            crowdSprite.setData(crowdFrames[crowdFrame]);
            crowdCountdown = 0;
            
            // Both animated sheets are started here, and pause stops them.
            leftSprite = (AnimSheet)widgets[11];
            leftSprite.sheet.setRange(1, 0, 16 << 5);
            leftSprite.sheet.start();
            
            rightSprite = (AnimSheet)widgets[12];
            rightSprite.sheet.setRange(1, 0, 16 << 5);
            rightSprite.sheet.start();
        } catch (Throwable thrown) {
            // Any failure, checked IOException included, leaves through rethrow, so the method
            // needs no throws clause.
            throw rethrow(thrown);
        }
    }
    
    /** Spawns four sprites at fixed positions. */
    public final void start() {
        // The four sprites sit at (±2516, ±4016), one in each quadrant.
        float[] xs = {2516f, -2516f, 2516f, -2516f};
        float[] zs = {4016f, 4016f, -4016f, -4016f};
        
        for (int i = 0; i < 4; ++i) {
            PlayerSprite sprite = new PlayerSprite(3, 1, -114f, 183f, 0);
            
            sprite.posX = xs[i];
            sprite.posZ = zs[i];
            Lane.effects.add(sprite);
        }
        
        buildLayers();
        // netOpen starts false, so this first call moves the net coordinates.
        setActive(true);
    }
    
    public final void pause() {
        leftSprite.sheet.stop();
        rightSprite.sheet.stop();
    }
    
    public final void reset() {
        // Setting cycleStart one frame back keeps tick from lowering crowdLevel at the reset
        // frame, where the difference is 1. With the same frameCount, it first reaches 120 at
        // 119 frames later.
        crowdLevel = 2;
        cycleStart = frameCount - 1;
        cyclePeriod = 240 / 2;
    }
    
    /** Opens or closes the net by moving four coordinates of team 10. */
    public final void setActive(boolean open) {
        // The coordinates change only when the state flips. Open sets entries 41 and 47 to -375
        // and 50 and 56 to 375, while closed zeroes all four before team.update.
        
        if (netOpen != open) {
            netOpen = open;
            
            Team team = (Team)sprites[10];
            
            if (open) {
                team.coords[47] = -375;
                team.coords[41] = -375;
                team.coords[56] = 375;
                team.coords[50] = 375;
            } else {
                team.coords[56] = 0;
                team.coords[50] = 0;
                team.coords[47] = 0;
                team.coords[41] = 0;
            }
            
            team.update();
        }
    }
    
    public final void tick() {
        // With cyclePeriod 120, crowdLevel steps from 2 to 1 to 0 and then stays at 0.
        if (crowdLevel > 0 && (frameCount - cycleStart) % cyclePeriod == 0)
            --crowdLevel;
        
        leftSprite.sheet.advance();
        rightSprite.sheet.advance();
        
        // random.nextInt() % 200 lies in -199 to 199, and halving gives -100 to 99. At level 0 the
        // speed is therefore 100 to 299, and at level 2 it is 260 to 459. Both sheets get the same
        // speed, set only when the left sheet is ready.
        if (leftSprite.sheet.ready)
            leftSprite.sheet.speed =
                rightSprite.sheet.speed = Math.min(Math.max(200 + ((random.nextInt() % 200) >> 1) + crowdOffsets[crowdLevel], 100), 1024);
        
        if (frameCount >= nextCrowdTime) {
            nextCrowdTime = frameCount + 400;
            crowdFrame = (crowdFrame + 1) % crowdFrames.length;
            crowdCountdown = 16;
        }
        
        // Each step shifts the buffer left by offset bytes and appends the next offset-byte slice
        // of the target frame. With offset 4, the first step copies bytes 0 to 3 and the sixteenth
        // copies bytes 60 to 63.
        if (crowdCountdown > 0) {
            int shift = crowdSprite.offset;
            
            // Shift the buffer by one step.
            System.arraycopy(crowdBuffer, shift, crowdBuffer, 0, crowdBuffer.length - shift);
            
            // Append the next slice of the new frame at the end.
            System.arraycopy(crowdFrames[crowdFrame], (16 - crowdCountdown) * shift, crowdBuffer, crowdBuffer.length - shift, shift);
            crowdSprite.setData(crowdBuffer);
            --crowdCountdown;
        }
        
        goalMarkers[0].tick();
        goalMarkers[1].tick();
    }
    
    /** Drops the ground table and the crowd frames of this match. */
    public final void release() {
        tiles = null;
        crowdFrames = null;
        crowdBuffer = null;
    }
    
    /** Throws any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so any Throwable propagates unchanged without being
        // declared. The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
