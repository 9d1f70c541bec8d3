/*
 * 角色：英雄与怪物
 * 状态：0 站立，1 行走，5 死亡，6 受伤，18 施法
 */
public final class Actor extends GameObject {

	public int state;//状态
	public boolean ready;//可被击中，听从按键
	public int health;
	public int maxHp;
	public int energy;
	public int maxEnergy;
	public boolean dead;//被杀：下次更新时死亡
	public int targetX;//reset() 放置的位置
	public int targetY;
	public int posX;//世界坐标(脚下)
	public int posY;
	private int speedY;//垂直速度

	/*
	 * 设置状态，动作计时归零
	 */
	public final void setAction(byte s)
	{
		state = s;
		// Resetting the timer restarts the hurt-recovery and attack countdowns in update for each
		// new state.
		actionTime = 0;
		switch (s)
		{
		case 1:
			setFrame(1);
			break;
		case 5:
			setFrame(2);
			break;
		case 6:
			setFrame(3);
			break;
		case 18:
			setFrame(4);
			break;
		default:
			setFrame(0);
			break;
		}
	}

	public final void setState(int s, boolean ready)
	{
		setAction((byte) s);
		this.ready = ready;
	}

	/*
	 * 回到 (targetX,targetY)，站立，可行动
	 */
	public final void reset()
	{
		posX = targetX;
		posY = targetY;
		speedY = 0;
		dead = false;
		// dead is cleared first, so the next update does not force the death state.
		setState(0, true);
	}

	/*
	 * 跳跃：只能在地面上起跳
	 */
	public final void jump()
	{
		if (onGround())
		{
			// fall moves one pixel per unit of speed and adds 3 each frame, so a jump rises
			// 18+15+12+9+6+3 = 63 pixels.
			speedY = -18;
		}
	}

	/*
	 * 每帧更新：行走、怪物追击与攻击、受伤恢复、重力
	 */
	public final void update()
	{
		actionTime++;
		if (dead && state != 5)
		{
			// State 5 is entered once and clears ready.
			setState(5, false);
		}
		switch (state)
		{
		case 0:
		case 1:
			if (this != World.player)
			{
				chase();
			}
			if (state == 1)
			{
				moveX(this == World.player ? 6 : 3);
			}
			break;
		case 6://受伤
			// actionTime is reset to 0 and raised at the start of each update, so the actor
			// recovers on the fourth update after being hurt.
			if (actionTime > 3)
			{
				setState(0, true);
			}
			break;
		}
		fall();
		// A dead actor freezes on its last animation step.
		if (state != 5 || !atLastStep())
		{
			showStep();
		}
	}

	/*
	 * 怪物：走向英雄，靠近后发出攻击(种类14)
	 */
	private void chase()
	{
		int gap = World.player.posX - posX;
		setFacing(gap < 0);
		// Beyond 40 pixels the monster walks; within that range it stands and attacks.
		if (gap > 40 || gap < -40)
		{
			if (state != 1)
			{
				setAction((byte) 1);
			}
			return;
		}
		if (state != 0)
		{
			setAction((byte) 0);
		}
		// setAction(0) resets actionTime, so an attack fires every 26th frame while the monster is
		// in range.
		if (actionTime > 25 && World.player.isAlive())
		{
			Creature attack = World.launch((byte) 14, posX, posY - 20, (byte) 0, facingLeft(), this);
			if (attack != null)
			{
				attack.setAttack(GameUtil.randomInt(3));
			}
			setAction((byte) 0);
		}
	}

	/*
	 * 朝面向行走，墙与地图边缘挡住
	 */
	private void moveX(int distance)
	{
		int dx = facingLeft() ? -1 : 1;
		for (int i = 0; i < distance; i++)
		{
			// The probe pixel sits just outside the leading edge of the hitbox.
			int x = dx < 0 ? posX - hitOffsetX - 1 : posX + hitWidth;
			if (x < 0 || x >= World.map.width)
			{
				return;
			}
			// Checks every tile row that the hitbox spans, from posY-hitHeight to posY-1.
			for (int row = (posY - hitHeight) / 24; row <= (posY - 1) / 24; row++)
			{
				if (World.map.hasTile((byte) 0, (byte) 1, x / 24, row))
				{
					return;
				}
			}
			posX += dx;
		}
	}

	/*
	 * 重力：落在实心(1)或从上方落在平台(32)上，头顶碰到实心停止上升
	 */
	private void fall()
	{
		int dy = speedY < 0 ? -1 : 1;
		// Moving one pixel at a time stops the actor at the first blocking tile instead of passing
		// through it.
		for (int i = speedY * dy; i > 0; i--)
		{
			if (dy < 0 ? posY - hitHeight - 1 < 0 || touches(posY - hitHeight - 1, (byte) 1) : onGround())
			{
				speedY = 0;
				break;
			}
			posY += dy;
		}
		if (onGround())
		{
			speedY = 0;
		}
		else if (speedY < 16)
		{
			speedY += 3;
		}
	}

	private boolean onGround()
	{
		// Below the last row counts as ground. A platform holds the actor only within 2 pixels of
		// the tile top, so an actor rising through it is not caught.
		return posY / 24 >= World.map.rows() || touches(posY, (byte) 1) || (posY % 24 < 2 && touches(posY, (byte) 32));
	}

	/*
	 * 包围盒下的一行图块中是否有该类型
	 */
	private boolean touches(int y, byte type)
	{
		// Columns span the hitbox from posX-hitOffsetX to posX+hitWidth-1.
		for (int col = (posX - hitOffsetX) / 24; col <= (posX + hitWidth - 1) / 24; col++)
		{
			if (World.map.hasTile((byte) 0, type, col, y / 24))
			{
				return true;
			}
		}
		return false;
	}
}
