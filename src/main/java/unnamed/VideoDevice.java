package unnamed;

import java.util.ArrayList;
import java.util.Vector;

import lorlelin.service.messaging.Message;

public class VideoDevice extends RepeatRunner
    implements VideoSubscriptionHandler, Runnable
{ 
    
    private int requestedWidth;
    private int requestedHeight;
    public VideoEncoder encoder; 
    public PacketChannel source;
    public PtzControl cameraControl;
    public byte[] frameBuffer;
    private int frameCounter;
    private int keyFrameInterval;
    private float quality;
    private int preferredWidth;
    private int updateRate;
    private int qualityLevel;
    
    public String label;
    private long deviceId;
    
    private boolean keyFrameSent;
    public boolean ready;
    public boolean running;
    private Vector subscriptions;
    private int subscriberTimeoutMs;
    
    public int refreshIntervalMs;
    public long lastUpdateTime;
    
    public ArrayList statusEntries = new ArrayList(10);

    public VideoDevice() {
        deviceId = -1;
        subscriptions = new Vector(10, 10);
        ready = false;
        refreshIntervalMs = 250;
        subscriberTimeoutMs = 5000;
        lastUpdateTime = -1;
        cameraControl = null;
        frameBuffer = null;
        frameCounter = 0;
        keyFrameInterval = 100;
        quality = 0.75f;
        preferredWidth = 320;
        updateRate = 5;
        qualityLevel = 2;
        keyFrameSent = false;
        label = null;
        this.threshold = 0.80F;
    }

    public PacketChannel getSource() {
        return source;
    }

    
    public int initialize(long deviceId, String deviceName) {
        this.deviceId = deviceId;
        source = null;
        
      System.out.println("Video Init: starting deviceID=" + deviceId );  

        // set default size
        requestedWidth = 320;
        requestedHeight = 240;

        if (VideoEncoder.loadNativeLibrary() == false) {
        	source = null;
        	return -1;  // fail
        }
        encoder = new VideoEncoder(requestedWidth, requestedHeight);
        encoder.setRate(quality);
        
        
        System.out.println("Video Init: initializing snapshot deviceID=" + deviceId );  

        allocateBuffers(requestedWidth, requestedHeight);

        System.out.println("Video Init: starting thread deviceID=" + deviceId );              
        setThreadName("VideoDevice");
        startThread(true);
        System.out.println("Video Init: success deviceID=" + deviceId );  
        
        return 1;  // success
    }

   
    public void setLabel(String label)
    {
    }
    
    private ImageEncoder frameProcessor;

    private int w;
    private int h;

    public void allocateBuffers(int hRes, int vRes) {
      w = hRes;
      h = vRes;
      frameProcessor = new ImageEncoder(w,h);
        applySize(hRes, vRes);
    }
     
    public boolean applySize(int hRes, int vRes) {
        w = hRes;
        h = vRes;
        frameProcessor.setSize(w,h);
        return true;
    }

    
    private float threshold;
        
    public synchronized byte[] grabFrame() {
        boolean success;
        
        int[] imgBuffer = new int[ w * h];
        source.checkRange(w, h);
        success = source.sendInts(imgBuffer);
        source.checkRange(requestedWidth, requestedHeight);
        
        if (!success) {
            // reading the frame failed
            return null;
        }

        frameProcessor.setSize(w, h);
        //Threshold makes pixels off or on.
        frameProcessor.encode(imgBuffer, threshold);
        return frameProcessor.toBytes();
    }
    
    synchronized public boolean resize(int newWidth, int newHeight) {
        // returns: 
        // true = success
        // false = failed to set desired values

        int originalWidth = requestedWidth;
        int originalHeight = requestedHeight;

        // set desired size, check later if it works
        requestedWidth = newWidth;
        requestedHeight = newHeight;
        
        //if videoSource is null its ok at first use
        if (source != null && !source.checkRange(requestedWidth, requestedHeight)) {  
            //Test fails
            // cancel the change
            requestedWidth = originalWidth;
            requestedHeight = originalHeight;
            // check should succeed because we just checked it
            source.checkRange(requestedWidth, requestedHeight);

            return false;
        }
        else {
            // Test passed
                      
            encoder.reset(); // release old resources

            // initialize with new size
            encoder = new VideoEncoder(requestedWidth, requestedHeight);
            frameBuffer = new byte[requestedWidth * requestedHeight * 3 / 2];
            encoder.setInput(frameBuffer);
            encoder.setRate(quality);

            allocateBuffers(requestedWidth, requestedHeight);

            return true;
        }
    }

    public void setEnabled(boolean flag) {
    }

    public boolean allowSubscriber(KeyPair keyPair, 
            DeviceCommSubscription subscription, int numberOfSubscribers) {
        return true;
    }

    // This is called when a new subscriber is added, so we can send info to the user
    public void onSubscriberAdded(KeyPair keyPair, 
            DeviceCommSubscription subscription, int numberOfSubscribers) {
        System.out.println("Video Subscriber Added Count=" + numberOfSubscribers);
        if (subscription instanceof MonitorTask) {
            addStatus(keyPair);
            MonitorTask task = (MonitorTask) subscription;
            task.startTime = -1;
            sendSizeUpdate(task);
            resetKeyFrame();
        }
    }
    
    // This is called when a subscriber is removed
    public void onSubscriberRemoved(KeyPair keyPair, 
            DeviceCommSubscription subscription, int numberOfSubscribers) {
        System.out.println("Video Subscriber Removed Count=" + numberOfSubscribers);
        if (subscription instanceof MonitorTask) {
            removeStatus(keyPair);
            MonitorTask task = (MonitorTask) subscription;
            if (numberOfSubscribers == 0) {
                task.startTime = System.currentTimeMillis();
            }
        }
    }

   //Manages the status bar entries for video subscriptions. 
   private synchronized void addStatus(KeyPair keyPair) {
    long d = TaggedId.withTag3(deviceId);
      long u = keyPair.first;
      long vidsub = keyPair.second;
      TransferItem item = new TransferItem( 2, vidsub, u, d, -1, false);
      statusEntries.add(item);
      item.setStarted(true);
      TransferQueue.getInstance().onItemStarted(item);
      System.out.println("Video: Adding to Status Manager " + keyPair.first + ", " + keyPair.second);
  }

  private synchronized void removeStatus(KeyPair keyPair) {
      int index = findSubscriberIndex(keyPair); 
      if (index != -1) {
          TransferItem item = (TransferItem) statusEntries.get(index);
          item.setFinished(true);
          TransferQueue.getInstance().onItemStopped( item );
          statusEntries.remove(index);
      }
      else {
          System.out.println("ERROR: video unsubscribing invalid subscriber " + keyPair.first + ", " + keyPair.second);
      }
      
  }
  
  public int findSubscriberIndex(KeyPair keyPair) {
      //Searches for a status entry by userID and Sub Id
      long userId = keyPair.first;
      long subId = keyPair.second;
      
      for (int i = 0; i < statusEntries.size(); i++) {
          TransferItem item = (TransferItem) statusEntries.get(i);
          if (item.getDeviceId() == subId && item.getUserId() == userId) {
              return i;
          }
      }
      return -1;
  }
  
    public synchronized DeviceCommSubscription findSubscription(Message message, KeyPair keyPair) {
        System.out.println("Trying to find matching subscription");
        if (subscriptions.size() == 0) {
            return null;
        }
        return (DeviceCommSubscription) subscriptions.elementAt(0);
    }

    public synchronized DeviceCommSubscription createSubscription2(Message message, KeyPair keyPair) {
        System.out.println("Video createSubscription: Starting");

        if (subscriptions.size() > 0) {
            System.out.println("Video createSubscription: Returning NULL due to already existing subscription");
            return null;
        }
        
        source = findVideoSource();
        
        if(source == null){
            System.out.println("Video createSubscription: Returning NULL due to no videoSource");
            return null;
        }
        
        System.out.println("Video createSubscription: initializing videoSource");
        resize(requestedWidth, requestedHeight);


        // use the source as camera control when it supports it
        if (source instanceof PtzControl) {
          cameraControl = (PtzControl) source;
        }
        else {
          cameraControl = null;
        }
        
        System.out.println("Video createSubscription: initializing management");

        
        MonitorTask subscription = new MonitorTask(message, this, source);
        subscriptions.addElement(subscription);

        System.out.println("Video createSubscription: Successfully returning new subscription");
        return subscription;
    }

    public Message routeMessage(long deviceID, long messageID, Message message,
            UpdateListener messageContext) {
        System.out.println("ERROR ERROR: unknown service call for video Device");
        return null;
    }

    public Message handleInfoRequest(KeyPair keyPair,
            DeviceCommSubscription subscription, Message message) {

        int id = (int) message.getMessageID();
        Message result = null;

        switch (id) {
          case 102420 :
          {
              applySize(requestedWidth, requestedHeight);
              byte[] gray = grabFrame();
              result = MessageFactory.createResponseMessage(102421L);
              result.addParameterByteArray(gray);
              result.addParameterByteArray(gray);
              break;
          }
          case 102421 :
          {
            System.out.println("Got motion info request");

            result = MessageFactory.createResponseMessage(102422L);

          	if (cameraControl == null) {
                  System.out.println("  Response of no features");

          		result.addParameterBoolean(false);
          		result.addParameterBoolean(false);
          		result.addParameterBoolean(false);
          	}
          	else {
                  System.out.println("  Response of pan = cameraMotion.doesIncrementalPan()");

          		result.addParameterBoolean(cameraControl.isPanSupported());
          		result.addParameterBoolean(cameraControl.isTiltSupported());
          		result.addParameterBoolean(cameraControl.isZoomSupported());
          	}
            break;
          }
          default :
        }
        return result;
    }

    public void handleEvent(long deviceID, Message message) {
    }

    public void handleMessage(KeyPair keyPair,
            DeviceCommSubscription subscription, Message message) {
        if ( !(subscription instanceof MonitorTask))
            return;
        MonitorTask task = (MonitorTask) subscription;
        int id = (int) message.getMessageID();
        switch (id) {
          case 102400 :
          {
              resetKeyFrame();
              break;
          }
          case 102408 : {
            int settingId = message.getParameterInt(0);
            int value = message.getParameterInt(1);
            
            handleSettingChange(settingId, value, task);
            break;
          }
          case 102404 : {
            int x = message.getParameterInt(0);
            int y = message.getParameterInt(1);
            System.out.println("User clicked at position " + x + ", " + y );
            break;
          }
          case 103248 :
          {
            System.out.println("User is moving camera");
            if (cameraControl == null)
            	return;
            
            int direction = message.getParameterInt(0);
          	switch (direction) {
                  case 103168 :
                    cameraControl.panBy(cameraControl.getPanStep());
                    break;
                  case 103169 :
                    cameraControl.panBy(-cameraControl.getPanStep());
                    break;
                  case 103170 :
                    cameraControl.tiltBy(cameraControl.getTiltStep());
                    break;
                  case 103171 :
                    cameraControl.tiltBy(-cameraControl.getTiltStep());
                    break;
                  case 103172 :
                    cameraControl.zoomBy(cameraControl.getZoomStep());
                    break;
                  case 103173 :
                    cameraControl.zoomBy(-cameraControl.getZoomStep());
                    break;
                  default :
          	}
          	break;
          }
          default :
        }

    }

    public void initialize(TypedValues[] initParams) throws Exception {
    }

    public void start() throws Exception {
    }

    public void stop() throws Exception {
    }

    public int closeDevice() {
        System.out.println("CLOSING VIDEO DEVICE");
        stop2();
        if(source != null){
                source.resetChannel();
                source = null;
        }
        encoder.reset();
        return 20;
    }

    public long getCurrentId() {
        return deviceId;
    }

    public void doWork() {
      
        try {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                MonitorTask task = (MonitorTask) subscriptions.elementAt(i);
        
                if (task.startTime == -1) {
                    sendStatusUpdate(task);
                }
                else {
	                System.out.println("No video subscribers, end of subscription is pending timeout (subID = " + task.getSubscriptionId() + ")");
	                if ( System.currentTimeMillis() - task.startTime > subscriberTimeoutMs) {
	                    synchronized (this) {
	                    	if ( task.startTime != -1) {
		                        System.out.println("   Ending video subscription due to no subscribers past timeout (subID = " + task.getSubscriptionId() + ")");
		                        task.endSubscription();
		                        subscriptions.removeElement(task);
		                        if (subscriptions.size() == 0) {
                                                source.resetChannel();
		                        	source = null;
		                        }
	                    	}
	                    }
	                }
                }
            }           
        }
        catch ( Exception e)
        {
            String message = "ERROR: Video update thread threw exception !!!";
            System.out.println(message);
            System.err.println(message);
            e.printStackTrace();
        }
    }

    private synchronized void sendStatusUpdate(MonitorTask task) {
      	if(task.startTime == -1){ //subscription still active
      	    byte[] bytes = encodeFrame();
      	    if (bytes == null || bytes.length == 0) {
      	    	return;
      	    }
            try {
                Message message = MessageFactory.createEventMessage(102416L);                
                message.addParameterByteArray(bytes);
                task.resendSubscriptions(message);
            }
            catch (Exception e) {
                System.out.println("Failed to send update message");
            }
      	}
      	else { //Dont send frame mode See doWork()
      	    source.writeBytes(frameBuffer);
      	}
    }
 
    private synchronized void sendSizeUpdate(MonitorTask task)
    {
        if (task.startTime == -1)
        {
            try
            {
                Message message = MessageFactory.createEventMessage(102412L);
                message.addParameterInt(preferredWidth);
                message.addParameterInt(updateRate);
                message.addParameterInt(qualityLevel);
                task.resendSubscriptions(message);
            }
            catch (Exception e) {
                System.out.println("Failed to send message");
            }
        }
    }
    
    public synchronized byte[] encodeFrame() {

        if(source == null)  
            return null;
        //No frame if the video source could not be read
        if(!source.writeBytes(frameBuffer)){ //This takes Pic from video source
            return null;
        }

        //The result
        boolean sendkeyFrame = false;        
        
        if (keyFrameSent && (frameCounter % keyFrameInterval) != 0) {
            sendkeyFrame = false;
        }
        else {
            sendkeyFrame = true;
        }

        frameCounter++;

        encoder.setRate(quality);
        
        if (sendkeyFrame) {
            // send full frame
            encoder.encodeKeyFrame();
        }
        else {
            // send partial frame
            encoder.encodeDeltaFrame();
        }
        
        keyFrameSent = true;        
        
        byte[] result = new byte[(encoder.getLength() + 7) / 8];
        encoder.writeBytes(result);
        return result;
    }

    private void handleSettingChange(int settingId, int value, MonitorTask task) {

        switch (settingId) {
          case 10 : {
              preferredWidth = value;//This is not exclusivly in pixels. Can be any resolution id
              this.sendSizeUpdate(task);
              switch(value){
                  case 320:
                      resize(320, 240); 
                      resetKeyFrame();
                      break;                 
                  
                  case 640:
                      resize(640, 480); 
                      resetKeyFrame();
                      break;   

              }
               
              break;
          }
          case 20 : {
              this.updateRate = value;
              this.sendSizeUpdate(task);              
              switch(value){
                  case 1:
                      this.setPeriod(2000);
                      break;
                  case 5:
                      this.setPeriod(750);
                      break;
                  case 10:
                      this.setPeriod(250);
                      break;
                  
              }
              break;
          }
          case 30 : {
              this.qualityLevel = value;
              this.sendSizeUpdate(task);  
              switch(value){
                  case 1:
                      this.quality = 1.00f;
                      break;
                  case 2:
                      this.quality = 0.75f;
                      break;
                  case 3:
                      this.quality = 0.50f;
                      break;
                  case 4:
                      this.quality = 0.40f;
                      break;
              }              
            break;
          }
          default : {
        	  // camera pan, tilt and zoom
            moveCamera(settingId, value);
          }
        }
      }


      public void resetKeyFrame() {
    	  keyFrameSent = false;
      }
     
      public void moveCamera(int direction, int amount) {
        
        if (cameraControl == null)
            return;
        
        float stepAmout = (cameraControl.getMaxPan() - cameraControl.getMinPan()) / (float)20;
        
        switch (direction) {
            // keep in bounds
          case 40: {
            switch (amount) {
              case -1 :
                  float newPan = cameraControl.getPan() + -stepAmout;
                  // correct if actual caused an overflow
                  if (newPan < cameraControl.getMinPan()) {
                      newPan = cameraControl.getMinPan();
                  }
                  cameraControl.setPanSpeed(newPan);
                break;
              case 1 :
                  newPan = cameraControl.getPan() + stepAmout;
                  // correct if actual caused an overflow
                  if (newPan > cameraControl.getMaxPan()) {
                      newPan = cameraControl.getMaxPan();
                  }
                  cameraControl.setPanSpeed(newPan);
                break;
              default :
            }
          }   
          break;      
          case 50:{
              switch (amount) {
              case -1 :
                  float newTilt = cameraControl.getTilt() + -stepAmout;
                  if (newTilt < cameraControl.getMinTilt()) {
                      newTilt = cameraControl.getMinTilt();
                  }
                  cameraControl.setTiltSpeed(newTilt);
                break;
              case 1 :  
                  newTilt = cameraControl.getTilt() + stepAmout;
                  if (newTilt > cameraControl.getMaxTilt()) {
                      newTilt = cameraControl.getMaxTilt();
                  }
                  cameraControl.setTiltSpeed(newTilt);
                break;
              default :
            }
              break;
          }     
          case 60: {
              switch (amount) {
              case -1 :
                  float newZoom = cameraControl.getZoom() + -stepAmout;
                  // correct if actual caused an overflow
                  if (newZoom < cameraControl.getMinZoom()) {
                      newZoom = cameraControl.getMinZoom();
                  }
                  cameraControl.setZoomSpeed(newZoom);
                break;
              case 1 :
                  newZoom = cameraControl.getZoom() + stepAmout;
                  if (newZoom > cameraControl.getMaxZoom()) {
                      newZoom = cameraControl.getMaxZoom();
                  }
                  cameraControl.setZoomSpeed(newZoom);
                break;
              default :      
            }
              break;  
          }          
          default :
        }
     }
     
     //Can you create and open a connection.
    public static boolean probeCamera(){
      PacketChannel videoSource = findVideoSource();
      if(videoSource == null) return false;
      videoSource.resetChannel();
      videoSource = null;
      return true;
    }
        
      public static PacketChannel findVideoSource(){
        
        PacketChannel source = null;

        source = WebCamCapture.openCamera(false);          
        
        if(source == null && WebtopProperties.getInstance().isPanasonicCamera(false) )
        {
        	IpCamera.maxCameras = 1;
        	IpCamera ipCamera = IpCamera.getFirstCamera();
        	
        	if (ipCamera != null)
        		source = ipCamera;
        }
          
      return source;
    }
}
