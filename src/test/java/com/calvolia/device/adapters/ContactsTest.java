/*
 * Checks the page script's Contact object against a Robolectric contacts provider registered under
 * the com.android.contacts authority. contactsReachTheAdapter wires the engine's sources and carry
 * callbacks so that each request type from the script is forwarded to PlatformUtil2 in the
 * argument shape that method takes; any other type yields null or 0. Each test runs a single
 * script whose results are joined into one comma-separated string and compared in one assertion.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.device.adapters.support.SystemContacts;
import com.calvolia.device.adapters.support.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's Contact object: its requests reach the contacts adapter as MSCCore hands them on
 * (52 new, 53 save, 54 exists, 55 list, 57 field value, command 67 set a field); a contact is
 * added, found, listed, changed and deleted in the system contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	@Test
	public void contactIsAddedFoundChangedAndDeleted() throws Exception {
		contactsReachTheAdapter();
		// Worked trace of the expected string: insert gives 0, then exist gives true for Wang Li
		// and false for Zhang San. The query finds 1 contact with its three fields. After setField
		// the mobile reads 13900000000, and a search on that mobile finds 1. del gives true, and
		// the final query finds 0.
		assertEquals("0,true,false,1,Wang Li,13800000000,wl@example.com,13900000000,1,true,0", Device.run(
				"var c = new Contact(); c.setField('name', 'Wang Li', 0); c.addField('mobile', '13800000000');"
				+ "c.addField('email', 'wl@example.com');"
				+ "var r = [Contact.insert(c), Contact.exist('Wang Li'), Contact.exist('Zhang San')], all = Contact.query();"
				+ "r.push(all.length, all[0].getFieldValue('name', 0), all[0].getFieldValue('mobile', 0), all[0].getFieldValue('email', 0));"
				+ "all[0].setField('mobile', '13900000000', 0); all = Contact.query();"
				+ "r.push(all[0].getFieldValue('mobile', 0), Contact.query(['mobile'], ['13900000000']).length);"
				+ "r.push(Contact.del(all[0]), Contact.query().length); r.join()"));
	}

	/** Of two contacts a search finds, only the one with a note shows it (before: notes went by row position). */
	@Test
	public void aNoteShowsOnlyOnItsOwnContact() throws Exception {
		contactsReachTheAdapter();
		// A search for 'Li' in the name matches both contacts, expected in insertion order. Li An
		// has no memo, so an empty value sits between the first two commas.
		assertEquals("Li An,,Li Zhou,likes tea", Device.run(
				"var a = new Contact(); a.setField('name', 'Li An', 0); Contact.insert(a);"
				+ "var b = new Contact(); b.setField('name', 'Li Zhou', 0); b.setField('memo', 'likes tea', 0); Contact.insert(b);"
				+ "var all = Contact.query(['name'], ['Li']); [all[0].getFieldValue('name', 0), all[0].getFieldValue('memo', 0),"
				+ "all[1].getFieldValue('name', 0), all[1].getFieldValue('memo', 0)].join()"));
	}

	/** The system contacts, and the engine handing the Contact object's requests on as MSCCore does. */
	private static void contactsReachTheAdapter() throws Exception {
		// The provider is created before the engine so that the adapter's requests find the system
		// contacts in place.
		Robolectric.buildContentProvider(SystemContacts.class).create("com.android.contacts");
		Device.activity();
		Device engine = Device.engine();
		// Types 52 to 55 pass p through unchanged. Type 57 unpacks a three-element Object[] of
		// contact, field name and index, matching getFieldValue(name, index); a different shape
		// fails with a ClassCastException.
		engine.sources = (type, p) -> type == 52 ? PlatformUtil2.getSystemInfo() : type == 53 ? PlatformUtil2.getInfo(p)
				: type == 54 ? PlatformUtil2.getProperty(p) : type == 55 ? PlatformUtil2.getAttribute(p)
				: type == 57 ? PlatformUtil2.processFile(((Object[]) p)[0], (String) ((Object[]) p)[1], (Integer) ((Object[]) p)[2])
				: null;
		// Command 67 unpacks four elements, the contact plus setField's name, value and index, for
		// executeRequest. Every other command returns 0.
		engine.carry = (cmd, p) -> cmd == 67 ? PlatformUtil2.executeRequest(((Object[]) p)[0], (String) ((Object[]) p)[1],
				(String) ((Object[]) p)[2], (Integer) ((Object[]) p)[3]) : 0;
	}
}
