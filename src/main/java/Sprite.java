/**
 * Steps through a queue of table-driven sequences, each naming a mode, a row of the levels and
 * durations tables, and a per-tick step. update adds stepSize to phase each tick and moves to the
 * next point when phase reaches that point's duration. At the row's end it loops for mode 1, sets
 * ended and moves to the next entry for mode 2, or just moves on otherwise. restart and append
 * fill the queue, advance loads the head entry or resets when the queue is used up, and update
 * does nothing until start is called.
 */
public final class Sprite
{
    // Tabelas padrão (índice 0)
    static final short[][] volumeTable = {{0}};
    static final short[][] pitchTable = {{1024}};
    static final short[][] stereoTable = {{0, 1}};
    static final short[][] durationTable = {{1024, 2048}};
    
    // Instância nula (animação vazia)
    static final Sprite NONE = new Sprite(null, 1, volumeTable, pitchTable, false, false);
    
    // Fixed point 0.10
    public static int scale(int v)
    {
        // Multiplies by 1551/1024: 1024 becomes 1551; v above about 1.38 million overflows int.
        return (v * 1551 >> 10);
    }
    
    // Estado
    private Steerable listener;
    private boolean notifyOnStep;
    private boolean notifyOnStart;
    private boolean running;
    /**
     * Ticks to wait before the head entry takes effect; append stores 0.
     */
    private int holdTicks;
    private int currentMode;
    public int tableIndex;
    public int pointIndex;
    public int stepSize;
    int phase;
    
    private short[][] levels;
    private short[][] durations;
    
    // Cola (fila)
    private int count;
    /**
     * The arrays hold one queue entry per slot; head is the current one, and count slots are
     * filled, so appending past maxSize without a reset throws.
     */
    private int head;
    private int[] holdArr;
    private int[] modeArr;
    private int[] tableArr;
    private int[] pointArr;
    private int[] stepArr;
    
    // Flags
    public boolean changed;
    public boolean ended;
    
    public Sprite(
        Steerable listener, int maxSize,
        short[][] levels, short[][] durations,
        boolean notifyStep, boolean notifyStart)
    {
        this.listener = listener;
        this.notifyOnStep = notifyStep;
        this.notifyOnStart = notifyStart;
        holdArr = new int[maxSize];
        modeArr = new int[maxSize];
        tableArr = new int[maxSize];
        pointArr = new int[maxSize];
        stepArr = new int[maxSize];
        this.levels = levels;
        this.durations = durations;
        reset();
    }
    
    public final void update()
    {
        if (!running) return;
        changed = false;
        
        if (holdTicks > 0)
        {
            holdTicks--;
            if (holdTicks != 0) return;
            
            currentMode = modeArr[head];
            // An entry with mode -1 ends the wait without playing and passes to the next entry.
            if (currentMode != -1)
            {
                tableIndex = tableArr[head];
                pointIndex = pointArr[head];
                stepSize = stepArr[head];
                phase = 0;
                changed = true;
            }
            else
            {
                head++;
                advance();
            }
        }
        else
        {
            phase += stepSize;
            // phase accumulates across points, so durations act as end times: with {1024, 2048}
            // and step 512, phase 1024 moves to point 1 and 2048 ends the row.
            if (phase >= durations[tableIndex][pointIndex])
            {
                if (pointIndex < durations[tableIndex].length - 1)
                {
                    // Próximo ponto
                    pointIndex++;
                    changed = true;
                }
                else
                {
                    switch (currentMode)
                    {
                        case 1:
                            pointIndex = 0;
                            // Keeps the overshoot past the row's end, so with step 512 phase 2048
                            // becomes 0.
                            phase %= stepSize;
                            changed = true;
                            break;
                        case 2:
                            ended = true;
                            head++;
                            advance();
                            break;
                        default:
                            head++;
                            advance();
                            break;
                    }
                }
            }
        }
        
        if (changed && notifyOnStep && listener != null)
            listener.onFrameChanged();
    }
    
    public final void restart(int mode, int startIndex, int step)
    {
        reset();
        append(mode, startIndex, step);
    }
    
    public final void append(int mode, int startIndex, int step)
    {
        holdArr[count] = 0;
        modeArr[count] = mode;
        tableArr[count] = startIndex;
        pointArr[count] = 0;
        stepArr[count++] = step;
        // True only for the first entry after a reset (head 0, count 1), which starts at once;
        // later entries wait for advance.
        if (head + 1 == count)
            advance();
    }
    
    private void advance()
    {
        if (head < count)
        {
            holdTicks = holdArr[head];
            currentMode = modeArr[head];
            tableIndex = tableArr[head];
            pointIndex = pointArr[head];
            stepSize = stepArr[head];
            phase = 0;
            changed = true;
            if (notifyOnStart && listener != null)
                listener.onSequenceStart();
        }
        else
        {
            // Resetting also clears running, so update stops until start is called again.
            reset();
        }
    }
    
    public final void start()
    {
        running = true;
        ended = false;
    }
    
    public final void reset()
    {
        running = false;
        changed = false;
        head = 0;
        count = 0;
        phase = 0;
    }
    
    public final short currentLevel()
    {
        // Reads the same row and point that update steps through in durations.
        return levels[tableIndex][pointIndex];
    }
}
