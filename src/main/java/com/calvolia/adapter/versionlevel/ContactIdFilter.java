/*
 * Parses quoted contact ids out of a query condition, lets callers add or block single ids, and
 * turns the remaining ids back into an or-joined condition on columnName. Exclusion wins: exclude
 * pulls an id out of included, and include refuses an id that is already excluded.
 */
package com.calvolia.adapter.versionlevel;

import java.util.Vector;

class ContactIdFilter {
	Vector<String> included = new Vector<String>();
	Vector<String> excluded = new Vector<String>();

	String columnName = "contact_id";

	public ContactIdFilter() {

	}

	public ContactIdFilter(String ids) {
		// initializes filter whith ids query condition string
		if (ids == null || "".equals(ids))
			return;
		String rest = ids;

		// Each pass takes the text between the next pair of quotes, so "contact_id = '5' or
		// contact_id = '7'" yields 5 and then 7. Parsing stops when no quote is left or when the
		// next quote is the first character of the remaining text.
		while (true) {
			int startIndice = rest.indexOf('\'');
			if (startIndice <= 0)
				break;

			rest = rest.substring(startIndice + 1).trim();
			int endIndice = rest.indexOf('\'');
			if (endIndice < 0)
				break;

			String value = rest.substring(0, endIndice);
			included.addElement(value);

			rest = rest.substring(endIndice + 1).trim();
		}
	}

	public ContactIdFilter include(String id) {
		if (!included.contains(id) && !excluded.contains(id))
			included.addElement(id);
		return this;
	}

	public ContactIdFilter exclude(String id) {
		if (included.contains(id))
			included.remove(id);
		if (!excluded.contains(id))
			excluded.addElement(id);
		return this;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		if (columnName != null) {

			int count = included.size();
			for (int i = 0; i < count; i++) {
				String value = included.elementAt(i);

				if (!excluded.contains(value)) {
					buf.append(columnName).append(" = '").append(value).append("'");
					if (i != count - 1) {
						buf.append(" or ");
					}
				}
			}
		}

		return buf.toString();
	}
}
