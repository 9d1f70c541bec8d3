/**
 * Plain data holder with public fields and no checks. amount is a short, -32768..32767.
 */
public final class  Record{
	public   byte stage;//关卡
	public   byte slot;//路段
	public   byte rarity;
	public   byte type;//类型

	public   short amount;//数量
	
}
