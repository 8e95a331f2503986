/*
 * Parses a disk data update message and keeps one ReceivingProcess for each start and end pair in
 * a shared Vector. The request is read by index: a transmission start marker, then groups that
 * each hold a group start, file records and a group end, then the transmission end marker. After
 * those come a count and that many long pairs naming processes whose status should be refreshed.
 * Each group and status item adds a DiskDataItem to the reply, and items with subId 2 then end and
 * remove their process. A malformed request or any throwable gives the reply 10933 with the int
 * 100; success gives 10932 with the collected items.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

public class DiskDataReceiver {
    /**
     * Processes are matched by their start and end values; the synchronized lookups add one only
     * when no entry has the same pair.
     */
    private Vector processes = null;

    public DiskDataReceiver() {
        processes = new Vector(8, 8);
    }

    /**
     * Ends each process before the list is emptied; this method runs without the object's lock.
     */
    public void releaseAll() {
        for (int i = 0; i < processes.size(); i++) {
            ReceivingProcess process = (ReceivingProcess) processes.elementAt(i);

            process.endReceiving();
        }

        processes.removeAllElements();
    }

    private synchronized ReceivingProcess findOrCreateProcess(DiskGroupInfo groupInfo) {
        ReceivingProcess process = null;

        for (int i = 0; i < processes.size(); i++) {
            process = (ReceivingProcess) processes.elementAt(i);

            // The group's startTime and endTime are compared with the process's start and end
            // bytes.
            if ((groupInfo.startTime == process.getStartByte()) && (groupInfo.endTime == process.getEndByte())) {
                return process;
            }
        }

        process = new ReceivingProcess(groupInfo.startTime, groupInfo.endTime);
        processes.addElement(process);

        return process;
    }

    private synchronized ReceivingProcess findProcess(long startByte, long endByte) {
        ReceivingProcess process = null;

        for (int i = 0; i < processes.size(); i++) {
            process = (ReceivingProcess) processes.elementAt(i);

            if ((startByte == process.getStartByte()) && (endByte == process.getEndByte())) {
                return process;
            }
        }

        return null;
    }

    /**
     * Ends and removes only the first process with the pair; a pair with no process is ignored.
     */
    public synchronized void removeProcess(long startByte, long endByte) {
        ReceivingProcess process = null;

        for (int i = 0; i < processes.size(); i++) {
            process = (ReceivingProcess) processes.elementAt(i);

            if ((startByte == process.getStartByte()) && (endByte == process.getEndByte())) {
                process.endReceiving();

                processes.removeElementAt(i);

                System.out.println("removeReceivingProcess REMOVE REMOVE REMOVE:" + processes.size());

                return;
            }
        }
    }

    /**
     * Whether it finds a match or creates and adds a new process, the process left for the pair
     * has had cancel called on it.
     */
    public synchronized void activateProcess(long startByte, long endByte) {
        ReceivingProcess process = null;

        for (int i = 0; i < processes.size(); i++) {
            process = (ReceivingProcess) processes.elementAt(i);

            if ((startByte == process.getStartByte()) && (endByte == process.getEndByte())) {
            	process.cancel();
            	System.out.println("CCCCCCCCCCCCCCCCMMMMMMMMMMMMMMMMMM @@@@@@@@@@@@@@@@@@ &&&& 1111");
                return;
            }
        }
        process = new ReceivingProcess(startByte, endByte);
        process.cancel();
        processes.addElement(process);
    	System.out.println("CCCCCCCCCCCCCCCCMMMMMMMMMMMMMMMMMM @@@@@@@@@@@@@@@@@@ &&&& 2222");
        
    }

    public void receiveDiskDataUpdate(Message request, Message response, DiskDataRegistry registry, DiskInstructionTable table, long defaultBlock, long defaultSector, long defaultSequence, long lastUpdated) {
        IdleTimer.getInstance().touch();

        DiskGroupInfo groupInfo = new DiskGroupInfo();
        DiskFileInfo fileInfo = null;
        Vector files = new Vector(4, 4);
        // Holds one DiskDataItem per start and end pair; addOrReplaceUpdate keeps the latest item
        // for each pair.
        Vector updates = new Vector();

        try {
            int pointer = 0;

            if (!DiskDataMessages.isTransmissionStart(request, pointer)) {
                response.setMessageID(10933L);
                response.addParameterInt(100);
                return;
            }
            
            pointer++;

            while (!DiskDataMessages.isTransmissionEnd(request, pointer)) {
                if (!DiskDataMessages.isGroupStart(request, pointer)) {
                    response.setMessageID(10933L);
                    response.addParameterInt(100);
                    return;
                }

                // readGroupStart fills the single reused groupInfo and returns the next index, or
                // -1 on failure.
                pointer = DiskDataMessages.readGroupStart(request, pointer, groupInfo);

                if (pointer == -1) {
                    response.setMessageID(10933L);
                    response.addParameterInt(100);
                    return;
                }

                // The same Vector is emptied and refilled for every group.
                files.removeAllElements();

                while (!DiskDataMessages.isGroupEnd(request, pointer)) {
                    fileInfo = new DiskFileInfo();
                    // readDiskFile returns the next index, which moves the loop toward the group
                    // end marker.
                    pointer = DiskDataMessages.readDiskFile(request, pointer, fileInfo);
                    files.addElement(fileInfo);
                }

                DiskDataItem update = new DiskDataItem();
                update.startId = groupInfo.startTime;
                update.endId = groupInfo.endTime;

                ReceivingProcess process = findOrCreateProcess(groupInfo);

                // A cache entry is attached only when the process has none yet, the table has an
                // instruction keyed by the group's start and end values, the group has files and
                // the name mapper returns two non-null parts.
                if (process.getCurrentEntry() == null) {
                    DiskDataInstruction instruction = table.findInstruction(groupInfo.startTime, groupInfo.endTime);

                    if ((instruction != null) && (files.size() > 0)) {
                        fileInfo = (DiskFileInfo) files.firstElement();

                        String[] fileInfoParts = NameIDMapper.getInstance().getPathAndName(groupInfo.startTime, groupInfo.endTime);

                        if ((fileInfoParts != null) && (fileInfoParts.length == 2) && (fileInfoParts[0] != null) && (fileInfoParts[1] != null)) {
                            // -1 means no default block was given, so the group's start value is
                            // used for this group only.
                            long block = (defaultBlock == -1) ? groupInfo.startTime : defaultBlock;
                            
                            // The entry takes the first file's lastModified, passes the mapper's
                            // second part before its first, and copies encrypted and ready from
                            // the instruction.
                            CacheFileEntry entry = new CacheFileEntry(fileInfo.lastModified, fileInfoParts[1], fileInfoParts[0], block, defaultSector, defaultSequence, lastUpdated, instruction.isEncrypted(), instruction.isReady());

                            process.setCurrentEntry(entry);
                        }
                    }
                }

                // Runs for every group, with or without an attached entry, and fills in the update
                // item.
                process.processDataGroup(groupInfo, files, registry, update);

                addOrReplaceUpdate(updates, update);

                // Steps past the group end marker.
                pointer++;
            }
            
            // Steps past the transmission end marker; the next parameter is the count of status
            // items.
            pointer++;
            
            int numberOfItems = request.getParameterInt(pointer);
            
			System.out.println("Data Transmision check check check 10: " + numberOfItems);

			if (numberOfItems > 0)
			{
				long[] ids = null;
				ReceivingProcess process = null;
				DiskDataItem item = null;

				for (int i = 0; i < numberOfItems; i++)
				{
					// Each status item takes one index; a null array or a pair with no process is
					// skipped but still uses its index.
					pointer++;
					
					ids = request.getParameterLongArray(pointer);

					if (ids != null)
					{
						System.out.println("Data Transmision check check check 20: " + ids[0] + ":" + ids[1]);

						process = findProcess(ids[0], ids[1]);
						if (process != null)
						{
							item = new DiskDataItem();
							item.startId = ids[0];
							item.endId = ids[1];

							process.updateStatus(item, registry);
							System.out.println("Data Transmision check check check 30: " +ids[0] + ":" + ids[1]);
							
							// A status item replaces any group update already collected for the
							// same pair.
							addOrReplaceUpdate(updates, item);
						}
					}
				}
			}

			System.out.println("Data Transmision check check check 40: ");
			
			System.out.println("Data Transmision check check check 50:  size=" + updates.size());
			for (int i = 0; i < updates.size(); i++)
			{
				System.out.println("Data Transmision check check check 60: i=" + i);
				
				DiskDataItem item = (DiskDataItem) updates.elementAt(i);

				// Processes with subId 2 are removed only after all items are collected, and their
				// items still go into the reply.
				if (item.subId == 2)
				{
					System.out.println("receiveDiskDataUpdate ::::::::::::::::::::::::;; CANCEL: " + item.subId);
					removeProcess(item.startId, item.endId);
				}
			}
			System.out.println("Data Transmision check check check 100: ");
			

			response.setMessageID(10932L);
			DiskDataMessages.writeDiskDataItems(response, updates);
			
			System.out.println("Data Transmision check check check 110: ");
			
        } catch (Throwable t) {
            System.out.println("Error in receiveDiskDataUpdate: " + t);
            t.printStackTrace();
            response.setMessageID(10933L);
            response.addParameterInt(100);
        }
    }

    /**
     * Replaces the item with the same start and end in place, or appends it; with [A(1,2)] and a
     * new B(1,2) the list becomes [B].
     */
    private void addOrReplaceUpdate(Vector items, DiskDataItem newItem) {
        DiskDataItem currItem = null;

        for (int i = 0; i < items.size(); i++) {
            currItem = (DiskDataItem) items.elementAt(i);

            if ((currItem.startId == newItem.startId) && (currItem.endId == newItem.endId)) {
                items.setElementAt(newItem, i);
                return;
            }
        }

        items.addElement(newItem);
    }
}
