/*
 * Plays the MIDI or AMR sound files listed in sources through MMAPI players, one current track at
 * a time. play stops and releases the current player and creates the requested one in prepare if
 * its slot is empty. It then realizes and, for MIDI, prefetches it while applying the stored
 * volume, sets its loop count and starts it. currentIndex and currentLoops remember the last
 * request, so toggleEnabled can resume it. queue appends delayed requests to pendingEvents, and
 * stop clears them. Media exceptions are swallowed everywhere, so a failing sound stays silent.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaSoundPlayer extends Drawable
{
    /** The sound files by index: 0 the splash jingle, 1 the menu loop, 2 the match music, 3 the
     * trophy, 7 to 10 the match effects. */
    static String[] sources = {"s0.mid", "s1.mid", "s2.mid", "s3.mid", "s4.mid", "s5.mid", "s6.mid",
        "s7.mid", "s8.mid", "s9.mid", "s10.mid"};
    /**
     * Upper bound for every index check; an index at or past it is ignored even when sources has
     * an entry there.
     */
    int sampleCount;
    /**
     * -1 means nothing requested yet, and the range checks in stopAndRelease and setVolume reject
     * it.
     */
    int currentIndex = -1;
    int currentLoops;
    boolean paused;
    /**
     * Flat list of triples: due frame, sound index, loop count, in that order.
     */
    Vector pendingEvents = new Vector();
    
    /**
     * Kept within 0 to 100 by setVolume and applied to each player when it is first realized.
     */
    private int volume = 0;
    public boolean enabled = true;
    
    /**
     * Static, so the 200 ms start throttle in play is shared by every instance.
     */
    private static long lastStartTime;
    
    Player[] players;
    VolumeControl[] volumeControls;
    
    /**
     * Set by prepare from the file extension, 1 for MIDI and 3 for AMR, and used to pick both the
     * MIME subtype and the realize path in play; it keeps its previous value when the extension
     * matches neither.
     */
    private int playerType = -1;
    
    //
    // Prepara players
    //
    
    final void prepare(int index)
    {
        try
        {
            if (index < 0 || index >= sampleCount || sources[index] == null) return;
            
            String fileName = sources[index];
            // Takes the text after the last dot, lowercased: "s7.mid" gives "mid".
            String ext = fileName.toLowerCase().substring(fileName.lastIndexOf('.') + 1);
            
            if (ext.compareTo("mid") == 0 || ext.compareTo("midi") == 0)
                playerType = 1;
            if (ext.compareTo("amr") == 0)
                playerType = 3;
            
            // A player is created once and reused until release clears its slot.
            if (players[index] == null)
            {
                String[] subtypes = { "x-wav", "midi", "mpeg", "amr", "gen" };
                // playerType indexes subtypes, so 1 gives "audio/midi" and 3 gives "audio/amr".
                String mimeType = new StringBuffer("audio/").append(subtypes[playerType]).toString();
                
                InputStream stream = openStream(fileName);
                
                switch (playerType)
                {
                    case 1: // MIDI
                        players[index] = Manager.createPlayer(stream, mimeType);
                    break;
                    
                    case 3: // AMR
                        players[index] = Manager.createPlayer(stream, mimeType);
                    break;
                }
            }
        }
        catch (Exception e) {}
    }
    
    //
    // Libera player específico
    //
    
    private void release(int index)
    {
        // Deallocates before closing, each step guarded alone so a failure in one still lets the
        // other run.
        if (index < 0 || index >= sampleCount || players[index] == null) return;
        
        try
        {
            players[index].deallocate();
            Thread.yield();
        }
        catch (Exception e) {}
        
        try
        {
            players[index].close();
            Thread.yield();
        }
        catch (Exception e) {}
        
        players[index] = null;
        // Dropping the cached control makes the next realize fetch one from the new player.
        volumeControls[index] = null;
    }
    
    //
    // Play (loops: 0 ou -1 = infinito)
    //
    
    public final void play(int index, int loops)
    {
        if (enabled && index >= 0 && index < sampleCount)
        {
            // MMAPI treats -1 as loop forever and rejects 0 in setLoopCount, so 0 is mapped to -1.
            if (loops == 0) loops = -1;
            
            // A start at 1000 ms blocks calls until 1200 ms; a blocked call returns here and
            // records nothing.
            if (System.currentTimeMillis() - lastStartTime < 200) return;
            
            // stopAndRelease also releases the current player unless paused.
            stopAndRelease(currentIndex);
            
            // When paused, stopAndRelease only stops, so this is where a different track's kept
            // player gets released.
            if (currentIndex != index && !isPaused())
                release(currentIndex);
            
            prepare(index);
            
            int playerState = 0;
            // If prepare failed the slot is null, playerState stays 0, which matches no Player
            // state, and the later calls throw and are caught.
            try { playerState = players[index].getState(); } catch (Exception ignored) {}
            
            switch (playerType)
            {
                case 0, 1 -> {
                    // The cases fall through: an unrealized player is realized, given its volume
                    // and then prefetched, a realized one is only prefetched, and a prefetched or
                    // started one is left as is.
                    switch (playerState)
                    {
                        case Player.UNREALIZED:
                            try
                            {
                                players[index].realize();
                                // Busy-waits, yielding, until the state changes; an exception ends
                                // the wait.
                                while (players[index].getState() != Player.REALIZED)
                                {
                                    Thread.yield();
                                }
                            }
                            catch (Exception e) {}
                            
                            try
                            {
                                if (volumeControls[index] == null)
                                    volumeControls[index] = (VolumeControl) players[index].getControl("VolumeControl");
                                volumeControls[index].setLevel(volume);
                            }
                            catch (Exception e) {}
                            
                        case Player.REALIZED:
                            try
                            {
                                players[index].prefetch();
                                while (players[index].getState() != Player.PREFETCHED)
                                {
                                    Thread.yield();
                                }
                            }
                            catch (Exception e) {}
                        break;
                    }
                }
                
                // These types are only realized and given their volume; start performs the
                // prefetch itself.
                case 2, 3 -> {
                    switch (playerState)
                    {
                        case Player.UNREALIZED:
                            try
                            {
                                players[index].realize();
                                while (players[index].getState() != Player.REALIZED)
                                {
                                    Thread.yield();
                                }
                            }
                            catch (Exception e) {}
                            
                            try
                            {
                                if (volumeControls[index] == null)
                                    volumeControls[index] = (VolumeControl) players[index].getControl("VolumeControl");
                                volumeControls[index].setLevel(volume);
                            }
                            catch (Exception e) {}
                    }
                }
            }
            
            try
            {
                if (playerType != 4)
                {
                    players[index].setLoopCount(loops);
                }
            }
            catch (Exception e) {}
            
            switch (playerType)
            {
                case 1 -> {
                    try
                    {
                        // MMAPI treats a negative media time as zero, so a reused MIDI player
                        // starts again from the beginning.
                        players[index].setMediaTime(-1);
                    }
                    catch (Exception e) {}
                }
            }
            
            try
            {
                players[index].start();
                Thread.yield();
                // The throttle timestamp is taken only after start returned without throwing.
                lastStartTime = System.currentTimeMillis();
            }
            catch (Exception e) {}
        }
        
        // Recorded even when disabled or out of range, so toggleEnabled can replay the request
        // later.
        currentIndex = index;
        currentLoops = loops;
    }
    
    //
    // Stop
    //
    
    final void stopAndRelease(int index)
    {
        try
        {
            if (enabled && index >= 0 && index < sampleCount
                && players[index] != null)
            {
                players[index].stop();
                Thread.yield();
                
                // While paused the player is kept so the same track can resume.
                if (!isPaused()) release(index);
            }
        }
        catch (Exception e) {}
    }
    
    //
    // VOLUME
    //
    
    public final void setVolume(int vol)
    {
        volume = vol;
        
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        if (volume < 0) volume = 0;
        if (volume > 100) volume = 100;
        
        // The new level reaches a playing sound only if its control was cached; otherwise it is
        // applied at the next realize.
        if (currentIndex >= 0 && currentIndex < sampleCount
            && volumeControls[currentIndex] != null)
        {
            try
            {
                volumeControls[currentIndex].setLevel(volume);
                Thread.yield();
            }
            catch (Exception e) {}
        }
    }
    
    //
    // PAUSE
    //
    
    private boolean isPaused()
    {
        return paused ? true : false;
    }
    
    //
    // EVENTOS
    //
    
    public final void queue(int index, int loops, int delay)
    {
        if (index >= 0 && index < sampleCount)
        {
            // Due frame is frameCount plus delay, e.g. frame 40 with delay 10 is due at frame 50.
            pendingEvents.addElement(new Integer(frameCount + delay));
            pendingEvents.addElement(new Integer(index));
            pendingEvents.addElement(new Integer(loops));
        }
    }
    
    public final void stop()
    {
        stopAndRelease(currentIndex);
        // Stopping also discards queued requests so none fires later.
        pendingEvents.removeAllElements();
    }
    
    //
    // TOGGLE ENABLED
    //
    
    public final void toggleEnabled()
    {
        // Stopping happens while still enabled because stopAndRelease does nothing when disabled;
        // re-enabling replays the remembered track with its loop count.
        if (enabled)
            stopAndRelease(currentIndex);
        enabled = !enabled;
        if (enabled)
            play(currentIndex, currentLoops);
    }
}
