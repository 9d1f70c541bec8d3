/*
 * Holds the screen-space state shared by drawn game pieces: a hit box that follows a bottom-centre
 * anchor, a frame sheet with one row per sequence and one column per step, facing, mirroring and
 * an alive flag. Call setBox before setScreenPosition, because the edges are computed from the
 * four extents only when the anchor is set. Call setAnimation before stepCount, showStep,
 * atLastStep or draw, since all of them read the unit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/*
 * 游戏对象：Creature 与 Actor 的基类
 */
public class GameObject {

	public byte kind;//种类
	public GameObject owner;//发出者
	public int left;//屏幕包围盒
	public int right;
	public int top;
	public int bottom;
	public int hitOffsetX;//包围盒向左
	public int hitWidth;//包围盒向右
	public int hitHeight;//包围盒向上
	private int hitDepth;//包围盒向下
	public int actionTime;//动作计时

	private Unit unit;//动画
	private int sequence;//序列
	private int step;//步
	private int screenX;//屏幕锚点(脚下)
	private int screenY;
	private boolean facingLeft;
	private boolean flipped;//镜像
	private boolean alive;//是否在场

	/**
	 * Extents are distances from the anchor: l to the left, r to the right, up above and down
	 * below.
	 */
	public final void setBox(int l, int r, int up, int down)
	{
		hitOffsetX = l;
		hitWidth = r;
		hitHeight = up;
		hitDepth = down;
	}

	/*
	 * 设置屏幕锚点，并更新包围盒
	 */
	public final void setScreenPosition(int x, int y)
	{
		screenX = x;
		screenY = y;
		// Example: anchor (100, 200) with box (10, 10, 44, 0) gives left 90, right 110, top 156
		// and bottom 200.
		left = x - hitOffsetX;
		right = x + hitWidth;
		top = y - hitHeight;
		bottom = y + hitDepth;
	}

	public final void setAnimation(Unit unit)
	{
		this.unit = unit;
		sequence = 0;
		step = 0;
	}

	public final void setFrame(int sequence)
	{
		this.sequence = sequence;
		step = 0;
	}

	public final int currentFrame()
	{
		return sequence;
	}

	public final int stepCount()
	{
		return unit.steps[sequence];
	}

	public final void showStep()
	{
		// Wraps to 0 after the last step, so the sequence needs at least one step for the modulo.
		step = (step + 1) % stepCount();
	}

	public final boolean atLastStep()
	{
		// With 4 steps this is true only when step is 3.
		return step + 1 >= stepCount();
	}

	public final void resetSteps()
	{
		step = 0;
	}

	public final void setFacing(boolean left)
	{
		facingLeft = left;
	}

	public final boolean facingLeft()
	{
		return facingLeft;
	}

	public final void setFlipped(boolean flipped)
	{
		this.flipped = flipped;
	}

	public final boolean isFlipped()
	{
		return flipped;
	}

	/*
	 * 在场或离场
	 */
	public final void setAlive(boolean alive)
	{
		this.alive = alive;
	}

	public final boolean isAlive()
	{
		return alive;
	}

	/*
	 * 包围盒是否相交
	 */
	public final boolean collidesWith(GameObject o)
	{
		// Edges are inclusive, so boxes that only share an edge count as touching.
		return left <= o.right && right >= o.left && top <= o.bottom && bottom >= o.top;
	}

	/*
	 * 与扩大 margin 后的包围盒至少重叠 w×h
	 */
	public final boolean collidesWithin(GameObject o, int margin, int w, int h)
	{
		// Own box is grown by margin on every side before intersecting; e.g. left 0, right 20,
		// margin 5 against o from 22 to 40 gives min(25,40)-max(-5,22)=3, so only w ≤ 3 passes.
		return Math.min(right + margin, o.right) - Math.max(left - margin, o.left) >= w
			&& Math.min(bottom + margin, o.bottom) - Math.max(top - margin, o.top) >= h;
	}

	/*
	 * 画当前步：底部居中于锚点，朝左与镜像相异时翻转
	 */
	public final void draw(Graphics g)
	{
		int w = unit.frameWidth;
		int h = unit.frameHeight;
		// The source column is the step and the row is the sequence; the mirror is applied only
		// when facingLeft and flipped differ.
		g.drawRegion(unit.sheet, step * w, sequence * h, w, h, facingLeft != flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
