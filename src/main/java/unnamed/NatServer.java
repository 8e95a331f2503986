/*
 * Runs a TCP listener as a repeating task built on RepeatRunner. openServerSocket binds the port
 * with retries. Each doWork call then blocks in accept and hands the new socket to a
 * ConnectionHandler, which schedules itself on TimerManager. The handler reads one code byte and
 * either relays bytes back to the same client until a stop is requested or treats the byte as a
 * signal. doWork and onStop share the accepting flag, and onStop uses it to unblock a pending
 * accept by connecting to its own port.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import lorlelin.webTop.client.apps.WebtopClientApp;

public class NatServer extends RepeatRunner
{
    public ServerSocket serverSocket = null;
    private boolean accepting = false;

    public int port;
    public int soTimeoutMs;
    
    public int maxAcceptAttempts = 30;
    public int retryDelayMs = 2000;

    private int signalCount = 0;

    public NatServer(int mPort, int soTimeoutMs)
    {
        port = mPort;
        
        this.soTimeoutMs = soTimeoutMs;
                        
        setPeriod(1);
        setThreadName("NetworkAddressTranslator: server");
    }
        
    /**
     * Must run before doWork does anything, since doWork returns at once while serverSocket is
     * null. With the defaults it makes up to 30 bind attempts, sleeping 2000 ms after each
     * failure. serverSocket stays null if every attempt fails.
     */
    public void openServerSocket()
    { 
        int tryCount = 0;
        do
        {
        	try
            {
                serverSocket = new ServerSocket(port);
            }
            catch (IOException exc)
            {
                System.out.println("NAT Server: Initialization error of: " + exc);
    
                exc.printStackTrace();
            }
        
			// if we failed. Sleep for a bit
			if (serverSocket == null) {
				ThreadUtil.sleep(retryDelayMs);
			}
        }
        while ((++tryCount != maxAcceptAttempts) && (serverSocket == null));            
    }
    
    public void closeServerSocket()
    {
    	// Errors on close are ignored and the field is cleared either way, so a later
    	// openServerSocket starts fresh.
    	try { if (serverSocket != null) serverSocket.close(); } catch (IOException ioexc) {}    
		serverSocket = null;
    }
    
    /**
     * Reads one byte and writes back twice its value cast to a byte, so only the low eight bits
     * survive; e.g. 0x81 becomes 0x02. A stop request after the read drops that byte. End of
     * stream raises an IOException, which ends relayLoop.
     */
    private void relayOnce(InputStream inStream, OutputStream outStream) throws IOException    
    {
		int readIn = inStream.read();
        
        if (readIn < 0)
        {
            throw new IOException("End of stream");
        }
        
        if (isStopRequested())
        {
            return;
        }
		
        outStream.write((byte) (2 * readIn));
    }
    
    /**
     * Acts only while doWork is blocked in accept: the short local connection makes accept return
     * so the repeating task can see the stop. The byte it sends becomes the handler's code byte.
     */
    public void onStop()
    {
    	if (!accepting) 
    	{
    		return;
    	}
    	try
    	{
			System.out.println("NAT Server: Stopping server by opening client: started");
	    	
			Socket me = new Socket("127.0.0.1", port);
	    			
			OutputStream out = me.getOutputStream();
			out.write(42);
			out.flush();
			me.close();
	    
		}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    	System.out.println("NAT Server: Stopping server by opening client: done");
    }
    
    /**
     * A signal that arrives less than 30000 ms after the app's startup time, while signalCount is
     * 0, increments the count and returns.
     */
    private void onSignal(OutputStream outStream, InputStream inStream) throws Exception
    {
    	System.out.println("GOT A SIGNAL");
        // The first signal within 30 seconds of startup is only counted.
		if (System.currentTimeMillis()-WebtopClientApp.getStartupTime() < 30000 && signalCount == 0)
		{
			signalCount++;
			return;
		}
    }
    
    /**
     * Echoes byte by byte and flushes after each one until a stop is requested. End of stream or a
     * socket read timeout propagates to handleSocket as an exception.
     */
    private void relayLoop(OutputStream outStream, InputStream inStream) throws Exception
    {
    	while (!isStopRequested())
    	{
			relayOnce(inStream, outStream);
			outStream.flush();
	    }
	}
    
    public void doWork()
    {
        if (serverSocket == null)
        {
            return;    
        }
    	
    	Socket socket = null;
        
        try
        {
			// accepting is true only while this call is blocked in accept, which tells onStop
			// whether a self-connection is needed.
			accepting = true;
            socket = serverSocket.accept();
            accepting = false;
    		System.out.println("NAT Server: Connection accepted");
    		// The constructor schedules the handler itself, so no reference is kept here and the
    		// next doWork can accept again.
    		new ConnectionHandler(socket);
        }
        catch (IOException exc)
        {
        	accepting = false;
            System.out.println("NAT Server: exception thrown: " + exc);

            if (socket != null)
            {
                try { socket.close(); } catch (Exception e) {}
            }
        }
		System.out.println("NAT Server: exiting subrun exitPending="+super.isStopRequested());
                
    }

	public class ConnectionHandler implements Runnable
	{
		private Socket socket;

		public ConnectionHandler(Socket socket) {
			this.socket = socket;
			TimerManager.getInstance().schedule(this);
		}

		public void run() {
			handleSocket(socket);
		}

		/**
		 * soTimeoutMs bounds each blocking read, so an idle client ends with an exception rather
		 * than holding the handler. A code matching neither known byte, including -1 at end of
		 * stream, goes straight to closing.
		 */
		public void handleSocket(Socket inSocket) {
			try {
				OutputStream outStream = inSocket.getOutputStream();
				InputStream inStream = inSocket.getInputStream();
				inSocket.setSoTimeout(soTimeoutMs);
			    
				// This blocks until the first communication. This may be the relay loop or it may be just the code.
				int readIn = inStream.read();
				System.out.println("ServerWorker: CODE: " + readIn);

				if (readIn == NetworkAddressTranslator.greetingByte)
				{
					relayLoop(outStream, inStream);
				}
				else if (readIn == NetworkAddressTranslator.replyByte)
				{
					onSignal(outStream, inStream);
				}

				System.out.println("ServerWorker: Done with work");
				inStream.close();
				inStream = null;
				outStream.close();
				outStream = null;
				inSocket.close();
				inSocket = null;
			} catch (Exception e) {
				e.printStackTrace();
				if (inSocket != null) {
					try { inSocket.close(); } catch (IOException ioe) {}
				}
			}
			System.out.println("ServerWorker: Socket Closed");
		}
	}
}
