/*
 * A collectible item placed in the world. setItem takes the item's description from the shared
 * text that loadInfo reads, picks an icon strip for the type, and positions the icon above the
 * given point. draw is called every frame: while the item is shown, it bobs and animates the icon,
 * checks whether it overlaps the player, and applies the item's effect on contact. After most
 * pickups, draw switches to a short sequence of shrinking white vertical beams and then
 * deactivates the item. Icons are kept in static fields of GameScreen, so all items of one type
 * share a single image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 道具效果
 */
public final class ItemEffect {

	/*
	 * 属性
	 */
	private  boolean active; // 是否激活
	/**
	 * While true, draw animates the icon and checks for pickup; once false, draw plays the beam
	 * sequence.
	 */
	private boolean shown;//是否显示
	private byte itemType;// 道具的类型
	private int posX;// X坐标
	private int posY;// Y坐标
	private  String text;//提示文字
	private int value;//值
	/**
	 * Index of the column currently shown from the icon strip.
	 */
	private  int frame;// 循环帧号
	/**
	 * During the icon phase it alternates between 0 and 1 to pace frame changes; after pickup it
	 * counts the steps of the beam sequence.
	 */
	private int stepCounter;//步进计数
	/**
	 * Runs from 0 to 9 and selects the vertical bobbing offset.
	 */
	private int animIndex;//上下浮动动画序号
	private  Image icon;// 图标
	private int iconWidth;//图片宽度
	private int iconHeight;//图片高度
	/**
	 * Type 15 uses mode 1 and every other type uses mode 0; this decides how the strip is drawn.
	 */
	private byte mode;//模式
	/**
	 * Number of equal-width frames in the icon image: 2 by default and 4 for type 15.
	 */
	private int frameTotal;//总帧数
	/**
	 * Increased on every shown draw and used modulo 4 to step the marker cell above the icon.
	 */
	private int blinkTimer = 0;
	
	
	/**
	 * Shared by all items. Each item's description sits between "[n]" and the next "!!" after it.
	 */
	private static String itemInfo;
	
	
	/*
	 * 读取道具信息
	 */
	public final static void loadInfo(){
		try {
			itemInfo=TextFiles.readText("/info_item.bmt");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 清除信息
	 */
	public final static void clearInfo(){
		// After this, loadInfo has to run again before the next setItem, because setItem reads its
		// text from this field.
		itemInfo=null;
	}
	
	/*
	 * 设置道具
	 */
	public final void setItem(byte itemType, int itemValue, int x, int y) {
		this.itemType = itemType;
		// These defaults hold for types 0 to 14; type 15 overrides them below.
		mode = 0;
		frameTotal = 2;
		this.value =itemValue;
		frame=0;
		stepCounter=0;
		text="";
		// 加载图片
		switch (this.itemType) {
			case 0:
				if (GameScreen.niekongcaoIcon == null) {
					GameScreen.niekongcaoIcon = GameScreen.loadImageFromPath("res_item.bmi","item_niekongcao");
				}
				icon = GameScreen.niekongcaoIcon;	
				text=GameUtil.substringBetween(itemInfo, "[0]", "!!",0);
				break;
			case 1: //龙鱼碎片 
				if (GameScreen.longyusuipianIcon == null) {
					GameScreen.longyusuipianIcon = GameScreen.loadImageFromPath("res_item.bmi","item_longyusuipian");
				}
				icon = GameScreen.longyusuipianIcon;	
				text=GameUtil.substringBetween(itemInfo,  "[1]", "!!",0);
				break;
			case 2: //冷家晶 
				if (GameScreen.lengjiajingIcon == null) {
					GameScreen.lengjiajingIcon = GameScreen.loadImageFromPath("res_item.bmi","item_lengjiajing");
				}
				icon = GameScreen.lengjiajingIcon;
				text=GameUtil.substringBetween(itemInfo,  "[2]","!!" ,0);
				break;
			case 3: //玲珑香包 
				if (GameScreen.linglongxiangbaoIcon == null) {
					GameScreen.linglongxiangbaoIcon = GameScreen.loadImageFromPath("res_item.bmi","item_linglongxiangbao");
				}
				icon = GameScreen.linglongxiangbaoIcon;
				text=GameUtil.substringBetween(itemInfo,  "[3]", "!!",0);
				break;
			case 4: //戒念石 
				if (GameScreen.jineshiIcon == null) {
					GameScreen.jineshiIcon = GameScreen.loadImageFromPath("res_item.bmi","item_jineshi");
				}
				icon = GameScreen.jineshiIcon;
				text=GameUtil.substringBetween(itemInfo,  "[4]", "!!",0);
				break;
			case 5: //伏龙刀法 
				if (GameScreen.fulongdaofaIcon == null) {
					GameScreen.fulongdaofaIcon = GameScreen.loadImageFromPath("res_item.bmi","item_fulongdaofa");
				}
				icon = GameScreen.fulongdaofaIcon;
				text=GameUtil.substringBetween(itemInfo,  "[5]","!!" ,0);
				break;
			case 6: //灵蛋 
				if (GameScreen.lingdanIcon == null) {
					GameScreen.lingdanIcon = GameScreen.loadImageFromPath("res_item.bmi","item_lingdan");
				}
				icon = GameScreen.lingdanIcon;
				text=GameUtil.substringBetween(itemInfo,"[6]", "!!",0);
				break;
			case 7: //十月瘴
				if (GameScreen.shiyuezhanIcon == null) {
					GameScreen.shiyuezhanIcon = GameScreen.loadImageFromPath("res_item.bmi","item_shiyuezhan");
				}
				icon = GameScreen.shiyuezhanIcon;
				text=GameUtil.substringBetween(itemInfo,"[7]", "!!",0);
				break;
			case 8: //十角龙 
				if (GameScreen.shijiaolongIcon == null) {
					GameScreen.shijiaolongIcon = GameScreen.loadImageFromPath("res_item.bmi","item_shijiaolong");
				}
				icon = GameScreen.shijiaolongIcon;
				text=GameUtil.substringBetween(itemInfo, "[8]", "!!", 0);
				break;
			case 9:
				if (GameScreen.langtaotianIcon == null) {
					GameScreen.langtaotianIcon = GameScreen.loadImageFromPath("res_item.bmi","item_langtaotian");
				}
				icon = GameScreen.langtaotianIcon;
				text=GameUtil.substringBetween(itemInfo,"[9]", "!!",0);
				break;
			case 10: //逆天刀
				if (GameScreen.nitiandaoIcon == null) {
					GameScreen.nitiandaoIcon = GameScreen.loadImageFromPath("res_item.bmi","item_nitiandao");
				}
				icon = GameScreen.nitiandaoIcon;
				text=GameUtil.substringBetween(itemInfo,"[10]", "!!",0);
				break;
			case 11: //包子
				if (GameScreen.baoziIcon == null) {
					GameScreen.baoziIcon = GameScreen.loadImageFromPath("res_item.bmi","item_baozi");
				}
				icon = GameScreen.baoziIcon;
				// Types 11 to 15 append the value and 点 to the description; for example, a value
				// of 50 gives "...50点".
				text=GameUtil.substringBetween(itemInfo,"[11]", "!!",0)+value+"点";
				break;
			case 12://人参
				if (GameScreen.renshenIcon == null) {
					GameScreen.renshenIcon = GameScreen.loadImageFromPath("res_item.bmi","item_renshen");
				}
				icon = GameScreen.renshenIcon;
				text=GameUtil.substringBetween(itemInfo,"[12]", "!!",0)+value+"点";
				break;
			case 13:
				if (GameScreen.jiuziputiIcon == null) {
					GameScreen.jiuziputiIcon = GameScreen.loadImageFromPath("res_item.bmi","item_jiuziputi");
				}
				icon = GameScreen.jiuziputiIcon;
				text=GameUtil.substringBetween(itemInfo,"[13]", "!!",0)+value+"点";
				break;
			case 14://千年灵芝
				if (GameScreen.qiannianlingzhiIcon == null) {
					GameScreen.qiannianlingzhiIcon = GameScreen.loadImageFromPath("res_item.bmi","item_qiannianlingzhi");
				}
				icon = GameScreen.qiannianlingzhiIcon;
				text=GameUtil.substringBetween(itemInfo,"[14]", "!!",0)+value+"点";
				break;
			case 15://元气迹
				if (GameScreen.yuanqijiIcon == null) {
					GameScreen.yuanqijiIcon = GameScreen.loadImageFromPath("res_item.bmi","item_yuanqiji");
				}
				icon = GameScreen.yuanqijiIcon;
				text=GameUtil.substringBetween(itemInfo,"[15]", "!!",0)+value+"点";
				// Type 15 cycles through all four frames of its strip in mode 1.
				mode = 1;
				frameTotal = 4;
				break;
		}
		// The frame width is the image width divided by the frame count; a 64-pixel-wide image
		// with 2 frames gives 32.
		iconWidth = icon.getWidth() / frameTotal;
		iconHeight = icon.getHeight();
		// The icon is centred horizontally on x, and its top sits 1.5 icon heights above y. With a
		// height of 20, posY is y-30, so the bottom edge is 10 pixels above y.
		posX = x - iconWidth / 2;
		posY = y - (iconHeight / 2) * 3;
		// This also sets shown, so the item starts in the icon phase.
		setActive(true);
	}

	/*
	 * 激活道具
	 */
	public final void setActive(boolean flag) {
		
		// Every call puts the item back into the icon phase. Deactivating also drops the icon and
		// the text.
		active = flag;
		shown = true;
		if (!flag) {
			text=null;
		    icon=null;
		}
	}


	/*
	 * 道具是否激活
	 */
	public final boolean isActive() {
		return active;
	}

	/*
	 * 更新 ，渲染
	 */
	public final void draw(Graphics g) {
		 if (shown)
	        {
	            int offsetY = 0;
	          // Over animIndex 0 to 9 the offsets are 0,1,2,3,4,5,4,3,2,1, so the icon rises 5
	          // pixels and sinks back over ten draws.
	          switch(animIndex) {
	            case 0: 
	            	offsetY = 0; 
	            	break;
	            case 1:
	            	offsetY = 1;
	            	break;
	            case 2: 
	            	offsetY = 2; 
	            	break;
	            case 3:
	            	offsetY = 3;
	            	break;
	            case 4:
	            	offsetY = 4;
	            	break;

	            case 5: 
	            	offsetY = 5; 
	            	break;
	            case 6 :
	            	offsetY = 4;
	            	break;
	            case 7: 
	            	offsetY = 3; 
	            	break;
	            case 8:
	            	offsetY = 2;
	            	break;
	            case 9: 
	            	offsetY = 1; 
	            	break;
	            }
	            /*闪烁ui动画*/
	            Sprites.draw(g, null, World.toScreenX(posX)+iconWidth/2-4, World.toScreenY(posY)-iconHeight, blinkTimer%4*9, 0, 9, 24);
	            
	            blinkTimer++;
	            animIndex++;
	            if(animIndex > 9) {
	              animIndex = 0;
	            }
	            
	            
	            switch(mode) {
	            case 0: 
	            	// In mode 0, column 0 is drawn only while frame is 0, and column 1 is drawn on
	            	// every call on top of it, so the two-frame strip flickers between the layered
	            	// and the single image.
	            	if (frame == 0) {
	            		Sprites.draw(g, icon, World.toScreenX(posX), World.toScreenY(posY)-offsetY, 0, 0,iconWidth,iconHeight);
	            	}
	            	Sprites.draw(g, icon, World.toScreenX(posX), World.toScreenY(posY)-offsetY,iconWidth,0,iconWidth,iconHeight);
	            	// frame advances on every second draw, because stepCounter alternates 0, 1, 0
	            	// and so on.
	            	if (stepCounter == 1) {
	            		frame++;
	            		if(frame > frameTotal - 1) {
	            			frame =0 ;
	            		}
	            		stepCounter = 0;
	            	} else {
	            		stepCounter =stepCounter+1;
	            	}
	            	break;
	            case 1: 
	            	
	            	// frame times iconWidth selects the column. With 4 frames advancing every
	            	// second draw, one full cycle takes 8 draws.
	            	Sprites.draw(g, icon, World.toScreenX(posX), World.toScreenY(posY)-offsetY, frame*iconWidth,0,iconWidth,iconHeight);
	            	if (stepCounter == 1) {
	            		frame++;
	            		if(frame > frameTotal - 1) {
	            			frame =0 ;
	            		}
	            		stepCounter = 0;
	            	} else {
	            		stepCounter =stepCounter+1;
	            	}
	            	break;
	            }
	           
	            // 道具的包围盒
	            int left = posX;
	            // The box is in world coordinates. It is converted to screen coordinates before
	            // the test, because the player's edges are compared as screen values.
	            int right = left + iconWidth;
	            int top = posY;
	            int bottom = posY + iconHeight;
	            if(World.player.left <= World.toScreenX(right) && World.player.right >= World.toScreenX(left) && World.player.top <= World.toScreenY(bottom) && World.player.bottom >= World.toScreenY(top))
	            {
	                switch(itemType) {
	                case 0: 
	                	// Types 0 and 6 set both entries of their level row to 1 and their
	                	// progress to 200.
	                	GameScreen.levels[0][0]=1;
	                	GameScreen.levels[0][1]=1;
	                	GameScreen.levelProgress[0] = 200;
	                	GameScreen.loadInfoText(itemType);
	                	GameScreen.showMessage(text);
	                    World.showPopup(posX + ((right - left) / 2), (posY - (bottom - top)) + 10);
	                    shown = false;
	                    return;
	                case 1: 
	                case 5: 
	                case 7:
	                case 8: 
	                case 9: 
	                case 10: 
	                	
	                
	                	GameScreen.setArrowVisible(true);
	                	// The second level entry only goes up while the result stays at most 3; at
	                	// 3 it stays unchanged, but the message and popup still appear.
	                	if(GameScreen.levels[itemType][1]+1<=3) {
	
	                		GameScreen.levels[itemType][1]++;
		                	GameScreen.levelProgress[itemType]=0;
	                		GameScreen.loadInfoText(itemType);
		                   
	                	}
	                	GameScreen.showMessage(text);
		                World.showPopup(posX + ((right - left) / 2), (posY - (bottom - top)) + 10);
		                // stepCounter is reset so the beam sequence starts from its first step.
		                stepCounter =0;
		                shown = false;
		                return;
	                case 2://2:冷家晶
	                case 3://3:玲珑香包
	                case 4://4:戒念石
	                	GameScreen.setArrowVisible(true);
	                	// Types 2 to 4 raise the level with no cap and show no popup.
	                	GameScreen.levels[itemType][1]++;
	                	GameScreen.levelProgress[itemType]=0;
	                	GameScreen.showMessage(text);
	                	shown = false;
	                	return;
	                case 6://6:灵蛋
	                	GameScreen.levels[6][0]=1;
	                	GameScreen.levels[6][1]=1;
	                	
	                	GameScreen.levelProgress[6] = 200;
	                	GameScreen.loadInfoText(itemType);
	                	GameScreen.showMessage(text);
	                    World.showPopup(posX + ((right - left) / 2), (posY - (bottom - top)) + 10);
	                    shown = false;
	                    return;
	                case 11://包子
	                	// Health is capped at maxHp. For example, with health 80, maxHp 100 and a
	                	// value of 50, health becomes 100.
	                	if(World.player.health+value<World.player.maxHp){
	                		World.player.health+=value;
	                	}else{
	                		World.player.health+=(World.player.maxHp-World.player.health);
	                	}
	                	// Types 11 and 12 break out to the shared tail after the switch. Because
	                	// it calls setActive(false) directly, they skip the beam sequence.
	                	break;
	                case 12://人参
	                	// The stored value is replaced by 300 before the energy is capped at
	                	// maxEnergy the same way as health.
	                	value=300;
	                	if(World.player.energy+value<World.player.maxEnergy){
	                		World.player.energy+=value;
	                	}else{
	                		World.player.energy+=(World.player.maxEnergy-World.player.energy);
	                	}
	                	break;
	                case 13:
	                	// This raises the maximum and the current health together and widens the
	                	// bar by a fifth of the value; a value of 100 adds 20.
	                	World.player.maxHp+=value;	                	
	                	World.player.health+=value;
	                	GameScreen.hpBarExtra+=(this.value/5);
	                	GameScreen.showMessage(text);
                    	shown= false;
                    	return;
	                case 14://千年灵芝
	                	World.player.maxEnergy+=value;  
                    	World.player.energy+=value;
                    	GameScreen.energyBarExtra+=(this.value/5);
                    	GameScreen.showMessage(text);
                    	shown= false;
                    	return;
	                case 15://元气迹
	                	// The value is added to the pending experience instead of being applied
	                	// directly.
	                	GameScreen.pendingXp+=value;
	                	World.showPopup(posX + ((right - left) / 2), (posY - (bottom - top)) + 10);
	                	GameScreen.showMessage(text);
	                	stepCounter=0;
	                	shown= false;
	                	return;
	                }
	             
	                GameScreen.loadInfoText(itemType);
                	GameScreen.showMessage(text);
	                World.showPopup(posX + ((right - left) / 2), (posY - (bottom - top)) + 10);
	                setActive(false);
	            }
	            // Returning here keeps the beam code for the post-pickup phase only.
	            return;
	        }
	        //白色
	        g.setColor(0xffffff);
	        // 1.5 icon heights below posY is the y that was given to setItem, so the beams run
	        // from the top of the screen down to that point.
	        int lineHeight = World.toScreenY(this.posY) + (iconHeight / 2) * 3;
	        
	            // Steps 1 to 8 each draw a pattern of white bars around the icon's centre,
	            // narrowing to a single 3-pixel bar. Steps 2 and 3 share a pattern, and step 0
	            // draws nothing. Step 9 ends the sequence.
	            switch(stepCounter) {
	                         case 1:
	                         g.fillRect((World.toScreenX(posX) - 13) + (iconWidth / 2), 0, 1, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 10) + (iconWidth / 2), 0, 3, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 3) + (iconWidth / 2), 0, 6, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 9) + (iconWidth / 2), 0, 3, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 12) + (iconWidth / 2), 0, 1, lineHeight);
	                         break;
	                         case 2:
	                         case 3: 
	                         g.fillRect((World.toScreenX(posX) - 21) + (iconWidth / 2), 0, 1, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 18) + (iconWidth / 2), 0, 2, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 13) + (iconWidth / 2), 0, 5, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 4) + (iconWidth / 2), 0, 7, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 7) + (iconWidth / 2), 0, 5, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 15) + (iconWidth / 2), 0, 2, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 20) + (iconWidth / 2), 0, 1, lineHeight);
	                         break;
	                         case 4:
	                         g.fillRect((World.toScreenX(posX) - 13) + (iconWidth / 2), 0, 1, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 10) + (iconWidth / 2), 0, 3, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 3) + (iconWidth / 2), 0, 6, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 17) + (iconWidth / 2), 0, 3, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 12) + (iconWidth / 2), 0, 1, lineHeight);
	                         break;
	                         case 5:
	                         g.fillRect((World.toScreenX(posX) - 6) + (iconWidth / 2), 0, 1, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 2) + (iconWidth / 2), 0, 4, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 5) + (iconWidth / 2), 0, 1, lineHeight);
	                         break;
	                         case 6:
	                         g.fillRect((World.toScreenX(posX) - 4) + (iconWidth / 2), 0, 1, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 1) + (iconWidth / 2), 0, 3, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 4) + (iconWidth / 2), 0, 1, lineHeight);
	                         break;
	                         case 7:
	                         g.fillRect((World.toScreenX(posX) - 3) + (iconWidth / 2), 0, 1, lineHeight);
	                         g.fillRect((World.toScreenX(posX) - 1) + (iconWidth / 2), 0, 1, lineHeight);
	                         g.fillRect((World.toScreenX(posX) + 1) + (iconWidth / 2), 0, 1, lineHeight);
	                         break;
	                         case 8:
	                         g.fillRect((World.toScreenX(posX) - 1) + (iconWidth / 2), 0, 3, lineHeight);
	                         break;
	                         case 9: 
	                        	 stepCounter = 0;
	                        	 // Deactivating also sets shown back to true, so this is the last
	                        	 // beam draw.
	                        	 setActive(false);
	                        	 return;
	            }  
	 
	         stepCounter++; 
	}

	/*
	 * 重置
	 */
	public final void reset() {
		// Drops the icon and the text but keeps the active flag unchanged.
		icon=null;
		text=null;
	}
}
