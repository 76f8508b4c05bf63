package unnamed;

/**
 * Plain data holder for one entry of the battle effect pool. hitBox is {x, y, width, height}.
 */
public final class Projectile {

    public boolean active;
    public boolean hidden;
    public boolean shooting;
    public int angle;
    public int baseX;
    public int baseY;
    public int distance;
    public int facing;
    public int frame;
    public int frameIndex;
    public int groundY;
    public int speed;
    public int subFrame;
    public int subTick;
    public int tick;
    public int x;
    public int y;
    public Projectile[] children;
    public int[] hitBox = new int[4];
}
