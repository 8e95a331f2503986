/*
 * Gathers ConnectionInfo updates through addUpdate, then, when run from the timer, sends them all
 * over one TCP connection. The connection goes to the local IP stored for the connection server
 * named csName, on port TransactionProcessor.PROCESSOR_CODE. csName must be set before run(),
 * because it drives the address lookup.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateDistributor2 implements Runnable
{
	private static Log logger = LogFactory.getLog(loadClass("unnamed.UpdateDistributor2"));
	public Vector updates;
	public String csName; //connection server name

	public UpdateDistributor2()
	{
		// The vector starts with room for 10 elements and grows 10 at a time.
		updates = new Vector(10,10);
	}
	
	public void schedule()
	{
		TimerManager.getInstance().scheduleDelayed(this, 0, -1L);
	}
	
	public void addUpdate(ConnectionInfo update)
	{
		updates.addElement(update);
	}

	public void run()
	{
		distributeUpdates();
	}
		
	private void distributeUpdates()
	{
		logger.info("INFO: TransactionProcessor: distributingUpdate: starting csName: "+csName);
		String ip = DbQuery.queryString("select localIpAddress from ConnectionServer where name = ?", csName, null);
		// When no address is found, nothing is sent, and the collected updates remain in the
		// vector.
		if (ip == null)
		{
			logger.error("ERROR: TransactionProcessor: distributeUpdates: "
				+"Could not find localIpAddress for connectionserver with name of "+csName);
			return;
		}
				
		try
		{
			// send updates
			int size = updates.size();
			logger.info("INFO: TransactionProcessor: distributeUpdates: opening: ip: "+ip+"   port: " + TransactionProcessor.PROCESSOR_CODE);
			Socket sock = new Socket(ip, TransactionProcessor.PROCESSOR_CODE);
			logger.info("INFO: TransactionProcessor: distributeUpdates: opened : ip: "+ip+"   port: " + TransactionProcessor.PROCESSOR_CODE);
			OutputStream os = sock.getOutputStream();
			DataOutputStream outStream = new DataOutputStream(os);
			// The wire format is the int 1 and then the count, followed by a boolean and three
			// ints for each update. This makes 13 bytes per update, so two updates take 8 + 26 =
			// 34 bytes.
			outStream.writeInt(1);
			outStream.writeInt(size);
			for (int i = 0; i < size; i++)
			{
				ConnectionInfo update = (ConnectionInfo)updates.elementAt(i);
				logger.info("    distribution update info nodeID: "+update.nodeID+"  userID:"+update.userID);
				outStream.writeBoolean(update.isNode);
				outStream.writeInt(update.nodeID);
				outStream.writeInt(update.userID);
				outStream.writeInt(update.connectionID);
			}
			// Closing the socket's output stream also closes the socket.
			os.close();
		}
		catch (IOException e)
		{
			// A failed send is only logged, and nothing retries it.
			e.printStackTrace();
			logger.error("ERROR:  TransactionProcessor: distributeUpdates: "
				+"Could not send to connectionserver with name of "+csName
				+ " and ip: "+ip);
		}
		logger.info("INFO: TransactionProcessor: distributedUpdate: starting csName: "+csName);
	}

	// resolves the logger's class by name
	private static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
