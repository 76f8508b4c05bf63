package unnamed;

/**
 * 物品记录类
 */
public final class ItemRecord
{
	/**
	 * A plain data record for one combo popup. All fields are public and it has no behavior.
	 */
	public int	x;
	public int	y;
	public boolean active;
	public int	value;
	public int	offset;
}
