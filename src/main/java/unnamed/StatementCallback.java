/*
 * Defines a row cache addressed by 1-based row and column numbers, opened and closed around use,
 * with IOException reporting storage failures.
 */
package unnamed;

import java.io.IOException;

public interface StatementCallback
{
    public abstract void open() throws IOException;
    public abstract void close() throws IOException;
    public abstract Object getValue(int row, int col) throws IOException;
    public abstract void setValue(int row, int col, Object obj) throws IOException;
	public abstract void removeRow(int row) throws IOException;
	public abstract void deleteRow(int row, int col) throws IOException;  
}
