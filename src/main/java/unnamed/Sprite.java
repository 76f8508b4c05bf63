package unnamed;

/**
 * Plain data holder for a short-lived effect: damage numbers, money popups, stars and wave sparks.
 */
public final class Sprite {

    public boolean active;
    public boolean lingering;
    public int value;
    public int direction;
    public int amount;
    public int x;
    public int y;
    public int speed;
    public int holdTick;
    public int frame;
    public int frameDelay;
    public int velocity;
    public int tick;
    public int startAngle;
    public int angleStep;
    public int arcAngle;
    public int size;
    public int maxSize;
}
