package unnamed;

/**
 * Plain data holder for one bubble of the strategy charge-up.
 */
public final class Bubble {

    public boolean active;
    public int angle;
    public int radius;
    public int size;
    public int speed;
    public int x;
    public int y;
}
