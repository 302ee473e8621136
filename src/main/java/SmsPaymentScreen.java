/*
 * Runs an SMS-based in-game purchase: it loads an item catalog and a per-device SMS list from
 * bundled resources, keeps per-item send progress and total spent credits in a record store, and
 * draws a state-driven confirmation screen. init must run first, loading items, then the SMS list,
 * then saved progress. selectItem enters the confirm state; setting state to STATE_SENDING makes
 * the next paint switch to the internal state 100 and start run on a new thread, which sends one
 * message and sets the next state. Paging counters are static, so every instance shares them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import game.lib.core.ScreenGraphics;

public class SmsPaymentScreen implements Runnable {

	/**
	 * Per-item code byte; findMemoIndex matches it against memoNumber to pick the SMS entry (phone
	 * number, message text, fee) the item uses.
	 */
	private byte[] smsCodes;
	/**
	 * Per-item price in credits; dividing it by the entry's fee gives the number of messages
	 * needed.
	 */
	private byte[] prices;
	private String[] descriptions;
	private String[] memo;
	/**
	 * Per-item count of messages already sent for the purchase in progress; reset to 0 when the
	 * purchase completes and persisted as one decimal digit per item.
	 */
	private byte[] sendstatus;
	/**
	 * phoneNumber, feeNumber, memoNumber and memo are parallel arrays filled by loadsmsList; slots
	 * 0 to selectMsg-1 hold loaded entries.
	 */
	private String[] phoneNumber;
	private byte[] feeNumber;
	private byte[] memoNumber;
	/**
	 * Number of SMS list entries loaded so far, which is also the next free slot.
	 */
	private int selectMsg = 0;

	private String deviceModel;
	private String servicePhoneNumber;
	private boolean bShowservicePhoneNumber;
	
	
	/**
	 * Besides these values, paint and run use 100 to mean a message is being sent.
	 */
	public int STATE_IDLE = 0;
	public int STATE_SEND_NEXT_SMS = 1;
	public int STATE_SENDING = 2;
	public int STATE_SEND_FAILED = 3;
	public int STATE_SEND_COMPLETED = 4;
	public int STATE_DELIVER_ACKNOWLEDGED = 5;
	


	public int state = STATE_IDLE; // current state
	


	public static int BUTTONS_ONEX = 0;
	public static int BUTTONS_TWOX = 1;
	public int buttonsMode = BUTTONS_ONEX; // side keys mode
	public int purchaseIndex = -1; // index of purchased item
	public int spentCredits = 0; // amount of credits spent so far
	private int creditLimit = 0; // spending limit (0 or 9999: no limit)
	private int screenWidth;
	private int screenHeight;
	public int buttonIndex = -1;

	private int align = 0;
	public static MIDlet midlet;
	/**
	 * Paging fields shared by all instances: SMS_Line is the wrapped line count of the last drawn
	 * text, SMS_OffsetLine the first line shown, SMS_LinePerPage and SMS_Page the page size and
	 * page count.
	 */
	static int SMS_Line=0;
	static int SMS_Page=0;
	
	static int SMS_OffsetLine=0;
	static int SMS_LinePerPage=0;
	static int SMS_CurrentPage=1;
	public void setTextAlign(int type) {
		align = type;
	}

	/**
	 * Draws the screen for the current state; in state 2 it only starts the sending thread.
	 */
	public void paint(ScreenGraphics g) {
		System.out.println("SMS_State==" + state);
		switch (state) {

		case 1:
			// print info
			g.setClip(0, 0, screenWidth, screenHeight);
			// With the limit reached, sendSms completes the purchase without sending anything, so
			// this text offers the item for free.
			if (isLimitReached()) {
				this.drawPagedText(g,(new StringBuffer().append("您已经付满").append(creditLimit).append("元的付费上限，可以免费购买此功能，点击'确定'继续。")).toString(), 10, 10, screenWidth - 20, screenHeight - 50, true, 0);
			} 
			else if (creditLimit == 0 || creditLimit == 9999)
			{	this.drawPagedText(g,
					(new StringBuffer())
							.append("共需发送").append(getSmsCount(purchaseIndex)).append("条短信。")
							.append("\n").append("已成功发送").append(sendstatus[purchaseIndex]).append("条，")
							.append("\n").append("将要发送第").append(sendstatus[purchaseIndex] + 1).append("条。")
							.append("\n").append("您将选择使用由星河娱乐集团提供游戏风云榜业务，信息费").append(this.getFee(purchaseIndex))
							.append("元/条（不含通信费），继续点播开始享受服务，返回则不扣费。客服电话：4000000000。").toString(),10, 10, screenWidth - 20, screenHeight - 50,true,0);
			}
			else
			{
				this.drawPagedText(g,
						(new StringBuffer())
								.append("共需发送").append(getSmsCount(purchaseIndex)).append("条短信。")
								.append("\n").append("已成功发送").append(sendstatus[purchaseIndex]).append("条，")
								.append("\n").append("将要发送第").append(sendstatus[purchaseIndex] + 1).append("条。")
								.append("\n").append("您将选择使用由星河娱乐集团提供游戏风云榜业务，信息费").append(this.getFee(purchaseIndex))
								.append("元/条（不含通信费），继续点播开始享受服务，返回则不扣费。客服电话：4000000000。").toString(),10, 10, screenWidth - 20, screenHeight - 50,true,0);
			}
			// The soft key labels are drawn after the text because drawPagedText leaves the
			// full-screen clip in place.
			g.setColor(255,255,255);
			// display buttons according to the current mode
			if (buttonsMode == BUTTONS_ONEX) {
				// back on right, forward on left
				g.drawString("返回", screenWidth - 25, screenHeight - 25,
						Graphics.TOP
								| Graphics.HCENTER);
				g.drawString("确定", 25, screenHeight - 25,
						Graphics.TOP
								| Graphics.HCENTER);
			} else {
				// forward on right, back on left
				g.drawString("返回", 25, screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString("确定", screenWidth - 25, screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
			}

			break;
		case 2:
			// The sending thread is started from paint. Switching to state 100 first keeps the
			// next repaint from starting a second thread and the thread's result from being
			// overwritten.
			state = 100;
			new Thread(this).start();
			break;
		case 3:
			// print info
			g.setClip(0, 0, screenWidth, screenHeight);
			this.drawPagedText(g,(new StringBuffer().append("发送第").append(sendstatus[purchaseIndex] + 1).append("条信息失败,需要重新发送么?")).toString(), 10, 10, screenWidth - 20, screenHeight - 50,true,0);
			
			g.setColor(255,255,255);
			if (buttonsMode == BUTTONS_ONEX) {
				// back on right, forward on left
				g.drawString("返回", screenWidth - 25, screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString("确定", 25, screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				// forward on right, back on left
				g.drawString("返回", 25, screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString("确定", screenWidth - 25, screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
			}
			
			break;
		// The completed screen draws no soft key labels.
		case 4:
			// print info
			g.setClip(0, 0, screenWidth, screenHeight);
			if (creditLimit == 0 || creditLimit == 9999) {
				if (isLimitReached()) {
					this.drawPagedText(g, "请保存游戏,以保证购买项目生效,请返回游戏!", 10, 10, screenWidth - 20, screenHeight - 50,true,0);
				} else {
					this.drawPagedText(g, "信息发送成功!请保存游戏,以保证购买项目生效!", 10, 10, screenWidth - 20, screenHeight - 50,true,0);
				}
			} else {

				if (isLimitReached()) {
					this.drawPagedText(g,
							(new StringBuffer())
									.append("请保存游戏,以保证购买项目生效,请返回游戏!已消费").append(spentCredits)
									.append("元.").toString(),10, 10, screenWidth
									- 20, screenHeight - 50,true,0);
				} else {
					this.drawPagedText(g,
							(new StringBuffer())
									.append("信息发送成功!请保存游戏,以保证购买项目生效!已消费").append(spentCredits)
									.append("元.").toString(),10, 10, screenWidth
									- 20, screenHeight - 50,true,0);
				}
			}
			break;
		case 5:
			// print info
			g.setClip(0, 0, screenWidth, screenHeight);
			if (creditLimit == 0 || creditLimit == 9999) {
				if (isLimitReached()) {
					this.drawPagedText(g, "恭喜你，购买成功！请按确定键返回游戏。", 10, 10, screenWidth - 20, screenHeight - 50,true,0);
				} else {
					this.drawPagedText(g, "恭喜你，购买成功！请按确定键返回游戏。", 10, 10, screenWidth - 20, screenHeight - 50,true,0);
				}
			} else {
				if (isLimitReached()) {
					this.drawPagedText(g,
							(new StringBuffer())
									.append("恭喜你，购买成功！请按确定键返回游戏。")
									.append("已消费").append(spentCredits).append("元.")
									.toString(), 10, 10, screenWidth - 20, screenHeight - 50,true,0);

				} else {
					this.drawPagedText(g,
							(new StringBuffer())
									.append("恭喜你，购买成功！请按确定键返回游戏。")
									.append("已消费").append(spentCredits).append("元.")
									.toString(), 10, 10, screenWidth - 20, screenHeight - 50,true,0);
				}
			}
			g.setColor(255,255,255);
			if (buttonsMode == BUTTONS_ONEX) {
				// forward on left
				g.drawString("确定", 25, screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				// forward on right
				g.drawString("确定", screenWidth - 25, screenHeight - 25,
						Graphics.TOP | Graphics.HCENTER);
			}
			break;
		// Shown while the sending thread runs.
		case 100:
			g.setClip(0, 0, screenWidth, screenHeight);
			drawWrappedText(g,"发送中...",screenWidth - 20,10, 10, 25, align);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the thread started by paint: it finds the SMS entry for the selected item's code and
	 * sends one message; sendSms decides the next state.
	 */
	public void run() {
		state = 100;
		int memoIndex = findMemoIndex(smsCodes[purchaseIndex]);
		System.out.println("SMS_Memo[" +memoIndex+"]:" + memo[memoIndex]+" SMS_TelNumber["+memoIndex+"]:"+phoneNumber[memoIndex]);
		sendSms(memo[memoIndex],phoneNumber[memoIndex]);
	}

	// used if retry is needed
	public void resumeSending() {
		// Back to STATE_SENDING makes the next paint start a new thread; because a failed send
		// does not advance sendstatus, the same message number is sent again.
		if (state == STATE_SEND_FAILED) {
			state = STATE_SENDING;
		}
	}

	// abandon a failed send and go back to idle
	public void clearFailure() {
		if (state == STATE_SEND_FAILED) {
			state = STATE_IDLE;
		}
	}

	/**
	 * Order matters: loadsmsList reads deviceModel and starts filling at selectMsg 0, and
	 * loadProgress sizes its loops by the arrays loadItems creates.
	 */
	public void init(MIDlet midlet, String reserved, String deviceIdentifier, String itemsFilename, String smsListFilename, String SMSNummber, boolean bshowservicePhoneNumber, int creditsLimit, int sideKeysMode, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		deviceModel = deviceIdentifier;
		selectMsg = 0;
		creditLimit = creditsLimit;
		buttonsMode = sideKeysMode;
		this.midlet = midlet;
		setServicePhoneNumber(SMSNummber);
		setServicePhoneNumberFlag(bshowservicePhoneNumber);
		loadItems(itemsFilename);
		loadsmsList(smsListFilename);
		loadProgress();
	}

	// true once the spent credits reach the configured spending limit
	public boolean isLimitReached() {
		// Example: creditLimit 30 with spentCredits 30 gives true; creditLimit 0 or 9999 always
		// gives false.
		if (spentCredits >= creditLimit && creditLimit != 0 && creditLimit != 9999) {
			// limit reached: no further messages are sent
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------
	// READ ITEMS FILE
	// ------------------------------------------------------------

	// read items from file
	public void loadItems(String filename) {
			// Layout: one count byte, then per item a length-prefixed string, a price byte and a
			// code byte. Any exception, including a missing resource, is caught silently.
			try {
				InputStream in = SmsPaymentScreen.class.getResourceAsStream("/" + filename);

				// Read as a signed byte, so the count is meaningful only up to 127.
				byte arrSize = (byte) in.read();
				descriptions = new String[arrSize];
				prices = new byte[arrSize];
				smsCodes = new byte[arrSize];
				sendstatus = new byte[arrSize];

				for (int i = 0; i < arrSize; i++) {
					descriptions[i] = readString(in);
					prices[i] = (byte) in.read();
					smsCodes[i] = (byte) in.read();
					// Starts at zero; loadProgress then overwrites it from the record store.
					sendstatus[i] = 0;
				}

				in.close();
				in = null;

				System.gc();

			} catch (Exception ex) {
			}
	}
	
	// read the SMS list entries matching the device model,
	// falling back to the "N7610" entries if none match
	// Layout: entry count, arrSize, then per entry device id, memo-number byte, phone number,
	// memo text (strings as readString reads them) and fee byte.
	public void loadsmsList(String filename){
		// Set once any entry matches the device model, deciding whether the fallback scan runs.
		int flag = 0;
		String sms_deviceid = null;
		
		String Temp="N7610";
		byte[] TempCount = new byte[2];
		
	      try {        		 
	          	//loads smslist
	          	InputStream in = SmsPaymentScreen.class.getResourceAsStream("/" + filename);
				TempCount[0] = (byte) in.read();
				TempCount[1] = (byte) in.read();
				// Sixteen-bit entry count, low byte first: bytes 0x2C, 0x01 give 300.
				int counts = TempCount[1] <<8 | (TempCount[0] & 0xff);
				// Capacity of the entry arrays; each scan stops once all slots are filled.
				byte arrSize = (byte) in.read();
				phoneNumber = new String[arrSize];
				memo = new String[arrSize];
				feeNumber = new byte[arrSize];
				memoNumber = new byte[arrSize];
				for (int i = 0; i < counts; i++) {
					sms_deviceid = readString(in);
					// Device ids are compared case-insensitively.
					if(sms_deviceid.toLowerCase().equals(deviceModel.toLowerCase())){
						flag = 1;
						memoNumber[selectMsg] = (byte)in.read();
						phoneNumber[selectMsg] = readString(in);
						memo[selectMsg]=readString(in);
						feeNumber[selectMsg] = (byte)in.read();
						selectMsg++;
						if (selectMsg >= memoNumber.length) {
							break;
						}
					} else {
						// Non-matching entries are read and discarded field by field so the stream
						// stays aligned on the next entry.
						in.read();
						readString(in);
						readString(in);
						in.read();
					}
				} 
				in.close();
				in = null;
				// No entry matched, so selectMsg is still 0; the file is reopened and scanned
				// again for a fixed fallback model id, which also replaces deviceModel.
				if (flag==0)
				{
					deviceModel=Temp;
					InputStream in1 = SmsPaymentScreen.class.getResourceAsStream("/" + filename);

					TempCount[0] = (byte) in1.read();
					TempCount[1] = (byte) in1.read();
					counts = TempCount[1] <<8 | (TempCount[0] & 0xff);
					arrSize = (byte) in1.read();
					for (int i = 0; i < counts; i++) {
						sms_deviceid = readString(in1);
						if(sms_deviceid.toLowerCase().equals(deviceModel.toLowerCase())){
							memoNumber[selectMsg] = (byte)in1.read();
							phoneNumber[selectMsg] = readString(in1);
							memo[selectMsg]=readString(in1);
							feeNumber[selectMsg] = (byte)in1.read();
							selectMsg++;
							if (selectMsg >= memoNumber.length) {
								break;
							}
						} else {
							in1.read();
							readString(in1);
							readString(in1);
							in1.read();
						}
					} 
					in1.close();
					in1 = null;
				}
				System.gc();
	      } catch (Exception ex) {
			}
	}

	// get number of items in the file
	public int getItemCount() {
		return prices.length;
	}

	public void setServicePhoneNumber(String number) {
		servicePhoneNumber = number;
	}

	public void setServicePhoneNumberFlag(boolean bShowservicePhoneNumber) {
		this.bShowservicePhoneNumber = bShowservicePhoneNumber;
	}


	// purchase the item
	public void selectItem(int index, int line) {
		// State 1 shows the confirmation text for this item; line is kept in buttonIndex.
		purchaseIndex = index;
		state = STATE_SEND_NEXT_SMS;
		buttonIndex = line;

	}

	// send SMS messages
	private void sendSms(String memo, String phoneNumber) {
		MessageConnection conn = null;
		try {
			// Once the limit is reached no message is sent and the purchase counts as completed
			// with its progress cleared.
			if (isLimitReached()) { // forbidden
				sendstatus[purchaseIndex] = 0;
				state = STATE_SEND_COMPLETED;
			} else {

				String mmsPort = (new StringBuffer()).append("sms://").append(phoneNumber).toString();

				// open connection
				conn = (MessageConnection) Connector.open(mmsPort);

				// create message
				TextMessage outSms = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				outSms.setAddress(mmsPort);
				outSms.setPayloadText(memo);

				// send it
				conn.send(outSms);

				// message was sent: increase number of spent credits
				sendstatus[purchaseIndex]++;
				// Example: price 6 and fee 2 need 3 messages; after the third, sendstatus 3
				// reaches 3, so it resets to 0 and the state becomes completed. Progress is saved
				// after every sent message.
				spentCredits += getFee(purchaseIndex);

				// all message sent: done
				if (sendstatus[purchaseIndex] >= getSmsCount(purchaseIndex)) {

					// reset number of sent messages so that we can buy the
					// item
					sendstatus[purchaseIndex] = 0;
					state = STATE_SEND_COMPLETED;
				} else {
					// prepare to send the next message
					state = STATE_SEND_NEXT_SMS;
				}
				// save progress
				saveProgress();
			}
		} catch (SecurityException e) {
			// On failure sendstatus and spentCredits stay unchanged, so a retry resends the same
			// message.
			System.out.println("SecurityException");
			state = STATE_SEND_FAILED;
		} catch (IOException ex) {
			System.out.println("IOException");
			ex.printStackTrace();
			state = STATE_SEND_FAILED;
		} finally {
			System.out.println("finally");
			// The connection is closed whether the send succeeded or failed.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (IOException e) {
			}
		}
	}

	// return the long version of the item description, which includes
	// purchasing instructions
	public String getPurchaseDescription(int index) {
		// States the total price, message count and per-message fee, then appends the item's own
		// description.
		String line1 ="您将选择使用由星河娱乐集团提供游戏风云榜业务，信息费共计"+getPrice(index)+
		"购买此产品，需要发送"+getSmsCount(index)+
		"条短信购买此产品，" + getFee(index) + "元/条（不含通信费），继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
		
		return (new StringBuffer()).append(line1).append(descriptions[index]).toString();

	}

	// return the short version of the item description
	public String getItemDescription(int index) {
		
		String line1 = descriptions[index];
		// The service number is added on a new line only when the display flag is set.
		if (bShowservicePhoneNumber) {
			line1 = (new StringBuffer()).append(line1).append("\n客服电话:").append(servicePhoneNumber).toString();
		}
		return line1;
	}

	// get number of SMS messages needed to purchase this item
	public int getSmsCount(int index) {
		// Integer division: price 10 and fee 3 give 3 messages; a fee of 0 throws
		// ArithmeticException.
		return getPrice(index) / getFee(index);
	}

	// get price of this item in credits
	public int getPrice(int index) {
		return prices[index];
	}

	// get fee per SMS message for this item
	public int getFee(int index)
	{
		// The fee comes from the SMS list entry that shares the item's code.
		int n=findMemoIndex(smsCodes[index]);
		return feeNumber[n];
	}

	private int findMemoIndex(int SMS)
	{
		// Returns the first slot whose code matches, or -1 when none does; unfilled slots hold 0
		// and are scanned too.
		int n=-1;
		for (int i = 0; i < memoNumber.length; i++) {
			if (memoNumber[i]==SMS)
			{
				n=i;
				break;
			}
		}
		return n;
	}
	
	
	// ------------------------------------------------------------
	// FILE READING/WRITING UTILITIES
	// ------------------------------------------------------------

	// read string from inputstream
	// string must be preceded with its length in two bytes (short)
	private String readString(InputStream in) {
		String s = null;
		try {
			DataInputStream din = new DataInputStream(in);
			byte[] byteString = new byte[2];
			din.readFully(byteString);
			// Length is sixteen bits, low byte first: bytes 0x05, 0x00 mean 5 bytes of UTF-8
			// follow. On any read error the method returns null.
			short l = (short) (( ( byteString[1] & 0xff ) << 8 ) | ( byteString[0] & 0xff ));
			
			byte[] data = new byte[l];
			din.readFully(data, 0, l);
			s = new String(data, "UTF-8");
		} catch (Exception ex) {
		}
		return s;
	}

	// read progress from records
	private final void loadProgress() {
		try {
			// open record store
			RecordStore rs = RecordStore.openRecordStore("PaymentDB", true);
			String totalStr= new String();
			// write new record if store is empty
			if (rs.getNumRecords() == 0) {
				for (int i = 0; i < smsCodes.length; i++) {
					totalStr=(new StringBuffer()).append(totalStr).append("0").toString();
				}
				
				byte[] item_s = totalStr.getBytes();
				byte[] spentcredits = new byte[1];
				rs.addRecord(item_s, 0, item_s.length);
				rs.addRecord(spentcredits, 0, spentcredits.length);
			}
			rs.closeRecordStore();
			
			// open record store
			rs = RecordStore.openRecordStore("PaymentDB", false);

			// read progress for all items
			byte[] b = rs.getRecord(1);
			for (int i = 0; i < smsCodes.length; i++) {
				// Each digit character is turned back into its count: '2' gives 2.
				sendstatus[i] = (byte) (b[i] - '0');
			}

			b = rs.getRecord(2);
			// Stored in a single signed byte, so only values 0 to 127 read back unchanged.
			spentCredits = b[0];

			rs.closeRecordStore();
			rs = null;
			b = null;

		} catch (Exception ex) {
		}
	}


	private final void saveProgress() {
		try {

			// Opened without creating it; loadProgress must already have created the store,
			// otherwise the exception is swallowed and nothing is saved.
			RecordStore rs = RecordStore.openRecordStore("PaymentDB", false);
			String totalStr= new String();
			if (rs.getNumRecords() > 0) {

				for (int i = 0; i < smsCodes.length; i++) {
					// Counts are appended as decimal text, and loadProgress reads one character
					// per item, so each count must stay below 10.
					totalStr=(new StringBuffer()).append(totalStr).append(sendstatus[i]).toString();
				}
				byte[] b=totalStr.getBytes();
				rs.setRecord(1, b, 0, b.length);
				b=null;
				byte[] spentcredits = new byte[1];
				spentcredits[0] = (byte) spentCredits;
				rs.setRecord(2, spentcredits, 0, spentcredits.length);
			}
			
			rs.closeRecordStore();
			rs = null;
		} catch (Exception ex) {
		}
	}


	
	// returns the length of the first line (including a trailing '\n'),
	// or 0 if the whole text fits on one line
	public int findLineBreak( String str, int charWidth, int lineHeight, int maxWidth)
	{
	    // Every character is assumed to be charWidth wide. Example: charWidth 12 and maxWidth 50
	    // exceed the width at i = 4 (60 > 50), so the first line holds 4 characters.
	    int width = 0;
	    
	    for ( int i = 0; i < str.length(); i++)
	    {
	        if ( str.charAt( i) == '\n')
	        {
	            return i + 1;
	        }
	        
	        width += charWidth; 
	        
	        if ( width > maxWidth)
	            return i;
	    }
	    return 0;
	}
	
	/**
	 * Peels off one line at a time with findLineBreak, using the width of one fixed character for
	 * every character, and returns the number of lines, including those not drawn.
	 */
	public int drawWrappedText(ScreenGraphics g,String text, int line_len, int x, int y, int h, int align)
	{	
	    int rows = 0;
	    int ay = y;
	    
	    
	    g.setColor(255, 255, 255);

	    while ( true)
	    {
	    	int iIndex = findLineBreak(text, GameCanvas.fontRenderer.charWidth( (char)  0x6211), GameCanvas.fontRenderer.height, line_len);

	        // Zero means the rest fits on one line, so it is drawn and the loop ends.
	        if ( iIndex == 0)
	        {
	            // last line?
	            if ( y >= ay && y < screenHeight ) {
	            	g.drawString(text,x,y,0);
	            }
	            
	            rows++;
	            break;
	        }
	        else
	        {	        	
	        	String str;
	        	// A line ended by a newline is drawn without the newline character.
	        	if(text.charAt(iIndex-1)==  0x0a){
	        		str = text.substring( 0, iIndex - 1);	        		
	        	}else{
	        		str = text.substring( 0, iIndex);
	        	}

	            if ( y >= ay && y < screenHeight ) {
	            	g.drawString(str,x,y,0);
	            }
	            rows++;
	        }	       
	        
	        // The rest of the text moves to the next row, h pixels lower.
	        text = text.substring( iIndex, text.length());	        
	        y += h;
	    }  
	    
	    return rows;
	}
	
	public boolean canSendSms() {
		 MessageConnection conn = null;
	        try
	        {   
	        	conn.send(null);
	        }
	        catch(Exception e)
	        {
	        	return false;
	        }
		return true;
	}
		
		
	public void drawPagedText(ScreenGraphics g,String text, int x, int y, int width ,int height , boolean paging, int align)
	{
		// Rows are 25 pixels and the height is rounded down to whole rows: 270 becomes 250, which
		// is 10 rows.
		byte rowHeight=25;
		 height=(height/rowHeight)*rowHeight;
		 g.setClip(x, y, width, height);
		 
		 // Text is shifted up by the scrolled lines; the clip set above hides lines outside the
		 // text area.
		 SMS_Line=(byte)drawWrappedText(g, text, width, x, y-SMS_OffsetLine*rowHeight, rowHeight, this.align);	
		 
		 SMS_LinePerPage =(byte)(height/rowHeight);
		 
		 // Page count is the line count divided by lines per page, rounded up: 23 lines at 10 per
		 // page give 3 pages.
		 SMS_Page=(byte)(SMS_Line/SMS_LinePerPage);
		 SMS_Page+=SMS_Line % SMS_LinePerPage!=0?1:0;
		 if (SMS_Page>1  && paging ){
			 g.setClip(0, 0, screenWidth, screenHeight);
			// The page indicator is drawn only when there is more than one page and paging is
			// requested.
			g.drawString((new StringBuffer()).append(String.valueOf(SMS_CurrentPage)).append(" / ").append(String.valueOf(SMS_Page)).toString(), screenWidth>> 1, screenHeight - 25,Graphics.TOP | Graphics.HCENTER);
		 }
		 g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	public void previousPage(){
		// Moves back one page; from the first page it wraps to the last. Example: 23 lines at 10
		// per page give offset 20 and page 3; with exactly 20 lines the offset becomes 20 and then
		// drops to 10.
		if(SMS_OffsetLine>0){
			SMS_OffsetLine-=SMS_LinePerPage;
			SMS_CurrentPage--;
			if(SMS_OffsetLine<0){
				SMS_OffsetLine=0;
				SMS_CurrentPage=0;
			}
		}else{
			if(SMS_OffsetLine==0){
				SMS_OffsetLine=(byte)((SMS_Line/SMS_LinePerPage)*SMS_LinePerPage);
				SMS_CurrentPage=SMS_Page;
				if(SMS_Line%SMS_LinePerPage==0){
					SMS_OffsetLine-=SMS_LinePerPage;
				}
				
			}
		}
	}
	public void nextPage(){
		// Advances while lines remain below the current page; otherwise wraps back to the first
		// page.
		if(SMS_OffsetLine+SMS_LinePerPage<SMS_Line){
			SMS_OffsetLine+=SMS_LinePerPage;
			SMS_CurrentPage++;
		}else{
			SMS_OffsetLine=0;
			SMS_CurrentPage=1;
		}
	}
	/**
	 * Call before showing new text so the scroll offset and page count of earlier text are not
	 * applied to it.
	 */
	public static void resetPaging(){
		SMS_Line=0;
		SMS_OffsetLine=0;
		SMS_LinePerPage=0;
		SMS_Page=0;	
		SMS_CurrentPage=1;
	}
}
