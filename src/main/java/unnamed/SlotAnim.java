package unnamed;

/**
 * Plain data holder for one stat change arrow: the change and its bob offset.
 */
public final class SlotAnim {

    public int value;
    public int offset;
}
