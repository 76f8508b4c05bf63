package unnamed;

/**
 * 物品记录类
 */
public final class ItemRecord
{
	/**
	 * A plain data record. All fields are public and it has no behavior.
	 */
	public int	itemId;
	public int	count;
	public boolean unlocked;
	public int	cost;
	public int	level;
}
