package unnamed;

import java.util.Vector;

/**
 * A table of rows of one kind, kept in memory by a DeviceManager and looked up by id.
 */
public abstract class RecordTable
{
	public Vector entries = new Vector(10, 10);
	public DeviceManager owner;

	/**
	 * Makes an empty row of this table's kind.
	 */
	public abstract BaseItem newEntry();

	public BaseItem findById(int id)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			BaseItem item = (BaseItem) entries.elementAt(i);
			if (item.id == id)
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the row with the id, adding an empty one held by owner when there is none.
	 */
	public BaseItem getOrCreate(int id, DeviceManager owner)
	{
		BaseItem item = findById(id);
		if (item == null)
		{
			item = newEntry();
			item.id = id;
			item.manager = owner;
			entries.addElement(item);
		}
		return item;
	}

	public Vector list()
	{
		return entries;
	}

	public void clear()
	{
		entries.removeAllElements();
	}

	/**
	 * Marks every row deleted; a parse revives the rows that it reads.
	 */
	public void markAllDeleted()
	{
		for (int i = 0; i < entries.size(); i++)
		{
			((BaseItem) entries.elementAt(i)).deleted = true;
		}
	}

	/**
	 * Drops the rows still marked deleted.
	 */
	public void removeDeleted()
	{
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			if (((BaseItem) entries.elementAt(i)).deleted)
			{
				entries.removeElementAt(i);
			}
		}
	}

	public static String describeEntry(BaseItem item)
	{
		return item == null ? "null" : "" + item.getId();
	}

	/**
	 * Prints a titled table of columns, each as wide as its widest cell.
	 */
	public static void printGrid(String title, String[] names, String[][] rows)
	{
		int[] widths = new int[names.length];
		for (int c = 0; c < names.length; c++)
		{
			widths[c] = names[c].length();
			for (int r = 0; r < rows.length; r++)
			{
				widths[c] = Math.max(widths[c], String.valueOf(rows[r][c]).length());
			}
		}
		System.out.println("---- " + title + " (" + rows.length + ")");
		System.out.println(formatRow(names, widths));
		for (int r = 0; r < rows.length; r++)
		{
			System.out.println(formatRow(rows[r], widths));
		}
	}

	private static String formatRow(String[] cells, int[] widths)
	{
		StringBuffer line = new StringBuffer();
		for (int c = 0; c < widths.length; c++)
		{
			String cell = String.valueOf(cells[c]);
			line.append(cell);
			for (int i = cell.length(); i <= widths[c]; i++)
			{
				line.append(' ');
			}
			line.append("| ");
		}
		return line.toString();
	}

	/**
	 * Sorts items in place by their keys, which stand at the same indexes; ascending picks the
	 * direction.
	 */
	public static void sortByKeys(Vector items, StringVector keys, boolean ascending)
	{
		int count = items.size();
		Integer[] order = new Integer[count];
		final String[] k = new String[count];
		for (int i = 0; i < count; i++)
		{
			order[i] = new Integer(i);
			k[i] = keys.getString(i);
		}
		final int sign = ascending ? 1 : -1;
		java.util.Arrays.sort(order, new java.util.Comparator()
		{
			public int compare(Object a, Object b)
			{
				return sign * String.CASE_INSENSITIVE_ORDER.compare(k[((Integer) a).intValue()],
						k[((Integer) b).intValue()]);
			}
		});
		Object[] sorted = new Object[count];
		for (int i = 0; i < count; i++)
		{
			sorted[i] = items.elementAt(order[i].intValue());
		}
		for (int i = 0; i < count; i++)
		{
			items.setElementAt(sorted[i], i);
		}
	}
}
