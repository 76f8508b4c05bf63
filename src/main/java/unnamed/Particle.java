package unnamed;

/**
 * Plain data holder for one death-dust particle, moving out from its origin at an angle.
 */
public final class Particle {

    public int x;
    public int y;
    public int angle;
    public int distance;
    public int size;
    public int speed;
    public int tick;
    public int shrinkDelay;
}
