package unnamed;

/**
 * Plain data holder for one entry of the battle depth sort.
 */
public final class DrawSlot {

    public int depth;
    public int entityIndex;
}
