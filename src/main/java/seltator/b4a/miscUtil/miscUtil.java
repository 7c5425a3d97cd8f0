/*
 * Wraps the Android contacts provider for a B4A app: one method writes a new contact as a single
 * batch of inserts, and three others read contacts back into B4A Maps or a Bitmap. Every method
 * reaches the content resolver through the BA stored by Initialize, so Initialize must run first.
 * The write path queues a raw contact insert followed by data-row inserts that each point back to
 * it, then applies them together. The read paths query Contacts, the per-kind data URIs and the
 * Data table, then copy cursor columns into Map keys or decode a stored photo blob.
 */
package seltator.b4a.miscUtil;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@BA.ShortName("miscUtil")
@BA.Author("Alex Sample")
@BA.ActivityObject
public class miscUtil  {
	
    /**
     * Log tag shared by every message this class writes.
     */
    public static final String TAG = "seltator.b4a.miscUtil";
	/**
	 * Set by Initialize and read as m_ba.context by every other method, so calling any of them
	 * first throws a NullPointerException.
	 */
	private BA m_ba=null;
	

	/**
     * Stores the BA instance used for context and activity access.
     *
     * @param ba			object of "BA"
	 *
     */
	public void Initialize(BA ba) {
		m_ba = ba;
	}
	
	/**
	 * Queues one insert per piece of contact data and applies them in one batch. phones and emails
	 * must map Integer type codes to strings, because a non-Integer key throws ClassCastException.
	 * homeadress and workadress are read by position only: value 0 is city, 1 postcode, 2 street,
	 * 3 country. Each therefore needs at least four entries in that order.
	 */
	public void createContactEntry2(String name, Bitmap photo, Map phones, Map emails, String Note, String Website, String Organization, Map homeadress, Map workadress){
	    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	 
	    // Must stay operation 0, because every later insert calls withValueBackReference(..., 0),
	    // which fills RAW_CONTACT_ID with the id this insert returns. Null account type and name
	    // create a raw contact tied to no account.
	    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
	      .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
	      .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
	      .build());
	 
	    // add the display name to the new raw contact
	    ops.add(ContentProviderOperation
	                 .newInsert(ContactsContract.Data.CONTENT_URI)
	                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
	                 .withValue(ContactsContract.Data.MIMETYPE,
	                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
	                 .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
	                 .build());
	
	    // Without a photo no Photo row is queued, and the back references to index 0 are
	    // unaffected.
	    if(photo!=null){
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                 // JPEG at quality 100, scaled to fit 720 pixels as a contact's display photo, so
	                 // that a camera's photo stays below the binder's transaction limit.
	                 float scale = Math.min(1f, 720f / Math.max(photo.getWidth(), photo.getHeight()));
	                 // For a 4000 x 3000 bitmap the scale is 720/4000 = 0.18, giving 720 x 540. A
	                 // 500 x 400 bitmap gets scale 1 and keeps its size. Only the local reference
	                 // is reassigned.
	                 photo = Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale), true);
	                 photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	                 byte[] photodata = baos.toByteArray();
	    	
		    ops.add(ContentProviderOperation
		                 .newInsert(ContactsContract.Data.CONTENT_URI)
		                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
		                 .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
		                 .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,photodata )
		                 .build());
	    }
	 
		String sValue = "";
		int iKey = -1;
	    int iAnz = -1;

	    // An empty phones map adds no phone rows, while a null map throws a NullPointerException
	    // here.
	    iAnz = phones.getSize();
	    Log.i(TAG,"Creating contact phones: "+ iAnz);
	    
	    // map keys are the phone types, values the numbers
	    for(int i=0; i<iAnz; i++){
	    	// The unboxed key becomes the TYPE column. For example, key 2 with value "555" stores
	    	// number "555" with type 2.
	    	iKey = (Integer) phones.GetKeyAt(i);
		    sValue = (String) phones.GetValueAt(i);
		    Log.i(TAG,"Creating contact phone: "+ sValue);
		    	    
		    ops.add(ContentProviderOperation.
		            newInsert(ContactsContract.Data.CONTENT_URI)
		            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,0)
	                .withValue(ContactsContract.Data.MIMETYPE,
	                  ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
	                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, sValue)
	                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, iKey )
	                .build());
	    }
	    

	    // The same key-to-TYPE, value-to-address scheme as phones applies, and an empty map adds
	    // no email rows.
	    iAnz = emails.getSize();
	    Log.i(TAG,"Creating contact mails: "+ iAnz);
	    
	    
	    for(int i=0; i<iAnz; i++){
	    	iKey = (Integer) emails.GetKeyAt(i);
	    	sValue = (String) emails.GetValueAt(i);
		    Log.i(TAG,"Creating contact mail: "+ emails.GetValueAt(i));

		    ops.add(ContentProviderOperation.
		            newInsert(ContactsContract.Data.CONTENT_URI)
		            .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
		            .withValue(ContactsContract.Data.MIMETYPE,
		              ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
		            .withValue(ContactsContract.CommonDataKinds.Email.DATA, sValue)
		            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, iKey )
		            .build());
	    }


	    // Note, Organization and Website rows are queued unconditionally, so each created contact
	    // gets these three data rows holding whatever strings were passed, null included.
	    ops.add(ContentProviderOperation
	            .newInsert(ContactsContract.Data.CONTENT_URI)
	            .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, 0)
	            .withValue(ContactsContract.Data.MIMETYPE,
	            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
	            .withValue(ContactsContract.CommonDataKinds.Note.NOTE, Note)
	            .build());
	    
	    ops.add(ContentProviderOperation
	            .newInsert(ContactsContract.Data.CONTENT_URI)
	            .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
	            .withValue(ContactsContract.Data.MIMETYPE,
	            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
	            .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, Organization)
	            .build());

	    // This index order (city, postcode, street, country) differs from the column order
	    // GetContactByID returns (postcode, city, street, country), so values read there cannot be
	    // passed back here by position unchanged.
	    ops.add(ContentProviderOperation.newInsert(
	    	ContactsContract.Data.CONTENT_URI)
	    	.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
	    	.withValue(ContactsContract.Data.MIMETYPE, 
	    		StructuredPostal.CONTENT_ITEM_TYPE)
	    	.withValue(StructuredPostal.CITY, (String) homeadress.GetValueAt(0) )
	    	.withValue(StructuredPostal.POSTCODE, (String) homeadress.GetValueAt(1) )
	    	.withValue(StructuredPostal.STREET, (String) homeadress.GetValueAt(2) )
	    	.withValue(StructuredPostal.COUNTRY, (String) homeadress.GetValueAt(3) )
	        .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME )
	    	.build());
	    
	    ops.add(ContentProviderOperation.newInsert(
		    	ContactsContract.Data.CONTENT_URI)
		    	.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
		    	.withValue(ContactsContract.Data.MIMETYPE, 
		    		StructuredPostal.CONTENT_ITEM_TYPE)
		    	.withValue(StructuredPostal.CITY, (String) workadress.GetValueAt(0) )
		    	.withValue(StructuredPostal.POSTCODE, (String) workadress.GetValueAt(1) )
		    	.withValue(StructuredPostal.STREET, (String) workadress.GetValueAt(2) )
		    	.withValue(StructuredPostal.COUNTRY, (String) workadress.GetValueAt(3) )
		    	.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK )
		    	.build());

	    ops.add(ContentProviderOperation.newInsert(
		    	ContactsContract.Data.CONTENT_URI)
		    	.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
		    	.withValue(ContactsContract.Data.MIMETYPE, 
		    		ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
		    	.withValue(ContactsContract.CommonDataKinds.Website.URL, Website)
		    	.build());
	    
	 
	    // The whole batch goes through one applyBatch call. A failure is logged and thrown on, so
	    // the caller learns that no contact was created.
	    try {
	    	// m_ba must already be set by Initialize, otherwise this line throws before any insert
	    	// runs.
	    	ContentResolver cr = m_ba.context.getContentResolver();
	        ContentProviderResult[] rc = cr.applyBatch(ContactsContract.AUTHORITY, ops);
	        Log.i(TAG,rc.toString());
	        } 
	     catch (Exception e) {
	       Log.e(TAG, "Exception encoutered while inserting contact: " + e);
	       throw new RuntimeException(e);
	       }
	    }
	
	/**
	 * Returns a Map from each contact's _ID, as a string, to its display name, with one entry per
	 * Contacts row. With no rows, moveToFirst leaves the cursor after the last row, so the loop
	 * never runs and an empty Map is returned.
	 */
	public Map GetContactMap (){

		   Map personen = new Map();
		   personen.Initialize();

		   Uri person = ContactsContract.Contacts.CONTENT_URI;
		   String[] person_projection = { Contacts._ID, Contacts.DISPLAY_NAME };

		   Cursor person_cur = m_ba.context.getContentResolver().query(person,person_projection,null,null,null);

		   person_cur.moveToFirst(); // 0 = column0 = _ID
	       
	      while (person_cur.isAfterLast()==false){
	    	  // Column indexes follow person_projection: 0 is _ID and 1 is DISPLAY_NAME.
	    	  personen.Put(person_cur.getString(0),person_cur.getString(1));
	    	  person_cur.moveToNext();
	       }
	       person_cur.close();
	       return personen;

	}

	
	// keys are built as prefix + row * 1000 + column index
	public Map GetContactByID (String id){
		// Collects the data for one contact id into a flat Map of strings. Postal addresses,
		// emails and phones contribute every matching row, while organization, note and website
		// contribute only the first. Keys are string concatenations, since "Postal"+j*1000 is
		// joined before +i. Row 0 column 3 gives "Postal03", and row 1 column 2 gives
		// "Postal10002". A kind with no rows adds no keys.
		Map spalten = new Map(); 
		spalten.Initialize();
		   Uri adressen = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
		   // This column order fixes the key suffixes: 0 postcode, 1 city, 2 street, 3 country, 4
		   // type. So "Postal04" holds the first address's type, read as a string.
		   String[] projection = new String[] {ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,ContactsContract.CommonDataKinds.StructuredPostal.CITY,
		   ContactsContract.CommonDataKinds.StructuredPostal.STREET,ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, ContactsContract.CommonDataKinds.StructuredPostal.TYPE};
		   String selection = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?";
		   // Also reused by the email and phone queries, whose selections each have a single ?
		   // bound to the same id.
		   String[] selectionArgs = new String[]{id};
		   		Cursor cur = m_ba.context.getContentResolver().query(adressen, projection, selection,selectionArgs,null);
		   int j = 0;
		      cur.moveToFirst();
		      while (cur.isAfterLast()==false)
		       {
		       for (int i=0; i < cur.getColumnCount();i++){
		        	  spalten.Put("Postal"+j*1000+i, cur.getString(i));
		       }
		      
		       j = j + 1;
		       cur.moveToNext();
		       }
		       cur.close();
		       
		       Uri emails = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		       // Suffix 0 is the address and 1 the type, so the first email yields "EMail00" and
		       // "EMail01".
		       projection = new String[] {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};
			   selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
			   
		       Cursor emailcur = m_ba.context.getContentResolver().query(emails, projection, selection,selectionArgs,null);
			    j = 0;
			    emailcur.moveToFirst();

		        while (emailcur.isAfterLast()==false)
		         {
		        for (int i=0; i < emailcur.getColumnCount();i++){
		          	  spalten.Put("EMail"+j*1000+i, emailcur.getString(i));
		        }
		        
		        j = j + 1;
		        emailcur.moveToNext();
		        }
		        emailcur.close();
		        
		        
			       Uri Phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			       // Suffix 0 is the number and 1 the type, so the first phone yields "Phone00"
			       // and "Phone01".
			       projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
				   selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
				   
			       Cursor Phonecur = m_ba.context.getContentResolver().query(Phones, projection, selection,selectionArgs,null);
				    j = 0;
				    Phonecur.moveToFirst();

			        while (Phonecur.isAfterLast()==false)
			         {
			        for (int i=0; i < Phonecur.getColumnCount();i++){
			          	  spalten.Put("Phone"+j*1000+i, Phonecur.getString(i));
			        }
			        
			        j = j + 1;
			        Phonecur.moveToNext();
			        }
			        Phonecur.close();

			        
				       // The Data table holds rows of every kind, so the MIMETYPE condition limits
				       // this query to the contact's organization rows.
				       String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					   projection = new String[] {ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TITLE};
					   String[] orgWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
					   Cursor orgCur = m_ba.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, orgWhere, orgWhereParams, null);
					    j = 0;
					    
					    // Only the first organization row is read, giving "Organization00" for
					    // company and "Organization01" for title. Further rows are never visited.
					    if (orgCur.moveToFirst()) {
						        for (int i=0; i < orgCur.getColumnCount();i++){
						          	  spalten.Put("Organization"+j*1000+i, orgCur.getString(i));
						        }
						        
						        j = j + 1;
						        orgCur.moveToNext();
					    }
					    orgCur.close();

					       String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
						   String[] noteWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
						   projection = new String[] {ContactsContract.CommonDataKinds.Note.NOTE};
						   Cursor noteCur = m_ba.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,  noteWhere, noteWhereParams, null);
						   
						    j = 0;
						    // Only the first note row is read, giving the single key "Notes00".
						    if (noteCur.moveToFirst()) {
							        for (int i=0; i < noteCur.getColumnCount();i++){
							          	  spalten.Put("Notes"+j*1000+i, noteCur.getString(i));
							        }
							        
							        j = j + 1;
							        noteCur.moveToNext();
						    }
						    noteCur.close();

						    
						    
					       String webWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
						   String[] webWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
						   projection = new String[] {ContactsContract.CommonDataKinds.Website.URL};
						   Cursor webCur = m_ba.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,  webWhere, webWhereParams, null);
						   
						    j = 0;
						    // Only the first website row is read, giving the single key "Web00".
						    if (webCur.moveToFirst()) {
				
							        for (int i=0; i < webCur.getColumnCount();i++){
							          	  spalten.Put("Web"+j*1000+i, webCur.getString(i));
							        }
							        
							        j = j + 1;
							        webCur.moveToNext();
						   
						    }
						    webCur.close();

			// Values are the raw getString results, so a column that is null in the provider is
			// stored as a null value under its key.
			return spalten;
	}

	// returns the first non-null photo blob among the contact's data rows
	public Bitmap GetContactPhotoByID (String id){
		// The Data table is queried with no MIMETYPE condition, so every data row of the contact
		// is scanned. Only rows whose PHOTO column holds a blob stop the loop.
		Uri photo = ContactsContract.Data.CONTENT_URI;
		   String[] projection = new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO};
		   String selection = ContactsContract.Data.CONTACT_ID + " = ?";
		   String[] selectionArgs = new String[]{id};
		   		Cursor cur = m_ba.context.getContentResolver().query(photo, projection, selection,selectionArgs,null);
		   cur.moveToFirst();
		      while (cur.isAfterLast()==false)
		       {
		       for (int i=0; i < cur.getColumnCount();i++){
		    	   byte[] photodata = cur.getBlob(i);
		    	   if (photodata != null){
					      Log.i(TAG,"Empfange Photo: "+  photodata.length);
					      // decodeByteArray returns null for bytes it cannot decode, so the result
					      // can be null even when a blob was found. The cursor is closed before
					      // this early return.
					      Bitmap bmp = BitmapFactory.decodeByteArray(photodata, 0, photodata.length);
					      cur.close();
					      return bmp;
		    	   					}
		       }
		       cur.moveToNext();
		       }
		       cur.close();

		       // Reached when no row of the contact has a photo blob, including when the id
		       // matches no rows at all.
		       return null;
	}
}
