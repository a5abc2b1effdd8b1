package com.quabedor.nbremote;

/**
 * Allows convenient conversion of sorting type for each table column to a String or corresponding int
 * value to send over to the Server.
 * 
 */
public enum ColumnSortValues {
	/**
	 * Subject = 0, Status = 1, Size = 2, Date = 3, From = 4
	 */
	Subject("Subject"),
	Status("Status"),
	Size("Size"),
	Date("Date"),
	From("From");
	
	/**
	 * This is also what toString returns, so the display text and the numeric mapping come from
	 * the same field.
	 */
	private String sortString;
	
	private ColumnSortValues(String value) {
		this.sortString = value;
	}
	
	@Override
	public String toString() {
		return sortString;
	}
	
	/**
	 * Returns the integer that corresponds to the sort value.
	 * Subject = 0, Status = 1, Size = 2, Date = 3, From = 4
	 * @return Returns the integer corresponding to the sort value.
	 */
	public int toInt() {
		// The numbers follow declaration order, Subject 0 through From 4. Text that matches no
		// branch falls back to 0, so a new constant needs its own branch.
		int i = 0;
		if(sortString.equals("Subject")) {
			i = 0;
		}
		else if(sortString.equals("Status")) {
			i = 1;
		}
		else if(sortString.equals("Size")) {
			i = 2;
		}
		else if(sortString.equals("Date")) {
			i = 3;
		}
		else if(sortString.equals("From")) {
			i = 4;
		}
		
		return i;
	}
}
