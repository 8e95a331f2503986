/*
 * Runs a background server that accepts a TCP connection from the native side on port 7011, reads
 * file-change events from it, and passes each one to ChangeNotifyNative.notify. Each event is a
 * big-endian int type, then a 4-byte length and that many UTF-8 path bytes, with a second length
 * and path for renames. The static send methods write to the static output of the most recently
 * accepted connection, so they work only after an accept. Any failure closes the server socket
 * and, after a two-second pause, the outer loop binds the port again and waits for a new
 * connection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import lorlelin.nativeCode.ChangeNotifyNative;

public class CServerThread implements Runnable {
	
	/**
	 * Event codes arrive as the first int of each frame, and only EVENT_RENAMED changes the frame
	 * layout.
	 */
	public static final int EVENT_ADDED =       1;
	public static final int EVENT_REMOVED =     2;
	public static final int EVENT_RENAMED =     3;    /* carries a second name */
	public static final int EVENT_MODIFIED =    4;
	public static final int EVENT_OVERFLOW =    5;
	public static final int EVENT_IS_FILE =     10;
	public static final int EVENT_IS_DIR =      11;
	
	public static final int PORT = 7011;
	
	/**
	 * Set before the thread starts and never cleared here, so the outer loop keeps reconnecting.
	 */
	private boolean running = false;
	public ServerSocket serverSocket = null;
	public DataInputStream input = null;
	/**
	 * It is static so the static send methods can reach it, null until the first accept and
	 * replaced on every reconnect.
	 */
	public static DataOutputStream output = null;
	public static boolean debug = false;
	/**
	 * Bytes per int on the wire, used only to size the buffer in sendInts.
	 */
	public static int intSize = 4;
	public byte[] buffer;
	/**
	 * Counts read attempts, including the one that fails, because it increments before each read.
	 */
	public static int messageCount = 0;
	
	/**
	 * running is set before start so the new thread enters its loop at once.
	 */
	public CServerThread() {
		running = true;
		new Thread(this, "IServer_m").start();
	}
	
	public void run() {
		System.out.println("<><><><><>  ><><><><  [ServerForC.java] started.....");		
		while (running){
			try {
				System.out.println("Launching runInotify");
				
				System.out.println("Listening for socket");
				// A new ServerSocket is bound on every outer pass; the catch blocks close the old
				// one so the port is free to bind again.
				serverSocket = new ServerSocket(PORT); // wait for the native side to connect
				Socket socket = serverSocket.accept();
				System.out.println("Opened a socket");
				input = new DataInputStream(socket.getInputStream());
				output = new DataOutputStream(socket.getOutputStream());
				// This runs on every accepted connection, including reconnects after a failure.
				WatchTreeModifier.getInstance().addAllFoldersAgain();
				
				while(running){
					try{
						messageCount++;
						// For an ADDED event on "a/b" the bytes are 00 00 00 01, then 00 00 00 03,
						// then the three path bytes.
						int eventType = this.readCommand(); // event type
						// The inner readCommand is evaluated as an argument first, so the length
						// is read before receiveString consumes the bytes.
						String path = receiveString('\0',readCommand()); // length-prefixed path
						String newPath = " ";
						if(eventType==EVENT_RENAMED){ // a rename carries a second string
							newPath = receiveString('\0',readCommand());
						}
						// Frames with a type of zero or less are still read in full, so the stream
						// stays aligned, but they are not forwarded.
						if(eventType>0){ // notify the java client of the file change
							ChangeNotifyNative.notify(path, newPath, eventType);
						}
					}catch(Throwable t){
						t.printStackTrace();
						if(serverSocket!=null){
							try{
								serverSocket.close();
							}catch(Throwable t2){}
							serverSocket =null;
						}
						System.out.println("Breaking out of socket loop");
						// If this sleep is interrupted, the InterruptedException reaches the outer
						// catch, which cleans up and sleeps again.
						Thread.sleep(2000);
						break;
					}
				} // end while
			} catch (Throwable t) {
				t.printStackTrace();
				if(serverSocket!=null){
					try{
						serverSocket.close();
					}catch(Throwable t2){}
					serverSocket =null;
				}
				try{
					Thread.sleep(2000);
				}catch(InterruptedException ie){}
			}
		} // end while(running)
	} 
	/**
	 * The four bytes are decoded big-endian, so 00 00 01 00 gives 256; fewer than four bytes
	 * before end of stream throws EOFException.
	 */
	public int readCommand() throws Exception{
		byte[] b = new byte[4];
		input.readFully(b);
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		final int result = in.readInt();
		in.close();
		return result;
	}
	
	/**
	 * The length is the UTF-8 byte count, not the char count, so "é" sends 2. sendInts does not
	 * flush, but sendUtf8Bytes flushes all three parts together. If no connection has been
	 * accepted yet, output is null and this throws NullPointerException.
	 */
	public static void sendWatchedFolderEvent(int event, String folderName) throws IOException {	
		int[] first  = {event};
		int[] second = {folderName.getBytes("UTF-8").length};
		sendInts(first, 1);
		sendInts(second, 1);
		sendUtf8Bytes(folderName);
		System.out.println("sendWachedFolderEvent(): DONE, event="+first[0]+", len="+second[0]+
		", folder="+folderName);
	}
	
	/**
	 * Sends the same wire layout as sendWatchedFolderEvent, but through writeInt and
	 * sendLengthPrefixedString, which flushes at the end.
	 */
	public static void sendWatchedFolderEventWithPath(int event, String folderName) throws IOException{
		sendInt(event);
		sendLengthPrefixedString(folderName);
		
		System.out.println("[ServerForC.java] sendWachedFolderEvent(): DONE, event="+event+",  folder="+folderName);
	}
	
	/**
	 * Writes the raw bytes with no length prefix, so the caller must send the length first.
	 */
	public static void sendUtf8Bytes(String param) throws IOException {
		byte[] strBytes = param.getBytes("UTF-8");
		ByteArrayOutputStream baos = new ByteArrayOutputStream(strBytes.length);
		DataOutputStream data_str = new DataOutputStream(baos);
		
		for (int i = 0; i < strBytes.length; i++) {
			data_str.write( strBytes[i] );
		}
		byte[] buf = baos.toByteArray();
		output.write(buf,0,baos.size());
		output.flush();
		
		if(debug){
			System.out.println("[ServerForC.java] : sending '"+ param +"'");
		} 
	}
	
	/**
	 * Writes a 4-byte big-endian byte count, then the bytes, then flushes.
	 */
	public static void sendLengthPrefixedString(String str) throws IOException{
		byte[] b = str.getBytes("UTF-8");
		int len = b.length;
		output.writeInt(len);
		output.write(b);
		output.flush();
		if(debug){
			System.out.println("Sending to C: "+len+", "+b);
		}
		for(int i = 0; i < len;i++){
			System.out.println("  Byte "+i+": "+b[i]);
		}
	}
	
	public static void sendInt(int val) throws IOException{
		output.writeInt(val);
	}
	
	/**
	 * params needs at least numInts entries, or the loop throws ArrayIndexOutOfBoundsException;
	 * the bytes are written without a flush.
	 */
	public static void sendInts(int[] params, int numInts) throws IOException {
		if(debug){
			System.out.print("[ServerForC.java]: sending "+numInts+" ints: ");
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream(numInts*intSize) ;
		DataOutputStream str_int_for_c = new DataOutputStream(baos) ;
		
		for(int i = 0; i < numInts; i++ ){
			str_int_for_c.writeInt(params[i]);
			if(debug){
				System.out.print(params[i]+" ");
			}
		}
		byte[] buf = baos.toByteArray();
		
		output.write(buf, 0, baos.size());
		
		if(debug){
			System.out.println(", bytestream.size = "+ baos.size());
		}
		if(debug){
			System.out.println("");
		}
	}
	
	/* Reads exactly length bytes from the native side and decodes them as UTF-8. */
	public String receiveString(char terminator, int length)
    {
        if(debug){
        	System.out.println("[ServerForC.java] recv_string called,  len ="+length);
        }
        if(length < 0){
        	throw new IllegalArgumentException("negative string length: "+length);
        }
        String str = null;
        // The starting capacity is capped at 8192 so a large length does not reserve everything up
        // front. A length of 20000 is read in chunks of 8192, 8192 and 3616. A negative length is
        // not an IOException, so it reaches the caller's catch, while an IOException returns null.
        ByteArrayOutputStream collected = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        try{
        	int remaining = length;
        	while(remaining > 0){
        		int n = Math.min(remaining, chunk.length);
        		input.readFully(chunk, 0, n);
        		collected.write(chunk, 0, n);
        		remaining -= n;
        	}
            str = new String( collected.toByteArray(), "UTF-8" );
        }catch(IOException t){
            System.out.println("[ServerForC.java] recv_string():  IOException "+t);
            return null;
        }
        if(debug){
        	System.out.println("[ServerForC.java]: recvd "+ str + ", recvd.length=" + str.length() +",  int value="+ (int)str.charAt(str.length()-1));
        }
        return str;
    }
	
}
