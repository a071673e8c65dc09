/*
 * Caches the logged-in session and the user profile in a local SQLite file through a
 * SQLiteOpenHelper subclass. Each public method opens the database through getReadableDatabase or
 * getWritableDatabase, which increment a shared AtomicInteger. Each one then calls close in a
 * finally block, and close shuts the helper only when that count drops to zero or below. The login
 * row always uses _id 1, so at most one session is stored, and restoreLogin links that row to
 * tUser by login_phone. A version change drops every table and rebuilds the two that onCreate
 * creates.
 */
package org.zalbevik.chihuobang.module_network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.zalbevik.chihuobang.module_data.client.UserInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class CHBDatabase {
	
	private DBHelper helper;
	/**
	 * Counts open uses across threads: each get call increments it and each close decrements it.
	 */
	private AtomicInteger watcher;
	private static final String ClientDBName = "CHBClientDB";
	/**
	 * Raising this number triggers onUpgrade, which wipes every cached table.
	 */
	private static final byte ClientDBVersion = 13;
	
	/**
	 * These three names are only dropped by clear; onCreate builds just tUser and tLogin.
	 */
	private static final String TDish = "tDish";
	private static final String TCook = "tCook";
	private static final String TRestaurant = "tRestaurant";
	private static final String TUser = "tUser";
	private static final String TLogin = "tLogin";
	
	private static class DBHelper extends SQLiteOpenHelper{
		
		public DBHelper(Context context) {
			super(context, ClientDBName, null, ClientDBVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder seq = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			// len marks the end of the shared "CREATE TABLE IF NOT EXISTS " prefix, so the builder
			// can be cut back and reused for the second table.
			int len = seq.length();
			seq.append(TUser)
				.append("(login_phone TEXT NOT NULL PRIMARY KEY,id INT,nickname TEXT,phone TEXT,email TEXT,head_img TEXT,birthday TEXT,sign TEXT,province TEXT,city TEXT,address TEXT,balance TEXT,true_name TEXT,alipay TEXT,card_front TEXT,card_back TEXT,sex TEXT,marriage TEXT,career TEXT,music TEXT,books TEXT,movie TEXT,game TEXT,sports TEXT,anime TEXT,food TEXT,audit_state INT,certification_state INT,audit_time TEXT,certification_time TEXT,create_time TEXT);");
			db.execSQL(seq.toString());
			// Replaces the whole content with the saved prefix, discarding the tUser definition
			// before tLogin is appended.
			seq.replace(0, seq.length(), seq.substring(0,len));
			seq.append(TLogin);
			// _id is the only key, so writing _id 1 again replaces the earlier login row instead
			// of adding a second one.
			seq.append("(_id TINYINT NOT NULL PRIMARY KEY,token TEXT,overTime TEXT, login_phone TEXT);");
			db.execSQL(seq.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println(String.format("%d db update new version:%d", oldVersion, newVersion));
			// Drops every name listed in sqlite_master, not only the tables above, and then
			// rebuilds through onCreate, so all cached rows are lost on a version change.
			Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master", null);
			while(cursor.moveToNext()){
				String tableName = cursor.getString(0);
				System.out.println("drop:" + tableName);
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
			onCreate(db);
		}
		
	}

	
	/**
	 * Package-private. The helper opens no file until one of the get methods is called.
	 */
	CHBDatabase(Context context) {
		helper = new DBHelper(context);
		watcher = new AtomicInteger(0);
	}
	
	/**
	 * Each call must be matched by exactly one close, or the count stays above zero and the helper
	 * is never closed.
	 */
	SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = helper.getReadableDatabase();
		watcher.incrementAndGet();
		return db;
	}
	
	SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = helper.getWritableDatabase();
		watcher.incrementAndGet();
		return db;
	}
	
	void close() {
		// Example: two gets raise the count to 2. The first close leaves it at 1 and keeps the
		// database open; the second reaches 0 and closes it.
		if (watcher.decrementAndGet() <= 0)
			helper.close();
	}
	
    /**
     * Only tDish, tCook and tRestaurant are dropped; login and user rows survive.
     */
    public void clear() {
    	SQLiteDatabase db = getWritableDatabase();
    	try {
    		// onCreate never creates these three tables, so they are dropped where a file still has
    		// them.
    		db.execSQL("DROP TABLE IF EXISTS " + TDish);
    		db.execSQL("DROP TABLE IF EXISTS " + TCook);
    		db.execSQL("DROP TABLE IF EXISTS " + TRestaurant);
		} finally {
			// Runs even if a drop throws, which keeps the open count balanced.
			close();
		}
    }
    
    public void updateLoginState(LoginState login){
    	SQLiteDatabase db = getWritableDatabase();
    	try {
    		// A null login signs out by deleting the session row, while tUser rows are kept.
    		if (login != null) {
    			ContentValues values = new ContentValues();
    			// The fixed key 1 combined with replace inserts the single session row or
    			// overwrites it.
    			values.put("_id", 1);
    			values.put("token", login.token);
    			values.put("overTime", login.overTime);
    			// login.user must be non-null here. Its login_phone is only stored in this row;
    			// the matching tUser row has to be written separately through updateUserInfo for
    			// restoreLogin to find it.
    			values.put("login_phone", login.user.login_phone);
    			db.replace(TLogin, null, values);
    		} else
    			db.delete(TLogin, null, null);
    	} finally {
			close();
		}
    }
    
    public LoginState restoreLogin(){
    	LoginState login = null;
    	SQLiteDatabase db = getReadableDatabase();
    	try {
			Cursor cursor = db.rawQuery("SELECT token,overTime,login_phone FROM tLogin WHERE _id=1", null);
			// With no session row this returns null, and the finally block still calls close on
			// that early return.
			if (!cursor.moveToNext())
				return login;
			
			login = new LoginState();
			login.token = cursor.getString(0);
			login.overTime = cursor.getString(1);
			// Reuses the already open handle, so the count is not raised again. user stays null
			// when tUser has no row for that phone.
			login.user = getUserInfo(db, cursor.getString(2));
    	} finally {
			close();
		}
    	return login;
    }
    
    /**
     * Takes a database the caller has opened and does not close it, so the caller keeps ownership
     * of the count. Columns are read in SELECT order through i, so adding a column means editing
     * the query and this list at the same position.
     */
    private UserInfo getUserInfo(SQLiteDatabase db, String login_phone) {
    	UserInfo user = null;
		Cursor cursor = db.rawQuery("SELECT id,nickname,phone,email,head_img,birthday,sign,province,city,address,balance,true_name,alipay,card_front,card_back,sex,marriage,career,music,books,movie,game,sports,anime,food,audit_state,certification_state,audit_time,certification_time,create_time FROM tUser WHERE login_phone=?"
				, new String[] { login_phone });
		// Only the first row is read; login_phone is the primary key, so at most one row matches.
		if (cursor.moveToNext()) {
			user = new UserInfo();
			int i = 0;
			user.login_phone = login_phone;
			user.id = cursor.getInt(i++);
			user.nickname = cursor.getString(i++);
			user.phone = cursor.getString(i++);
			user.email = cursor.getString(i++);
			user.head_img = cursor.getString(i++);
			user.birthday = cursor.getString(i++);
			user.sign = cursor.getString(i++);
			user.province = cursor.getString(i++);
			user.city = cursor.getString(i++);
			user.address = cursor.getString(i++);
			user.balance = cursor.getString(i++);
			user.true_name = cursor.getString(i++);
			user.alipay = cursor.getString(i++);
			user.card_front = cursor.getString(i++);
			user.card_back = cursor.getString(i++);
			user.sex = cursor.getString(i++);
			user.marriage = cursor.getString(i++);
			user.career = cursor.getString(i++);
			user.music = cursor.getString(i++);
			user.books = cursor.getString(i++);
			user.movie = cursor.getString(i++);
			user.game = cursor.getString(i++);
			user.sports = cursor.getString(i++);
			user.anime = cursor.getString(i++);
			user.food = cursor.getString(i++);
			user.audit_state = cursor.getInt(i++);
			user.certification_state = cursor.getInt(i++);
			user.audit_time = cursor.getString(i++);
			user.certification_time = cursor.getString(i++);
			user.create_time = cursor.getString(i++);
		}
		return user;
    }

	/**
	 * replace inserts or overwrites the whole row keyed by login_phone, so a field left null on
	 * user clears the stored value. A null login_phone breaks the NOT NULL key, and then no row is
	 * stored.
	 */
	public void updateUserInfo(UserInfo user) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("login_phone", user.login_phone);
			values.put("id", user.id);
			values.put("nickname", user.nickname);
			values.put("phone", user.phone);
			values.put("email", user.email);
			values.put("head_img", user.head_img);
			values.put("birthday", user.birthday);
			values.put("sign", user.sign);
			values.put("province", user.province);
			values.put("city", user.city);
			values.put("address", user.address);
			values.put("balance", user.balance);
			values.put("true_name", user.true_name);
			values.put("alipay", user.alipay);
			values.put("card_front", user.card_front);
			values.put("card_back", user.card_back);
			values.put("sex", user.sex);
			values.put("marriage", user.marriage);
			values.put("career", user.career);
			values.put("music", user.music);
			values.put("books", user.books);
			values.put("movie", user.movie);
			values.put("game", user.game);
			values.put("sports", user.sports);
			values.put("anime", user.anime);
			values.put("food", user.food);
			values.put("audit_state", user.audit_state);
			values.put("certification_state", user.certification_state);
			values.put("audit_time", user.audit_time);
			values.put("certification_time", user.certification_time);
			values.put("create_time", user.create_time);
			db.replace(TUser, null, values);
		} finally {
			close();
		}
	}

	/**
	 * Opens and closes its own handle around the private overload, and returns null when no row
	 * matches.
	 */
	public UserInfo getUserInfo(String login_phone) {
		SQLiteDatabase db = getReadableDatabase();
		try {
			return getUserInfo(db, login_phone);
		} finally {
			close();
		}
	}  
}
