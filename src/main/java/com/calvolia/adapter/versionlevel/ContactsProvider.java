/*
 * Maps a field-name-keyed record API onto the Android contacts provider, with each record a
 * ContactPerson passed around as Object. createRecord, addValue, setValue, getValue and
 * getFieldCount read and change a record's per-field lists by the names "name", "mobile", "home",
 * "work", "other", "email", "address", "company", "department" and "memo". saveContact writes a
 * record as a raw contact plus data rows, updating rows whose ids were remembered when loading and
 * inserting the rest. Searches enter through searchDispatch, which picks by argument shape between
 * listing contacts (searchByFields, queryContacts) and matching field values (findContacts); both
 * end in loadContacts, which turns an "or"-joined contact id clause into records flagged isMarked.
 * Because of that flag, later addValue or setValue calls on a loaded record write through to the
 * provider at once, and deleteContact deletes by contact id.
 */
package com.calvolia.adapter.versionlevel;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.engine.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the only state is in the ContactPerson records callers pass in and in
 * the provider reached through PlatformInfo.applicationInstance.
 */
public class ContactsProvider {
	
	/**
	 * The record is returned as Object; the public methods cast it back to ContactPerson, so
	 * records handed to them must come from here or from the loaders below.
	 */
	public static Object createRecord(){
		return new ContactPerson();
	}
	
	/**
	 * "name" and "memo" hold a single string, so they count 1 when set and 0 when null. Each list
	 * field counts its size, and a list that was never created counts 0. Any other name also
	 * counts 0. For example, a record whose mobiles are ["1","2"] gives 2 for "mobile" and 0 for
	 * "home".
	 */
	public static int getFieldCount(Object record, String fieldName){
		ContactPerson localrecord = (ContactPerson) record;
    boolean isName = "name".equals(fieldName);
    if(isName)	return (localrecord.name!=null? 1 : 0);
    boolean isMobile = "mobile".equals(fieldName);
	    if(isMobile)	return (localrecord.mobiles!=null? localrecord.mobiles.size() :0);
    boolean isAddress = "address".equals(fieldName);
	    if(isAddress)	return (localrecord.addresses!=null? localrecord.addresses.size() :0);
    boolean isEmail = "email".equals(fieldName);
	    if(isEmail)	return (localrecord.emails!=null? localrecord.emails.size() :0);
    boolean isCompany = "company".equals(fieldName);
	    if(isCompany)	return (localrecord.companies!=null? localrecord.companies.size() :0);
    boolean isHome = "home".equals(fieldName);
	    if(isHome)	return (localrecord.homes!=null? localrecord.homes.size() :0);
    boolean isWork = "work".equals(fieldName);
	    if(isWork)	return (localrecord.works!=null? localrecord.works.size() :0);
    boolean isOther = "other".equals(fieldName);
      if(isOther)	return (localrecord.others!=null? localrecord.others.size() :0);    
    boolean isDepartment = "department".equals(fieldName);
	    if(isDepartment)	return (localrecord.departments!=null? localrecord.departments.size() :0);    
    boolean isMemo = "memo".equals(fieldName);
    if(isMemo)	return (localrecord.memo!=null? 1 : 0);
    
		return 	0;
	}
	
  /**
   * Appends value to the list named by fieldName and creates the list on first use. It returns 0
   * only when something was appended. It returns -1 for a null or foreign record, a null field
   * name, a value already in the list, or a name outside the eight list fields; "name" and "memo"
   * fall in that last group and need setValue. Adding "123" to "mobile" twice returns 0 and then
   * -1, and the list holds one "123".
   */
  public static int addValue(Object record, String fieldName, String value) {
    int retval=-1;
    // These checks run before the cast, so a record of the wrong type yields -1 instead of a
    // ClassCastException.
    if(record==null || !(record instanceof ContactPerson) || fieldName==null) return retval ;
    ContactPerson localrecord = (ContactPerson) record;
    boolean isMobile = "mobile".equals(fieldName);
      if(isMobile) {
        if(localrecord.mobiles == null)
          localrecord.mobiles = new ArrayList<String>();
        // Duplicates are detected with equals. ArrayList.contains also accepts null, so a null
        // value can be stored once; saveEntries later skips it.
        if(!localrecord.mobiles.contains(value)){
          localrecord.mobiles.add(value); 
          retval = 0;
        }
      }
    boolean isWork = "work".equals(fieldName);
      if(isWork) {
        if(localrecord.works == null)
          localrecord.works = new ArrayList<String>();
        if(!localrecord.works.contains(value)){
          localrecord.works.add(value); 
          retval = 0;
        }
      }
    boolean isHome = "home".equals(fieldName);
      if(isHome) {
        if(localrecord.homes == null)
          localrecord.homes= new ArrayList<String>();
        if(!localrecord.homes.contains(value)){
          localrecord.homes.add(value); 
          retval = 0;
        }
      }
    boolean isOther = "other".equals(fieldName);
      if(isOther) {
        if(localrecord.others == null)
          localrecord.others= new ArrayList<String>();
        if(!localrecord.others.contains(value)){
          localrecord.others.add(value); 
          retval = 0;
        }
      }
    boolean isEmail = "email".equals(fieldName);
      if(isEmail) {
        if(localrecord.emails == null)
          localrecord.emails= new ArrayList<String>();
        if(!localrecord.emails.contains(value)){
          localrecord.emails.add(value); 
          retval = 0;
        }
      }
    boolean isAddress = "address".equals(fieldName);
        if(isAddress) {
          if(localrecord.addresses == null)
            localrecord.addresses= new ArrayList<String>();
          if(!localrecord.addresses.contains(value)){
            localrecord.addresses.add(value); 
            retval = 0;
          }
        }
	  boolean isCompany = "company".equals(fieldName);
        if(isCompany) {
          if(localrecord.companies == null)
            localrecord.companies= new ArrayList<String>();
          if(!localrecord.companies.contains(value)){
            localrecord.companies.add(value); 
            retval = 0;
          }
        }
	  boolean isDepartment = "department".equals(fieldName);
        if(isDepartment) {
          if(localrecord.departments == null)
            localrecord.departments= new ArrayList<String>();
          if(!localrecord.departments.contains(value)){
            localrecord.departments.add(value); 
            retval = 0;
          }
        }
	  
      // Only records built by loadContacts carry isMarked, so only they are saved straight away,
      // and only when a list actually changed. New records wait for an explicit saveContact. The
      // saveContact result is ignored, so retval reports only the in-memory change.
      if(localrecord.isMarked && retval==0) ContactsProvider.saveContact(localrecord);    
 	  return retval;
  }
  
  /**
   * Writes value at position index of the named field. "name" and "memo" accept index 0 only. For
   * a list field, index 0 creates a missing list holding just this value; any other index must
   * already exist. With mobiles ["a","b"], index 1 and "c" gives ["a","c"] and returns 0, while
   * index 2 returns -1 and changes nothing.
   */
  public static int setValue(Object record, String fieldName, String value, int index) {
    int retval=-1;    
    // A negative index is rejected together with a bad record or a null field name, before
    // anything is cast.
    if(index < 0 || record == null || !(record instanceof ContactPerson) || fieldName == null) return retval;
    ContactPerson localrecord = (ContactPerson) record;
    
    boolean isName = "name".equals(fieldName);
    if(isName) {
      if(index == 0) {
        localrecord.name = value;
        retval = 0;
      }
    } else {
      //index 0 sets the first value, or replaces it if the list already exists;
      //any other index only replaces a value that already exists
      boolean isMobile = "mobile".equals(fieldName);
      if(isMobile) {
        if(index == 0) {
          if(localrecord.mobiles == null) {
            localrecord.mobiles = new ArrayList<String>();
            localrecord.mobiles.add(value);
          } else {
            localrecord.mobiles.set(index, value);
          }
          retval = 0;
        } else {
          if(localrecord.mobiles != null) {
            if(localrecord.mobiles.size() > index) {
              localrecord.mobiles.set(index, value);
              retval = 0;
            }
          }
        }        
      } else {
        boolean isAddress = "address".equals(fieldName);
        if(isAddress) {
          if(index == 0) {
            if(localrecord.addresses == null) {
              localrecord.addresses = new ArrayList<String>();
              localrecord.addresses.add(value);
            } else {
              localrecord.addresses.set(index, value);
            }
            retval = 0;
          } else {
            if(localrecord.addresses != null) {
              if(localrecord.addresses.size() > index) {
                localrecord.addresses.set(index, value);
                retval = 0;
              }
            }
          }
        } else {
          boolean isEmail = "email".equals(fieldName);
          if(isEmail) {
            if(index == 0) {
              if(localrecord.emails == null) {
                localrecord.emails = new ArrayList<String>();
                localrecord.emails.add(value);
              } else {
                localrecord.emails.set(index, value);
              }
              retval = 0;
            } else {
              if(localrecord.emails != null) {
                if(localrecord.emails.size() > index) {
                  localrecord.emails.set(index, value);
                  retval = 0;
                }
              }
            }
          } else {
            boolean isCompany = "company".equals(fieldName);
            if(isCompany) {
              if(index == 0) {
                // An existing but empty company list is appended to at index 0, because
                // List.set(0, ...) needs an element to replace.
                if(localrecord.companies == null || localrecord.companies.isEmpty()) {
                  if(localrecord.companies == null) localrecord.companies = new ArrayList<String>();
                  localrecord.companies.add(value);
                } else {
                  localrecord.companies.set(index, value);
                }
                retval = 0;
              } else {
                if(localrecord.companies != null) {
                  if(localrecord.companies.size() > index) {
                    localrecord.companies.set(index, value);
                    retval = 0;
                  }
                }
              }
            } else {
              boolean isHome = "home".equals(fieldName);
              if(isHome) {
                if(index == 0) {
                  if(localrecord.homes == null) {
                    localrecord.homes = new ArrayList<String>();
                    localrecord.homes.add(value);
                  } else {
                    localrecord.homes.set(index, value);
                  }
                  retval = 0;
                } else {
                  if(localrecord.homes != null) {
                    if(localrecord.homes.size() > index) {
                      localrecord.homes.set(index, value);
                      retval = 0;
                    }
                  }
                }
              } else {
                boolean isWork = "work".equals(fieldName);
                if(isWork) {
                  if(index == 0) {
                    if(localrecord.works == null) {
                      localrecord.works = new ArrayList<String>();
                      localrecord.works.add(value);
                    } else {
                      localrecord.works.set(index, value);
                    }
                    retval = 0;
                  } else {
                    if(localrecord.works != null) {
                      if(localrecord.works.size() > index) {
                        localrecord.works.set(index, value);
                        retval = 0;
                      }
                    }
                  }
                } else {
                  boolean isOther = "other".equals(fieldName);
                  if(isOther) {
                    if(index == 0) {
                      if(localrecord.others == null) {
                        localrecord.others = new ArrayList<String>();
                        localrecord.others.add(value);
                      } else {
                        localrecord.others.set(index, value);
                      }
                      retval = 0;
                    } else {
                      if(localrecord.others != null) {
                        if(localrecord.others.size() > index) {
                          localrecord.others.set(index, value);
                          retval = 0;
                        }
                      }
                    }
                  } else {
                    boolean isDepartment = "department".equals(fieldName);
                    if(isDepartment) {
                      if(index == 0) {
                        // Departments get the same empty-list handling as companies at index 0.
                        if(localrecord.departments == null || localrecord.departments.isEmpty()) {
                          if(localrecord.departments == null) localrecord.departments = new ArrayList<String>();
                          localrecord.departments.add(value);
                        } else {
                          localrecord.departments.set(index, value);
                        }
                        retval = 0;
                      } else {
                        if(localrecord.departments != null) {
                          if(localrecord.departments.size() > index) {
                            localrecord.departments.set(index, value);
                            retval = 0;
                          }
                        }
                      }
                    } else {
                      boolean isMemo = "memo".equals(fieldName);
                      if(isMemo) {
                        if(index == 0) {
                          localrecord.memo = value;
                          retval = 0;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Same write-through rule as addValue: only a loaded record that actually changed is saved
    // here.
    if(localrecord.isMarked && retval==0) ContactsProvider.saveContact(localrecord); 
    return retval; 
  }
	
	/**
	 * Returns the stored string at index, or null when the index is negative, the record is null
	 * or foreign, the list is missing or too short, "name" or "memo" is asked for past index 0, or
	 * the field name is unknown. With emails ["x@y"], index 0 gives "x@y" and index 1 gives null.
	 * Null therefore also stands for absence and cannot be told apart from a stored null.
	 */
	public static String getValue(Object record, String fieldName, int index){
		if(index < 0) return null;
		if(record==null || !(record instanceof ContactPerson) || fieldName==null) return null;
		ContactPerson localrecord = (ContactPerson) record;
    boolean isName = "name".equals(fieldName);
      if(isName) {
        if(index == 0) {
          return localrecord.name;
        }
      } else { 
        boolean isMobile = "mobile".equals(fieldName);
        if(isMobile) {
          if(localrecord.mobiles != null)
            if(localrecord.mobiles.size() > index) {
              return localrecord.mobiles.get(index);
            }
        } else {
          boolean isAddress = "address".equals(fieldName);
          if(isAddress) {
            if(localrecord.addresses != null)
              if(localrecord.addresses.size() > index) {
                return localrecord.addresses.get(index);
              }
          } else {
            boolean isEmail = "email".equals(fieldName);
            if(isEmail) {
              if(localrecord.emails != null)
                if(localrecord.emails.size() > index) {
                  return localrecord.emails.get(index);
                }
            } else {
              boolean isCompany = "company".equals(fieldName);
              if(isCompany) {
                if(localrecord.companies != null)
                  if(localrecord.companies.size() > index) {
                    return localrecord.companies.get(index);
                  }
              } else {
                boolean isHome = "home".equals(fieldName);
                if(isHome) {
                  if(localrecord.homes != null)
                    if(localrecord.homes.size() > index) {
                      return localrecord.homes.get(index);
                    }
                } else {
                  boolean isWork = "work".equals(fieldName);
                  if(isWork) {
                    if(localrecord.works != null)
                      if(localrecord.works.size() > index) {
                        return localrecord.works.get(index);
                      }
                  } else {
                    boolean isOther = "other".equals(fieldName);
                    if(isOther) {
                      if(localrecord.others != null)
                        if(localrecord.others.size() > index) {
                          return localrecord.others.get(index);
                        }
                    } else {
                      boolean isDepartment = "department".equals(fieldName);
                      if(isDepartment) {
                        if(localrecord.departments != null)
                          if(localrecord.departments.size() > index) {
                            return localrecord.departments.get(index);
                          }
                      } else {
                        boolean isMemo = "memo".equals(fieldName);
                        if(isMemo) {
                          if(index==0) return localrecord.memo;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    return null;
	}
	/**
	 * Answers with the strings "true" or "false" rather than a boolean. The display name is passed
	 * as a bound selection argument, so the provider itself does the equality test. Any exception
	 * is printed and leaves the answer "false".
	 */
	public static String hasContact(String name){
		String hasContact = "false";
		try{
			Cursor userNameCursor=PlatformInfo.applicationInstance.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
		    		new String[]{ContactsContract.Contacts.DISPLAY_NAME},
		    		ContactsContract.Contacts.DISPLAY_NAME + "=?",new String[]{name},null);
			// A null cursor from the resolver also leaves the answer "false".
			if(userNameCursor!=null){
				int userNameColumn = userNameCursor.getCount();
				if (userNameCursor.moveToFirst()&&(userNameColumn>0)){
					// the column index advances together with the row
					int column = 0;
					do{
						String contactName=userNameCursor.getString(column++);
						if(name.equals(contactName)){
							hasContact = "true";
							break;
						}
					} while (userNameCursor.moveToNext());
				}
				// The cursor is closed on the normal path once scanning stops.
				userNameCursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return hasContact;
	}
	
  /**
   * Writes each non-null entry of values as its own data row. Entry i pairs with ids at position
   * i. A known id means an update, with the id appended to whereReallyUsed, so that clause must
   * end in "_id = ". Without an id a new row is inserted under personId with mimeType and, when
   * type > 0, the TYPE column. For values ["a","b","c"] and ids ["7"], row 7 gets "a", and "b" and
   * "c" become new rows.
   */
  private static void saveEntries(String personId, List<String> values,
      List<String> ids, String whereReallyUsed, String recordValue,
      String mimeType, int type) {
    if (values == null || values.isEmpty())
      return;
    ContentValues dataValues = new ContentValues();
    ContentResolver resolver = PlatformInfo.applicationInstance
        .getContentResolver();

    int len = values.size();
    for (int i = 0; i < len; i++) {
      String value = values.get(i);
      // Skipping a null entry keeps the positions of later entries aligned with their ids.
      if (isNull(value))
        continue;
      // recordValue names the column that receives the value, such as Phone.NUMBER or
      // StructuredPostal.CITY.
      if (recordValue != null) {
        dataValues.put(recordValue, value);
      }
      // The id list can be shorter than the value list when entries were added after loading;
      // those extra entries take the insert path.
      if (ids != null && (i < ids.size()) && ids.get(i) != null) {
        // update:
        String where = whereReallyUsed
            + ids.get(i);
        resolver.update(ContactsContract.Data.CONTENT_URI, dataValues, where,
            null);
      } else {
        // insert
        dataValues.put(ContactsContract.Data.RAW_CONTACT_ID, personId);
        if (mimeType != null)
          dataValues.put(ContactsContract.Data.MIMETYPE, mimeType);
        // Phone.TYPE is the shared data2 column, so this one key also sets the type of email,
        // postal and organization rows.
        if (type > 0)
          dataValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
        resolver.insert(ContactsContract.Data.CONTENT_URI, dataValues);
      }

    }
    dataValues.clear();
  }

  /**
   * Single-value counterpart of saveEntries, called here only for the memo. When an id is known it
   * updates the rows matched by the complete where clause it is given; otherwise it inserts a row
   * under personId.
   */
  private static void saveEntry(String personId, String value, String id,
      String where, String recordValue, String mimeType, int type) {
    if (isNull(value))
      return;

    ContentValues dataValues = new ContentValues();
    ContentResolver resolver = PlatformInfo.applicationInstance
        .getContentResolver();
    if (recordValue != null)
      dataValues.put(ContactsContract.CommonDataKinds.Email.DATA, value);

    // For an update the where clause is used as passed; nothing is appended to it, unlike in
    // saveEntries.
    if (id != null) {
      // update
      resolver.update(ContactsContract.Data.CONTENT_URI, dataValues, where,
          null);
    } else {
      // insert
      dataValues.put(ContactsContract.Data.RAW_CONTACT_ID, personId);
      if (mimeType != null)
        dataValues.put(ContactsContract.Data.MIMETYPE, mimeType);
      if (type > 0)
        dataValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
      resolver.insert(ContactsContract.Data.CONTENT_URI, dataValues);
    }
    dataValues.clear();
  }

  /**
   * Persists the whole record and answers "true" or "false". A record without personId first gets
   * a new raw contact, and its id is stored back so that a second save takes the update path. The
   * steps then run in a fixed order: name, memo, the four phone types, addresses, emails, and
   * finally companies and departments, paired into shared organization rows where both exist. Any
   * exception is caught, the raw contact created in this call is deleted, and "false" is returned.
   */
  public static String saveContact(Object record) {
    String personId = null;
    ContentValues values = new ContentValues();
    ContactPerson localrecord = (ContactPerson) record;
    ContentResolver resolver = PlatformInfo.applicationInstance
        .getContentResolver();
    try {
      // isUpdate is false only for a record that had no personId on entry, and it decides whether
      // the name row is updated or inserted.
      boolean isUpdate = true;
      if (localrecord.personId == null) {
        isUpdate = false;
        // AGGREGATION_MODE_DISABLED stops the provider from merging the new raw contact into an
        // existing contact.
        values.put(ContactsContract.RawContacts.AGGREGATION_MODE,
            ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
        Uri insertUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // ContentUris.parseId reads the number at the end of the returned uri. It is stored on the
        // record before any data row is written, so the data inserts below can reference it.
        personId = String.valueOf(ContentUris.parseId(insertUri));
        localrecord.personId = personId;
        values.clear();
      }
      // Data rows are inserted under a raw contact, while a loaded record holds its aggregate
      // contact id.
      String rawContactId = localrecord.isMarked ? rawContactIdOf(localrecord.personId) : localrecord.personId;

      if (localrecord.name != null) {
        // Data.DATA1 is the column StructuredName.DISPLAY_NAME maps to, so the whole name goes
        // into the display-name field.
        values.put(ContactsContract.Data.DATA1, localrecord.name);
        if (isUpdate) {
          String where = ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID
              + " = ?" + " and "
              + ContactsContract.Data.MIMETYPE
              + " = ?";
          // Both the contact id and the mime type are bound here as parameters, unlike the
          // text-built clauses that follow.
          String[] whereParams = new String[] { localrecord.personId,
              ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
          resolver.update(ContactsContract.Data.CONTENT_URI, values, where,
              whereParams);
        } else {
          // On the insert path the name row belongs to the raw contact that was just created,
          // whose id is now in personId.
          values.put(ContactsContract.Data.RAW_CONTACT_ID, localrecord.personId);
          values
              .put(
                  ContactsContract.Data.MIMETYPE,
                  ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
          resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        values.clear();
      }
      if (localrecord.memo != null) {
        // The memo clause matches the contact's note rows by contact id and mime type, with
        // personId written into the SQL as text.
        String memoWhereReallyUsed = ContactsContract.CommonDataKinds.Note.CONTACT_ID
            + " = "
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE +"'";
        saveEntry(rawContactId, localrecord.memo, localrecord.memoId,
            memoWhereReallyUsed, ContactsContract.CommonDataKinds.Note.NOTE,
            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, -1);
      }
      if (localrecord.mobiles != null) {
        // The clause ends in "_id = " so saveEntries can append one row id. For contact 12 and row
        // 40 it reads "contact_id = 12 and mimetype = '<phone type>' and data2 = 2 and _id = 40",
        // where 2 is TYPE_MOBILE.
        String mobileWhereReallyUsed = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            + " = "
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            + "' and "
            + ContactsContract.CommonDataKinds.Phone.TYPE
            + " = "
            + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
            + " and "
            + ContactsContract.Data._ID + " = ";

        saveEntries(rawContactId, localrecord.mobiles,
            localrecord.mobileIds, mobileWhereReallyUsed,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
      }

      // Home numbers use the same clause shape as mobiles, with TYPE_HOME as the phone type.
      if (localrecord.homes != null) {
        String homeWhereReallyUsed = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            + " = "
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            + "' and "
            + ContactsContract.CommonDataKinds.Phone.TYPE
            + " = "
            + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
            + " and "
            + ContactsContract.Data._ID + " = ";

        saveEntries(rawContactId, localrecord.homes,
            localrecord.homeIds, homeWhereReallyUsed,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
      }

      // Work numbers use the same clause shape, with TYPE_WORK.
      if (localrecord.works != null) {
        String workWhereReallyUsed = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            + " = "
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            + "' and "
            + ContactsContract.CommonDataKinds.Phone.TYPE
            + " = "
            + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
            + " and "
            + ContactsContract.Data._ID + " = ";

        saveEntries(rawContactId, localrecord.works,
            localrecord.workIds, workWhereReallyUsed,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
      }
      // Other numbers use the same clause shape, with TYPE_OTHER.
      if (localrecord.others != null) {
	        String otherWhereReallyUsed = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
	            + " = "
	            + localrecord.personId
	            + " and "
	            + ContactsContract.Data.MIMETYPE
	            + " = '"
	            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
	            + "' and "
	            + ContactsContract.CommonDataKinds.Phone.TYPE
	            + " = "
	            + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
	            + " and "
	            + ContactsContract.Data._ID + " = ";

	        saveEntries(rawContactId, localrecord.others,
	            localrecord.otherIds, otherWhereReallyUsed,
	            ContactsContract.CommonDataKinds.Phone.NUMBER,
	            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
	            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
	      }

      // Addresses go into StructuredPostal.CITY with type TYPE_WORK. loadContacts reads CITY back,
      // so a save and reload round-trip through that one column.
      if (localrecord.addresses != null) {
        String addressWhereReallyUsed = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
            + " = "
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            + "' and "
            + ContactsContract.CommonDataKinds.StructuredPostal.TYPE
            + " = "
            + Integer.toString(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
            + " and "
            + ContactsContract.Data._ID + " = ";

        saveEntries(rawContactId, localrecord.addresses,
            localrecord.addressIds, addressWhereReallyUsed,
            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
      }

      // Emails are written with TYPE_WORK; loadContacts reads emails of every type.
      if (localrecord.emails != null) {
        String emailWhereReallyUsed = ContactsContract.CommonDataKinds.Email.CONTACT_ID
            + " = "
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
            + "' and "
            + ContactsContract.CommonDataKinds.Email.TYPE
            + " = "
            + Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_WORK)
            + " and "
            + ContactsContract.Data._ID + " = ";

        saveEntries(rawContactId, localrecord.emails,
            localrecord.emailIds, emailWhereReallyUsed,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Email.TYPE_WORK);
      }

      // paired counts the leading company and department entries that are written together as one
      // organization row each, so the separate company and department steps below can skip them
      // through tail.
      int paired = 0;
      if (localrecord.companies != null && localrecord.companies.isEmpty() == false &&
          localrecord.departments != null && localrecord.departments.isEmpty() == false) {
        //both company and department exist: write them pairwise into one organization row
        int sizeCmp = (localrecord.companies.size() > localrecord.departments.size()) ? 
            localrecord.departments.size() : localrecord.companies.size();
        // sizeCmp is the smaller list size. With companies [C1,C2,C3] and departments [T1], one
        // row C1/T1 is written; the company step then writes C2 and C3, and the department step
        // gets an empty tail and writes nothing.
        paired = sizeCmp;
        for(int i=0;i<sizeCmp;i++) {
          if (localrecord.companies != null && !localrecord.companies.isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, localrecord.companies.get(i));
            // Paired entries stay in the record's own lists; the following company and
            // department steps only write the entries after them.
          }
          if (localrecord.departments != null && !localrecord.departments.isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, localrecord.departments.get(i));
          }
          values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
          values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
          // A pair is inserted only when neither list has a row id at position i; otherwise the
          // row named by companyIds at position i, or else by departmentIds, is updated.
          if((localrecord.departmentIds == null || (i >= localrecord.departmentIds.size()) || localrecord.departmentIds.get(i) == null) &&
              (localrecord.companyIds == null || (i >= localrecord.companyIds.size()) || localrecord.companyIds.get(i) == null)) {
            // A new pair row goes under rawContactId, which is the resolved raw contact for a
            // loaded record and personId for a new one.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
          } else {
            // The clause names one row: the company id at position i when it is present, or else
            // the department id at position i.
            String orgWhereReallyUsed = ContactsContract.CommonDataKinds.Organization.CONTACT_ID
            + "="
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            + "' and "
            + ContactsContract.CommonDataKinds.Organization.TYPE
            + " = "
            + Integer.toString(ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
            + " and "
            + ContactsContract.Data._ID + " = "
            + ((localrecord.companyIds == null || i >= localrecord.companyIds.size() || localrecord.companyIds.get(i) == null)
                ? localrecord.departmentIds.get(i) : localrecord.companyIds.get(i));
            resolver.update(ContactsContract.Data.CONTENT_URI, values, orgWhereReallyUsed, null);}
        }
        // values is reused across all loop passes and cleared only once, after the last pair.
        values.clear();
      }
      
      if (localrecord.companies != null && localrecord.companies.isEmpty()==false) {
        String orgCompanyWhereReallyUsed = ContactsContract.CommonDataKinds.Organization.CONTACT_ID
            + " = "
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            + "' and "
            + ContactsContract.CommonDataKinds.Organization.TYPE
            + " = "
            + Integer.toString(ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
            + " and "
            + ContactsContract.Data._ID + " = ";

        // tail cuts the values and the ids at the same position, so each remaining company stays
        // aligned with its own row id.
        saveEntries(rawContactId, tail(localrecord.companies, paired),
            tail(localrecord.companyIds, paired), orgCompanyWhereReallyUsed,
            ContactsContract.CommonDataKinds.Organization.COMPANY,
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
      }

      if (localrecord.departments != null && localrecord.departments.isEmpty() == false) {
        String orgDepartmentWhereReallyUsed = ContactsContract.CommonDataKinds.Organization.CONTACT_ID
            + " = "
            + localrecord.personId
            + " and "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            + "' and "
            + ContactsContract.CommonDataKinds.Organization.TYPE
            + " = "
            + Integer.toString(ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
            + " and "
            + ContactsContract.Data._ID + " = ";

        // The department tail is cut at the same paired count, so a department already written
        // with its company is not written again.
        saveEntries(rawContactId, tail(localrecord.departments, paired),
            tail(localrecord.departmentIds, paired), orgDepartmentWhereReallyUsed,
            ContactsContract.CommonDataKinds.Organization.TITLE,
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
      }
      // Success is reported as the string "true", matching hasContact's string answers.
      return "true";
    } catch (Exception e) {
      // On failure the raw contact created in this call is deleted by its id;
      // for a record that already had a personId this local is still null.
      resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
          ContactsContract.RawContacts._ID + " = '" + personId + "'", null);
      // The delete matches on _ID equal to the text of personId; that local is set only when this
      // call created the raw contact.
      return "false";
    }
  }
  /**
   * Only null counts as absent; an empty string is saved like any other value.
   */
  private static boolean isNull(String Value) {
    return Value == null;
  }

  /**
   * Returns the id of a raw contact of the given aggregate contact, or null if it has none.
   */
  private static String rawContactIdOf(String contactId) {
    // When a contact aggregates several raw contacts, the id of the first row the cursor returns
    // is used, so new data rows attach to that raw contact.
    String rawId = null;
    Cursor cursor = PlatformInfo.applicationInstance.getContentResolver().query(
        ContactsContract.RawContacts.CONTENT_URI,
        new String[] { ContactsContract.RawContacts._ID },
        ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] { contactId }, null);
    if (cursor != null) {
      if (cursor.moveToFirst())
        rawId = cursor.getString(0);
      cursor.close();
    }
    return rawId;
  }

  /**
   * Returns the entries of list from position from onwards, or null for a null list.
   */
  private static List<String> tail(List<String> list, int from) {
    // subList returns a view backed by the list, and from is clamped to the size. For a list of
    // size 3, from 1 gives the last two entries and from 5 gives an empty list, which saveEntries
    // treats as nothing to write.
    return list == null ? null : list.subList(Math.min(from, list.size()), list.size());
  }

  /**
   * Collects the ids of rows in uri whose field equals condition and returns them as a filter
   * clause string. isPersonId picks _ID, the contact id when the Contacts table is queried, and
   * otherwise the CONTACT_ID column of data rows. A null condition means no selection, so every
   * row's id is collected.
   */
  private static String queryIds(Uri uri, String field, String condition,
      boolean isPersonId, String sortType)
  {
    String id = isPersonId ? ContactsContract.Data._ID : ContactsContract.Data.CONTACT_ID;
    String canFindById = field;
    String[] projection = { id, canFindById };
    String percentSign = "%";
    
    String where = condition != null ? canFindById + " = ?" : null;
    String[] whereArgs = condition != null ? new String[] { condition } : null;
    String orderBy = null;
    // Display names are matched as substrings and sorted by the primary sort key in sortType
    // order; other fields need an exact match and come back unsorted.
    if(ContactsContract.Contacts.DISPLAY_NAME.equalsIgnoreCase(field)){
      where = condition != null ? canFindById + " like ?" : null;
      // For condition "an" the bound argument becomes "%an%", which matches any name containing
      // "an".
      whereArgs = condition != null ? new String[] { percentSign + condition + percentSign } : null;
      orderBy = ContactsContract.Contacts.SORT_KEY_PRIMARY + " " + sortType;
    }
    ContentResolver contentResolver = PlatformInfo.applicationInstance.getContentResolver();
    
    Cursor cursor = contentResolver.query(uri, projection, where, whereArgs, orderBy);
    ContactIdFilter result = new ContactIdFilter();
    if (cursor != null) 
    {
      if (cursor.moveToFirst()) 
      {
        do {
          String contactID = cursor.getString(cursor.getColumnIndex(id));
          String value = cursor.getString(cursor.getColumnIndex(canFindById));
          // For display names the LIKE in the query has already decided the match, so value is
          // replaced by condition and appendMatch includes every returned row.
          if(ContactsContract.Contacts.DISPLAY_NAME.equalsIgnoreCase(field)) value = condition;
          // isInclude is true here, so a null condition includes every id rather than excluding
          // it.
          appendMatch(condition, result, contactID, value, true);
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return buildFilter(result);
  }
	
  /**
   * Returns false only for a null record or an empty search result, and true after issuing deletes
   * otherwise. With personId set, a loaded record holds a contact id, so every raw contact of that
   * contact is deleted; a record saved in this session holds its raw contact id instead. Without
   * personId the record's own field values are used as a search, and every contact found is
   * deleted.
   */
  public static boolean deleteContact(Object record) {
    ContactPerson localrecord = (ContactPerson) record;
    if(null == localrecord) return false;
    ContentResolver resolver = PlatformInfo.applicationInstance
        .getContentResolver();
    if (null != localrecord.personId) {
      resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
          (localrecord.isMarked ? ContactsContract.RawContacts.CONTACT_ID : ContactsContract.RawContacts._ID)
          + "=" + localrecord.personId, null);
      return true;
    } else {
      ArrayList<String> whatList = new ArrayList<String>();
      ArrayList<Object> valueList = new ArrayList<Object>();
      if (localrecord.name != null) {
        whatList.add("name");
        valueList.add(localrecord.name);
      }
      if (localrecord.addresses != null) {
        whatList.add("address");
        valueList.add(localrecord.addresses);
      }
      if (localrecord.companies != null) {
        whatList.add("company");
        valueList.add(localrecord.companies);
      }
      if (localrecord.departments != null) {
        whatList.add("department");
        valueList.add(localrecord.departments);
      }
      if (localrecord.memo != null) {
        whatList.add("memo");
        valueList.add(localrecord.memo);
      }
      if (localrecord.emails != null) {
        whatList.add("email");
        valueList.add(localrecord.emails);
      }
      if (localrecord.mobiles != null) {
        whatList.add("mobile");
        valueList.add(localrecord.mobiles);
      }
      if (localrecord.homes != null) {
        whatList.add("home");
        valueList.add(localrecord.homes);
      }
      if (localrecord.works != null) {
        whatList.add("work");
        valueList.add(localrecord.works);
      }
      if (localrecord.others != null) {
          whatList.add("other");
          valueList.add(localrecord.others);
        }
      // The two-element argument has an Object array as its second element, not a String, so
      // searchDispatch sends it to findContacts. A record with no fields set produces no candidate
      // query, and the method returns false.
      Object[] param = new Object[] { whatList.toArray(
          new String[whatList.size()]), valueList.toArray() };
      ContactPerson[] contacts = (ContactPerson[])searchDispatch(param);
      if (contacts == null) { return false; }
      for (ContactPerson contact : contacts) {
        // Deleting by CONTACT_ID removes every raw contact behind each match.
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
            ContactsContract.RawContacts.CONTACT_ID + "=" + contact.personId, null);

      }
      return true;
    }
  }

  /**
   * Lists every contact id in sort order and loads each contact with its own single-id clause, so
   * there is one loadContacts call per contact. Any sortType other than "desc", null included,
   * becomes "asc". whatList limits which optional kinds are read: memo, email, address, and
   * company or department. Phone numbers are always read.
   */
  public static Object queryContacts(ArrayList<String> whatList, String sortType) {
    if (!"desc".equalsIgnoreCase(sortType)) {
      sortType = "asc";
    }
    ArrayList<ContactPerson> resultList = new ArrayList<ContactPerson>();
    ContentResolver contentResovler = PlatformInfo.applicationInstance
        .getContentResolver();
    Cursor cursor = contentResovler.query(
        ContactsContract.Contacts.CONTENT_URI,
        new String[] { ContactsContract.Contacts._ID }, null, null,
        ContactsContract.Contacts.SORT_KEY_PRIMARY + " " + sortType);
    if (cursor.moveToFirst()) {
      do {
        String contactId = cursor.getString(cursor
            .getColumnIndex(ContactsContract.Contacts._ID));
        // The clause takes the form "contact_id = '12'", which parseContactIds and the column
        // rename in loadContacts both accept.
        String filter = ContactsContract.RawContacts.CONTACT_ID + " = '" + contactId + "'";
        ContactPerson[] tmp_contents = (ContactPerson[])loadContacts(filter,whatList, sortType);
        if(tmp_contents != null && tmp_contents.length>0)
          for(ContactPerson p : tmp_contents) resultList.add(p);
      } while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    // The result is always an array, empty when no contacts exist, typed as Object for the caller.
    return (ContactPerson[])resultList.toArray(new ContactPerson[resultList.size()]);
  }

  /**
   * Chooses a search by the shape of the array. Length 3 is (fields, values, sort) and goes to
   * findContacts. Length 2 goes to searchByFields when the second element is a sort String, and to
   * findContacts when it holds values. Length 1 with a String is a sort order alone and lists all
   * kinds; otherwise it is a fields array sorted ascending. Longer arrays give null.
   */
  public static Object searchDispatch(Object object) {
    Object[] rc = (Object[])object;
    if (rc.length == 3) {
      return findContacts(rc);
    } else if (rc.length == 2) {
      if (rc[1] instanceof String) {
        return searchByFields(rc);
      } else {
        return findContacts(rc);
      }
    } else if (rc.length <= 1) {
      if (rc[0] instanceof String) {
        return queryContacts(null, rc[0].toString());
      } else {
        return searchByFields(rc);
      }
    } else {
      return null;
    }
  }

  /**
   * The first element is a String array of field names; only name, mobile, address, email,
   * company, home, work, department and memo are kept, and any other string is dropped. An
   * optional second element gives the sort order, and anything but "desc" means "asc".
   */
  public static Object searchByFields(Object[] fields) {
    String sortType = "asc";
    if (fields.length > 1) {
      String sType = (String) fields[1];
      if (!"desc".equalsIgnoreCase(sType)) {
        sType = sortType;
      }
      sortType = sType;
    }
    String[] fieldsList = (String[]) fields[0];
    int size = fieldsList.length;
    ArrayList<String> whatList = new ArrayList<String>();
    for (int i = 0; i < size; i++) {
      if ("name".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
        continue;
      }
      if ("mobile".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
        continue;
      }
      if ("address".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
        continue;
      }
      if ("email".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
        continue;
      }
      if ("company".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
        continue;
      }
      if ("home".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
        continue;
      }
      if ("work".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
        continue;
      }
      if ("department".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
        continue;
      }
      if ("memo".equals(fieldsList[i])) {
        whatList.add(fieldsList[i]);
      }
    }
    return queryContacts(whatList, sortType);
  }

  /**
   * Turns parallel fields and values arrays into a probe record. The first field present, in the
   * order name, mobile, home, work, other, address, email, company, department, memo, seeds a
   * single candidate query. Each candidate is then checked against every given field, and
   * mismatches are dropped. The survivors are loaded with all kinds of data.
   */
  public static Object findContacts(Object[] detail) {
    String sortType = null;
    String[] fields = null;
    Object[] values = null;
    if (detail.length >= 3) {
      sortType = "asc";
      fields = (String[]) detail[0];
      values = (Object[]) detail[1];
      String sType = (String) detail[2];
      if (!"desc".equalsIgnoreCase(sType)) {
        sType = sortType;
      }
      sortType = sType;
    } else {
      fields = (String[]) detail[0];
      values = (Object[]) detail[1];
      sortType = "asc";
    }
    int size = fields.length;
    ContactPerson localrecord = (ContactPerson)createRecord();
    for (int i = 0; i < size; i++) {
      // A list value adds each element in turn, so duplicates inside the list collapse to one
      // entry.
      if (values[i] instanceof java.util.List) {
        String[] vs = ((ArrayList<String>) values[i]).toArray(new String[0]);
        for (String content : vs) {
          addValue(localrecord, fields[i], content);
        }
      } else {
        // "name" and "memo" hold single strings and must go through setValue at index 0, since
        // addValue rejects them.
        if (fields[i].equals("name") || fields[i].equals("memo")) {
          setValue(localrecord, fields[i], (String) values[i], 0);
        } else {
          addValue(localrecord, fields[i], (String) values[i]);
        }
      }
    }
    String where = "";
    // Only a name seeds a substring match that is also sorted; the other seeds are exact matches
    // taken in provider order.
    if (localrecord.name != null) {
      where = queryIds(ContactsContract.Contacts.CONTENT_URI,
          ContactsContract.Contacts.DISPLAY_NAME, localrecord.name, true,
          sortType);
    } else if (localrecord.mobiles != null) {
      // Only the first value of the list seeds the query; any further values are checked during
      // narrowing below.
      String selectionArg = localrecord.mobiles.toArray(new String[localrecord.mobiles.size()])[0];
      where = queryIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
          ContactsContract.CommonDataKinds.Phone.NUMBER, selectionArg, false,
          sortType);
    } else if (localrecord.homes != null) {
      String selectionArg = localrecord.homes.toArray(new String[localrecord.homes.size()])[0];
      where = queryIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
          ContactsContract.CommonDataKinds.Phone.NUMBER, selectionArg, false,
          null);
    } else if (localrecord.works != null) {
      String selectionArg = localrecord.works.toArray(new String[localrecord.works.size()])[0];
      where = queryIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
          ContactsContract.CommonDataKinds.Phone.NUMBER, selectionArg, false,
          null);
    } else if (localrecord.others != null) {
        String selectionArg = localrecord.others.toArray(new String[localrecord.others.size()])[0];
        where = queryIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            ContactsContract.CommonDataKinds.Phone.NUMBER, selectionArg, false,
            null);
    } else if (localrecord.addresses != null) {
      String selectionArg = localrecord.addresses
          .toArray(new String[localrecord.addresses.size()])[0];
      where = queryIds(
          ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
          ContactsContract.CommonDataKinds.StructuredPostal.CITY,
          selectionArg, false, null);
    } else if (localrecord.emails != null) {
      String selectionArg = localrecord.emails.toArray(new String[localrecord.emails.size()])[0];
      where = queryIds(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
          ContactsContract.CommonDataKinds.Email.DATA, selectionArg, false, null);
    } else if (localrecord.companies != null) {
      String selectionArg = localrecord.companies
          .toArray(new String[localrecord.companies.size()])[0];
      where = queryIds(ContactsContract.Data.CONTENT_URI,
          ContactsContract.CommonDataKinds.Organization.COMPANY, selectionArg,
          false, null);
    } else if (localrecord.departments != null) {
      String selectionArg = localrecord.departments
          .toArray(new String[localrecord.departments.size()])[0];
      where = queryIds(ContactsContract.Data.CONTENT_URI,
          ContactsContract.CommonDataKinds.Organization.TITLE,
          selectionArg, false, null);
    } else if (localrecord.memo != null) {
      where = queryIds(ContactsContract.Data.CONTENT_URI,
          ContactsContract.CommonDataKinds.Note.NOTE, localrecord.memo, false,
          null);
    }
    // No seed field, or a seed that matched nothing, ends the search with null.
    if (where == null || "".equals(where.trim()))
      return null;

    // narrow the found contacts down by every given field
    String[] projection = new String[] { ContactsContract.RawContacts.CONTACT_ID };
    ContentResolver contentResovler = PlatformInfo.applicationInstance
        .getContentResolver();
    // RawContacts is queried, so a contact with several raw contacts is checked once for each of
    // them.
    Cursor cursor = contentResovler.query(
        ContactsContract.RawContacts.CONTENT_URI, projection, where, null,
        ContactsContract.Contacts.SORT_KEY_PRIMARY + " " + sortType);
    if (cursor != null && cursor.moveToFirst()) {
      do {
        // A new filter is built from where as it stands after the previous candidate's checks, and
        // where is rebuilt from the filter after each field check below.
        ContactIdFilter filter = new ContactIdFilter(where);
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
        String[] phoneProject = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER };
        // All of this contact's phone rows are read once and sorted into the four phone types
        // before any phone field is compared.
        Cursor phoneCursor = contentResovler.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProject,
            "contact_id=" + contactId, null, null);
        if (phoneCursor.moveToFirst()) {
          List<String> mobileNumbers = new ArrayList<String>();
          List<String> homeNumbers = new ArrayList<String>();
          List<String> workNumbers = new ArrayList<String>();
          List<String> otherNumbers = new ArrayList<String>();
          do {
            String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            // Numbers of types other than mobile, home, work and other are not collected here.
            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
              mobileNumbers.add(phone);
            } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
              homeNumbers.add(phone);
            } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
              workNumbers.add(phone);
            } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
              otherNumbers.add(phone);
            }
          } while (phoneCursor.moveToNext());
          // Every requested number must be among the contact's numbers of that type, compared as
          // exact strings. A request of ["555"] passes against ["555","777"], and ["556"] fails.
          if (localrecord.mobiles != null) {
            appendListMatch(localrecord.mobiles, filter, contactId, mobileNumbers, false);
          }
          if (localrecord.homes != null) {
            appendListMatch(localrecord.homes, filter, contactId, homeNumbers, false);
          }
          if (localrecord.works != null) {
            appendListMatch(localrecord.works, filter, contactId, workNumbers, false);
          }
          // other numbers are matched against the other numbers
          if (localrecord.others != null) {
            appendListMatch(localrecord.others, filter, contactId, otherNumbers, false);
          }
        } else {
          // A contact with no phone rows is excluded once for each phone field the search asks
          // for.
          if (localrecord.mobiles != null) {
            filter.exclude(contactId);
          }
          if (localrecord.homes != null) {
            filter.exclude(contactId);
          }
          if (localrecord.works != null) {
            filter.exclude(contactId);
          }
          if (localrecord.others != null) {
            filter.exclude(contactId);
          }
        }
        where = buildFilter(filter);
        if (phoneCursor != null) {
          phoneCursor.close();
        }
        // Addresses are compared by the CITY column, the same column saveContact writes them to.
        if (localrecord.addresses != null) {
          String[] addressProject = new String[] { ContactsContract.CommonDataKinds.StructuredPostal.CITY };
          Cursor addressCursor = contentResovler.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
              addressProject, "contact_id=" + contactId, null, null);
          if (addressCursor != null && addressCursor.moveToFirst()) {
            List<String> addressValues = new ArrayList<String>();
            do {
              addressValues.add(addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
            } while (addressCursor.moveToNext());
            if (localrecord.addresses != null) {
              appendListMatch(localrecord.addresses, filter, contactId, addressValues, false);
            }
          } else if (localrecord.addresses != null) {
            // A contact with no postal rows fails an address search.
            filter.exclude(contactId);
          }
          where = buildFilter(filter);
          if (addressCursor != null) {
            addressCursor.close();
          }
        }
        if (localrecord.emails != null) {
          String[] emailProject = new String[] { ContactsContract.CommonDataKinds.Email.DATA };
          Cursor emailCursor = contentResovler.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailProject,
              "contact_id=" + contactId, null, null);
          if (emailCursor != null && emailCursor.moveToFirst()) {
            List<String> emailValues = new ArrayList<String>();
            do {
              emailValues.add(emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
            } while (emailCursor.moveToNext());
            if (localrecord.emails != null) {
              appendListMatch(localrecord.emails, filter, contactId, emailValues, false);
            }
          } else {
            // A contact with no email rows fails an email search.
            filter.exclude(contactId);
          }
          where = buildFilter(filter);
          if (emailCursor != null) {
            emailCursor.close();
          }
        }
        if (localrecord.companies != null) {
          String[] companyProject = new String[] { ContactsContract.CommonDataKinds.Organization.COMPANY };
          // Companies are read from Data restricted to organization rows, and all of them are
          // compared as one list.
          Cursor companyCursor = contentResovler.query(ContactsContract.Data.CONTENT_URI, companyProject,
              "( contact_id=" + contactId + " ) and " + ContactsContract.Data.MIMETYPE + " = '"
              + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
              null, null);
          if (companyCursor != null && companyCursor.moveToFirst()) {
            List<String> companyValues = new ArrayList<String>();
            do {
              companyValues.add(companyCursor.getString(companyCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
            } while (companyCursor.moveToNext());
            if (localrecord.companies != null) {
              appendListMatch(localrecord.companies, filter, contactId, companyValues, false);
            }
          } else {
            filter.exclude(contactId);
          }
          where = buildFilter(filter);
          if (companyCursor != null) {
            companyCursor.close();
          }
        }
        if (localrecord.departments != null) {
          String[] departmentProject = new String[] { ContactsContract.CommonDataKinds.Organization.TITLE };
          // Departments come from the TITLE column of the same organization rows.
          Cursor departmentCursor = contentResovler.query(ContactsContract.Data.CONTENT_URI, departmentProject,
              "( contact_id=" + contactId + " ) and " + ContactsContract.Data.MIMETYPE + " = '"
              + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
              null, null);
          if (departmentCursor != null && departmentCursor.moveToFirst()) {
            List<String> departmentValues = new ArrayList<String>();
            do {
              departmentValues.add(departmentCursor.getString(departmentCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)));
            } while (departmentCursor.moveToNext());
            if (localrecord.departments != null) {
              appendListMatch(localrecord.departments, filter, contactId, departmentValues, false);
            }
          } else {
            filter.exclude(contactId);
          }
          where = buildFilter(filter);
          if (departmentCursor != null) {
            departmentCursor.close();
          }
        }
        if (localrecord.memo != null) {
          String[] noteProject = new String[] { ContactsContract.CommonDataKinds.Note.NOTE };
          Cursor noteCursor = contentResovler.query(ContactsContract.Data.CONTENT_URI, noteProject,
              "( contact_id=" + contactId + " ) and " + ContactsContract.Data.MIMETYPE + " = '"
              + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'", null,
              null);
          if (noteCursor != null && noteCursor.moveToFirst()) {
            do {
              String memo = noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
              // Each note row is compared with the requested memo by exact equality, one row at a
              // time.
              appendMatch(localrecord.memo, filter, contactId, memo, false);
            } while (noteCursor.moveToNext());
          } else {
            filter.exclude(contactId);
          }
          where = buildFilter(filter);
          if (noteCursor != null) {
            noteCursor.close();
          }
        }
      } while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    // whatList is null here, so every found contact is returned with all kinds of data.
    return loadContacts(where, null, sortType);
  }

	/**
	 * Turns an "or"-joined contact_id clause into ContactPerson records. The display-name query
	 * runs in sort order, and only ids in the filter become records, each with personId set to the
	 * contact id. Memos are then read in one query for all records, and phones, emails, addresses
	 * and organization rows in per-record queries, the optional kinds filtered by whatList. A null
	 * or blank clause, or any exception, gives null; the exception is printed first.
	 */
	private static Object loadContacts(String fromDispatch, ArrayList<String> whatList, String sortType) {
		ContactPerson[] persons = null;
		ContactPerson[] tmpPersons = null;
		try{
			if(fromDispatch == null || fromDispatch.trim().equals("")) return null;
			// A piece of the clause that is not numeric makes Integer.valueOf throw, and the catch
			// below then returns null.
			int[] ids = parseContactIds(fromDispatch);
			// The Contacts table's id column is _id, so the clause is renamed before it is used
			// against that table.
			fromDispatch = StringUtil.replaceColumn(fromDispatch, "contact_id", "_id", false);//convert contact id to person id - _id.
			String[] projection=  new String[]{
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME
			};
			ContentResolver contentResovler=PlatformInfo.applicationInstance.getContentResolver();
	    int length = 0;int count = 0;
	    Cursor cursor=contentResovler.query(ContactsContract.Contacts.CONTENT_URI,
				       projection,
				       fromDispatch,
				       null,
				       ContactsContract.Contacts.SORT_KEY_PRIMARY + " " + sortType);
	    if(cursor!=null){	
				count=cursor.getCount();
				// The filter's included set decides both how big the array is and which cursor
				// rows become records.
				ContactIdFilter filter = new ContactIdFilter(fromDispatch);
				length = filter.included.size();
				// A clause that names no ids yields null.
				if(length == 0) return null;
				tmpPersons= new ContactPerson[length];
		         
	    	    if(cursor.moveToFirst()){
	    	    		int index=0;
	    	    		// The loop runs over at most count rows and stops once length records are
	    	    		// filled; index advances only for ids in the filter.
	    	    		for(int i=0;i<count;i++){
	    	    			String personId=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	    	    			String name=cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME));
	    	    			if(filter.included.contains(personId)) {
	    	        			ContactPerson localrecord = (ContactPerson)createRecord();
	    	    				localrecord.personId=personId;//==contactId
	    	    				localrecord.name=name;//==displayname
	    	    				tmpPersons[index++]=localrecord;
	    	    				if(index>=length) break;
	    	    			}
	    	    			if(!cursor.moveToNext()) break;
	    	    		}
	    	    }
	    	    cursor.close();
		    }
			// The memo is read when no kinds are listed or when "memo" is listed. The Data table
			// uses contact_id, so the column is renamed back.
			if(whatList == null || whatList.contains("memo") ){//get memo
				String memoFromDispatch = StringUtil.replaceColumn(fromDispatch, "_id", "contact_id", false);//note:"_id" in fromDispatch should be convert to "contact_id"
				String[] noteProject=new String[]{ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Note.NOTE};
				Cursor noteCursor =	contentResovler.query(ContactsContract.Data.CONTENT_URI,noteProject,
		  	    		"( "+memoFromDispatch+" ) and "+ContactsContract.Data.MIMETYPE+" = '"+ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE +"'",
		  	    		null,null);
				if(noteCursor.moveToFirst()) {
		  	    	for(int i=0;i<noteCursor.getCount();i++){
		  	    		String memoId=noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.Data._ID));
		  	    		String memo=noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
		  	    		String noteContactId=noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
		  	    		for(int k=0;k<length;k++){
		  	    			// Notes are matched to records by contact id, and if a contact has
		  	    			// several notes the last row read sets both memo and memoId.
		  	    			if(tmpPersons[k]!=null && tmpPersons[k].personId.equals(noteContactId)){
		  	    				tmpPersons[k].memo=memo;
		  	    				tmpPersons[k].memoId=memoId;
		  	    			}
		  	    		}
		  	    		if(!noteCursor.moveToNext()) break;
		  	    	}
		  	    }
				if(noteCursor!=null) noteCursor.close();
			}
			for(int j=0 ; j < length; j++) {
				// Each later query is limited to the single contact id of the record at this position.
				fromDispatch = "contact_id = "+tmpPersons[j].personId;
	  	    	String[] phoneProject=new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 
	  	    		ContactsContract.CommonDataKinds.Phone.TYPE,
	  	    		ContactsContract.CommonDataKinds.Phone._ID, 
	  	    		ContactsContract.CommonDataKinds.Phone.NUMBER};
				contentResovler=PlatformInfo.applicationInstance.getContentResolver();
	  	    	Cursor phoneCursor =	contentResovler.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,phoneProject,
						fromDispatch+" and "+ContactsContract.Data.MIMETYPE+" = '"+ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE+"'",
	  	    		null,null);
	  	    	// Phone numbers are loaded whatever whatList says.
	  	    	int count_phone=phoneCursor.getCount();
	  	    	if(phoneCursor.moveToFirst()){
	  	    		for(int i=0;i<count_phone;i++){
	  	    			String phoneId=phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
	  	    			int phoneType=phoneCursor.getInt(phoneCursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.TYPE));
	  	    			String phone=phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	  	    			// Numbers are kept in four type lists with parallel id lists; the value at
	  	    			// position i and the id at position i describe the same row, and
	  	    			// saveEntries relies on that to update rows. Other phone types are not
	  	    			// kept.
	  	    			if(tmpPersons[j]!=null && phone != null){
	  	    				if(phoneType==ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE){
	  	    					if(tmpPersons[j].mobiles==null){
		  	    					tmpPersons[j].mobiles=new ArrayList<String>();
		  	    					tmpPersons[j].mobileIds=new ArrayList<String>();
		  	    				}
		  	    				tmpPersons[j].mobiles.add(phone);
		  	    				tmpPersons[j].mobileIds.add(phoneId);
	  	    				}else if(phoneType==ContactsContract.CommonDataKinds.Phone.TYPE_HOME){
		  	    				if(tmpPersons[j].homes==null){
		  	    					tmpPersons[j].homes=new ArrayList<String>();
		  	    					tmpPersons[j].homeIds=new ArrayList<String>();
		  	    				}
		  	    				tmpPersons[j].homes.add(phone);
		  	    				tmpPersons[j].homeIds.add(phoneId);
	  	    				}else if(phoneType==ContactsContract.CommonDataKinds.Phone.TYPE_WORK){
		  	    				if(tmpPersons[j].works==null){
		  	    					tmpPersons[j].works=new ArrayList<String>();
		  	    					tmpPersons[j].workIds=new ArrayList<String>();
		  	    				}
		  	    				tmpPersons[j].works.add(phone);
		  	    				tmpPersons[j].workIds.add(phoneId);
	  	    				}else if(phoneType==ContactsContract.CommonDataKinds.Phone.TYPE_OTHER){
		  	    				if(tmpPersons[j].others==null){
		  	    					tmpPersons[j].others=new ArrayList<String>();
		  	    					tmpPersons[j].otherIds=new ArrayList<String>();
		  	    				}
		  	    				tmpPersons[j].others.add(phone);
		  	    				tmpPersons[j].otherIds.add(phoneId);
	  	    				}
		  	    		}
	  	    			if(!phoneCursor.moveToNext()) break;
		  	    	}
	  	    	}
	  	    	if(phoneCursor!=null)
		  	    	phoneCursor.close();
	  	    	// Emails of every type are collected into one list, with a parallel id list.
	  	    	if(whatList == null || whatList.contains("email") ){//get email	    	
	  	    		String[] emailProject=new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
	  	    													ContactsContract.CommonDataKinds.Email._ID, 
	  	    													ContactsContract.CommonDataKinds.Email.DATA};
					contentResovler=PlatformInfo.applicationInstance.getContentResolver();
		  	    	Cursor emailCursor=contentResovler.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailProject,
		  	    		"( "+fromDispatch+" ) and "+ContactsContract.Data.MIMETYPE+" = '"+ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE +"'",
		  	    		null,null);
		  	    	int emailCount=emailCursor.getCount();
		  	    	if(emailCursor!=null){
		  	    		if(emailCursor.moveToFirst()){
				  	    	for(int i=0;i<emailCount;i++){
				  	    		String emailId=emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
				  	    		String email=emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				  	    		if(tmpPersons[j]!=null && email != null){
				  	    			if(tmpPersons[j].emails==null){
					  	    			tmpPersons[j].emails=new ArrayList<String>();
					  	    			tmpPersons[j].emailIds=new ArrayList<String>();
					  	    		}
				  	    			tmpPersons[j].emails.add(email);
				  	    			tmpPersons[j].emailIds.add(emailId);
				  	    		}
				  	    		if(!emailCursor.moveToNext()) break;
				  	    	}
		  	    		}
		  	    		emailCursor.close();
		  	    	}
	  	    	}
	  	    	// Addresses are read from the CITY column, with a parallel id list.
	  	    	if(whatList == null || whatList.contains("address") ){//get address
	  	    		String[] addressProject=new String[]{ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID,
	  	    													ContactsContract.CommonDataKinds.StructuredPostal._ID, 
	  	    													ContactsContract.CommonDataKinds.StructuredPostal.CITY};
					contentResovler=PlatformInfo.applicationInstance.getContentResolver();
		  	    	Cursor addressCursor=contentResovler.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,addressProject,
		  	    		"( "+fromDispatch+" ) and "+ContactsContract.Data.MIMETYPE+" = '"+ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE +"'",
		  	    		null,null);
		  	    	int addressCount=addressCursor.getCount();
		  	    	if(addressCursor!=null){
		  	    		if(addressCursor.moveToFirst()){
				  	    	for(int i=0;i<addressCount;i++){
				  	    		String addressId=addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal._ID));
				  	    		String address=addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
				  	    		if(tmpPersons[j]!=null && address != null){
				  	    			if(tmpPersons[j].addresses==null){
					  	    			tmpPersons[j].addresses=new ArrayList<String>();
					  	    			tmpPersons[j].addressIds=new ArrayList<String>();
					  	    		}
				  	    			tmpPersons[j].addresses.add(address);
				  	    			tmpPersons[j].addressIds.add(addressId);
				  	    		}
				  	    		if(!addressCursor.moveToNext()) break;
				  	    	}
		  	    		}
		  	    		addressCursor.close();
		  	    	}
	  	    	}
	  	    	// Company and department share organization rows, so asking for either loads both.
	  	    	if(whatList == null || whatList.contains("company") ||whatList.contains("department") ){//get company & department
	  	    		String[] orgProject=new String[]{ContactsContract.CommonDataKinds.Organization._ID, 
														  ContactsContract.Data.MIMETYPE,  
														  ContactsContract.CommonDataKinds.Organization.TITLE,
	  	    												  ContactsContract.CommonDataKinds.Organization.COMPANY};
	  	    		contentResovler=PlatformInfo.applicationInstance.getContentResolver();
		  	    	Cursor orgCursor=contentResovler.query(ContactsContract.Data.CONTENT_URI,orgProject,
		  	    		"( "+fromDispatch+" ) and "+ContactsContract.Data.MIMETYPE+" = '"+ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE +"'",
		  	    		null,null);
                  
		  	    	int orgCount=orgCursor.getCount();
		  	    	if(orgCursor.moveToFirst()){
		  	    		for(int i=0;i<orgCount;i++){
		  	    			String orgId=orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization._ID));
		  	    			String department=orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
		  	    			String company=orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
		  	    			// One row can supply both a department from TITLE and a company, each
		  	    			// stored with the same row id, so saveContact's pairing updates that
		  	    			// shared row. For row 9 with company C1 and title T1, both id lists
		  	    			// get "9". Both lists are created even when a row has neither value,
		  	    			// which leaves them empty.
		  	    			if(tmpPersons[j]!=null){
		  	    				if(tmpPersons[j].departments==null){
		  	    					tmpPersons[j].departments=new ArrayList<String>();
		  	    					tmpPersons[j].departmentIds=new ArrayList<String>();
		  	    				}
		  	    				if(department != null) {
		  	    					tmpPersons[j].departments.add(department);
			  	    				tmpPersons[j].departmentIds.add(orgId);
		  	    				}
		  	    				if(tmpPersons[j].companies==null){
		  	    					tmpPersons[j].companies=new ArrayList<String>();
		  	    					tmpPersons[j].companyIds=new ArrayList<String>();
		  	    				}
		  	    				if(company != null) {
		  	    					tmpPersons[j].companies.add(company);
			  	    				tmpPersons[j].companyIds.add(orgId);
		  	    				}
		  	    			}
		  	    			if(!orgCursor.moveToNext()) break;
		  	    		}
		  	    	}
		  	    	if(orgCursor!=null) orgCursor.close();
	  	    	}
	  	    	// isMarked makes later edits write through, makes saveContact resolve a raw
	  	    	// contact id, and makes deleteContact match on CONTACT_ID.
	  	    	tmpPersons[j].isMarked=true;
			}
			persons=tmpPersons;
			return persons;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

  /**
   * Recovers the numbers from an "or"-joined clause by removing the column name, equals signs and
   * quotes, then splitting on "or". "contact_id = '12' or contact_id = '15'" becomes "  12 or
   * 15", which splits and trims to 12 and 15.
   */
  private static int[] parseContactIds(String fromDispatch) {
    fromDispatch = fromDispatch.replaceAll("contact_id", "");
    fromDispatch = fromDispatch.replaceAll("=", "");
    fromDispatch = fromDispatch.replaceAll("'", "");
    String[] tmp = fromDispatch.split("or");
    int[] ids = new int[tmp.length];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = Integer.valueOf(tmp[i].trim()).intValue();
    }
    return ids;
  }
  /**
   * A trailing " or" on the trimmed string form is cut off, so "contact_id = 3 or" becomes
   * "contact_id = 3".
   */
  private static String buildFilter(ContactIdFilter filter) {
    String result = filter.toString().trim();
    if (result.endsWith(" or"))
      result = result.substring(0, result.length() - " or".length());
    return result;
  }
  
  /**
   * When there is no requested value, or the id is empty, isInclude alone decides between include
   * and exclude. Otherwise an exact equals includes the id and any difference excludes it; "abc"
   * against "abc" includes, and "abc" against "ABC" excludes.
   */
  private static void appendMatch(String retrieverValue, ContactIdFilter filter,
      String personID, String value, boolean isInclude) {
    if (retrieverValue == null || "".equals(personID)) {
      if(!isInclude)
        filter.exclude(personID);
      else
        filter.include(personID);
      return;
    }
    if (retrieverValue.equals(value)) {
      filter.include(personID);
    } else {
      filter.exclude(personID);
    }
  }
  /**
   * containsAll ignores order and extra values: requested ["a"] passes against ["b","a"], and an
   * empty request passes against anything. A null request list, or an empty id, falls back to
   * isInclude as in appendMatch.
   */
  private static void appendListMatch(List<String> retrieverValues, ContactIdFilter filter,
      String personID, List<String> values, boolean isInclude) {
    if (retrieverValues == null || "".equals(personID)) {
      if(!isInclude)
        filter.exclude(personID);
      else
        filter.include(personID);
      return;
    }
    if (values.containsAll(retrieverValues)) {
      filter.include(personID);
    } else {
      filter.exclude(personID);
    }
  }
}
