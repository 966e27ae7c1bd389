/*
 * Supplies Room with the open helper, the invalidation tracker and the DAO for the single
 * conversion table. createOpenHelper wraps a RoomOpenHelper delegate. On a new file it creates the
 * table and records the identity hash. On each open it hands the connection to the database and
 * starts invalidation tracking. When the hash or version calls for it, it checks the table in the
 * file against the expected columns. The DAO is built lazily, once per database instance, and
 * shared by every caller.
 */
package com.briravik.mp3.video.converter.datastore;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * What Room's annotation processor would generate for VideoDatabase, written by hand because the
 * processor does not run here (it would also generate a second VideoMetaDao_Impl). The CREATE
 * TABLE text and the validation below must match VideoConverterDbParams column for column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDatabase_Impl extends VideoDatabase
{
	/**
	 * MD5 of the CREATE TABLE text. Room stores it in room_master_table and refuses to open a file
	 * whose hash differs, so it must change (with the version) whenever the schema does.
	 */
	private static final String IDENTITY_HASH = "205d07844ca30d7ded728144d7ecd0d9";

	// Volatile so that the unlocked read in videoMetaDao sees either null or a fully constructed
	// DAO, which double-checked locking needs.
	private volatile VideoMetaDao _videoMetaDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
	{
		// The 1 passed to the delegate is the schema version; it must equal the version in
		// VideoDatabase's @Database annotation for Room to open the file without a migration.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1)
		{
			@Override
			public void createAllTables(SupportSQLiteDatabase _db)
			{
				// Primitive fields (id, Quality, CreatedTime, State) are NOT NULL, while String
				// fields allow null. onValidateSchema repeats these flags, so a change here must
				// be made there too.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `VideoConverterDbParams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SourceUri` TEXT, `DestUri` TEXT, `JobId` TEXT, `Quality` INTEGER NOT NULL, `Duration` TEXT, `Extension` TEXT, `MetaData` TEXT, `StartTime` TEXT, `EndTime` TEXT, `OutputFile` TEXT, `CreatedTime` INTEGER NOT NULL, `State` INTEGER NOT NULL, `ConversionId` TEXT)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// INSERT OR REPLACE keeps a single hash row even if createAllTables runs again
				// after a destructive migration.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db)
			{
				// Only used by destructive migration: the table and all its rows are dropped, and
				// then each registered callback is told.
				_db.execSQL("DROP TABLE IF EXISTS `VideoConverterDbParams`");
				if (mCallbacks != null)
				{
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
					{
						mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase _db)
			{
				if (mCallbacks != null)
				{
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
					{
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db)
			{
				// The connection is stored before the tracker is initialised, and before any
				// callback runs, so that both work on this same connection.
				mDatabase = _db;
				internalInitInvalidationTracker(_db);
				if (mCallbacks != null)
				{
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
					{
						mCallbacks.get(_i).onOpen(_db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db)
			{
				// Clears the sync triggers of FTS tables before a migration. No table here is FTS,
				// so there is nothing to drop.
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db)
			{
			}

			/**
			 * Room 2.2's form of validateMigration (which this runtime only keeps as a deprecated
			 * stub): compares the table found in the file with the one the entity describes.
			 */
			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db)
			{
				// Fourteen columns, one for each entity field; primaryKeyPosition is 1 only for
				// id. If a file lacks ConversionId, for example, the comparison below fails and
				// the message lists both tables.
				final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(14);
				_columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("SourceUri", new TableInfo.Column("SourceUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("DestUri", new TableInfo.Column("DestUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("JobId", new TableInfo.Column("JobId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("Quality", new TableInfo.Column("Quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("Duration", new TableInfo.Column("Duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("Extension", new TableInfo.Column("Extension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("MetaData", new TableInfo.Column("MetaData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("EndTime", new TableInfo.Column("EndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("OutputFile", new TableInfo.Column("OutputFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("CreatedTime", new TableInfo.Column("CreatedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("State", new TableInfo.Column("State", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("ConversionId", new TableInfo.Column("ConversionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(0);
				final TableInfo _info = new TableInfo("VideoConverterDbParams", _columns, _foreignKeys, _indices);
				final TableInfo _existing = TableInfo.read(_db, "VideoConverterDbParams");
				// TableInfo.equals compares columns, foreign keys and indices. A false result
				// makes RoomOpenHelper refuse to open the file.
				if (!_info.equals(_existing))
				{
					return new RoomOpenHelper.ValidationResult(false, "VideoConverterDbParams(com.briravik.mp3.video.converter.datastore.VideoConverterDbParams).\n"
							+ " Expected:\n" + _info + "\n"
							+ " Found:\n" + _existing);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, IDENTITY_HASH);
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(_openCallback)
				.build();
		// The factory comes from the Room builder, so the builder decides which SQLite
		// implementation is used.
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	protected InvalidationTracker createInvalidationTracker()
	{
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		// Writes to this one table notify invalidation observers, such as Room LiveData queries.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VideoConverterDbParams");
	}

	@Override
	public void clearAllTables()
	{
		// Room throws here when called on the main thread, which is why Repository sends its work
		// to a background thread.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try
		{
			super.beginTransaction();
			_db.execSQL("DELETE FROM `VideoConverterDbParams`");
			super.setTransactionSuccessful();
		}
		finally
		{
			super.endTransaction();
			// The checkpoint runs after endTransaction so that the deleted pages are written back
			// from the WAL file.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
			// is still open.
			if (!_db.inTransaction())
			{
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public VideoMetaDao videoMetaDao()
	{
		// Fast path: once the DAO exists, later calls return it without taking the lock.
		if (_videoMetaDao != null)
		{
			return _videoMetaDao;
		}
		else
		{
			synchronized (this)
			{
				if (_videoMetaDao == null)
				{
					_videoMetaDao = new VideoMetaDao_Impl(this);
				}
				return _videoMetaDao;
			}
		}
	}
}
