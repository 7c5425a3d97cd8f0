/*
 * Runs miscUtil under Robolectric the way a B4A app would. start registers the in-memory contacts
 * provider, builds an Activity and passes a BA wrapping it to Initialize. createFull and
 * createBare then add one detailed contact and one empty contact through createContactEntry2. The
 * run test reads back the id-to-name map and prints each contact's details and photo size. The
 * static screen field keeps the Activity so that miscUtilTest can reach its managed cursors.
 */
package seltator.b4a.miscUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The B4A app's part: registers the contacts stand-in as the phone would, makes a BA over an
 * Activity, creates two contacts and prints what miscUtil reads back.
 * Run with: mvn -B test -Dtest=ContactsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsExample {
	static Activity screen;

	// the phone's contacts provider, then the app's Initialize
	static miscUtil start() {
		// The provider is registered before anything else, so that every contacts query miscUtil
		// makes through the app's content resolver reaches the in-memory provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		miscUtil util = new miscUtil();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		util.Initialize(new BA(screen));
		return util;
	}

	/**
	 * Builds an initialized Map from alternating key and value arguments; no arguments give an
	 * empty Map, and an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static Map map(Object... pairs) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < pairs.length; i += 2) m.Put(pairs[i], pairs[i + 1]);
		return m;
	}

	// addresses are city, postcode, street, country
	static Bitmap createFull(miscUtil util) {
		// A plain 64x48 bitmap; the photo test expects to get it back at this same size.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		util.createContactEntry2("Anna Berg", photo,
			map(Phone.TYPE_MOBILE, "0170 1234567", Phone.TYPE_WORK, "030 7654321"),
			map(ContactsContract.CommonDataKinds.Email.TYPE_HOME, "anna@example.org"),
			"Met at the fair", "https://anna.example.org", "Berg GmbH",
			map("city", "Berlin", "postcode", "10115", "street", "Hauptstr. 1", "country", "Germany"),
			map("city", "Potsdam", "postcode", "14467", "street", "Am Markt 2", "country", "Germany"));
		return photo;
	}

	static void createBare(miscUtil util) {
		// Passes empty strings and maps instead of nulls; miscUtilTest expects this contact to get
		// no photo, phone or email rows, but still a note, an organization, a website and both
		// addresses.
		util.createContactEntry2("Ben Stein", null, map(), map(), "", "", "",
			map("city", "", "postcode", "", "street", "", "country", ""),
			map("city", "", "postcode", "", "street", "", "country", ""));
	}

	static String print(Map m) {
		StringBuilder sb = new StringBuilder("{");
		// Walks the Map by index so the output keeps insertion order, for example {1=Anna Berg,
		// 2=Ben Stein} after run has created both contacts.
		for (int i = 0; i < m.getSize(); i++) sb.append(i == 0 ? "" : ", ").append(m.GetKeyAt(i)).append('=').append(m.GetValueAt(i));
		return sb.append('}').toString();
	}

	@Test
	public void run() {
		miscUtil util = start();
		createFull(util);
		createBare(util);
		Map contacts = util.GetContactMap();
		System.out.println("Contacts: " + print(contacts));
		for (int i = 0; i < contacts.getSize(); i++) {
			// Ids come back as strings, which is the form GetContactByID and GetContactPhotoByID
			// take.
			String id = (String) contacts.GetKeyAt(i);
			System.out.println(contacts.GetValueAt(i) + ": " + print(util.GetContactByID(id)));
			Bitmap photo = util.GetContactPhotoByID(id);
			System.out.println(contacts.GetValueAt(i) + " photo: " + (photo == null ? "none" : photo.getWidth() + "x" + photo.getHeight()));
		}
	}
}
