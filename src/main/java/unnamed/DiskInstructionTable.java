/*
 * Keeps DiskDataInstruction objects in memory, keyed by file id and disk id, and can back them
 * with a DiskDataInstructionStorage. With storage, the constructor loads the saved list, and each
 * update or removal that changes the list rewrites the whole list to the file. The receiver looks
 * instructions up by a group's start and end values.
 */
package unnamed;

import java.util.Vector;

public class DiskInstructionTable {
    private Vector instructions = null;
    private DiskDataInstructionStorage storage = null;

    public DiskInstructionTable() {
        instructions = new Vector(8, 8);
    }

    public DiskInstructionTable(DiskDataInstructionStorage storage) {
        this.storage = storage;

        if (this.storage != null)
            this.instructions = storage.load();

        // A null load, from a missing, empty or unreadable file, starts the table empty.
        if (this.instructions == null)
            this.instructions = new Vector(8, 8);
    }

    /**
     * Neither locked nor saved, so the stored file keeps the old entries until the next update or
     * removal.
     */
    public void clear() {
        instructions.removeAllElements();
    }

    /**
     * Replaces the entry with the same two ids in place or appends a new one, then saves the whole
     * list.
     */
    public synchronized void updateInstruction(DiskDataInstruction instruction) {
        DiskDataInstruction currInstruction = null;

        for (int i = 0; i < instructions.size(); i++) {
            currInstruction = (DiskDataInstruction) instructions.elementAt(i);

            if ((currInstruction.getFileId() == instruction.getFileId()) && (currInstruction.getDiskId() == instruction.getDiskId())) {
                instructions.setElementAt(instruction, i);
                
                if (storage != null) {
                    storage.save(instructions);
                }
                
                return;
            }
        }

        instructions.addElement(instruction);
        
        if (storage != null) {
            storage.save(instructions);
        }
    }

    /**
     * Saves only when an entry matched; removing the last entry saves an empty list, which deletes
     * the file.
     */
    public synchronized void removeInstruction(DiskDataInstruction instruction) {

        DiskDataInstruction currInstruction = null;

        for (int i = 0; i < instructions.size(); i++) {
            currInstruction = (DiskDataInstruction) instructions.elementAt(i);

            if ((currInstruction.getFileId() == instruction.getFileId()) && (currInstruction.getDiskId() == instruction.getDiskId())) {
                instructions.removeElementAt(i);
                
                if (storage != null) {
                    storage.save(instructions);
                }
                
                return;
            }
        }
    }

    /**
     * Returns the first instruction whose ids match, or null.
     */
    public synchronized DiskDataInstruction findInstruction(long fileId, long diskId) {

        DiskDataInstruction currInstruction = null;

        for (int i = 0; i < instructions.size(); i++) {
            currInstruction = (DiskDataInstruction) instructions.elementAt(i);

            if ((currInstruction.getFileId() == fileId) && (currInstruction.getDiskId() == diskId))
                return currInstruction;
        }

        return null;
    }
}
