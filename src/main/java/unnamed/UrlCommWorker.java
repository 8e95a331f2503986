package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Worker that posts one byte payload to a URL and reads back a length-prefixed reply, either
 * synchronously through transact or on its own polling thread through submit.
 */
public class UrlCommWorker implements Runnable {

    // URL for sending data
    private String baseUrl = null;
    
    private ReceiveHandler callback = null;

    // Temporary variables to hold out-going / incoming data between
    // send thread and receive worker.
    private byte[] outData = null;
    private byte[] inData = null;

    // Data IO stream
    private URLConnection connection = null;
    private BufferedOutputStream bufferedOut = null;
    private DataInputStream input = null;

    // This prevents connection from waiting too long.
    private static final int READ_TIMEOUT = 55000;

    // Maximum size of incoming-response data (in bytes).
    private static final int MAX_DATA_SIZE = 560000;

    // Worker state
    public static final int STATE_IDLE = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_FAILED = 3;

    // The result of a request is represented in
    // the format of a triplet: [rid, param1, param2]
    private int[] result = new int[3];

    /**
     * Guarded by the synchronized getState and setState; the other flags are plain fields read
     * across threads.
     */
    private int state = STATE_IDLE;

    private Thread workerThread;
    private boolean running = true;

    // Unique tag used to identify the request from each worker
    private String workerTag = "w"+Math.round(2.e9*Math.random())+"RRR";

    // Counter appended to each request URL
    private long requestCounter = 0;
    private static final long MAX_COUNTER = 9223372036853775807L;

    // We keep the connection input-stream in case we ever need to close it
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    // Indicates the finish of thread.
    private boolean finished = true;

    // Used to monitor the time-out
    private SocketWorkerMonitor timeoutGuard = null;

    // Starts a background worker for asynchronous sends
    public UrlCommWorker(String address, ReceiveHandler cb, int index){
	baseUrl = address;
	callback = cb;
	workerTag += ""+index;

	timeoutGuard = new SocketWorkerMonitor(this);

	// READY is set before the thread starts, so submit can succeed as soon as the constructor
	// returns.
	setState(UrlCommWorker.STATE_READY);
	workerThread = new Thread(this, "SSocketWorker");
	workerThread.start();

	finished = false;
    }

    // Constructor for single transaction
    public UrlCommWorker(String address){
	timeoutGuard = new SocketWorkerMonitor(this);
	baseUrl = address;
    } 

    public void setUrl(String url) { baseUrl = url; }

    // Single transaction request
    // Strictly synchronous mode communication
    public int[] transact(byte[] req){  
	// Resets result to zeros, so a failure at any step returns [0,0,0] unless an error triplet was
	// read.
	System.out.println("comm worker terminate ... > > > 0");
	finished = false;
	outData = req;
	setResult(0, 0, 0);
	// running is set back to true because close, called at the end of every transact, clears it.
	running = true;

	if(!openConnection()) {  
	    close();
  	    finished = true;    
	    return result;
	}
	
	
	if(!sendData()) {
	    close();
  	    finished = true;   
	    return result;

	}

	
	// The single-transaction mode passes a fixed timeout of 8888 to the guard rather than
	// READ_TIMEOUT.
	if(!receiveData(8888)) {
	    close();
  	    finished = true;
	    return result;	    
	}

	System.out.println("comm worker terminate ... > > > 10");	

	close();	
	finished = true;

	System.out.println("comm worker terminate ... > > > 20");
      	return result;
    }

    // Send a message in 3 integers
    public int[] sendMessage(int p1, int p2, int p3){
	// Shares the result array with this worker, so a later transact overwrites what the caller
	// holds.
	int[] response = result;
	byte[] buffer = null;

	try{
	    // Three ints are written big-endian, 12 bytes in all; the initial capacity of 8 only grows
	    // the buffer.
	    ByteArrayOutputStream bos = new ByteArrayOutputStream(8);
	    DataOutputStream thisOut = new DataOutputStream(bos);
	    thisOut.writeInt(p1);
	    thisOut.writeInt(p2);
	    thisOut.writeInt(p3);
	    thisOut.flush();
	    buffer = bos.toByteArray();
	    thisOut.close();
	    bos.close();

	} catch (Exception e) {
	    System.out.println("Error in sending communication message: "+e); 
	    // Early stop.
	    setResult(0, 0, 0);
	    return response;
	}

	response = transact(buffer);

        return response;
    }


    // Set return result
    private void setResult(int rid, int p1, int p2){
	result[0] = rid;
	result[1] = p1;
	result[2] = p2;
    }

    // THE METHODS below are for asynchronous communication
    // Submit to send data.
    // Note: it returns immediately.
    // Returns false if the worker is not ready to take new data.
    public boolean submit(byte[] output){
	// Only a READY worker accepts data; a FAILED worker stays FAILED until a cycle in run resets
	// it.
	if( isReady() ){
	    outData = output;
	    setState(STATE_SENDING);
	    return true;
	}
	return false;
    }

    public void run(){

	while(running){

	    if (getState() == STATE_SENDING){
		
		
		// Each step is skipped once the state is FAILED or close has cleared running, and onClose
		// gets the unsent payload.
		if(!openConnection()) {
		    callback.onClose(outData);
		    setState(STATE_FAILED);
		}
		
		if(running && getState()!=STATE_FAILED) {
		    if(!sendData()) {
			callback.onClose(outData);
			setState(STATE_FAILED);
		    }
		}
		
		// read the result.
		if(running && getState()!=STATE_FAILED) {
		    if(!receiveData(UrlCommWorker.READ_TIMEOUT)) {
			System.out.println("Failed to received.  %^%^*&$$#!@!#$%!$%:"+(""+" ("+this.workerTag+")"));
			callback.onClose(outData);
			setState(STATE_FAILED);
		    }			
		}
		
		// The state returns to READY even after a failure, so a failed worker accepts the next
		// submit.
		setState(UrlCommWorker.STATE_READY);
	    }
	    
	    // Polls every 38 ms for new work; the loop ends only when close clears running.
	    pause(workerThread, 38);
	}
	System.out.println("One worker down: ("+this.workerTag+")");
	
	finished = true;
	
    }

    public boolean isDone() { return finished; }

    // Put a thread to sleep for specific time.
    private void pause(Thread thisThread, int time){
	try{
	    // sleep is static, so this always pauses the calling thread, whatever thread is passed.
	    thisThread.sleep(time);
	}catch (Exception e) {
	    // do nothing
	}
    }
    
    // Stop the worker and close all IO streams
    public void close(){

	System.out.println("WWW terminate terminate terminate terminate terminate: "+workerTag);

	// Stops the run loop after its current pass; isDone turns true only when run exits.
	running = false;
	
	if(timeoutGuard!=null) { try{ timeoutGuard.terminate(); } catch(Exception e){} }

	if(bufferedOut!=null){ try{ bufferedOut.close(); bufferedOut=null; } catch(Exception e){} }	
	if(input!=null) { try{ input.close(); input=null; } catch(Exception e){} }
	if(inputStream!=null) { try{ inputStream.close(); inputStream = null; } catch(Exception e){} }
	if(outputStream!=null) { try{ outputStream.close(); outputStream = null; } catch(Exception e){} }
	if(connection!=null) connection = null;


    }

    // Current worker state.
    public synchronized int getState() { return state; }

    // Updates the worker state.
    private synchronized void setState(int s){ state = s; }

    // Indicate if this worker is ready for reuse.
    public boolean isReady() {
	int s = getState();
	return ( s==UrlCommWorker.STATE_READY );
    }

    private boolean openConnection(){
        if(baseUrl==null) {
            return false;
        } else {
	    try {
		URL url = null;
		// this ensures the returned data is not from cached.
		url = new URL(this.baseUrl+"?"+workerTag+"="+ ((requestCounter++)%UrlCommWorker.MAX_COUNTER) );


		connection = url.openConnection();
		connection.setUseCaches(false);
		
		// this is necessary for posting data.
		connection.setDoOutput(true);
		connection.setDoInput(true);
	    } catch (Exception o){
		connection = null;
		System.out.println("Error in opening URL connection:");
		System.out.println( o );	
		return false;
	    }
	}
	return true;// connection is okay
    }

    // Send data though the opened URL connection.
    private  boolean sendData(){

        if ((this.connection == null)||(outData==null)) return false;

	try{
	    this.connection.setRequestProperty("Content-type", "text/html"); 
	    this.connection.setRequestProperty("Content-length", ""+outData.length); 

	    outputStream = this.connection.getOutputStream();

	    // The buffer matches the payload size, so the whole payload goes out in one write.
	    bufferedOut = new BufferedOutputStream(outputStream, outData.length);	    
	    bufferedOut.write(outData);
	    bufferedOut.flush();
	    bufferedOut.close();
	    outputStream.close();
	} catch (Exception e){
	    System.out.println("Error in sending data:");
	    System.out.println(e);
 	    return false; // failed to send out.
	}
	return true;
    }
    

    // Receive data though the opened URL connection
    private  boolean receiveData(int timeout){

	int dataSize = 0;

        try {

	    // The guard is armed before getInputStream, which can block while the server replies.
	    timeoutGuard.arm(timeout);

	    inputStream = connection.getInputStream();

	    input = new DataInputStream(inputStream);

	    connection.connect();

	    // Read a 4-byte integer from the data stream
	    dataSize = input.readInt();


	    // A negative data-size is followed by two more integers,
	    // which are reported as the result triplet.

	    if (dataSize < 0) {

	        timeoutGuard.cancel();

		// Reply format: a negative first int is an error code and is followed by two ints, stored
		// as [code, p1, p2].
		setResult(dataSize, input.readInt(), input.readInt());
		input.close();

                if (callback!=null) { callback.onErrorCode(result); }

                // An error reply still counts as a successful receive.
                return true;
	    }


	    // The received data length is not negative; re-arm the time-out for the body.
            timeoutGuard.arm(timeout);

	    // Whenever data size is zero, there is error.
	    if ( (dataSize > 0)&&(dataSize <= UrlCommWorker.MAX_DATA_SIZE) ){

		// The buffer size includes the 4-byte header, so a declared size below 4 makes readFully
		// fail with a negative length.
		inData = new byte[dataSize];
		// the 4-byte size header is kept at the start of the buffer
		ByteArrayOutputStream bob = new ByteArrayOutputStream(4);
		DataOutputStream temp = new DataOutputStream(bob);
		temp.writeInt(dataSize);
		byte[] dataSizeBuff = bob.toByteArray();
		for(int i=0; i<dataSizeBuff.length; i++) {
		    // Copies the big-endian size into bytes 0 to 3, so the receiver sees the full frame as
		    // sent; for example a size of 100 gives a header followed by 96 body bytes.
		    inData[i] = dataSizeBuff[i];
		}
		bob.close();
		temp.close();

		// readFully throws if the stream ends early, so a short body is reported as a failure.
		input.readFully(inData, 4, dataSize-4);
                timeoutGuard.cancel();
                input.close();

		// In transact mode callback is null, so this throws and the valid reply is reported as a
		// failure.
		callback.receive(inData);
	    }
	    else {

		timeoutGuard.cancel();

		// A size of zero or above MAX_DATA_SIZE is rejected without reading the body.
		System.out.println("Error in reading: Data size is not valid");
		input.close();
		return false;
	    }
	}
        catch (Exception o)  {

	    System.out.println("readDataFromURLConnection Error in reading:");
	    System.out.println( o );
            o.printStackTrace();
	    System.out.println("readDataFromURLConnection Error in reading - end");

            timeoutGuard.cancel();

            // input may still be null here if getInputStream threw.
            try { input.close(); } catch(Throwable e) {}

	    return false;
	}

	return true;
    }

}
