/*
 * Keeps a local SQLite store of favourite products and favourite wholesale catalogs, one table
 * each, and scopes most reads and deletes by the user id and user type held in the session
 * preferences. When no user id is stored, the scoped queries fall back to guest rows whose owner
 * column is '-' and whose usertype is empty. Each public method opens the database through the
 * helper, runs its statement or query, and closes the database again before returning. The list
 * readers map cursor columns by position, so they depend on the column order set in onCreate.
 */
package com.raltafen.surattextile.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltafen.surattextile.object.Product;
import com.raltafen.surattextile.object.Wholesale;

import java.util.ArrayList;

/**
 * The write methods print and swallow their exceptions, while the read methods have no catch, so a
 * failed read reaches the caller.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Queried on every call rather than cached, so a login or logout between calls changes which
	 * rows the next call sees.
	 */
	UsersessionmanagerPreferences sessionPreferences;
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "SuratTextiles";

	// Favourite products table name
	private static final String TABLE_FAVOURITE = "Favourite";

	// Favourite products table column names
	private static final String KEY_ID = "id";
	private static final String PRODUCT_ID = "product_id";
	/**
	 * Owner column of the Favourite table; the queries treat the value '-' as the guest owner.
	 */
	private static final String KEY_UID = "uid";
	private static final String PRODUCT_NAME = "product_name";
	private static final String RATE = "rate";
	private static final String PRODUCT_IMAGE = "product_image";
	private static final String PRODUCT_DESC = "product_desc";
	private static final String UNIT_NAME = "unit_name";
	private static final String QTY = "qty";
	private static final String IS_QTY_DISPLAY = "is_qty_display";
	private static final String CATEGORY_NAME = "category_name";
	private static final String PRIVACY_TYPE = "privacy_type";
	private static final String ADMIN_EMAIL = "admin_email";
	/**
	 * Also a column of the Wholesale table; paired with the owner id it selects one user's rows,
	 * so the same id under two user types keeps two separate lists.
	 */
	private static final String USERTYPE = "usertype";
	private static final String IS_APPROVED = "is_approved";
	
	/**
	 * Holds favourite wholesale catalogs; its owner column is user_id rather than uid.
	 */
	private static final String TABLE_FAVOURITE_WHOLESALE = "Wholesale";

	private static final String KEY_WID = "id";
	private static final String CATALOG_ID = "catalog_id";
	private static final String NAME = "name";
	private static final String CODE = "code";
	private static final String PRICE = "price";
	private static final String CATALOG_IMAGE = "catalog_image";
	private static final String CATALOG_DESC = "catalog_desc";
	private static final String CATEGORY_ID = "category_id";
	/**
	 * Owner column of the Wholesale table, matched against the session user id, or '-' for guest
	 * rows.
	 */
	private static final String USER_ID = "user_id";
	private static final String IS_SHOW = "is_show";

	/**
	 * Only records the name and version; SQLiteOpenHelper opens the file, running onCreate or
	 * onUpgrade, on the first getWritableDatabase call.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		sessionPreferences = new UsersessionmanagerPreferences(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// This column order fixes the cursor indices in getAllFavourites: id is 0, uid 1,
			// product_id 2, and so on up to is_approved at 14.
			String CREATE_FAVOURITE_TABLE = "CREATE TABLE " + TABLE_FAVOURITE
					+ "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_UID + " TEXT, " + PRODUCT_ID + " INTEGER, "
					+ PRODUCT_NAME + " TEXT, " + RATE + " REAL, " + PRODUCT_DESC
					+ " TEXT, " + QTY + " INTEGER, " + UNIT_NAME + " TEXT, "
					+ PRODUCT_IMAGE + " TEXT, " + CATEGORY_NAME + " TEXT, "
					+ IS_QTY_DISPLAY + " INTEGER, " + PRIVACY_TYPE + " INTEGER, "
					+ ADMIN_EMAIL + " TEXT, " + USERTYPE + " TEXT, "
					+ IS_APPROVED + " TEXT" + ")";

			// This column order gives getAllFavouritesCatalog its indices, from id at 0 and
			// catalog_id at 1 up to catalog_desc at 11, with user_id at 9 after is_show.
			String CREATE_FAVOURITE_WHOLESALE_TABLE = "CREATE TABLE " + TABLE_FAVOURITE_WHOLESALE
					+ "(" + KEY_WID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CATALOG_ID + " INTEGER, " + NAME + " TEXT, "
					+ CODE + " TEXT, " + PRICE + " REAL, " + CATALOG_IMAGE
					+ " TEXT, " + CATEGORY_NAME + " TEXT, " + CATEGORY_ID + " INTEGER, "
					+ IS_SHOW + " TEXT, " + USER_ID + " TEXT, " + USERTYPE + " TEXT, "
					+ CATALOG_DESC + " TEXT" + ")";

			db.execSQL(CREATE_FAVOURITE_TABLE);
			db.execSQL(CREATE_FAVOURITE_WHOLESALE_TABLE);
		} catch (Exception e) {
			// A failure is printed and not rethrown, so opening the database carries on even if a
			// table was not created.
			e.printStackTrace();
		}
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no rows: both tables are dropped and rebuilt empty by onCreate,
		// whatever the old and new versions are.
		try {
			// Drop older table if existed
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE_WHOLESALE);

			// Create tables again
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Adding new product
	public void addFavouriteProduct(Product product) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			// The uid and usertype stored from the product decide which session's queries will
			// later find this row.
			values.put(KEY_UID, product.getUId());
			values.put(PRODUCT_ID,product.getProId());
			values.put(PRODUCT_NAME, product.getProName());
			values.put(RATE, product.getRate());
			values.put(PRODUCT_DESC, product.getProductDesc());
			values.put(QTY, product.getProQty());
			values.put(UNIT_NAME, product.getUnitName());
			values.put(PRODUCT_IMAGE, product.getProductImg());
			values.put(CATEGORY_NAME, product.getCatName());
			values.put(IS_QTY_DISPLAY, product.getIsQty());
			values.put(PRIVACY_TYPE, product.getPrivacyType());
			values.put(ADMIN_EMAIL, product.getAdminEmail());
			values.put(USERTYPE, product.getUserType());
			values.put(IS_APPROVED, product.getProductVisible());

			// Inserting Row
			db.insert(TABLE_FAVOURITE, null, values);
			// The row id returned by insert is not checked, and no duplicate check is made, so
			// adding the same product twice leaves two rows.
			db.close(); // Closing database connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Adding new catalog
	public void addFavouriteCatalog(Wholesale catalog) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			// The owner comes from catalog.getUserId(); only a row stored with user_id '-' and an
			// empty usertype is found by the guest queries.
			values.put(CATALOG_ID,catalog.getCatalogId());
			values.put(NAME, catalog.getCatalogName());
			values.put(CODE, catalog.getCatalogCode());
			values.put(PRICE, catalog.getPrice());
			values.put(CATALOG_IMAGE, catalog.getCatalogImg());
			values.put(CATEGORY_NAME, catalog.getCategoryName());
			values.put(CATEGORY_ID, catalog.getCategoryId());
			values.put(IS_SHOW, catalog.getIsShow());
			values.put(USER_ID, catalog.getUserId());
			values.put(USERTYPE, catalog.getUserType());
			values.put(CATALOG_DESC, catalog.getCatalogDesc());

			// Inserting Row
			db.insert(TABLE_FAVOURITE_WHOLESALE, null, values);

			db.close(); // Closing database connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Getting All Favourite products
	public ArrayList<Product> getAllFavourites() {
		ArrayList<Product> favouriteproductlist = new ArrayList<Product>();
		String selectQuery;
		String[] selectionArgs = null;
		// An empty stored user id selects the guest rows; otherwise the id and user type are bound
		// as arguments rather than spliced into the SQL.
		if (sessionPreferences.getUserId().equalsIgnoreCase("")) {
			selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE + " WHERE "
					+ KEY_UID + "='-' AND " + USERTYPE + "=''";
		} else {
			selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE + " WHERE "
					+ KEY_UID + "=? AND " + USERTYPE + "=?";
			selectionArgs = new String[] { sessionPreferences.getUserId(), sessionPreferences.getUserType() };
		}
		// Opened writable although it only reads; the cursor is closed before the database.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				Product product = new Product();
				// Numbers come back as strings and are parsed, so a NULL in a numeric column makes
				// the parse throw, and the exception reaches the caller.
				product.setId(Integer.parseInt(cursor.getString(0)));
				product.setUId(cursor.getString(1));
				product.setProId(Integer.parseInt(cursor.getString(2)));
				product.setProName(cursor.getString(3));
				// A REAL such as 12.5 is read as the string "12.5" and parsed back to a float.
				product.setRate(Float.parseFloat(cursor.getString(4)));
				product.setProductDesc(cursor.getString(5));
				product.setProQty(Integer.parseInt(cursor.getString(6)));
				product.setUnitName(cursor.getString(7));
				product.setProductImg(cursor.getString(8));
				product.setCatName(cursor.getString(9));
				product.setIsQty(Integer.parseInt(cursor.getString(10)));
				product.setPrivacyType(Integer.parseInt(cursor.getString(11)));
				product.setAdminEmail(cursor.getString(12));
				product.setUserType(cursor.getString(13));
				product.setProductVisible(cursor.getString(14));

				favouriteproductlist.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return favouriteproductlist;
	}

	// Getting All Favourite Catalog
	public ArrayList<Wholesale> getAllFavouritesCatalog() {
		ArrayList<Wholesale> favouritecataloglist = new ArrayList<Wholesale>();
		String selectQuery;
		String[] selectionArgs = null;
		// Same guest rule as for products, applied to the user_id column.
		if (sessionPreferences.getUserId().equalsIgnoreCase("")) {
			selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE_WHOLESALE + " WHERE "
					+ USER_ID + "='-' AND " + USERTYPE + "=''";
		} else {
			selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE_WHOLESALE + " WHERE "
					+ USER_ID + "=? AND " + USERTYPE + "=?";
			selectionArgs = new String[] { sessionPreferences.getUserId(), sessionPreferences.getUserType() };
		}
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				Wholesale catalog = new Wholesale();
				catalog.setId(Integer.parseInt(cursor.getString(0)));
				catalog.setCatalogId(Integer.parseInt(cursor.getString(1)));
				catalog.setCatalogName(cursor.getString(2));
				catalog.setCatalogCode(cursor.getString(3));
				catalog.setPrice(Float.parseFloat(cursor.getString(4)));
				catalog.setCatalogImg(cursor.getString(5));
				catalog.setCategoryName(cursor.getString(6));
				catalog.setCategoryId(Integer.parseInt(cursor.getString(7)));
				catalog.setIsShow(cursor.getString(8));
				catalog.setUserId(cursor.getString(9));
				catalog.setUserType(cursor.getString(10));
				catalog.setCatalogDesc(cursor.getString(11));

				favouritecataloglist.add(catalog);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return favouritecataloglist;
	}

	// delete a product from the favourite list
	public void deleteProduct(int proid) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Two deletes run, guest rows first and then the session user's rows; for example,
			// proid 7 with user "u1" and type "t1" removes rows (-, '', 7) and (u1, t1, 7).
			String deletequery = "DELETE FROM " + TABLE_FAVOURITE + " WHERE "
					+ KEY_UID + "='-' AND  " + USERTYPE + "='' AND "
					+ PRODUCT_ID + "=" + proid;

			db.execSQL(deletequery);

			deletequery = "DELETE FROM " + TABLE_FAVOURITE + " WHERE "
					+ KEY_UID + "=? AND  "
					+ USERTYPE + "=?"
					+ " AND " + PRODUCT_ID + "=" + proid;

			// With no stored user id this second delete matches uid '' under the stored type,
			// which never matches the guest rows with uid '-'.
			db.execSQL(deletequery, new Object[] { sessionPreferences.getUserId(), sessionPreferences.getUserType() });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// delete a catalog from the favourite list
	public void deleteCatalog(int catalogid) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Mirrors deleteProduct for catalogs: guest rows with this catalog_id are removed
			// first, then the session user's.
			String deletequery = "DELETE FROM " + TABLE_FAVOURITE_WHOLESALE + " WHERE "
					+ USER_ID + "='-' AND  " + USERTYPE + "='' AND "
					+ CATALOG_ID + "=" + catalogid;

			db.execSQL(deletequery);

			deletequery = "DELETE FROM " + TABLE_FAVOURITE_WHOLESALE + " WHERE "
					+ USER_ID + "=? AND  "
					+ USERTYPE + "=?"
					+ " AND " + CATALOG_ID + "=" + catalogid;

			db.execSQL(deletequery, new Object[] { sessionPreferences.getUserId(), sessionPreferences.getUserType() });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// delete all product list
	public void deleteAll() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String deletequery;
			// Only one delete runs, chosen as in the readers: guest rows when no user id is
			// stored, otherwise the session user's rows, and other owners' favourites stay.
			if (sessionPreferences.getUserId().equalsIgnoreCase("")) {
				deletequery = "DELETE FROM " + TABLE_FAVOURITE + " WHERE "
						+ KEY_UID + "='-' AND  " + USERTYPE + "=''";

				db.execSQL(deletequery);
			} else {
				deletequery = "DELETE FROM " + TABLE_FAVOURITE + " WHERE "
						+ KEY_UID + "=?"
						+ " AND  " + USERTYPE + "=?";
				db.execSQL(deletequery, new Object[] { sessionPreferences.getUserId(), sessionPreferences.getUserType() });
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// delete all catalog list
	public void deleteAllCatalog() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String deletequery;
			// Same branching as deleteAll, on the Wholesale table's user_id column.
			if (sessionPreferences.getUserId().equalsIgnoreCase("")) {
				deletequery = "DELETE FROM " + TABLE_FAVOURITE_WHOLESALE + " WHERE "
						+ USER_ID + "='-' AND  " + USERTYPE + "=''";

				db.execSQL(deletequery);
			} else {
				deletequery = "DELETE FROM " + TABLE_FAVOURITE_WHOLESALE + " WHERE "
						+ USER_ID + "=?"
						+ " AND  " + USERTYPE + "=?";
				db.execSQL(deletequery, new Object[] { sessionPreferences.getUserId(), sessionPreferences.getUserType() });
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// delete a product from the favourites of every user
	public void deleteProductdatabase(int proId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// No owner filter: every row with this product id is removed, whoever saved it.
			String deletequery = "DELETE FROM " + TABLE_FAVOURITE + " WHERE "
					+ PRODUCT_ID + "=" + proId;

			db.execSQL(deletequery);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the session user's saved product ids as strings in cursor order, or an empty array
	 * when none match.
	 */
	public String[] getAllProductswithlogin() {

		ArrayList<String> stringArrayList = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();

		// There is no guest branch here: with no stored id this binds '' and matches uid '', not
		// the guest rows.
		String selectquery = "SELECT " + PRODUCT_ID + " FROM "
				+ TABLE_FAVOURITE + " WHERE " + KEY_UID + "=?"
				+ " AND " + USERTYPE + "=?";
		Cursor cursor = db.rawQuery(selectquery,
				new String[] { sessionPreferences.getUserId(), sessionPreferences.getUserType() });
		if (cursor.moveToFirst()) {
			do {
				stringArrayList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		String[] stringArray = stringArrayList
				.toArray(new String[stringArrayList.size()]);
		cursor.close();
		db.close();
		return stringArray;
	}
	
	/**
	 * Catalog counterpart of getAllProductswithlogin, reading catalog_id for the session user and
	 * type.
	 */
	public String[] getAllCatalogswithlogin() {

		ArrayList<String> stringArrayList = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();

		String selectquery = "SELECT " + CATALOG_ID + " FROM "
				+ TABLE_FAVOURITE_WHOLESALE + " WHERE " + USER_ID + "=?"
				+ " AND " + USERTYPE + "=?";
		Cursor cursor = db.rawQuery(selectquery,
				new String[] { sessionPreferences.getUserId(), sessionPreferences.getUserType() });
		if (cursor.moveToFirst()) {
			do {
				stringArrayList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		String[] stringArray = stringArrayList
				.toArray(new String[stringArrayList.size()]);
		cursor.close();
		db.close();
		return stringArray;
	}

	/**
	 * Returns product ids from guest rows only (uid '-' and empty usertype), whatever the session
	 * holds.
	 */
	public String[] getAllProductswithoutlogin() {

		ArrayList<String> stringArrayList = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();

		String selectquery = "SELECT " + PRODUCT_ID + " FROM "
				+ TABLE_FAVOURITE + " WHERE " + KEY_UID + "='-' AND "
				+ USERTYPE + "=''";
		// Nothing is bound because the guest values are literals in the query.
		Cursor cursor = db.rawQuery(selectquery, null);
		if (cursor.moveToFirst()) {
			do {
				stringArrayList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		String[] stringArray = stringArrayList
				.toArray(new String[stringArrayList.size()]);
		cursor.close();
		db.close();
		return stringArray;
	}

	public String[] getAllCatalogswithoutlogin() {

		ArrayList<String> stringArrayList = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();

		String selectquery = "SELECT " + CATALOG_ID + " FROM "
				+ TABLE_FAVOURITE_WHOLESALE + " WHERE " + USER_ID + "='-' AND "
				+ USERTYPE + "=''";
		Cursor cursor = db.rawQuery(selectquery, null);
		if (cursor.moveToFirst()) {
			do {
				stringArrayList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		String[] stringArray = stringArrayList
				.toArray(new String[stringArrayList.size()]);
		cursor.close();
		db.close();
		return stringArray;
	}
}
