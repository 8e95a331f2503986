/*
 * Serves one client socket: a background thread reads framed messages and hands each to the
 * SocketConnectionManager, while sendMessage writes frames back on the same socket. Each frame is
 * a request flag, a long sequence number and a UTF string, in that order, both ways. Creating a
 * handler sets the read timeout, registers it with the manager and starts the reader thread. A
 * read error other than a timeout unregisters the handler and closes the socket, which ends the
 * loop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.resilientefforts.datastructures.thread.WorkThread;
import org.resilientefforts.event.GenericEvent;
import org.resilientefforts.event.GenericEventListener;
import org.resilientefforts.exceptions.WrappedException;
import org.resilientefforts.util.ResourceUtilities;

public class SocketHandler implements GenericEventListener
{
	private static Log LOG = LogFactory.getLog(SocketHandler.class);

    private Socket socket;
	

    private SocketConnectionManager manager;
	
	
	/**
	 * Set true only once readSocket starts; setting it false ends the loop after the current read
	 * returns or times out.
	 */
	private boolean running;

	
	/**
	 * @param socket
	 * @param socketConnectionManager
	 * @throws NumberFormatException
	 * @throws SocketException
	 */
	public SocketHandler(Socket socket, SocketConnectionManager socketConnectionManager)
		throws SocketException
	{
		this.socket = socket;
		this.manager = socketConnectionManager;
		
		// Reading starts as soon as the handler is built, so the manager must be ready to receive
		// callbacks by then.
		start();
	}
	
	
	
	/**
	 * @return Returns the manager.
	 */
	public SocketConnectionManager getManager()
	{
		return manager;
	}
	
	
	/**
	 * @return Returns the socket.
	 */
	public Socket getSocket()
	{
		return socket;
	}


	/**
	 * @return Returns the running.
	 */
	public boolean isRunning()
	{
		return running;
	}


	/**
	 * @param manager The manager to set.
	 */
	public void setManager(SocketConnectionManager manager)
	{
		this.manager = manager;
	}
	
	
	/**
	 * @param socket The socket to set.
	 */
	public void setSocket(Socket socket)
	{
		this.socket = socket;
	}


	/**
	 * @param running The running to set.
	 */
	public void setRunning(boolean running)
	{
		this.running = running;
	}

	/**
	 * Reads the timeout in milliseconds from the "failover" resource key "SocketReadTimeout"; a
	 * non-numeric value throws NumberFormatException before anything is registered.
	 */
	public void  start() 
    throws SocketException 
	{
        int timeOut = Integer.parseInt(ResourceUtilities.getResourceString("failover", "SocketReadTimeout"));
        
		socket.setSoTimeout(timeOut);
        
        // The handler is registered before its reader thread starts, so the manager knows it
        // before the first message arrives.
        manager.addSocketHandler(this);
        
        // the work thread invokes readSocket by name
        WorkThread thread = new WorkThread(this, "readSocket");
        thread.addThreadListener(this);
        thread.start();
	}

    /**
     * Reader loop run on the work thread. Each pass reads one frame and passes it to the manager
     * on this same thread, so a slow handler delays the next read. Timeouts just repeat the loop,
     * which lets a changed running flag take effect; any other failure shuts the handler down.
     */
    public void readSocket()
    {
        try
        {
            DataInputStream dis = new DataInputStream(socket.getInputStream());
            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

            String inetAddress = socket.getInetAddress().toString();

            // Set here rather than in start, so isRunning is false until the reader thread begins.
            running = true;
            
            boolean request = false;
            long sequenceNumber = -1;
            String message = null;
            
            while (running)
            {
                try
                {
                	LOG.debug("---> SocketHandler.java::readSocket() ATTEMPTING TO READ...");
                    // The three reads must match the write order in sendMessage.
                    request = dis.readBoolean();
                    sequenceNumber = dis.readLong();
                    message = dis.readUTF();
                    
                    SocketMessage socketMessage = new SocketMessage(request, sequenceNumber, message);
                    
		            LOG.debug("---> SocketHandler.java::readSocket() socketMessage = " + socketMessage);
		            LOG.debug("---> SocketHandler.java::readSocket() manager = " + manager);

		            manager.handleSocketMessage(this, socketMessage);
                }
                catch (SocketTimeoutException e)
                {
                	// No data arrived within the timeout; the loop retries.
                	LOG.debug("---> SocketHandler.java::readSocket() NOTHING TO READ...");
                }
                catch (Exception e) 
				{
                    // An end of stream or any other read or handling failure unregisters the
                    // handler, stops the loop and closes the socket; if close itself fails, the
                    // outer catch logs it.
                    manager.removeSocketHandler(this);
                    running = false;
					socket.close();
				}
            }
        }
        catch (NumberFormatException e)
        {
        	// Reached only for failures outside the per-frame handling, such as getting the socket
        	// streams or closing the socket.
        	LOG.error(e);
            e.printStackTrace();
        }
        catch (SocketException e)
        {
        	LOG.error(e);
            e.printStackTrace();
        }
        catch (IOException e)
        {
        	LOG.error(e);
            e.printStackTrace();
        }
    }
    
    public void closeSocket()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        	LOG.error(e);
            e.printStackTrace();
        }
    }

	
	/**
	 * Receives events from the work thread: a finished event is logged at debug level, and an
	 * exception event has its inner throwable's stack trace logged.
	 */
	public void eventGenerated(GenericEvent evt)
	{

		String eventId = (String) evt.getAttribute("EventType");
		
		if ("FinishedEvent".equals(eventId))
		{
			LOG.debug("SocketHandler received finish event from read socket thread");
		}
		else if ("ExceptionEvent".equals(eventId))
		{
			LOG.error("SocketHandler received exception event");
			Throwable innerException = (Throwable) evt.getAttribute("Inner Throwable");
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			innerException.printStackTrace(printWriter);
			LOG.error("SocketHandler providing error stack trace\n" + stringWriter.toString());
			
		}
	}
    
    
    /**
     * Synchronized so frames sent from different threads, such as a reply from the reader thread
     * and a broadcast from another thread, are not interleaved on the stream.
     */
    public synchronized void sendMessage(SocketMessage socketMessage) throws WrappedException
	{
		try
		{
            DataInputStream dis = null;
            DataOutputStream dos = null;
            	dis = new DataInputStream(socket.getInputStream());
				dos = new DataOutputStream(socket.getOutputStream());



            // Same field order the reader expects; writeUTF prefixes the string with its encoded
            // length, which limits a message to 65535 encoded bytes.
            dos.writeBoolean(socketMessage.isRequest());
            dos.writeLong(socketMessage.getSequenceNumber());
			dos.writeUTF(socketMessage.getMessage());

            dos.flush();
		}
		catch (IOException e)
		{
			throw new WrappedException ("lorlelinErrorMessages", "SocketHandler.CannotSendMessage", e);
		}
	}
}
