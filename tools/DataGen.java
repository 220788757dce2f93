// Generates the game's data files (text table, fonts, image tables, sheets, clubs, league,
// sounds, match data) as plain placeholders. Not part of the build. Run:
//   javac -d /tmp/gen tools/DataGen.java && java -Djava.awt.headless=true -cp /tmp/gen DataGen src/main/resources
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * All writers share the static dir and write big-endian through DataOutputStream, so every short
 * and int reads back in DataInputStream order.
 */
public class DataGen {
    /**
     * Set once in main before any file is opened; open resolves every name against it.
     */
    static File dir;
    static final Color WHITE = Color.WHITE, YELLOW = new Color(0xFFD24A), DARK = new Color(0x1C2A4A);

    public static void main(String[] args) throws IOException {
        // With no argument the files go to src/main/resources; mkdirs creates any missing folders,
        // and its result is ignored, so an existing folder is fine.
        dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        texts();
        TreeMap<Integer, BufferedImage[]> splash = new TreeMap<>();
        // Frame i takes TEAM_COLOURS[2 * i] (blue, green, purple), with the alpha byte forced to
        // opaque because those colours carry none.
        for (int i = 0; i < 3; i++) {   // three plain splash frames
            splash.put(i, new BufferedImage[] {box(320, 240, 0xFF000000 | TEAM_COLOURS[i * 2], 0xFFFFFFFF, null, null)});
        }
        // The TreeMap keeps ids in ascending order, so the table always lists 0, 1, 2 in turn.
        imageTable("splash.bin", splash);
        menuImages();
        clubs();
        league();
        sheets();
        matchImages();
        matchSheets();
        stadium();
        // Eleven files, s0.mid to s10.mid, since the bound is inclusive.
        for (int i = 0; i <= 10; i++) {
            silentMidi("s" + i + ".mid");
        }
    }

    /** A MIDI file with one track that rests for one second (the names MediaSoundPlayer.sources lists). */
    static void silentMidi(String name) throws IOException {
        DataOutputStream out = open(name);
        out.writeBytes("MThd");
        // Header chunk: length 6, format 0, one track, 96 ticks per quarter note.
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        byte[] track = {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, (byte) 0x81, 0x40, (byte) 0xFF, 0x2F, 0};
        out.writeBytes("MTrk");
        // The chunk length is taken from the array, so it always matches the bytes written after
        // it.
        out.writeInt(track.length);
        out.write(track);
        out.close();
    }

    // ---- output helpers ----

    static DataOutputStream open(String name) throws IOException {
        // Buffered output: each writer must close its stream, and every writer here does, so the
        // last bytes are flushed.
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, name))));
    }

    static void str(DataOutputStream out, String s) throws IOException {
        // Unmappable characters become '?' under US-ASCII, so the byte count equals the character
        // count. The length keeps only its low 16 bits, so strings must stay under 65536 bytes.
        byte[] b = s.getBytes("US-ASCII");
        out.writeShort(b.length);
        out.write(b);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Encoding to memory first lets each caller write the PNG's length before its bytes.
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    static BufferedImage image(int w, int h) {
        // ARGB keeps transparency, so unpainted pixels stay clear in the PNG.
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static Graphics2D g(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    /** Image table: ushort count; per entry ushort id, ubyte variants, per variant int length + PNG. */
    static void imageTable(String name, TreeMap<Integer, BufferedImage[]> table) throws IOException {
        DataOutputStream out = open(name);
        // The count and each id are unsigned shorts; the variant count is a single byte, so an
        // entry holds at most 255 variants.
        out.writeShort(table.size());
        for (Map.Entry<Integer, BufferedImage[]> e : table.entrySet()) {
            out.writeShort(e.getKey());
            out.writeByte(e.getValue().length);
            for (BufferedImage img : e.getValue()) {
                byte[] b = png(img);
                out.writeInt(b.length);
                out.write(b);
            }
        }
        out.close();
    }

    /** A flat rounded box with a border and an optional centred label. */
    static BufferedImage box(int w, int h, int fill, int border, String label, Color ink) {
        // Corners use an 8-pixel arc. The border is drawn at w - 1 by h - 1 so it stays inside the
        // image. The label size is h / 2 + 1 capped at 22: 11 for h = 20, 21 for h = 40, 22 for h
        // = 240.
        BufferedImage img = image(w, h);
        Graphics2D g = g(img);
        g.setColor(new Color(fill, true));
        g.fillRoundRect(0, 0, w, h, 8, 8);
        g.setColor(new Color(border, true));
        g.drawRoundRect(0, 0, w - 1, h - 1, 8, 8);
        if (label != null) {
            label(g, label, w / 2, h / 2, ink, Math.min(22, h / 2 + 1));
        }
        g.dispose();
        return img;
    }

    static void label(Graphics2D g, String s, int cx, int cy, Color ink, int size) {
        g.setFont(new Font("SansSerif", Font.BOLD, size));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(ink);
        // x is moved left by half the string width; the baseline sits (ascent - descent) / 2 below
        // cy, which puts the middle of the glyph box on cy.
        g.drawString(s, cx - fm.stringWidth(s) / 2, cy + (fm.getAscent() - fm.getDescent()) / 2);
    }

    /** TileSet sheet: u16 tiles, per tile s16 x,y,w,h,offX,offY; u16 sprites, per sprite u16 first tile; PNG. */
    static void tileSet(String name, BufferedImage[][] sprites, int offX, int offY) throws IOException {
        // The first pass sizes a single-row sheet: the width is the sum of all frame widths, the
        // height is the tallest frame, and n counts the tiles.
        int w = 0, h = 0, n = 0;
        for (BufferedImage[] frames : sprites) {
            for (BufferedImage t : frames) {
                w += t.getWidth();
                h = Math.max(h, t.getHeight());
                n++;
            }
        }
        BufferedImage sheet = image(w, h);
        Graphics2D g = sheet.createGraphics();
        DataOutputStream out = open(name);
        out.writeShort(n);
        int x = 0;
        for (BufferedImage[] frames : sprites) {
            for (BufferedImage t : frames) {
                g.drawImage(t, x, 0, null);
                // Each tile record holds its x on the sheet, a y of 0, its size and the offsets
                // shared by the whole sheet.
                for (int v : new int[] {x, 0, t.getWidth(), t.getHeight(), offX, offY}) {
                    out.writeShort(v);
                }
                x += t.getWidth();
            }
        }
        out.writeShort(sprites.length);
        // Each sprite record is the index of its first tile; sprites of 2 and 3 frames give 0 and
        // then 2.
        n = 0;
        for (BufferedImage[] frames : sprites) {
            out.writeShort(n);
            n += frames.length;
        }
        byte[] b = png(sheet);
        out.writeInt(b.length);
        out.write(b);
        out.close();
    }

    /** TileSetHolder sheet: u16 frame width, height, count; PNG with the frames left to right. */
    static void holder(String name, BufferedImage[] frames) throws IOException {
        // Every frame is taken to be the size of the first and placed at i * w, so frames must be
        // non-empty and all the same size.
        int w = frames[0].getWidth(), h = frames[0].getHeight();
        BufferedImage sheet = image(w * frames.length, h);
        Graphics2D g = sheet.createGraphics();
        for (int i = 0; i < frames.length; i++) {
            g.drawImage(frames[i], i * w, 0, null);
        }
        DataOutputStream out = open(name);
        out.writeShort(w);
        out.writeShort(h);
        out.writeShort(frames.length);
        byte[] b = png(sheet);
        out.writeInt(b.length);
        out.write(b);
        out.close();
    }

    // ---- 1. text table ----

    static void texts() throws IOException {
        // 200 slots, indexed by text id; ids with no text are written as empty strings.
        String[] t = new String[200];
        String[] list = {
            "0", "Friendly", "1", "Options", "2", "Help", "3", "Match", "4", "Tactics", "5", "Paused",
            "6", "Round %", "7", "Next match", "8", "Substitutions", "9", "Statistics", "10", "Match stats",
            "11", "Half time", "12", "Controls", "13", "Mode 1", "14", "Mode 2", "15", "Camera",
            "16", "View 1", "17", "View 3", "18", "View 2", "19", "Save the season before leaving?",
            "20", "Save and exit", "21", "Exit", "22", "Cancel", "23", "No.", "24", "Name", "25", "Pos",
            "26", "Gls", "27", "Lvl", "28", "YC", "29", "RC", "30", "GK", "31", "DF", "32", "MF", "33", "FW",
            "34", " (og)", "35", "Exit", "36", "Main menu", "37", "Bench", "38", "League", "39", "Continue",
            "40", "Training", "41", "Fouls", "42", "About", "43", "Website", "44", "Team",
            "45", "Kick-off", "46", "Squad", "47", "Season", "48", "Fixtures", "49", "Standings",
            "50", "Results", "51", "Result", "52", "On target", "53", "Goals", "54", "Possession",
            "55", "Shots", "56", "Fouls", "57", "Yellow cards", "58", "Red cards", "59", "Corners",
            "60", "Offsides", "61", "Saves", "62", "Choose opponent", "63", "New season",
            "64", "%: you manage %.", "65", "Objective: %.", "66", "win the league",
            "67", "finish in the top %", "68", "avoid relegation", "69", "Good luck!",
            "70", "Welcome back", "71", "%, round %, with %.", "72", "Season over",
            "73", "Objective: %. You finished %.", "74", "The season is complete.",
            "75", "Objective met", "76", "Objective missed", "77", "Press OK", "78", "Scorers",
            "79", "Goal", "80", "Save", "81", "Miss", "82", "Foul", "83", "Offside", "84", "Corner",
            "85", "Off the post!", "86", "Off the bar!", "87", "Off the woodwork!", "88", "Substitute",
            "89", "First half", "90", "Second half", "91", "Added time", "92", "+% min",
            "93", "Half time", "94", "Calendar", "95", "Home", "96", "Away", "97", "Opponent",
            "98", "Round results", "99", "Match stats", "100", "Play again", "101", "Sound",
            "102", "On", "103", "Off", "104", "Volume", "105", "Conditions", "106", "Match length",
            "107", "Dry", "108", "Wet", "109", "Windy", "110", "Snow",
            "111", "3 min", "112", "5 min", "113", "7 min", "114", "10 min", "115", "15 min",
            "116", "Round", "117", "Pos", "118", "Team", "119", "P", "120", "W", "121", "D",
            "122", "L", "123", "GF", "124", "GA", "125", "Pts",
            "158", "No matches played yet.", "159", "Kick-off", "160", "Controls: %",
            "161", "Mode 1: fire passes; J, M or U shoots.", "162", "Arrows or 2, 4, 6, 8: run.",
            "163", "Hold the shoot key for power.", "164", "Without the ball, pass switches player and shoot tackles.",
            "165", "Set pieces: up and down aim, either key kicks.", "166", "The right soft key pauses the match.",
            "167", "Mode 2: fire shoots; J, M or U passes.",
            "168", "Both teams are on the pitch. The match starts with the whistle.",
            "169", "Fire passes; J, M or U shoots. %", "170", "Fire shoots; J, M or U passes. %",
            "171", "You can change this at any time.",
            "180", "No saved season.", "181", "Could not save.",
            "182", "How to play", "183", "Lead your club in friendlies or through a whole league season.",
            "184", "Keys", "185", "Move with the arrows, choose with OK. The right soft key goes back.",
            "186", "Main menu", "187", "Play one match against a club of your choice.",
            "188", "Start a new league season of five rounds.", "189", "Go on with your saved season.",
            "190", "Practise first-time shots.",
            "192", "Sound, volume, controls, camera and match length.", "193", "These pages.",
            "194", "About this game.", "195", "Leave the game.",
            "196", "League menu", "197", "Fixtures, standings, results and scorers.",
            "198", "Squad and tactics of your club.", "199", "Play the next match of the round."};
        // The list alternates id and text, so each even position is parsed as the slot for the
        // text after it.
        for (int i = 0; i < list.length; i += 2) {
            t[Integer.parseInt(list[i])] = list[i + 1];
        }
        for (int i = 126; i <= 157; i++) {   // credits page (page script 0)
            // 126 is the page title; an odd i gives "Role k" with k = (i - 125) / 2, and an even i
            // gives "The team". So 127 is Role 1, 128 The team, and 157 Role 16.
            t[i] = i == 126 ? "Credits" : (i & 1) == 1 ? "Role " + (i - 125) / 2 : "The team";
        }
        DataOutputStream out = open("text.bin");
        out.writeShort(t.length);
        for (String s : t) {
            str(out, s == null ? "" : s);
        }
        out.close();
    }

    // ---- 2. fonts and the menu image table ----

    /** Renders '!'..'~' into one row of height h; writes metrics (ushort x, ubyte width) to name. */
    static BufferedImage[] font(String name, int h, int style, Color[] inks) throws IOException {
        Font f = null;
        BufferedImage probe = image(1, 1);
        Graphics2D pg = g(probe);
        int size = h;
        // Steps down from size h and keeps the first font whose probe string is at most h - 1
        // pixels tall. If none fits, f stays at size 7, the last one tried, so h must be above 6.
        for (; size > 6; size--) {   // largest size whose glyphs fit the line height
            f = new Font("SansSerif", style, size);
            if (f.createGlyphVector(pg.getFontRenderContext(), "!~Ag|jQ_").getVisualBounds().getHeight() <= h - 1) break;
        }
        pg.setFont(f);
        FontMetrics fm = pg.getFontMetrics();
        // base is the distance from the top of the cell to the baseline, the negated top of the
        // tall glyphs' bounds, so their ink starts at row 0.
        int base = (int) -Math.floor(f.createGlyphVector(pg.getFontRenderContext(), "!~AQ|").getVisualBounds().getY());
        DataOutputStream out = open(name);
        int x = 0;
        int[] xs = new int[95], ws = new int[95], shift = new int[95];
        for (char c = '!'; c <= '~'; c++) {   // cell = left overhang + advance + a 1-px gap (the shadow column)
            int i = c - '!';
            // shift is the glyph's overhang left of its origin, or 0; the glyph is drawn that far
            // right so its cell does not clip it.
            shift[i] = Math.max(0, (int) -Math.floor(f.createGlyphVector(pg.getFontRenderContext(), "" + c).getVisualBounds().getX()));
            xs[i] = x;
            // A glyph with no overhang and an advance of 6 gets a 7-pixel cell; the records hold
            // the cell's x as an unsigned short and its width as a byte.
            ws[i] = shift[i] + fm.charWidth(c) + 1;
            out.writeShort(x);
            out.writeByte(ws[i]);
            x += ws[i];
        }
        out.close();
        BufferedImage[] sheets = new BufferedImage[inks.length];
        for (int k = 0; k < inks.length; k++) {
            Graphics2D g = g(sheets[k] = image(x, h));
            g.setFont(f);
            for (int i = 0; i < 94; i++) {
                // The clip keeps each glyph and its shadow inside its own cell. The shadow is
                // drawn first, at alpha 160 one pixel right and down, and the ink goes over it.
                g.setClip(xs[i], 0, ws[i], h);
                g.setColor(new Color(0, 0, 0, 160));
                g.drawString("" + (char) ('!' + i), xs[i] + shift[i] + 1, base + 1);
                g.setColor(inks[k]);
                g.drawString("" + (char) ('!' + i), xs[i] + shift[i], base);
            }
            g.dispose();
        }
        return sheets;
    }

    static void menuImages() throws IOException {
        TreeMap<Integer, BufferedImage[]> m = new TreeMap<>();
        // variant 1 is the normal colour, variant 0 the highlight (GameHud passes {v1, v0})
        m.put(0, font("sfont.bin", 11, Font.PLAIN, new Color[] {YELLOW, WHITE}));
        // The large font is split: id 3 holds only its white sheet and id 4 only its yellow one.
        m.put(1, font("mfont.bin", 14, Font.BOLD, new Color[] {YELLOW, WHITE}));
        BufferedImage[] large = font("lfont.bin", 16, Font.BOLD, new Color[] {WHITE, YELLOW});
        m.put(3, new BufferedImage[] {large[0]});
        m.put(4, new BufferedImage[] {large[1]});
        // soft-key icons: normal and pressed halves side by side, 20 high (ButtonWidget)
        m.put(5, new BufferedImage[] {softKey("Back")});
        // Ids 5 and 6 hold the same Back icon.
        m.put(6, new BufferedImage[] {softKey("Back")});
        m.put(7, new BufferedImage[] {softKey("OK")});
        // option-row frame: 8 left cap, 27 middle tile, 13 right cap (OptionItem)
        m.put(9, new BufferedImage[] {box(48, 20, 0xE0284C88, 0xFF9FB4D8, null, null)});
        // The second frame has the same 48 by 20 size in amber.
        m.put(10, new BufferedImage[] {box(48, 20, 0xE0C08020, 0xFFFFE0A0, null, null)});
        // The subimage starts at row 144 of 294, three rows above the halfway line at 147, and
        // keeps the lower 150 rows.
        m.put(11, new BufferedImage[] {pitch(130, 294).getSubimage(0, 144, 130, 150)});   // own half, goal at the bottom
        // Id 12 is a 16 by 16 blue disc with a white ring.
        BufferedImage dot = image(16, 16);
        Graphics2D g = g(dot);
        g.setColor(new Color(0x1E3C96));
        g.fillOval(0, 0, 15, 15);
        g.setColor(Color.WHITE);
        g.drawOval(0, 0, 15, 15);
        g.dispose();
        m.put(12, new BufferedImage[] {dot});
        m.put(13, new BufferedImage[] {keypad()});   // controls page
        m.put(14, new BufferedImage[] {pitch(150, 90)});   // pre-match page
        m.put(15, crowd(0));
        m.put(16, crowd(1));
        imageTable("cfonts.bin", m);
    }

    static BufferedImage softKey(String s) {
        // 80 by 20: the left 40 pixels are the normal dark key with a white label, the right 40
        // the yellow pressed key with a dark label.
        BufferedImage img = image(80, 20);
        Graphics2D g = g(img);
        g.drawImage(box(40, 20, 0xF0203A70, 0xFF9FB4D8, s, WHITE), 0, 0, null);
        g.drawImage(box(40, 20, 0xF0FFD24A, 0xFFFFFFFF, s, DARK), 40, 0, null);
        g.dispose();
        return img;
    }

    /** A green pitch with white lines, w x h (lengthwise along the longer side). */
    static BufferedImage pitch(int w, int h) {
        BufferedImage img = image(w, h);
        Graphics2D g = g(img);
        g.setColor(new Color(0x2E8B3A));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x38A046));
        // Lighter stripes 10 pixels wide every 20 pixels, running across the longer side.
        for (int i = 0; i < Math.max(w, h); i += 20) {
            if (h > w) g.fillRect(0, i, w, 10); else g.fillRect(i, 0, 10, h);
        }
        g.setColor(Color.WHITE);
        // The outline runs from 3 to w - 4, the same edge the halfway line and boxes end on.
        g.drawRect(3, 3, w - 7, h - 7);
        // The centre circle's radius is a sixth of the shorter side, so 15 for the 150 by 90
        // pitch.
        int r = Math.min(w, h) / 6;
        g.drawOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
        if (h > w) {
            g.drawLine(3, h / 2, w - 4, h / 2);
            g.drawRect(w / 4, 3, w / 2, h / 6);
            g.drawRect(w / 4, h - 4 - h / 6, w / 2, h / 6);
        } else {
            g.drawLine(w / 2, 3, w / 2, h - 4);
            g.drawRect(3, h / 4, w / 6, h / 2);
            g.drawRect(w - 4 - w / 6, h / 4, w / 6, h / 2);
        }
        g.dispose();
        return img;
    }

    /** A phone keypad sketch for the controls page. */
    static BufferedImage keypad() {
        // Three columns on a 26-pixel step (24-pixel keys, 2-pixel gaps) give 3 * 26 - 2 = 76, and
        // four rows on a 16-pixel step give 64.
        BufferedImage img = image(76, 64);
        Graphics2D g = g(img);
        String keys = "123456789*0#";
        for (int i = 0; i < 12; i++) {
            // Only 2, 4, 6 and 8 are drawn in yellow.
            g.drawImage(box(24, 15, 0xF0203A70, 0xFF9FB4D8, keys.substring(i, i + 1), "2468".indexOf(keys.charAt(i)) >= 0 ? YELLOW : WHITE),
                (i % 3) * 26, (i / 3) * 16, null);
        }
        g.dispose();
        return img;
    }

    // ---- 3. clubs and league ----

    static final int TEAMS = 6, PLAYERS = 16;
    /**
     * Player p gets POSITIONS[p]; the list has one entry per player, 16 in all, and players 0 and
     * 11 get 0.
     */
    static final byte[] POSITIONS = {0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 0, 1, 2, 2, 3};

    /** Clubs file: byte teams, byte players, int rankScale, team records (Chromosome), players. */
    static void clubs() throws IOException {
        DataOutputStream out = open("_clubs.bin");
        // The header holds the team count and players per team as bytes, then the rank scale as an
        // int.
        out.writeByte(TEAMS);
        out.writeByte(PLAYERS);
        out.writeInt(100);
        for (int t = 0; t < TEAMS; t++) {
            char c = (char) ('A' + t);
            String desc = "Club " + c + " plays in the league.";
            str(out, "Club " + c);
            str(out, "CL" + c);
            str(out, desc);
            str(out, desc);
            // Club 0 gets 2 and clubs 1 to 5 get their own index.
            out.writeByte(t == 0 ? 2 : t % 6);     // mode: target rank
            out.writeByte(t % 9);                  // variant: formation
            for (int k = 0; k < 4; k++) {
                out.writeInt(kit(t, k));
            }
            str(out, desc);
        }
        // The fixed seed 7 makes every run write the same players.
        Random r = new Random(7);
        for (int t = 0; t < TEAMS; t++) {
            for (int p = 0; p < PLAYERS; p++) {
                out.writeByte(p + 1);
                str(out, "Player " + (p + 1));
                out.writeByte(POSITIONS[p]);
                // The level is 1 to 3.
                out.writeByte(1 + r.nextInt(3));
                for (int a = 0; a < 4; a++) {
                    // Each attribute is 180 plus 0 to 69, minus 4 per club index: club 0 gets 180
                    // to 249, club 5 gets 160 to 229, so all fit in an unsigned byte.
                    out.writeByte(180 + r.nextInt(70) - 4 * t);
                }
            }
        }
        out.close();
    }

    static final int[] HUES = {1, 0, 4, 5, 7, 6};   // Actor's kit hues: blue, red, green, yellow, purple, orange

    /** Kit code: six 5-bit hue indices (socks, shorts, shirt, sleeves, trim, stripes) at bits 0, 5, ..., 25.
     * which: 0 keeper home (pivotA), 1 outfield home (pivotB), 2 keeper away (pivotC), 3 outfield away (pivotD). */
    static int kit(int team, int which) {
        // shorts is hue 2 for even clubs and hue 3 for odd ones.
        int main = HUES[team], shorts = team % 2 == 0 ? 2 : 3;
        int[][] parts = {{10, 3, 10, 10, 3, 10}, {main, shorts, main, main, 2, main},
            {13, 3, 13, 13, 2, 13}, {2, main, 2, 2, main, 2}};
        int code = 0;
        for (int i = 0; i < 6; i++) {
            // Each part takes 5 bits, so each must be below 32. Club 0's home outfield kit {1, 2,
            // 1, 1, 2, 1} gives 1 + 2·32 + 1·1024 + 1·32768 + 2·1048576 + 1·33554432 = 35685441.
            code |= parts[which][i] << (5 * i);
        }
        return code;
    }

    static void league() throws IOException {
        DataOutputStream out = open("1d_league.bin");
        str(out, "League");
        str(out, "Six clubs play five rounds.");
        // 5 rounds of 3 pairs; every club appears once in each round, and club 0 meets each of the
        // other five once.
        int[] f = {0, 1, 2, 5, 3, 4,  5, 0, 1, 4, 2, 3,  0, 4, 5, 3, 1, 2,  3, 0, 4, 2, 5, 1,  0, 2, 3, 1, 4, 5};
        // Round count, then matches per round, then the 30 club indices in round order.
        out.writeByte(5);
        out.writeByte(3);
        for (int v : f) {
            out.writeByte(v);
        }
        out.close();
    }

    // ---- menu icons and badges ----

    static final int[] TEAM_COLOURS = {0x1E5AC8, 0xC82828, 0x28A03C, 0xE6BE1E, 0x8C3CB4, 0xE6782D};

    static void sheets() throws IOException {
        BufferedImage[][] icons = new BufferedImage[16][];
        for (int i = 0; i < icons.length; i++) {
            BufferedImage img = image(48, 48);
            Graphics2D g = g(img);
            // The hue is i / 16, so the 16 icons are spread evenly round the colour wheel.
            g.setColor(Color.getHSBColor(i / 16f, 0.55f, 0.75f));
            g.fillRoundRect(2, 2, 44, 44, 14, 14);
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(2));
            g.drawRoundRect(2, 2, 43, 43, 14, 14);
            int[][] shapes = {{24, 14, 34, 24, 24, 34, 14, 24}, {14, 14, 34, 14, 34, 34, 14, 34}, {24, 13, 35, 33, 13, 33}};
            if (i % 4 == 3) g.fillOval(15, 15, 18, 18);   // a diamond, square, triangle or disc by turn
            else g.fillPolygon(new Polygon(evens(shapes[i % 4], 0), evens(shapes[i % 4], 1), shapes[i % 4].length / 2));
            g.dispose();
            icons[i] = new BufferedImage[] {img};
        }
        // Each icon is its own one-frame sprite, 16 sprites in all.
        tileSet("micons.bin", icons, 0, 0);
        BufferedImage[][] large = new BufferedImage[TEAMS][];
        BufferedImage[] small = new BufferedImage[TEAMS];
        for (int t = 0; t < TEAMS; t++) {
            large[t] = new BufferedImage[] {badge(48, t)};
            small[t] = badge(32, t);
        }
        // Large 48-pixel badges go to a tile sheet; small 32-pixel badges go to a holder strip of
        // six frames.
        tileSet("_ls.bin", large, 0, 0);
        holder("_ss.bin", small);
    }

    /**
     * From {24, 14, 34, 24}, from = 0 gives {24, 34} and from = 1 gives {14, 24}.
     */
    static int[] evens(int[] xy, int from) {
        int[] r = new int[xy.length / 2];
        for (int i = 0; i < r.length; i++) r[i] = xy[2 * i + from];
        return r;
    }

    /** A shield in the club colour with the club letter. */
    static BufferedImage badge(int s, int team) {
        BufferedImage img = image(s, s);
        Graphics2D g = g(img);
        // The top corners sit at 2 and s - 3, the sides run down to 3/5 of the height, and the
        // point is at the bottom centre; for s = 48 the sides end at row 28.
        Polygon p = new Polygon(new int[] {2, s - 3, s - 3, s / 2, 2}, new int[] {2, 2, s * 3 / 5, s - 2, s * 3 / 5}, 5);
        g.setColor(new Color(TEAM_COLOURS[team]));
        g.fillPolygon(p);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(s / 16f));
        g.drawPolygon(p);
        // The club letter, in a size of s / 2, is centred 2/5 of the way down.
        label(g, "" + (char) ('A' + team), s / 2, s * 2 / 5, Color.WHITE, s / 2);
        g.dispose();
        return img;
    }

    // ---- 5. match images and sheets ----

    /** Crowd frame i (images 15, 16, in cfonts.bin: the stadium is built before csbgfxs.bin is read). */
    static BufferedImage[] crowd(int i) {
        BufferedImage img = image(256, 16);
        // Both frames reseed with 3, so every cell keeps its colour between frames and only the
        // bobbing changes.
        Random r = new Random(3);
        for (int x = 0; x < 256; x += 4) {
            for (int y = 0; y < 16; y += 4) {
                int c = TEAM_COLOURS[r.nextInt(6)];
                // Neighbouring cells alternate, and frame 1 flips every cell, so the crowd moves
                // up and down in turn.
                boolean up = ((x / 4 + y / 4 + i) & 1) == 0;
                for (int k = 0; k < 12; k++) {
                    // Each figure is 3 pixels wide and 4 tall: a skin-coloured top row and three
                    // rows in a club colour. The min keeps a lowered figure's bottom row inside
                    // the 16-pixel strip.
                    img.setRGB(x + k % 3, Math.min(15, y + k / 3 + (up ? 0 : 1)), k < 3 ? 0xFFE8B890 : 0xFF000000 | c);
                }
            }
        }
        return new BufferedImage[] {img};
    }

    static void matchImages() throws IOException {
        TreeMap<Integer, BufferedImage[]> m = new TreeMap<>();
        // The first two characters are the image id and the rest is the label; there is no id 32.
        String[] banners = {"30Kick-off", "31Half time", "33Full time", "34Free kick", "35Offside",
            "36Penalty", "37Throw-in", "38Goal kick", "39Corner", "40GOAL!"};
        for (String b : banners) {
            m.put(Integer.parseInt(b.substring(0, 2)), new BufferedImage[] {box(220, 40, 0xE0203A70, 0xFFFFD24A, b.substring(2), WHITE)});
        }
        BufferedImage gauge = box(51, 51, 0xE0203A70, 0xFF9FB4D8, null, null);
        Graphics2D g = g(gauge);
        // A green-to-red gradient bar, 42 by 6 pixels at row 22, lies inside the gauge frame.
        g.setPaint(new GradientPaint(5, 0, new Color(0x28A03C), 46, 0, new Color(0xC82828)));
        g.fillRect(5, 22, 42, 6);
        g.dispose();
        m.put(43, new BufferedImage[] {gauge});
        m.put(44, new BufferedImage[] {box(6, 14, 0xFFFFFFFF, 0xFF000000, null, null)});
        BufferedImage bar = image(226, 28);   // left half empty, right half full
        g = g(bar);
        for (int h = 0; h < 2; h++) {
            g.setColor(new Color(0x1C2A4A));
            // Each half is 113 pixels wide; only the right half gets the filled gradient.
            g.fillRoundRect(h * 113, 2, 112, 24, 10, 10);
            if (h == 1) {
                g.setPaint(new GradientPaint(113, 0, new Color(0xFFD24A), 226, 0, new Color(0xC82828)));
                g.fillRoundRect(117, 6, 104, 16, 8, 8);
            }
            g.setColor(Color.WHITE);
            g.drawRoundRect(h * 113, 2, 111, 23, 10, 10);
        }
        g.dispose();
        m.put(45, new BufferedImage[] {bar});
        m.put(46, new BufferedImage[] {box(6, 6, 0xFFFFFFFF, 0xFF000000, null, null)});
        m.put(47, new BufferedImage[] {box(160, 14, 0xD0203A70, 0xFF9FB4D8, null, null)});
        m.put(48, new BufferedImage[] {box(280, 24, 0xD0203A70, 0xFF9FB4D8, null, null)});
        m.put(49, new BufferedImage[] {box(4, 24, 0xFF9FB4D8, 0xFF9FB4D8, null, null)});
        BufferedImage arrow = image(9, 9);   // row arrow pointing right
        g = g(arrow);
        g.setColor(YELLOW);
        // A triangle pointing right, 9 by 9.
        g.fillPolygon(new int[] {1, 8, 1}, new int[] {0, 4, 8}, 3);
        g.dispose();
        m.put(41, new BufferedImage[] {arrow});
        imageTable("csbgfxs.bin", m);
    }

    static void matchSheets() throws IOException {
        BufferedImage[] ball = new BufferedImage[5];
        for (int i = 0; i < 5; i++) {   // a white ball with a dark patch turning round
            Graphics2D g = g(ball[i] = image(8, 8));
            g.setColor(Color.WHITE);
            g.fillOval(0, 0, 8, 8);
            g.setColor(Color.BLACK);
            // The patch walks through (2,2), (3,2), (4,2), (2,4), (3,4) over the five frames.
            g.fillRect(2 + (i % 3), 2 + i / 3 * 2, 2, 2);
            g.drawOval(0, 0, 7, 7);
            g.dispose();
        }
        holder("ball.bin", ball);
        BufferedImage shadow = image(8, 4);
        Graphics2D g = g(shadow);
        g.setColor(new Color(0, 0, 0, 110));
        g.fillOval(0, 0, 8, 4);
        g.dispose();
        holder("sball.bin", new BufferedImage[] {shadow});
        // The offsets are minus half of each ellipse's size: -5, -2 for 10 by 4 and -6, -2 for 12
        // by 5.
        tileSet("sj.bin", new BufferedImage[][] {{ellipse(10, 4, 0x70000000)}}, -5, -2);
        tileSet("india.bin", new BufferedImage[][] {{ellipse(12, 5, 0xFFFFD24A)}}, -6, -2);
        BufferedImage flag = image(6, 14);
        g = g(flag);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1, 14);
        g.setColor(new Color(0xFFD24A));
        g.fillRect(1, 0, 5, 4);
        g.dispose();
        // The offset of -14 is the flag's full height, so the pole's foot is the sprite's anchor.
        tileSet("banderin.bin", new BufferedImage[][] {{flag}}, 0, -14);
        BufferedImage[][] poses = new BufferedImage[7][8];
        for (int pose = 0; pose < 7; pose++) {
            for (int d = 0; d < 8; d++) {
                poses[pose][d] = figure(pose, d);
            }
        }
        // 7 sprites of 8 frames, one per pose and one frame per direction, 56 tiles; -10, -20 is
        // half the width and the full height.
        tileSet("pl_spr.bin", poses, -10, -20);
    }

    static BufferedImage ellipse(int w, int h, int argb) {
        BufferedImage img = image(w, h);
        Graphics2D g = g(img);
        g.setColor(new Color(argb, true));
        g.fillOval(0, 0, w, h);
        g.dispose();
        return img;
    }

    /** pl_spr.bin pixels: palette index in the red channel (Actor recolours), or the default colours. */
    static final boolean INDEXED = true;
    /**
     * These are palette slots; SHIRT - 1 and SHORTS - 1 hold the shaded right-hand edges.
     */
    static final int OUTLINE = 0, SKIN = 1, HAIR = 3, BOOTS = 6, SOCKS = 46, SHORTS = 41, SHIRT = 36, SLEEVE = 31;
    /**
     * 49 entries cover the highest slot used, 46.
     */
    static final int[] DEFAULT = new int[49];
    static {
        DEFAULT[SKIN] = 0xF0C8A0;
        DEFAULT[HAIR] = 0x402010;
        DEFAULT[BOOTS] = 0x202020;
        DEFAULT[SOCKS] = DEFAULT[SHIRT] = DEFAULT[SLEEVE] = 0x1030D0;
        DEFAULT[SHIRT - 1] = 0x0C24A0;
        DEFAULT[SHORTS] = 0xF0F0F0;
        DEFAULT[SHORTS - 1] = 0xC0C0C0;
    }

    /** A 20x20 footballer, feet at the bottom centre: pose (0 stand, 1 run A, 2 kick, 3 slide, 4 dive,
     * 5 celebrate, 6 run B), d = screen direction (0 facing the viewer, clockwise, 4 away). */
    static BufferedImage figure(int pose, int d) {
        BufferedImage img = image(20, 20);
        // Side view for directions 2 and 6, back view for 3 to 5; lean is -1 for 1 to 3, +1 for 5
        // to 7, and 0 for 0 and 4.
        boolean side = d == 2 || d == 6, back = d >= 3 && d <= 5;
        int lean = d == 1 || d == 2 || d == 3 ? -1 : d >= 5 ? 1 : 0;   // towards the facing side
        // The body is 4 wide from the side and 6 from the front, starting at x 8 or 7 so it stays
        // centred on column 10.
        int w = side ? 4 : 6, x0 = 10 - w / 2;
        int swing = pose == 1 ? 2 : pose == 6 ? -2 : 0;
        rect(img, x0 + 1 + lean, 0, w - 2, 5, back ? HAIR : SKIN);   // head
        rect(img, x0 + 1 + lean, 0, w - 2, 1, HAIR);
        rect(img, x0, 5, w, 6, SHIRT);                                // body, shaded on the right
        rect(img, x0 + w - 1, 5, 1, 6, SHIRT - 1);
        int armUp = pose == 5 ? -5 : 0;
        for (int a = -1; a <= 1; a += 2) {                           // arms
            // In the run poses the hands move half the swing: pose 1 puts the left hand up 1 and
            // the right down 1, and pose 6 the reverse.
            int ax = a < 0 ? x0 - 1 : x0 + w, sw = pose == 1 || pose == 6 ? a * swing / 2 : 0;
            rect(img, ax, 5 + armUp, 1, 3, SLEEVE);
            rect(img, ax, 8 + armUp + sw, 1, 3, SKIN);
        }
        rect(img, x0, 11, w, 3, SHORTS);
        rect(img, x0 + w - 1, 11, 1, 3, SHORTS - 1);
        for (int l = -1; l <= 1; l += 2) {                           // legs
            // From the side both legs share column 9; from the front they sit at the body's two
            // edges. The swing is halved from the front: pose 1 gives -1 and +1, or -2 and +2 from
            // the side.
            int lx = side ? 9 : l < 0 ? x0 : x0 + w - 2, off = l * swing / (side ? 1 : 2);
            // In the kick the right leg reaches 4 to the facing side (+4 for d 6, -4 for d 2), or
            // 3 from the front, and lifts 2 rows.
            if (pose == 2 && l > 0) off = side ? (d == 6 ? 4 : -4) : 3;
            int lift = pose == 2 && l > 0 ? 2 : 0;
            // The knee moves half as far as the foot.
            rect(img, lx + off / 2, 14 - lift, 2, 2, SKIN);
            rect(img, lx + off, 16 - lift, 2, 3, SOCKS);
            rect(img, lx + off, 19 - lift, 2, 1, BOOTS);
        }
        if (pose == 3 || pose == 4) {   // lying (slide) or stretched out (dive), rotated a quarter turn
            BufferedImage r = image(20, 20);
            Graphics2D g = r.createGraphics();
            // A quarter turn, in opposite senses for d below 4 and from 4 on; the slide turns
            // about (10, 15) after drawing 5 rows lower, and the dive turns about the centre.
            g.rotate((d < 4 ? -1 : 1) * Math.PI / 2, 10, pose == 3 ? 15 : 10);
            g.drawImage(img, 0, pose == 3 ? 5 : 0, null);
            g.dispose();
            img = r;
        }
        return img;
    }

    static void rect(BufferedImage img, int x, int y, int w, int h, int index) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                // Pixels outside 20 by 20 are dropped. With INDEXED the red byte holds the slot,
                // so SOCKS gives 0xFF2E0000 and DEFAULT is not read.
                if (i >= 0 && i < 20 && j >= 0 && j < 20) img.setRGB(i, j, 0xFF000000 | (INDEXED ? index << 16 : DEFAULT[index]));
            }
        }
    }

    // ---- 5. match geometry (read through Drawable.readArray: type 0 byte, 1 short, 2 int, 3 float;
    // shape 0: int n + n values; shape 1: int rows, int cols + values; shape 2: int rows, per row int n + values)

    static void array(DataOutputStream out, int type, Object a) throws IOException {
        // Reflection lets one writer take any primitive or boxed array: an int count, then each
        // value narrowed to the type's width.
        int n = java.lang.reflect.Array.getLength(a);
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            Number v = (Number) java.lang.reflect.Array.get(a, i);
            if (type == 0) out.writeByte(v.intValue());
            else if (type == 1) out.writeShort(v.intValue());
            else if (type == 2) out.writeInt(v.intValue());
            else out.writeFloat(v.floatValue());
        }
    }

    static void rows(DataOutputStream out, int type, Object[] rows) throws IOException {
        // Shape 2: the row count, then each row with its own count.
        out.writeInt(rows.length);
        for (Object r : rows) {
            array(out, type, r);
        }
    }

    /** One mesh under construction: xyz vertices, triangles and a colour per triangle. */
    static class Mesh {
        /**
         * v holds x,y,z triples, t holds vertex-index triples, and c holds one colour per
         * triangle.
         */
        ArrayList<Integer> v = new ArrayList<>(), t = new ArrayList<>(), c = new ArrayList<>();

        int vertex(int x, int y, int z) {
            v.add(x);
            v.add(y);
            v.add(z);
            // Returns the new vertex's index: the third vertex added leaves nine values and
            // returns 2.
            return v.size() / 3 - 1;
        }

        /** A quad from four corners given in order round the edge. */
        Mesh quad(int[] a, int[] b, int[] d, int[] e, int colour) {
            // Four new vertices every time, even where corners repeat, split into the triangles
            // i,j,k and i,k,l.
            int i = vertex(a[0], a[1], a[2]), j = vertex(b[0], b[1], b[2]), k = vertex(d[0], d[1], d[2]), l = vertex(e[0], e[1], e[2]);
            return tris(colour, i, j, k, i, k, l);
        }

        Mesh tris(int colour, int... idx) {
            for (int i = 0; i < idx.length; i += 3) {
                t.add(idx[i]);
                t.add(idx[i + 1]);
                t.add(idx[i + 2]);
                c.add(colour);
            }
            return this;
        }

        /** A flat quad on the ground, x0..x1 by z0..z1. */
        Mesh flat(int x0, int z0, int x1, int z1, int colour) {
            return quad(new int[] {x0, 0, z0}, new int[] {x1, 0, z0}, new int[] {x1, 0, z1}, new int[] {x0, 0, z1}, colour);
        }

        short[] coords() {
            short[] s = new short[v.size()];
            // The short cast keeps the low 16 bits; every coordinate here stays within ±5000.
            for (int i = 0; i < s.length; i++) s[i] = (short) (int) v.get(i);
            return s;
        }
    }

    /**
     * W and L are the pitch's half width and half length, so it spans x ±2516 and z ±4016; LINE is
     * the width of the painted lines.
     */
    static final int W = 2516, L = 4016, LINE = 30;

    static void stadium() throws IOException {
        float[] shot = new float[512];   // drag decay table for Car
        // shot[i] = e^(-(i + 1) / 33): shot[0] ≈ 0.970 and shot[32] ≈ 0.368.
        for (int i = 0; i < shot.length; i++) shot[i] = (float) Math.exp(-(i + 1) / 33.0);
        DataOutputStream out = open("shot.bin");
        array(out, 3, shot);
        out.close();

        ArrayList<Mesh> m = new ArrayList<>();
        m.add(new Mesh().flat(-3400, -5000, 3400, 5000, 0x236E2C));          // 0 grass round the pitch
        Mesh stripes = new Mesh();                                              // 1 pitch stripes
        for (int i = 0; i < 10; i++) {
            // Ten bands along z, each 2L / 10 long with integer division, so the first ends at
            // -4016 + 803 = -3213; the colours alternate.
            stripes.flat(-W, -L + i * 2 * L / 10, W, -L + (i + 1) * 2 * L / 10, (i & 1) == 0 ? 0x2E8B3A : 0x38A046);
        }
        m.add(stripes);
        Mesh lines = new Mesh();                                                // 2 white lines
        int white = 0xF0F0F0;
        lines.flat(-W, -L, -W + LINE, L, white).flat(W - LINE, -L, W, L, white);
        // The goal lines run along each end, and the halfway line is LINE wide, centred on z = 0.
        lines.flat(-W, -L, W, -L + LINE, white).flat(-W, L - LINE, W, L, white).flat(-W, -LINE / 2, W, LINE / 2, white);
        for (int s = -1; s <= 1; s += 2) {   // penalty and goal areas
            // The penalty area has a half width of 2016 and a depth of 1650; the goal area 916 and
            // 550.
            box(lines, 2016, s * L, s * (L - 1650), white);
            box(lines, 916, s * L, s * (L - 550), white);
        }
        for (int i = 0; i < 24; i++) {       // centre circle
            double a = i * Math.PI / 12, b = (i + 1) * Math.PI / 12;
            int r0 = 915 - LINE / 2, r1 = 915 + LINE / 2;
            // 24 segments of 15 degrees form a ring from radius 900 to 930.
            lines.quad(p(r0, a), p(r1, a), p(r1, b), p(r0, b), white);
        }
        m.add(lines);
        for (int s = -1; s <= 1; s += 2) {   // 3, 4 side stands; 5, 6 end stands
            // The side stands rise from x ±3000 to ±4300 along z -4400 to 4400.
            m.add(stand(s * 3000, s * 4300, -4400, 4400, true));
        }
        for (int s = -1; s <= 1; s += 2) {
            // The end stands rise from z ±4500 to ±5000 along x -2900 to 2900.
            m.add(stand(s * 4500, s * 5000, -2900, 2900, false));
        }
        m.add(boards(2950, 4450, 0x505A6E));                                    // 7 low wall behind the boards
        m.add(boards(2800, 4300, 0x2A3F9C));                                    // 8 advertising boards
        m.add(new Mesh().quad(new int[] {-2700, 0, -600}, new int[] {-2700, 0, 600}, new int[] {-2700, 150, 600},
            new int[] {-2700, 150, -600}, 0x3C3C46));                           // 9 bench
        Mesh gates = new Mesh();                                                // 10 tunnel gates
        int x = -2900;
        gates.quad(new int[] {x, 0, -450}, new int[] {x, 0, -375}, new int[] {x, 320, -375}, new int[] {x, 320, -450}, 0x46464E);
        gates.quad(new int[] {x, 0, 375}, new int[] {x, 0, 450}, new int[] {x, 320, 450}, new int[] {x, 320, 375}, 0x46464E);
        gates.quad(new int[] {x, 250, -450}, new int[] {x, 250, 450}, new int[] {x, 320, 450}, new int[] {x, 320, -450}, 0x46464E);
        // vertices 12-15 gate A (13, 15 its free edge), 16-19 gate B (16, 18 its free edge); closed: z = 0
        gates.vertex(x, 0, -375);
        gates.vertex(x, 0, 0);
        gates.vertex(x, 250, -375);
        gates.vertex(x, 250, 0);
        gates.vertex(x, 0, 0);
        gates.vertex(x, 0, 375);
        gates.vertex(x, 250, 0);
        gates.vertex(x, 250, 375);
        // The three frame quads took vertices 0 to 11, so the loose gate vertices start at 12, two
        // triangles per gate.
        gates.tris(0x8C96AA, 12, 13, 15, 12, 15, 14, 16, 17, 19, 16, 19, 18);
        m.add(gates);
        out = open("stadium.bin");
        Object[] coords = new Object[m.size()], tris = new Object[m.size()], colours = new Object[m.size()];
        for (int i = 0; i < m.size(); i++) {
            coords[i] = m.get(i).coords();
            // toArray gives boxed Integers, which array reads through Number.
            tris[i] = m.get(i).t.toArray();
            colours[i] = m.get(i).c.toArray();
        }
        // One row per mesh in each table: coordinates and triangle indices as shorts, colours as
        // ints.
        rows(out, 1, coords);
        rows(out, 1, tris);
        rows(out, 2, colours);
        array(out, 0, new byte[64]);
        out.close();

        // ground tiles: rows 0-11 a 16x12 grass pattern of palette indices (uniform, orientation),
        // rows 12-19 palette entries 0-4 and rows 20-23 entries 5-9 (RGB triples)
        out = open("tground.bin");
        // 24 rows in shape 2: 12 rows of 192 pattern bytes (16 by 12) and 12 of 15 palette bytes.
        out.writeInt(24);
        for (int r = 0; r < 12; r++) {
            byte[] b = new byte[192];
            for (int i = 0; i < 192; i++) {
                int px = i % 16, py = i / 16, o = r & 3;
                // Even orientations stripe along px and odd ones along py, with bands 2, 3 or 4
                // pixels wide for rows 0–3, 4–7 and 8–11. Pixels where (7px + 5py + r) % 11 is 0
                // get 2 added, so pixel (0, 0) of row 0 is 2.
                b[i] = (byte) ((((o & 1) == 0 ? px : py) / (2 + r / 4) & 1) + ((px * 7 + py * 5 + r) % 11 == 0 ? 2 : 0));
            }
            array(out, 0, b);
        }
        for (int r = 12; r < 24; r++) {
            byte[] b = new byte[15];
            for (int i = 0; i < 5; i++) {
                // Rows 12 to 19 add 3 to the green byte per row over the base greens; rows 20 to
                // 23 share one fixed set of five colours.
                int c = r < 20 ? new int[] {0x2E8B3A, 0x38A046, 0x2A7E34, 0x3FAA4E, 0xF0F0F0}[i] + (r - 12) * 0x000300
                    : new int[] {0x8C6E46, 0x6E5032, 0x505A6E, 0xC8C8C8, 0x202020}[i];
                // Each colour is split into red, green and blue bytes.
                b[3 * i] = (byte) (c >> 16);
                b[3 * i + 1] = (byte) (c >> 8);
                b[3 * i + 2] = (byte) c;
            }
            array(out, 0, b);
        }
        out.close();

        // goals: net edges, the vertices that bulge (back, right, left, top), then each goal's vertices
        ArrayList<int[]> edges = new ArrayList<>();
        // 0-2 left post (bottom, middle, top), 3-5 right post, 6-8 bar points, 9-23 back net 5 wide x 3 high
        int[][] front = {{0, 1}, {1, 2}, {2, 6}, {6, 7}, {7, 8}, {8, 5}, {5, 4}, {4, 3}};
        // The front edges go up the left post, across the bar and down the right post.
        edges.addAll(Arrays.asList(front));
        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 3; row++) {
                // Back-net vertex 9 + 3·col + row, so col 2, row 1 is 16; edges join it to the row
                // above and the next column.
                int v = 9 + col * 3 + row;
                if (row < 2) edges.add(new int[] {v, v + 1});
                if (col < 4) edges.add(new int[] {v, v + 3});
            }
            // The top net joins the top row to the frame: column 0 to the left post's top (2),
            // column 4 to the right post's top (5), and columns 1 to 3 to the bar points 6 to 8.
            edges.add(new int[] {col == 0 ? 2 : col == 4 ? 5 : 5 + col, 9 + col * 3 + 2});   // top net
        }
        for (int row = 0; row < 3; row++) {   // side nets
            // The side nets join each post vertex to the first (9 + row) and last (21 + row)
            // back-net columns.
            edges.add(new int[] {row, 9 + row});
            edges.add(new int[] {3 + row, 21 + row});
        }
        out = open("goals.bin");
        out.writeInt(edges.size());
        // The edge count, then 2 values per edge, then the pairs.
        out.writeInt(2);
        for (int[] e : edges) {
            out.writeInt(e[0]);
            out.writeInt(e[1]);
        }
        // Back is the middle row of columns 1 to 3, right is the last column's upper rows, left
        // the first column's upper rows, and top the top row of every column.
        rows(out, 2, new Object[] {new int[] {13, 16, 19}, new int[] {22, 23}, new int[] {10, 11}, new int[] {11, 14, 17, 20, 23}});
        for (int s = -1; s <= 1; s += 2) {
            short[] v = new short[24 * 3];
            int n = 0;
            for (int k = 0; k < 24; k++) {
                int gx, y, z = s * L;
                // Posts at x ±366 and heights 0, 122, 244; bar points at x -183, 0, 183; the back
                // net has 5 columns across ±366 and heights 0, 110, 220, set 200 behind the goal
                // line.
                if (k < 6) { gx = k < 3 ? -366 : 366; y = (k % 3) * 122; }
                else if (k < 9) { gx = (k - 7) * 183; y = 244; }
                else { gx = ((k - 9) / 3 - 2) * 183; y = (k - 9) % 3 * 110; z = s * (L + 200); }
                v[n++] = (short) gx;
                v[n++] = (short) y;
                v[n++] = (short) z;
            }
            // 72 shorts per goal, the z = -L goal first.
            array(out, 1, v);
        }
        out.close();
    }

    static int[] p(int r, double a) {
        // A ground point at radius r and angle a: x from the cosine, z from the sine.
        return new int[] {(int) Math.round(r * Math.cos(a)), 0, (int) Math.round(r * Math.sin(a))};
    }

    /** The three lines of an area: half width hw, from the goal line z0 out to z1. */
    static void box(Mesh m, int hw, int z0, int z1, int colour) {
        // Ordering the ends lets flat get low to high whichever end is the goal line; the far line
        // is centred on z1.
        int a = Math.min(z0, z1), b = Math.max(z0, z1);
        m.flat(-hw, a, -hw + LINE, b, colour).flat(hw - LINE, a, hw, b, colour);
        m.flat(-hw, z1 - LINE / 2, hw, z1 + LINE / 2, colour);
    }

    /** A stand sloping up from inner to outer (x when side, else z), along a..b: a grey wall, then rows of seats. */
    static Mesh stand(int inner, int outer, int a, int b, boolean side) {
        Mesh m = new Mesh();
        // A 200-high wall at the inner edge, then 5 tiers each rising 200 and stepping a fifth of
        // the depth: 260 for the side stands, reaching a height of 1200.
        m.quad(pt(side, inner, 0, a), pt(side, inner, 0, b), pt(side, inner, 200, b), pt(side, inner, 200, a), 0x6E7887);
        for (int i = 0; i < 5; i++) {
            int u = inner + (outer - inner) * i / 5, w = inner + (outer - inner) * (i + 1) / 5, y0 = 200 + 200 * i, y1 = y0 + 200;
            m.quad(pt(side, u, y0, a), pt(side, u, y0, b), pt(side, w, y1, b), pt(side, w, y1, a), (i & 1) == 0 ? 0x3C5AA0 : 0x50505A);
        }
        return m;
    }

    static int[] pt(boolean side, int across, int y, int along) {
        // For end stands the across and along axes swap, so across becomes z and along becomes x.
        return side ? new int[] {across, y, along} : new int[] {along, y, across};
    }

    /** A ring of low boards (height 80) at x = +-hx and z = +-hz. */
    static Mesh boards(int hx, int hz, int colour) {
        Mesh m = new Mesh();
        for (int s = -1; s <= 1; s += 2) {
            // Two sides at x ±hx and two ends at z ±hz, each 80 high.
            m.quad(new int[] {s * hx, 0, -hz}, new int[] {s * hx, 0, hz}, new int[] {s * hx, 80, hz}, new int[] {s * hx, 80, -hz}, colour);
            m.quad(new int[] {-hx, 0, s * hz}, new int[] {hx, 0, s * hz}, new int[] {hx, 80, s * hz}, new int[] {-hx, 80, s * hz}, colour);
        }
        return m;
    }
}
