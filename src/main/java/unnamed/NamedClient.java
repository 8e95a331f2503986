/*
 * Opens a Swing window that also acts as an endpoint on a native IPC channel named after the
 * window title: the constructor creates the channel through WindowsUtil2005, registers the frame
 * as its listener and shows a 500 by 300 window. Incoming messages reach onEvent, which prints
 * their source, destination, action and optional flag as an HTML-style line. A mouse click reads
 * an image file, turns its pixels into index-and-hex text and posts it on the channel in a
 * BYTE_BLOB field addressed to JavaFred.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class NamedClient extends JFrame implements EventListener2,MouseListener {

   public String channelName;
   public long idChannel;
   /**
    * Static, so the count, and with it the alternation in sendTestMessages, is shared by every
    * instance.
    */
   public static int messageCount=0;
	public BufferedImage image;
	
   public NamedClient( String name )
   {
      super( name );
      channelName=name;
      addMouseListener(this);

      int cbid=10000;
         //add a listener
         idChannel =lorlelin.nativeCode.WindowsUtil2005.ipcChannelCreateNew( channelName, 1, cbid);
         lorlelin.nativeCode.WindowsUtil2005.ipcChannelAddListener(idChannel,this);
         
      System.out.println(channelName+" listening to channel "+idChannel);
		pack();
		setSize(500, 300);
		setVisible(true);
      
   }

	public synchronized void onEvent(IpcXmlMessage msg) {
		
		String sourceId=msg.getStringValue("SOURCE_ID");
		String destinationId=msg.getStringValue("DESTINATION_ID");
		String message=msg.getStringValue("ACTION");
		String trueOrFalse=msg.getStringValue("TRUE_OR_FALSE");
		
		String tf="";
		// The flag line appears only when TRUE_OR_FALSE is present; new Boolean yields true just
		// for "true" in any letter case, so "yes" prints false.
		if (trueOrFalse != null)
			tf = "<BR> "+new Boolean(trueOrFalse);
		

		System.out.println("<HTML>TO: "+ destinationId +"<BR>FROM: " + sourceId + "<BR>MESSAGE: " + message +  tf + "</HTML>");
		
		
	}

	private String formatPixels(int[] pixels) {
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<pixels.length;i++) {
			// Each pixel becomes index, colon, hex and a comma, so pixels 0xFF000000 and
			// 0x00FFFFFF give "0:ff000000,1:ffffff,".
			sb.append(i+":");
			sb.append(Integer.toHexString(pixels[i]));
			sb.append(',');
		}
		return sb.toString();
	}

	public void sendTestMessages() {
		messageCount++;
		//Test Message
		String toJava = "";
		// Odd counts address JavaPete and even counts JavaFred.
		if (messageCount % 2 == 1)
			toJava = "JavaPete";
		else
			toJava = "JavaFred";

		IpcXmlMessage testMsg = new IpcXmlMessage(channelName, toJava, "TEST FROM CLIENT");

		IpcXmlMessage testMsg404 = new IpcXmlMessage(channelName, "MioNetService", "INeedThe411OnThisChannel");
		testMsg404.setStringValue("CHANNEL_ID", "JavaPete");
		
	}

 
   public void sendFredImage() {
		try {
			BufferedImage image = ImageIO.read(new File("C:\\JavaFred.png"));
			
			IpcXmlMessage testMsg = new IpcXmlMessage(channelName, "JavaFred","HereIsAGenericByteBlob");
			
			//map the image to an image String
			String byteBlob = formatPixels(image.getRGB(0,0,image.getWidth(), image.getHeight(),null,0,image.getWidth()));

			testMsg.setStringValue("BYTE_BLOB", byteBlob);
			testMsg.toString().length();
			lorlelin.nativeCode.WindowsUtil2005.ipcChannelPostData(idChannel, testMsg);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	  	
   }	
   
   public void sendPeteImage() {
		try {
			BufferedImage image = ImageIO.read(new File("C:\\JavaPete.png"));
			
			IpcXmlMessage testMsg = new IpcXmlMessage(channelName, "JavaFred","HereIsAGenericByteBlob");
			
			//map the image to an image String
			String byteBlob = formatPixels(image.getRGB(0,0,image.getWidth(), image.getHeight(),null,0,image.getWidth()));

			testMsg.setStringValue("BYTE_BLOB", byteBlob);
			testMsg.toString().length();
			lorlelin.nativeCode.WindowsUtil2005.ipcChannelPostData(idChannel, testMsg);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	  	
   }
	


	public void mouseClicked(MouseEvent e) {
		// The left button posts the Pete image; any other button posts the Fred image.
		if (e.getButton() == MouseEvent.BUTTON1)
			sendPeteImage();
		else
			sendFredImage();
	}

	

	public void mouseEntered(MouseEvent e) {		
	}

	

	public void mouseExited(MouseEvent e) {		
	}

	

	public void mousePressed(MouseEvent e) {		
	}

	

	public void mouseReleased(MouseEvent e) {		
	}
	
   
   
}
