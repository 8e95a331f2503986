package unnamed;

/**
 * A value of a session with the code that says which kind it is.
 */
public class LabeledValue
{
	private final int code;
	private final Object value;

	public LabeledValue(int code, Object value)
	{
		this.code = code;
		this.value = value;
	}

	public int getCode()
	{
		return code;
	}

	public String toString()
	{
		return code + ":" + value;
	}
}
