/*
 * Plain mutable holder for an active flag, an x, y position and a size.
 */
package unnamed;

public final class Box {

    public boolean active;
    public int x;
    public int y;
    public int size;
}
