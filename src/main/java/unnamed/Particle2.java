package unnamed;

/**
 * Plain data holder for one falling flower on the title screen.
 */
public final class Particle2 {

    public boolean active;
    public int angle;
    public int radius;
    public int frame;
    public int column;
    public int speed;
    public int x;
    public int y;
    public int tick;
}
