/*
 * Wraps a native capture window behind the PacketChannel methods. A camera is opened either by
 * discovery or by an explicit driver index and size. Discovery first tries the driver index cached
 * in static fields by an earlier successful scan. Otherwise it launches a separate detector
 * process and polls the file that process writes for a matching ticket. It then probes whether the
 * driver opens at 640x480, which sets the reported camera resolution, and finally opens it at
 * 320x240. Frame data is read only while the channel is open, and resetChannel tears down the
 * native window.
 */
package unnamed;

import java.util.Random;

import lorlelin.nativeCode.LorlelinCaptureWindow;

public class WebCamCapture
	implements PacketChannel
{
	
	// constants & statics
	
	private int width;
	private int height;
	/**
	 * Detected camera resolution. It defaults to 320x240 and becomes 640x480 when the driver
	 * accepts that size.
	 */
	private int cameraWidth = 320;
	private int cameraHeight = 240;

	private boolean opened = false;
	/**
	 * -1 means no driver is attached. resetChannel uses this to choose between a simple close and
	 * the full disconnect sequence.
	 */
	private int driverIndex = -1;
	/**
	 * Cache shared by all instances. After one successful full scan, later opens reuse
	 * lastDriverIndex and hiRes without launching the detector again.
	 */
	private static boolean detected = false;
	private static int lastDriverIndex = -1;
	private static boolean hiRes = false;
	
	/**
	 * Sentinel meaning "no answer yet". It is kept apart from -1, which means "no camera", and
	 * from real driver indexes.
	 */
	private static final int INDEX_PENDING = -100;

	/**
	 * nextTestIndex makes tickets as random*100 + counter, and the counter cycles from 0 to 99.
	 */
	private static int ticketRange = 100;
	private static int ticketCounter = 0;
		
	// factory
	
	public static WebCamCapture openCamera()
	{
		return openCamera(true);
	}

	/**
	 * Returns null when the native library is unavailable or no camera opens. After a failed
	 * search the channel is reset before returning.
	 */
	public static WebCamCapture openCamera(boolean sayHello)
	{
		if (!isNativeAvailable())
			return null;
		
		WebCamCapture capture = new WebCamCapture();
		if (!capture.findCamera(sayHello))
		{	
			capture.resetChannel();
			return null;
		}
		return capture;
	}
	
	public static WebCamCapture openCameraWithSize(int driver, int w, int h, boolean showPreview)
	{
		if (!isNativeAvailable())
			return null;
		
		WebCamCapture capture = new WebCamCapture();
		// On an instance that is not open, checkRange only records 320x240. initNative then
		// records the requested size before opening.
		capture.checkRange(320, 240);
		if (!capture.initNative(driver, w, h, showPreview))
		{	
			capture.resetChannel();
			return null;
		}
		return capture;
	}
	
	// internals

	public static boolean isNativeAvailable()
	{
		return LorlelinCaptureWindow.loadLibrary();
	}
	
	/**
	 * The detected camera resolution, width and height.
	 */
	public int getCameraWidth()
	{
		return cameraWidth;
	}

	public int getCameraHeight()
	{
		return cameraHeight;
	}
	
	public boolean isSupportedSize(int w, int h)
	{
		// 320x240 is always accepted, plus whatever resolution was detected. For example, a hi-res
		// camera accepts 640x480 but not 352x288.
		if ( (w == 320) && (h == 240) )
			return true;
		if ( (w == cameraWidth) && (h == cameraHeight) )
			return true;
		return false;
	}
	
	private synchronized boolean findCamera(boolean sayHello)
	{
		opened = false;
		if (!tryQuickOpen())
		{
			System.out.println("Camera Finding: fullScan: getting index");
			int index = detectCameraIndex();
			if (index==-1){
				return false;
			}
			System.out.println("Camera Finding: fullScan: determining resolution");
			// openDriver only probes: it opens at 640x480 and then resets the channel, so the
			// camera must be reopened below.
			hiRes = openDriver(index);
			if (hiRes)
			{
				cameraWidth  = 640;
				cameraHeight = 480;
			}
			else
			{
				cameraWidth  = 320;
				cameraHeight = 240;
			}
			System.out.println("Camera Finding: fullScan: opening");
			// The capture is opened at 320x240 whatever resolution was detected, and width and
			// height are set to match.
			opened = LorlelinCaptureWindow.LorlelinCaptureWindowNative(index, 320, 240, false);
			if (!opened)
			{
				driverIndex = -1;
				resetChannel();
				System.out.println("Camera Finding: fullScan: failed");
				return false;
			}
			System.out.println("Camera Finding: fullScan: successful");
			driverIndex = index;
			width = 320;
			height = 240;
			// The static cache is filled only after this final open succeeds, so a failed scan
			// leaves the quick path disabled.
			detected = true;
			lastDriverIndex = index;
		}
		if (sayHello) {
			LorlelinCaptureWindow.showWindow( true );
			System.out.println("Camera Finding: showing camera");
		}
		opened = true;
		return true;
	}
	
	private boolean openDriver(int index)
	{
		// Success is reported even though resetChannel closes the driver right away; the caller
		// only wants to know whether 640x480 was accepted.
		opened = LorlelinCaptureWindow.LorlelinCaptureWindowNative(index, 640, 480, false);
		if (opened)
		{
			driverIndex = index;
			resetChannel();
			return true;
		}
		driverIndex = -1;
		resetChannel();
		return false;
	}
	
	private boolean tryQuickOpen()
	{
		if (!detected)
		{
			return false;
		}
		System.out.println("Camera Finding: easy: driverIndex="+lastDriverIndex);
		// The cached hiRes flag sets the camera size without probing the driver again.
		if (hiRes)
		{
			cameraWidth  = 640;
			cameraHeight = 480;
		}
		else
		{
			cameraWidth  = 320;
			cameraHeight = 240;
		}
		opened = LorlelinCaptureWindow.LorlelinCaptureWindowNative(lastDriverIndex, 320, 240, false);
		if (!opened)
		{
			// A failed quick open clears the cache, so the caller's full scan runs on this call
			// and later ones rescan too.
			detected = false;
			driverIndex = -1;
			resetChannel();
			System.out.println("Camera Finding: easy: failed");
			return false;
		}
		else
		{
			driverIndex = lastDriverIndex;
			width = 320;
			height = 240;
			System.out.println("Camera Finding: easy: successful");
			return true;
		}
	}
	
	private int detectCameraIndex()
	{
		// The timeout is 10000 ms with a poll every 100 ms, so about 100 polls at most. "start"
		// returns at once, which is why the result is polled rather than waited for.
		int MAX_WAIT = 10000;
		int POLL_TIME = 100;
		// launch subprocess to detect camera
		int pendingIndex = nextTestIndex();
		if ( !ProcessRunner.launchProcess("cmd /c start CameraDetector "+pendingIndex) )
			return -1;
		// snooze until result comes
		long t = System.currentTimeMillis();
		int index = -1;
		while (System.currentTimeMillis() - t < MAX_WAIT)
		{
			ThreadUtil.sleep(POLL_TIME);
			index = readDetectorResult(pendingIndex);
			if (index != INDEX_PENDING) 
				break;
		}
		// Returns -1 in three cases: the launch fails, no matching answer arrives in time, or the
		// detector reports -1.
		if (index==INDEX_PENDING)
		{
            System.out.println("Camera Finding: test failed");
			return -1;
		}
		if (index==-1)
		{
            System.out.println("Camera Finding: test found no camera");
			return -1;
		}
        System.out.println("Camera Finding: test found camera " + index);
		return index;
	}
	
	private int readDetectorResult( int pendingIndex )
	{
		PropertyFile infile;
		try
		{
			// The detector's file is read again on each poll. If testIndex does not match this
			// ticket, the file was left by an earlier run or has not been written yet.
			infile = new PropertyFile("CameraDetector.txt");
			int wrote = infile.getInt( "testIndex", -1 );
			if (wrote != pendingIndex) 
				return INDEX_PENDING;
			return infile.getInt( "cameraDriverIndex", -1 );
		}
		catch( Exception e )
		{
			return INDEX_PENDING;
		}
	}
	
	private static int nextTestIndex()
	{
		// For example, a random value of 123456789 becomes 456789 after % 1000000. Multiplied by
		// 100 with a counter of 3, that gives 45678903, and the counter moves to 4. Two calls in
		// the same millisecond share a seed and a random value, but still differ in the last two
		// digits.
		int result = ( new Random( System.currentTimeMillis() ) ).nextInt();
		if (result<0)
			result = -result;
		result = result % 1000000;
		result = result * ticketRange + ticketCounter;
		ticketCounter = (ticketCounter + 1) % ticketRange;
		return result;
	}
	
	private synchronized boolean initNative( int index, int w, int h, boolean sayHello )
	{
		// checkRange runs first so that width and height hold the requested size, which is what
		// the native open then uses.
		checkRange(w, h);
		boolean okay = LorlelinCaptureWindow.LorlelinCaptureWindowNative( index, width, height, sayHello );
		opened = okay;
		if (okay)
			driverIndex = index;
		System.out.println("Web cam init done.");
		return okay;
	}
	
	public synchronized boolean checkRange(int w, int h)
	{
		// Same size while open: nothing to do. Open with a new size: a native resize, returning
		// false and keeping the old size if the resize fails. Not open: the size is only recorded.
		if ( opened && (width == w) && (height == h) )
			return true;
		if ( opened )
		{
			if (!LorlelinCaptureWindow.resize(w, h, true))
				return false;
		}
		width = w;
		height = h;
		return true;
	}
		
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
		
	public synchronized boolean sendInts(int[] source)
	{
		if (!opened)
			return false;
		// Returns false without calling the native code when the channel is not open.
		return LorlelinCaptureWindow.captureColorData(source);
	}
	
	public synchronized boolean sendBytes(byte[] source)
	{
		if (!opened)
			return false;
		return false;
	}
	
	public synchronized boolean receiveBytes(byte[] buffer)
	{
		if (!opened)
			return false;
		return false;
	}
	
	public synchronized boolean writeBytes(byte[] buffer)
	{
		if (!opened)
			return false;
		return LorlelinCaptureWindow.captureYUV22Data( buffer );
	}
	
	public synchronized void resetChannel()
	{
		System.out.println("   Camera Closing: Closing valid camera: " + driverIndex);
		// With no driver attached only the window is closed. With a driver, it disconnects and
		// closes, opens a 0x0 dummy on the same driver, disconnects and closes again, and then
		// clears driverIndex.
		if (driverIndex < 0) 
			{
			System.out.println("   Camera Closing: simple close");
			LorlelinCaptureWindow.closeWindow();
			}
		else
		{
			System.out.println("   Camera Closing: disconnecting");
			LorlelinCaptureWindow.disconnectCaptureWindow();
			System.out.println("   Camera Closing: simple close");
			LorlelinCaptureWindow.closeWindow();
			System.out.println("   Camera Closing: closing dummy");
			LorlelinCaptureWindow.LorlelinCaptureWindowNative(driverIndex, 0, 0, false);
			LorlelinCaptureWindow.disconnectCaptureWindow();
			LorlelinCaptureWindow.closeWindow();
			driverIndex = -1;
		}
		System.out.println("   Camera Closing: done");
	}
	
	public synchronized void showPreview(boolean sayHello)
	{
		LorlelinCaptureWindow.showWindow( sayHello );
	}
	
	/**
	 * Debug harness that calls VideoDevice.probeCamera seven times with 600 ms pauses and prints a
	 * counter before each call.
	 */
	public static void main(String[] args)
	{
		int i=0;
		
		FileUtils.setDebugEnabled( true );
		
		System.out.println("i= "+(i++));
		VideoDevice.probeCamera();
		
		System.out.println("  snoring");
		ThreadUtil.sleep(600);

		System.out.println("i= "+(i++));
		VideoDevice.probeCamera();

		System.out.println("  snoring");
		ThreadUtil.sleep(600);

		System.out.println("i= "+(i++));
		VideoDevice.probeCamera();

		System.out.println("  snoring");
		ThreadUtil.sleep(600);

		System.out.println("i= "+(i++));
		VideoDevice.probeCamera();

		System.out.println("  snoring");
		ThreadUtil.sleep(600);

		System.out.println("i= "+(i++));
		VideoDevice.probeCamera();

		System.out.println("  snoring");
		ThreadUtil.sleep(600);

		System.out.println("i= "+(i++));
		VideoDevice.probeCamera();

		System.out.println("  snoring");
		ThreadUtil.sleep(600);

		System.out.println("i= "+(i++));
		VideoDevice.probeCamera();
	}

}
