/*
 * Java side of a native Windows helper library covering sessions, processes, drive identifiers,
 * IPC channels and firewall detection. loadLibrary has to succeed before any native method here is
 * called, since an unresolved native method throws UnsatisfiedLinkError. For IPC, listeners are
 * registered per channel handle in one shared Vector guarded by ipcSenderThreadSynch, and incoming
 * data is handed with that Vector to a MessageDispatch. Outgoing messages wait until the channel
 * reports ready, then go through a private native post. Firewall detection passes a table of known
 * products, short codes and process names to native code, and short codes can be mapped back to
 * long names.
 */
package lorlelin.nativeCode;

import java.util.Vector;

import unnamed.EventListener2;
import unnamed.IpcXmlMessage;
import unnamed.MessageDispatch;
import unnamed.ThreadUtil;

public class WindowsUtil2005
{
  /**
   * Set only after System.loadLibrary returns normally in loadLibrary, so a failed load leaves it
   * false and the next loadLibrary call tries the load again.
   */
  private static boolean isLibraryLoaded = false;
  
  /**
   * Pairs a listener with the channel handle it was registered for; removal matches both fields,
   * so one listener registered on two channels is two separate entries.
   */
  public static class IpcListenerEntry
  {
    public EventListener2 listener;
    public long channelHandle;
    public IpcListenerEntry(EventListener2 listener, long channelHandle)
    {
      this.listener = listener;
      this.channelHandle = channelHandle;
    }
  }
  
  /**
   * Shared list of IpcListenerEntry objects for every channel, starting with capacity 1 and
   * growing by 5. The shown methods change or hand it out only while holding ipcSenderThreadSynch,
   * and the same Vector object is passed to MessageDispatch on delivery.
   */
  public static Vector ipcListeners = new Vector(1,5);

  // Ensure that sending/receiving events to/from IPC windows can only happen one at a time.
  public static Object  ipcSenderThreadSynch  = new Object();
  public static Object  listenerDataSendSynch = new Object();
  
  public static Object postSynch = new Object();
  public static Object createSynch = new Object();
  
  public static native int getActiveSessionId();
  public static native int createProcess(String cwd, String exeName);
  public static native boolean setWindowAlwaysOnTop(String searchName, boolean alwaysOnTop);
  public static native int getUserSessionID();
  
  public static native int getWindowStationNumber();
  
  public static native String  getDriveVId(char driveLetter);
  
  public static native String  getDrivePId(char driveLetter);
  
  /**
   * Appends without checking for an existing entry, so adding the same listener and handle twice
   * creates two entries, and each needs its own remove call.
   */
  public static void ipcChannelAddListener(long channelHandle, EventListener2 listener)
  {
    synchronized(ipcSenderThreadSynch)
    {
      ipcListeners.addElement(new IpcListenerEntry(listener, channelHandle));
    }
  }
  
  public static void ipcChannelRemoveListener(long channelHandle, EventListener2 listener)
  {
    synchronized(ipcSenderThreadSynch)
    {
      int iter;
      IpcListenerEntry listenerEntry;

      // Linear scan comparing the listener by reference and the handle by value. The break stops
      // at the first match, so one call removes at most one entry. If nothing matches, the Vector
      // is left unchanged.
      for (iter = 0;  iter < ipcListeners.size();  ++iter)
      {
        listenerEntry = (IpcListenerEntry) ipcListeners.elementAt(iter);
        if (listenerEntry.listener == listener  &&  listenerEntry.channelHandle == channelHandle)
        {
          ipcListeners.removeElementAt(iter);
          break;
        }
      }
    }
  }
  
  /**
   * Builds a MessageDispatch from the handle, the shared listener Vector and the raw data, and
   * registers it. This happens under the same lock that add and remove use, so the listener set
   * cannot change while the dispatch is created and registered.
   */
  public static void ipcSendReceivedDataToAllListeners(long channelHandle, String data)
  {
    synchronized(ipcSenderThreadSynch)
    {
      (new MessageDispatch(channelHandle, ipcListeners, data)).register();
    }
  }

  /**
   * Polls ipcChannelReadyToTalk every 100 ms with no upper limit, so the calling thread blocks
   * until the native side reports the channel ready. Only then is the message's string form
   * posted.
   */
  public static void ipcChannelPostData(long channelHandle, IpcXmlMessage ipcDataIn)
  {
    System.currentTimeMillis();

    String data = ipcDataIn.toString();
    if (data.length() > 256)
      data.substring(0, 256);

    // Wait until the channel is ready before posting.
    while (!WindowsUtil2005.ipcChannelReadyToTalk(channelHandle))
    {
      ThreadUtil.sleep(100);
    }
      
    // The private native overload with the same name does the actual send. Its long result is not
    // passed back to the caller.
    ipcChannelPostData(channelHandle, ipcDataIn.toString());
  }
  
  /**
   * parentServiceHandle is accepted but not passed on. The call reduces to the private
   * two-argument native form, and its handle is returned unchanged.
   */
  public static long ipcChannelCreateNew(String serviceName, int serviceNameIsGlobal, long parentServiceHandle)
  {
    return ipcChannelCreateNew(serviceName, serviceNameIsGlobal);
  }
  
  /**
   * Fetch flag that indicates if the service is ready to be started.
   * 
   */
  public static native boolean getServiceReadyForClientToStart();
  
  /**
   * Sets the flag indicating if the service is ready to be started.
   * 
   */
  public static native boolean setServiceReadyForClientToStart(boolean clientCanStart);
  
  /**
   * Close existing ipc channel.
   * 
   */
  public static native boolean ipcChannelCloseExisting(long channelHandle);
  
  /**
   * Shut down an existing ipc channel.
   *   
   */
  public static native boolean ipcChannelShutdown(long channelHandle);
  /**
   * Used by ipcChannelPostData as the readiness test in its wait loop.
   */
  public static native boolean ipcChannelReadyToTalk(long channelHandle);
  public static native boolean ipcChannelDisconnectAndRebuild(long channelHandle);
  
  /**
   * Kept private so callers post through the public overload, which first waits for the channel to
   * be ready.
   */
  private static native long ipcChannelPostData(long channelHandle, String data);
  public static native String  ipcChannelGetID(long channelHandle);
  
  /**
   * Private; callers reach it only through the three-argument overload above.
   */
  private static native long ipcChannelCreateNew(String serviceName, int serviceNameIsGlobal);
  
  public static native boolean createAndSelectNewPowerSettingWithoutStandby();

  // Firewall detection stuff.
  public static final String  BULLGUARD_5_SHORT                                 = "00";
  /**
   * Two-digit short codes. Each one sits in column 1 of a knownFirewallInfo row, and
   * getLongNameFromShortName maps a code back to that row's column 0.
   */
  public static final String  KERIO_WINROUTE_FIREWALL_SHORT                     = "01";
  public static final String  SYGATE_PERSONAL_FIREWALL_SHORT                   = "02";
  public static final String  MCAFEE_INTERNET_SECURITY_2006_SHORT               = "03";
  public static final String  SYMANTEC_ANTIVIRUS_SHORT                          = "04";
  public static final String  PANDA_INTERNET_SECURITY_2007_SHORT                = "05";
  public static final String  ZONEALARM_INTERNET_SECURITY_2007_SHORT            = "06";
  public static final String  TREND_MICRO_PC_CILLIN_INTERNET_SECURITY_2007_SHORT= "07";
  public static final String  NORTON_SECURITY_2005_OR_2006_SHORT                = "08";
  public static final String  NORTON_SECURITY_2007_SHORT                        = "09";
  public static final String  KASPERSKY_PERSONAL_SECURITY_SUITE_V1_SHORT        = "10";
  public static final String  BLACKICE_SHORT                                    = "11";
  public static final String  EZ_FIREWALL_SHORT                                 = "12";
  public static final String  F_SECURE_SHORT                                    = "13";
  public static final String  INJOY_SHORT                                       = "14";
  public static final String  OUTPOST_SHORT                                     = "15";
  public static final String  MCAFEE_INTERNET_SECURITY_2007_SHORT               = "16";
  public static final String  NORTON_INTERNET_SECURITY_2004_SHORT               = "17";
  public static final String  NORTON_360                                        = "18";
  public static final String  KASPERSKY_PERSONAL_SECURITY_SUITE_2007_V6_SHORT   = "19";
  public static final String  ESET_NOD32                                        = "20";
  public static final String  BIT_DEFENDER                                      = "21";
  public static final String  NORMAN_FIREWALL                                   = "22";
  public static final String  SPY_SWEEPER                                       = "23";
  public static final String  SPYWARE_DOCTOR                                    = "24";
  
  
  // All external firewalls, with long name, short name and process names.
  public static String    knownFirewallInfo[][] =
  {
    {"BullGuard 5",                                   BULLGUARD_5_SHORT,                                  "bullguard.exe",    "wmiprvse.exe",},
    {"Kerio WinRoute Firewall",                       KERIO_WINROUTE_FIREWALL_SHORT,                      "kadmin.exe",       "wrctrl.exe",},
    {"Sygate Personal Firewall",                      SYGATE_PERSONAL_FIREWALL_SHORT,                     "smc.exe",          "wmiprvse.exe",},
    {"McAfee Internet Security 2006",                 MCAFEE_INTERNET_SECURITY_2006_SHORT,                "mcagent.exe",      "Mcdetect.exe",   "McShield.exe",   "McVSEscn.exe",   "mcvsftsn.exe",   "mcvsshld.exe",   "MpfAgent.exe",   "MpfService.exe", "MpfTray.exe",    "mscifapp.exe",   "MSKAgent.exe",   "MSKSrvr.exe",    "oasclnt.exe",    "wmiprvse.exe",},
    {"Symantec AntiVirus",                            SYMANTEC_ANTIVIRUS_SHORT,                           "nvsvc32.exe",},
    {"Panda Internet Security 2007",                  PANDA_INTERNET_SECURITY_2007_SHORT,                 "apvxdwin.exe",     "AVENGINE.EXE",   "PAVFNSVR.EXE",   "PavPrSrv.exe",   "PAVSRV51.exe",   "PNmSrv.exe",     "PsImSvc.exe",    "pskmssvc.exe",   "TPSrv.exe",      "WebProxy.exe",},
    {"ZoneAlarm Internet Security 2007",              ZONEALARM_INTERNET_SECURITY_2007_SHORT,             "isafe.exe",        "mantispm.exe",   "vsmon.exe",      "wmiprvse.exe",   "zlclient.exe",},
    {"Trend Micro PC-Cillin Internet Security 2007",  TREND_MICRO_PC_CILLIN_INTERNET_SECURITY_2007_SHORT, "pccguide.exe",     "PcCtlCom.exe",   "PcScnSrv.exe",   "TMAS_OEMon.exe", "Tmntsrv.exe",    "TmPfw.exe",      "tmproxy.exe",},
    {"Norton Internet Security 2005 or 2006",         NORTON_SECURITY_2005_OR_2006_SHORT,                 "ccSetMgr.exe",     "ccApp.exe",    "ccEvtMgr.exe",    "ccProxy.exe",},
    {"Norton Internet Security 2007",                 NORTON_SECURITY_2007_SHORT,                         "AluSchedulerSvc.exe", "AppSvc32.exe", "ccApp.exe", "ccSvcHst.exe",},
    {"Kaspersky Personal Security Suite v1_0",        KASPERSKY_PERSONAL_SECURITY_SUITE_V1_SHORT,         "kav.exe",          "KAVPF.exe",    "kavsvc.exe",     "OESpamTest.exe", "wmiprvse.exe",},
    {"Injoy",                                         INJOY_SHORT,                                        "fxsrv.exe",        "gateway.exe",},
    {"BlackIce",                                      BLACKICE_SHORT,                                     "blackd.exe",       "blackice.exe",   "rapapp.exe",},
    {"EZ Firewall",                                   EZ_FIREWALL_SHORT,                                  "capfaem.exe",      "capfsem.exe",    "UmxAgent.exe",   "UmxCfg.exe",     "UmxFwHlp.exe",   "UmxPol.exe",},
    {"F-Secure",                                      F_SECURE_SHORT,                                     "fameh32.exe",      "fch32.exe",      "fsaua.exe",      "fsav32.exe",     "fsdfwd.exe",     "fsgk32.exe",     "fsgk32st.exe",   "fsguidll.exe",   "fsm32.exe",      "fsma32.exe",     "fsmb32.exe",     "fspc.exe",       "fsqh.exe",       "fssm32.exe",     "fsus.exe",},
    {"Outpost",                                       OUTPOST_SHORT,                                      "aupdrun.exe",      "outpost.exe",    "wmiprvse.exe",},
    {"McAfee Internet Security 2007",                 MCAFEE_INTERNET_SECURITY_2007_SHORT,                "HWAPI",            "mclogsrv.exe",   "McNASvc.exe",    "mcdocs.exe",     "mcpromgr.exe",   "McProxy.exe",    "mcregist.exe",   "mcsysmon.exe",   "mctskshd.exe",   "Mcshield.exe",   "mcupdmgr.exe",   "mcusrmgr.exe",   "mps.exe",        "mpsevh.exe",     "RedirSvc.exe",   "mcagent.exe",},
    {"Norton Internet Security 2004",                 NORTON_INTERNET_SECURITY_2004_SHORT,                "ccApp.exe",        "ccEvtMgr.exe",   "ccProxy.exe",    "ccSetMgr.exe",   "msmsgs.exe",     "navapsvc.exe",   "SAVScan.exe",    "SNDSrvc.exe",},
    {"Norton 360",                                    NORTON_360,                                         "AluSchedulerSvc.exe",  "ccApp.exe",        "ccSvcHst.exe",},
    {"Kaspersky Personal Security Suite 2007 v6_0",   "10",                                               "avp.exe",          "ctfmon.exe",},
    {"Eset Nod32",                                    ESET_NOD32,                                         "nod32krn.exe",     "nod32kui.exe",},
    {"BitDefender",                                   BIT_DEFENDER,                                       "bdmcon.exe",       "bdnagent.exe",   "bdss.exe",       "xcommsvr.exe",},
    {"Norman Firewall",                               NORMAN_FIREWALL,                                    "npfmsg.exe",       "npfsvice.exe",},
    {"Spy Sweeper by Webroot",                        SPY_SWEEPER,                                        "SpySweeper.exe",   "SpySweeperUI.exe", "ssu.exe",},
    {"Spyware Doctor",                                SPYWARE_DOCTOR,                                     "SDTrayApp.exe",    "svcntaux.exe",},
    // List ends with <endoflist>.
    {"<endoflist>",                                   "xx",                                               "<endoflist>",},
  };

  /**
   * Receives the whole table. Each row holds the long name, the short code, then a variable number
   * of process names (one in the shortest rows), and the row whose name is "<endoflist>" marks the
   * end. The format of the returned string is set by the native code.
   */
  public static native String  getAllFirewallsRunningOnThisSystem(String firewallList[][]);
  public static native String  getAllKnown3rdPartyFirewallsInstalledOnThisSystem();
  
  /**
   * Scans every row without stopping early, so when more than one row carries the code, the last
   * match wins. For example, "09" returns "Norton Internet Security 2007" and an unknown code
   * returns null. A null argument matches nothing because equals is called on the table entry, and
   * "xx" returns the end-marker name.
   */
  public static String getLongNameFromShortName(String desiredFirewall)
  {
    int           iter;
    String        longName = null;
    
    for (iter = 0;  iter < knownFirewallInfo.length;  ++iter)
    {
      if (knownFirewallInfo[iter][1].equals(desiredFirewall))
        longName = knownFirewallInfo[iter][0];
    }
    
    return longName;
  }
  
  /**
   * Always passes the built-in table, so recognising another product only needs a new row placed
   * before the end marker.
   */
  public static String getAllFirewallsRunningOnThisSystem()
  {
    return getAllFirewallsRunningOnThisSystem(knownFirewallInfo);
  }

  /**
   * Loads the library, then prints the user session ID and the VId and PId strings for drive G. If
   * the load fails, the first native call throws UnsatisfiedLinkError.
   */
  public static void main(String args[])
  {
    loadLibrary();
    
    int sessionId = getUserSessionID();
    System.out.println("BLAH: " + sessionId);
    
    char drive = 'G';
    String VId = getDriveVId(drive);
    String PId = getDrivePId(drive);
    System.out.println("Got drive info for " + drive + ": vid: " + VId + " pid: " + PId);
    
  }
  
  /**
   * Synchronized on the class so concurrent first calls load the library only once.
   * SecurityException and UnsatisfiedLinkError are logged with their own messages and any other
   * Throwable generically. Every failure returns false without setting the flag, so a later call
   * retries.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "WindowsUtil2005";
    
    if (isLibraryLoaded)
      return true;

    try
    {
      System.loadLibrary(libraryName);
      isLibraryLoaded = true;
      return true; 
    }
    catch (SecurityException exc)
    { 
        System.out.println("ERROR: security exception " + libraryName);
    }
    catch (UnsatisfiedLinkError exc)
    { 
        System.out.println("ERROR: unsatisfied link " + libraryName);
    }
    catch (Throwable exc)
    {  
      System.out.println("ERROR: failed to load library (other) " + libraryName);
    }
    return false;
  }
}
