package unnamed;

/**
 * Plain data holder for one sliding slot of the city command column.
 */
public final class Marcher {

    public int x;
    public int y;
    public int targetX;
    public int speed;
}
