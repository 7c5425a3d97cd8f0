/*
 * Checks miscUtil's writes and reads against the in-memory contacts provider. Each test adds
 * contacts with the example's helpers and then either counts stored data rows or compares the keys
 * and values that miscUtil returns. Tests that call restartScreen also check that miscUtil's
 * managed cursors can still be requeried afterwards.
 */
package seltator.b4a.miscUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.Data;

import anywheresoftware.b4a.objects.collections.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Contacts are created and read as ContactsExample does; ids count from 1 in the order of creation.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class miscUtilTest {
	/**
	 * A field initializer runs once for each test instance, so every test gets its own provider
	 * registration, Activity and miscUtil before its first line runs.
	 */
	private final miscUtil util = ContactsExample.start();

	/**
	 * Queries the provider directly, bypassing miscUtil; on Data.CONTENT_URI the provider adds no
	 * mimetype filter, so rows of every kind are counted.
	 */
	private static int dataRows(String id) {
		Cursor cur = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ?", new String[]{id}, null);
		int rows = cur.getCount();
		cur.close();
		return rows;
	}

	/**
	 * Joins the keys in insertion order with single spaces, so one string comparison checks both
	 * which keys are present and the order they come in.
	 */
	private static String keys(Map m) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.getSize(); i++) sb.append(m.GetKeyAt(i)).append(' ');
		return sb.toString().trim();
	}

	// as the screen does when it comes back from the background: requery each cursor it manages
	private static void restartScreen() {
		// assertTrue fails if any cursor the Activity manages cannot be requeried, which the
		// Activity would need to do on its return.
		for (Cursor cur : shadowOf(ContactsExample.screen).getManagedCursors()) assertTrue(cur.requery());
	}

	@Test
	public void createInsertsEveryDetailForOneContact() {
		ContactsExample.createFull(util);
		// name, photo, two phones, email, note, organization, home, work, website
		assertEquals(10, dataRows("1"));
	}

	@Test
	public void contactMapKeysEachContactById() {
		ContactsExample.createFull(util);
		ContactsExample.createFull(util);
		Map contacts = util.GetContactMap();
		// Two contacts with the same name still give two entries, keyed by their separate ids 1
		// and 2.
		assertEquals(2, contacts.getSize());
		assertEquals("1", contacts.GetKeyAt(0));
		assertEquals("2", contacts.GetKeyAt(1));
		assertEquals("Anna Berg", contacts.GetValueAt(1));
		restartScreen();
	}

	@Test
	public void detailsHoldEachKindWithHomeAndWorkAddress() {
		ContactsExample.createFull(util);
		ContactsExample.createBare(util);
		Map details = util.GetContactByID("1");
		// Contact 2 exists too, so this also checks that the lookup keeps only contact 1's rows.
		// Each row's last key holds its type code: Postal04 = 1 for home, Postal10004 = 2 for
		// work, and Phone10001 = 3 for the work phone.
		assertEquals("Postal00 Postal01 Postal02 Postal03 Postal04 Postal10000 Postal10001 Postal10002 Postal10003 Postal10004 "
			+ "EMail00 EMail01 Phone00 Phone01 Phone10000 Phone10001 Organization00 Organization01 Notes00 Web00", keys(details));
		assertEquals("Berlin", details.GetValueAt(1));
		assertEquals("1", details.GetValueAt(4));
		assertEquals("Potsdam", details.GetValueAt(6));
		assertEquals("2", details.GetValueAt(9));
		assertEquals("anna@example.org", details.GetValueAt(10));
		assertEquals("030 7654321", details.GetValueAt(14));
		assertEquals("3", details.GetValueAt(15));
		assertEquals("Berg GmbH", details.GetValueAt(16));
		assertEquals("Met at the fair", details.GetValueAt(18));
		assertEquals("https://anna.example.org", details.GetValueAt(19));
		restartScreen();
	}

	@Test
	public void photoComesBackAtItsSize() {
		Bitmap photo = ContactsExample.createFull(util);
		Bitmap read = util.GetContactPhotoByID("1");
		assertEquals(photo.getWidth(), read.getWidth());
		assertEquals(photo.getHeight(), read.getHeight());
		restartScreen();
		// a camera's photo is stored at display size, to stay below the binder's transaction limit
		Map none = ContactsExample.map(), address = ContactsExample.map(0, "", 1, "", 2, "", 3, "");
		// 4000x3000 scales to 720x540, which keeps the 4:3 ratio (a factor of 0.18 on both sides).
		util.createContactEntry2("Cara Lenz", Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888), none, none, "", "", "", address, address);
		read = util.GetContactPhotoByID("2");
		assertEquals(720, read.getWidth());
		assertEquals(540, read.getHeight());
	}

	@Test
	public void bareContactHasNoPhotoPhonesOrEmails() {
		ContactsExample.createBare(util);
		// name, note, organization, home, work, website
		assertEquals(6, dataRows("1"));
		assertNull(util.GetContactPhotoByID("1"));
		assertEquals("Postal00 Postal01 Postal02 Postal03 Postal04 Postal10000 Postal10001 Postal10002 Postal10003 Postal10004 "
			+ "Organization00 Organization01 Notes00 Web00", keys(util.GetContactByID("1")));
	}

	@Test
	public void unknownIdGivesEmptyDetailsAndNoPhoto() {
		ContactsExample.createFull(util);
		// An id with no rows gives an empty Map rather than null, and its photo lookup gives null.
		assertEquals(0, util.GetContactByID("99").getSize());
		assertNull(util.GetContactPhotoByID("99"));
	}
}
