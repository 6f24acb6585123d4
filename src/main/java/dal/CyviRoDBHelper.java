package dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import entities.Channel;
import entities.ContactLocal;
import entities.ContactPhoneBook;
import entities.Conversation;
import entities.Message;

import java.sql.SQLException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * ORMLite helper for the app's five tables, caching one DAO per table until close.
 */
public class CyviRoDBHelper extends OrmLiteSqliteOpenHelper
{

	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    private final Lock readLock = rwl.readLock();
    private final Lock writeLock = rwl.writeLock();

	// Locking is currently a no-op
	public void readLock() 
	{
	}

	public void readUnlock() 
	{
	}

	public void writeLock() 
	{
	}

	public void writeUnlock() 
	{
	}
	
	
	// name of the database file
	private static final String DATABASE_NAME = "CyviRo.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 1;

	// cached DAO objects for each table
	private RuntimeExceptionDao<ContactLocal, Integer> mLocalContactRuntimeDao = null;
	private RuntimeExceptionDao<ContactPhoneBook, Integer> mPhoneBookRuntimeDao = null;
	private RuntimeExceptionDao<Channel, Integer> mChannelRuntimeDao = null;
	private RuntimeExceptionDao<Conversation, Integer> mConversationRuntimeDao = null;
	private RuntimeExceptionDao<Message, Integer> mMessageRuntimeDao = null;

	public CyviRoDBHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{
		try
		{

			// Turns on foreign key enforcement so the on-delete cascade from messages to
			// conversations can apply; a read-only database cannot run this.
			if (!db.isReadOnly())
				db.execSQL("PRAGMA foreign_keys=ON;");

			TableUtils.createTable(connectionSource, ContactLocal.class);
			TableUtils.createTable(connectionSource, ContactPhoneBook.class);
			// Conversation is created before Message, whose rows refer to it.
			TableUtils.createTable(connectionSource, Conversation.class);
			TableUtils.createTable(connectionSource, Channel.class);
			TableUtils.createTable(connectionSource, Message.class);

		}
		catch (Exception e)
		{
			// Rethrown so a failed create is not taken as an empty database.
			Log.e(getClass().getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust the various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) 
	{
		try
		{
            // Upgrading drops every table, so all stored data is lost. With ignoreErrors true, a
            // missing table does not stop the rest.
            TableUtils.dropTable(connectionSource, ContactLocal.class, true);
            TableUtils.dropTable(connectionSource, ContactPhoneBook.class, true);
            TableUtils.dropTable(connectionSource, Conversation.class, true);
            TableUtils.dropTable(connectionSource, Channel.class, true);
            TableUtils.dropTable(connectionSource, Message.class, true);

			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);

		}
		catch (SQLException e) 
		{
			// A failed upgrade is only logged, leaving the tables as far as the drops got.
			e.printStackTrace();
		}
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() 
	{
		super.close();
		// Cleared so each getter builds a fresh DAO on the reopened connection.
		mLocalContactRuntimeDao = null;
		mPhoneBookRuntimeDao = null;
		mMessageRuntimeDao = null;
		mChannelRuntimeDao = null;
		mConversationRuntimeDao = null;
	}

	/**
	 * Each getter builds its DAO on first call and then returns the cached one until close.
	 */
	public RuntimeExceptionDao<Conversation, Integer> getConversationIntDataDao() 
	{
		if (mConversationRuntimeDao == null) 
			mConversationRuntimeDao = getRuntimeExceptionDao(Conversation.class);
		
		return mConversationRuntimeDao;
	}
	public RuntimeExceptionDao<ContactLocal, Integer> getContactLocalIntDataDao() 
	{
		if (mLocalContactRuntimeDao == null) 
			mLocalContactRuntimeDao = getRuntimeExceptionDao(ContactLocal.class);
		
		return mLocalContactRuntimeDao;
	}
	public RuntimeExceptionDao<ContactPhoneBook, Integer> getContactPhoneBookIntDataDao() 
	{
		if (mPhoneBookRuntimeDao == null) 
			mPhoneBookRuntimeDao = getRuntimeExceptionDao(ContactPhoneBook.class);
		
		return mPhoneBookRuntimeDao;
	}
	public RuntimeExceptionDao<Channel, Integer> getChannelIntDataDao() 
	{
		if (mChannelRuntimeDao == null) 
			mChannelRuntimeDao = getRuntimeExceptionDao(Channel.class);
		
		return mChannelRuntimeDao;
	}
	public RuntimeExceptionDao<Message, Integer> getMessageIntDataDao() 
	{
		if (mMessageRuntimeDao == null) 
			mMessageRuntimeDao = getRuntimeExceptionDao(Message.class);
		
		return mMessageRuntimeDao;
	}
	
	public void clearLocalContacts()
	{
		try {
			TableUtils.clearTable(this.connectionSource, ContactLocal.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearPhonebookContacts()
	{
		try {
			TableUtils.clearTable(this.connectionSource, ContactPhoneBook.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties all five tables but keeps them, so the schema stays ready for the next login.
	 */
	public void logOutAll() 
	{
	    try {
	        TableUtils.clearTable(this.connectionSource, ContactPhoneBook.class);
	        TableUtils.clearTable(this.connectionSource, ContactLocal.class);
	        TableUtils.clearTable(this.connectionSource, Conversation.class);
	        TableUtils.clearTable(this.connectionSource, Channel.class);
	        TableUtils.clearTable(this.connectionSource, Message.class);

	    } catch (SQLException e) {
	        e.printStackTrace();
	    }
	}
}
