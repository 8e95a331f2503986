package unnamed;

/**
 * The send state of an InstructionReaders connection; nothing reads or sets it yet.
 */
public class SendState {
}
