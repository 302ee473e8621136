/*
 * Reads the optional SMS payment setup and its text into static state. initGame takes Loader-State
 * from the JAD and, when it is 1 or 2, has loadImage parse the bundled data file into flagBytes,
 * dataStrings and a splash image, then turns those into display flags, service phone, time limit,
 * about text and score settings and builds the SmsPaymentScreen. drawMenu later shows that
 * screen's purchase text through the shared pager. Both file readers use 2-byte little-endian
 * length prefixes (readShort) and UTF-8 text (readString).
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import game.lib.world.GameState;
import game.lib.core.ColorTable;
import game.lib.core.ScreenGraphics;

public class GameLoader {
	static SmsPaymentScreen engine;
	static ColorTable pager = new ColorTable();
	static String gameCode = "001"; //请修改产品ID
	static String modelCode = "N73"; //请跟产品模版名称一致
	static String resourcePrefix = "xxg"; //SMC,SMT资源的文件名
	static String dataPath = "/sms.dat";//SMS图文信息文件名
	
	//从文件读取的数据
	static String gameTitle = "残月舞救赎"; //游戏名称
	static byte state = 0;
	static byte returnState;
	static final byte STATE_INIT = 0, STATE_READY = 1, STATE_DONE = 2;
	static boolean showRankEntry, showServicePhone = false;
	static String servicePhone = "", dataStrings[]; //客服电话，字符串列表
	static String defaultName, aboutText = ""; //关于页面显示文字
	static int timeLimit = 0;
	static int initialScore = 0, bonusScore = 0, maxLevel = 0;
	
	/**
	 * Computed once at class load; updateScreenMode recomputes it if swapKeys changes.
	 */
	static int screenMode = GameScreen.swapKeys
	    ? SmsPaymentScreen.BUTTONS_ONEX
	    : SmsPaymentScreen.BUTTONS_TWOX;
	static byte flagBytes[];
	static byte dataFlag = 0;
	static Image splashImage, coverImage;
	
	public static void updateScreenMode() {
			screenMode = GameScreen.swapKeys
			? SmsPaymentScreen.BUTTONS_ONEX
			: SmsPaymentScreen.BUTTONS_TWOX;
			System.out.println("SEGame.SE_KEY_PRO==" +GameScreen.swapKeys+ "      "+12);
	}
	
	static void initGame(MIDlet midlet, Display display, Displayable menu) {
		int[] colorPalette = {0xFFFFFF, 0xFFFFFF, 0xFFFF00, 0x00FF00, 0x0000FF};
		// The JAD's Loader-State (0 free, 1 SMS, 2 SMS with extra title entries); otherwise 0.
		String loaderState = midlet.getAppProperty("Loader-State");
		// Any other value, or a missing property, leaves state as it was, 0 at class load.
		if ("1".equals(loaderState) || "2".equals(loaderState)) {
			state = (byte) (loaderState.charAt(0) - '0');
		}
		//menu颜色初始化
		ColorTable.apply(GameCanvas.fontRenderer, colorPalette);
		updateScreenMode();
		if (state == STATE_DONE) {
		}
		if (state != STATE_INIT) { //处理SMS
			// loadImage fills flagBytes and dataStrings as a side effect, so it must run before
			// the reads below.
			splashImage = loadImage(dataPath);//读取DAT数据文件
			
			// A zero flag byte turns the option on; any other value turns it off.
			if (flagBytes[0] == 0) {
				showRankEntry = true;
			}else {
				showRankEntry = false;
			}
			if (flagBytes[1] == 0) {
				showServicePhone = true;
			}else {
				showServicePhone = false;
			}
			
			// In state 2 defaultName keeps its current value.
			if (state != STATE_DONE) {
				defaultName = dataStrings[0];
			}

			servicePhone = dataStrings[3]; //客服电话

			// Slots 4 to 7 must hold decimal integers, or parseInt throws NumberFormatException
			// out of initGame.
			timeLimit = Integer.parseInt(dataStrings[4]);
			
			engine = new SmsPaymentScreen();
			System.out.println("dddddddddddddddddddddd");
			// Resource names come from resourcePrefix, and the screen size is GameState's at this
			// moment.
			engine.init(midlet, gameCode, modelCode, resourcePrefix + ".smc2",
			    resourcePrefix + ".smt2", servicePhone, showServicePhone, timeLimit,
			    screenMode, GameState.screenWidth, GameState.screenHeight);
			engine.setTextAlign(0xFFFFFF);
			if (engine.canSendSms()) {
			}

			aboutText = "游戏名称：#r" + gameTitle + "#r代理发行：#r" + dataStrings[2]
			    + "#r内容提供：#r星河游戏工作室#r客服电话："
			    + dataStrings[3] + "#r客服邮箱：" + dataStrings[8];

			initialScore = Integer.parseInt(dataStrings[5]);
			bonusScore = Integer.parseInt(dataStrings[6]);
			maxLevel = Integer.parseInt(dataStrings[7]);
		}
	}

	static Image loadImage(String filename) { //读取图文信息
		Image tempimg = null;//若为空则没有保存图片
		byte[] mapMemory = null;
		int numString = 9; //从文件读取字符串数据
		dataStrings = new String[numString];
		// Both arrays are replaced first, so after a failed read the slots not reached stay null
		// or zero.
		flagBytes = new byte[2];
		try {
			// Layout: two flag bytes, nine records of a 2-byte length and that many UTF-8 bytes,
			// then one more length and the image bytes.
			DataInputStream is = new DataInputStream(GameLoader.class.getResourceAsStream(filename));
			byte[] tempb = new byte[1];
			is.readFully(tempb);
			flagBytes[0] = tempb[0];
			is.readFully(tempb);
			flagBytes[1] = tempb[0];
			for (int i = 0; i < numString; i++) { //读取所有文字
				byte[] tmp2 = new byte[2]; //长度为short
				//读取Data数据的长度
				is.readFully(tmp2);
				// A length of 32768 or more reads back negative, so the allocation throws and the
				// catch ends the read.
				short lenData = readShort(tmp2); //获取Data数据的长度
				mapMemory = new byte[lenData];
				is.readFully(mapMemory); //读取Data数据
				//将数据读入到字符串里
				dataStrings[i] = readString(mapMemory);
				System.out.println("data=" + dataStrings[i]);
			}
			//==========读取图片
			//=====读取Image数据的长度
			byte[] tmp2 = new byte[2];
			is.readFully(tmp2);
			short lenData = readShort(tmp2); //获取Image数据的长度
			// Zero length means no image; tempimg stays null.
			if (lenData != 0) {
				//长度为0时就是没图片
				mapMemory = new byte[lenData];
				is.readFully(mapMemory); //读取Image数据
				tempimg = Image.createImage(mapMemory, 0, mapMemory.length);
			}
			is.close();
			is = null;
			mapMemory = null;
			tmp2 = null;
			System.gc();
		}
		catch (Exception e) {
			// Failures, including a missing resource, are only logged; callers see the fields read
			// so far and a null image.
			System.out.println("LoadData:" + e.toString());
			e.printStackTrace();
		}
		return tempimg;
	}

	public static void loadStrings(String filename) { //读取图文信息
		int numString = 0; //从文件读取字符串数据
		byte[] mapMemory = null;
		int j = 0;
		try {
			DataInputStream is = new DataInputStream(GameLoader.class.getResourceAsStream(filename));
			byte[] tmp2 = new byte[2]; //长度为short
			//读取字符串个数
			is.readFully(tmp2);
			// dataStrings is replaced only after the count is read, so an early failure leaves the
			// old array in place.
			numString = readShort(tmp2); //获取字符串个数
			dataStrings = new String[numString];
			for (int i = 0; i < numString; i++) { //读取所有文字
				byte[] tmp = new byte[2]; //长度为short
				//读取Data数据的长度
				is.readFully(tmp);
				short lenData = readShort(tmp); //获取Data数据的长度
				mapMemory = new byte[lenData];
				is.readFully(mapMemory); //读取Data数据
				//将数据读入到字符串里
				dataStrings[j] = readString(mapMemory);
				System.out.println("data[i]=" + dataStrings[j]);
				j++;
			}
			is.close();
			is = null;
			mapMemory = null;
			System.gc();
		}
		catch (Exception e) {
			System.out.println("LoadData:" + e.toString());
			e.printStackTrace();
		}
	}

	static void reset() {
	}

	//把ByteArray转换为short
	public static short readShort(byte[] data) {
		int i = 0;
		// Low byte first: {0x10, 0x02} gives 0x0210 = 528, and {0xFF, 0xFF} gives -1 after the
		// cast.
		i = data[i] & 0xff | (data[i + 1] & 0xff) << 8;
		return (short) i;
	}

	//把ByteArray转换为String
	public static String readString(byte[] data) {
		String oString = "";
		try {
			// trim strips leading and trailing characters up to space; on a decode error the empty
			// string is returned.
			oString = new String(data, "UTF-8").trim();
		}
		catch (Exception e) {
			System.out.println("getString:" + e.toString());
		}
		return oString;
	}

	/**
	 * item picks the purchase description; swapKeys exchanges the bottom corners of the two
	 * soft-key labels.
	 */
	static void drawMenu(ScreenGraphics g, int item, boolean swapKeys) {
		g.setRGB(0); //填充背景色
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

		g.setRGB(0xffffff);
		// While the pager is open, the purchase text for this item is laid out into pages;
		// otherwise the current page is drawn along with an "n / total" indicator.
		if (pager.isOpen()) {
			pager.showText(engine.getPurchaseDescription(item),
			    GameState.screenWidth - 30, GameState.screenHeight - 30, false, 0);
		}
		else {
			pager.draw(g, 10, 10);
			if (pager.getPageCount() > 1) {
				g.drawString(pager.getCurrentPage() + " / " + pager.getPageCount(),
				                 GameState.centerX,
				    GameState.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		if (swapKeys) {
			g.drawString("点播", 0, GameState.screenHeight, Graphics.LEFT
			    | Graphics.BOTTOM);
			g.drawString("返回", GameState.screenWidth, GameState.screenHeight,
			    Graphics.RIGHT | Graphics.BOTTOM);
		}
		else {
			g.drawString("返回", 0, GameState.screenHeight, Graphics.LEFT
			    | Graphics.BOTTOM);
			g.drawString("点播", GameState.screenWidth, GameState.screenHeight,
			    Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

}
