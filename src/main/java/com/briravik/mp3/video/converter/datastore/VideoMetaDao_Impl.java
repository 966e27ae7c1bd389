/*
 * Carries out each VideoMetaDao call on one RoomDatabase. The constructor prepares an insertion
 * adapter and two reusable statements, one for the State update and one for the delete, and all
 * later calls share them. Each write runs inside its own transaction and marks it successful only
 * after the statement returns, so a thrown error rolls it back. The two reads run a fixed query,
 * look up each column index once, copy every cursor row into a new VideoConverterDbParams, and
 * close the cursor in all cases.
 */
package com.briravik.mp3.video.converter.datastore;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class VideoMetaDao_Impl implements VideoMetaDao
{
	/**
	 * Every statement, transaction and query in this class goes through this database.
	 */
	private final RoomDatabase db;

	/**
	 * Binds one entity at a time into a single INSERT statement and serves both the single and the
	 * list insert.
	 */
	private final EntityInsertionAdapter insertionAdapter;

	/**
	 * Shared statements are compiled once and handed out through acquire and release, so each use
	 * must release in a finally block.
	 */
	private final SharedSQLiteStatement updateStatement;

	private final SharedSQLiteStatement deleteStatement;

	public VideoMetaDao_Impl(RoomDatabase _db)
	{
		this.db = _db;
		this.insertionAdapter = new EntityInsertionAdapter<VideoConverterDbParams>(_db)
		{
			@Override
			public String createQuery()
			{
				// nullif(?, 0) sends an id of 0 as NULL, while an id of 7 is stored as 7. OR ABORT
				// makes a constraint conflict throw instead of replacing the existing row.
				return "INSERT OR ABORT INTO `VideoConverterDbParams`(`id`,`SourceUri`,`DestUri`,`JobId`,`Quality`,`Duration`,`Extension`,`MetaData`,`StartTime`,`EndTime`,`OutputFile`,`CreatedTime`,`State`,`ConversionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, VideoConverterDbParams value)
			{
				// Placeholder numbers follow the column list above, from 1 for id to 14 for
				// ConversionId, so reordering the columns means renumbering every bind. Some field
				// names differ from their columns: mMetadata fills MetaData and mOutputFileName
				// fills OutputFile.
				stmt.bindLong(1, value.id);
				// String fields need this null check because Android's bindString rejects null;
				// bindNull stores SQL NULL instead.
				if (value.mSourceUri == null)
				{
					stmt.bindNull(2);
				}
				else
				{
					stmt.bindString(2, value.mSourceUri);
				}
				if (value.mDestUri == null)
				{
					stmt.bindNull(3);
				}
				else
				{
					stmt.bindString(3, value.mDestUri);
				}
				if (value.mJobId == null)
				{
					stmt.bindNull(4);
				}
				else
				{
					stmt.bindString(4, value.mJobId);
				}
				// Primitive fields such as quality, createdTime and state cannot be null, so they
				// are bound directly.
				stmt.bindLong(5, value.mQuality);
				if (value.mDuration == null)
				{
					stmt.bindNull(6);
				}
				else
				{
					stmt.bindString(6, value.mDuration);
				}
				if (value.mExtension == null)
				{
					stmt.bindNull(7);
				}
				else
				{
					stmt.bindString(7, value.mExtension);
				}
				if (value.mMetadata == null)
				{
					stmt.bindNull(8);
				}
				else
				{
					stmt.bindString(8, value.mMetadata);
				}
				if (value.mStartTime == null)
				{
					stmt.bindNull(9);
				}
				else
				{
					stmt.bindString(9, value.mStartTime);
				}
				if (value.mEndTime == null)
				{
					stmt.bindNull(10);
				}
				else
				{
					stmt.bindString(10, value.mEndTime);
				}
				if (value.mOutputFileName == null)
				{
					stmt.bindNull(11);
				}
				else
				{
					stmt.bindString(11, value.mOutputFileName);
				}
				stmt.bindLong(12, value.createdTime);
				stmt.bindLong(13, value.mState);
				if (value.mConversionId == null)
				{
					stmt.bindNull(14);
				}
				else
				{
					stmt.bindString(14, value.mConversionId);
				}
			}
		};
		// Placeholder 1 is the new State and placeholder 2 is the ConversionId to match.
		this.updateStatement = new SharedSQLiteStatement(_db)
		{
			@Override
			public String createQuery()
			{
				return "UPDATE VideoConverterDbParams SET State = ? WHERE ConversionId = ?";
			}
		};
		this.deleteStatement = new SharedSQLiteStatement(_db)
		{
			@Override
			public String createQuery()
			{
				return "DELETE FROM VideoConverterDbParams WHERE ConversionId = ?";
			}
		};
	}

	@Override
	public void insert(VideoConverterDbParams videoDbParams)
	{
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try
		{
			// If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
			// the row back.
			insertionAdapter.insert(videoDbParams);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public void insertAll(List<VideoConverterDbParams> videoDbParams)
	{
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try
		{
			// All rows go in one transaction, so if any row fails, for example on a constraint
			// conflict, none of the list is kept. An empty list inserts nothing.
			insertionAdapter.insert(videoDbParams);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public void update(String conversionId, int state)
	{
		db.assertNotSuspendingTransaction();
		// Arguments are bound before the transaction starts, and the statement is released only in
		// the finally block, after the transaction ends.
		final SupportSQLiteStatement _stmt = updateStatement.acquire();
		int _argIndex = 1;
		_stmt.bindLong(_argIndex, state);
		_argIndex = 2;
		// A null conversionId binds NULL, and an SQL comparison with NULL is never true, so no row
		// is updated.
		if (conversionId == null)
		{
			_stmt.bindNull(_argIndex);
		}
		else
		{
			_stmt.bindString(_argIndex, conversionId);
		}
		db.beginTransaction();
		try
		{
			_stmt.executeUpdateDelete();
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
			// Releasing frees the shared statement for the next update call.
			updateStatement.release(_stmt);
		}
	}

	@Override
	public void delete(String conversionId)
	{
		db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = deleteStatement.acquire();
		int _argIndex = 1;
		if (conversionId == null)
		{
			_stmt.bindNull(_argIndex);
		}
		else
		{
			_stmt.bindString(_argIndex, conversionId);
		}
		db.beginTransaction();
		try
		{
			// Removes every row with this ConversionId; a null id matches nothing for the same
			// reason as in update, and zero matches is not an error.
			_stmt.executeUpdateDelete();
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
			deleteStatement.release(_stmt);
		}
	}

	@Override
	public List<VideoConverterDbParams> getAll()
	{
		final String _sql = "Select * from VideoConverterDbParams ORDER BY CreatedTime DESC";
		// The 0 is the number of bind arguments, since this query has no placeholders.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false);
		try
		{
			// Column indexes are looked up by name once per query rather than per row; a missing
			// column throws here before any row is read.
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfMSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "SourceUri");
			final int _cursorIndexOfMDestUri = CursorUtil.getColumnIndexOrThrow(_cursor, "DestUri");
			final int _cursorIndexOfMJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "JobId");
			final int _cursorIndexOfMQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "Quality");
			final int _cursorIndexOfMDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "Duration");
			final int _cursorIndexOfMExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "Extension");
			final int _cursorIndexOfMMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "MetaData");
			final int _cursorIndexOfMStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
			final int _cursorIndexOfMEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
			final int _cursorIndexOfMOutputFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "OutputFile");
			final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedTime");
			final int _cursorIndexOfMState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
			final int _cursorIndexOfMConversionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ConversionId");
			// Presizing to the row count avoids growth while copying; with no rows the method
			// returns an empty list, never null.
			final List<VideoConverterDbParams> _result = new ArrayList<VideoConverterDbParams>(_cursor.getCount());
			while (_cursor.moveToNext())
			{
				final VideoConverterDbParams _item = new VideoConverterDbParams();
				_item.id = _cursor.getLong(_cursorIndexOfId);
				// Text columns holding SQL NULL come back as null fields.
				_item.mSourceUri = _cursor.getString(_cursorIndexOfMSourceUri);
				_item.mDestUri = _cursor.getString(_cursorIndexOfMDestUri);
				_item.mJobId = _cursor.getString(_cursorIndexOfMJobId);
				_item.mQuality = _cursor.getInt(_cursorIndexOfMQuality);
				_item.mDuration = _cursor.getString(_cursorIndexOfMDuration);
				_item.mExtension = _cursor.getString(_cursorIndexOfMExtension);
				_item.mMetadata = _cursor.getString(_cursorIndexOfMMetadata);
				_item.mStartTime = _cursor.getString(_cursorIndexOfMStartTime);
				_item.mEndTime = _cursor.getString(_cursorIndexOfMEndTime);
				_item.mOutputFileName = _cursor.getString(_cursorIndexOfMOutputFileName);
				_item.createdTime = _cursor.getLong(_cursorIndexOfCreatedTime);
				_item.mState = _cursor.getInt(_cursorIndexOfMState);
				_item.mConversionId = _cursor.getString(_cursorIndexOfMConversionId);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			// Closing the cursor and releasing the query run even when a column lookup throws, so
			// neither is leaked.
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<VideoConverterDbParams> getActiveVideos()
	{
		// Uses the same row mapping as getAll, but returns only rows with State 0 or 1, still with
		// the newest CreatedTime first.
		final String _sql = "Select * from VideoConverterDbParams where State == 0 OR State == 1  ORDER BY CreatedTime DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false);
		try
		{
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfMSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "SourceUri");
			final int _cursorIndexOfMDestUri = CursorUtil.getColumnIndexOrThrow(_cursor, "DestUri");
			final int _cursorIndexOfMJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "JobId");
			final int _cursorIndexOfMQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "Quality");
			final int _cursorIndexOfMDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "Duration");
			final int _cursorIndexOfMExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "Extension");
			final int _cursorIndexOfMMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "MetaData");
			final int _cursorIndexOfMStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
			final int _cursorIndexOfMEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EndTime");
			final int _cursorIndexOfMOutputFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "OutputFile");
			final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedTime");
			final int _cursorIndexOfMState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
			final int _cursorIndexOfMConversionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ConversionId");
			final List<VideoConverterDbParams> _result = new ArrayList<VideoConverterDbParams>(_cursor.getCount());
			while (_cursor.moveToNext())
			{
				final VideoConverterDbParams _item = new VideoConverterDbParams();
				_item.id = _cursor.getLong(_cursorIndexOfId);
				_item.mSourceUri = _cursor.getString(_cursorIndexOfMSourceUri);
				_item.mDestUri = _cursor.getString(_cursorIndexOfMDestUri);
				_item.mJobId = _cursor.getString(_cursorIndexOfMJobId);
				_item.mQuality = _cursor.getInt(_cursorIndexOfMQuality);
				_item.mDuration = _cursor.getString(_cursorIndexOfMDuration);
				_item.mExtension = _cursor.getString(_cursorIndexOfMExtension);
				_item.mMetadata = _cursor.getString(_cursorIndexOfMMetadata);
				_item.mStartTime = _cursor.getString(_cursorIndexOfMStartTime);
				_item.mEndTime = _cursor.getString(_cursorIndexOfMEndTime);
				_item.mOutputFileName = _cursor.getString(_cursorIndexOfMOutputFileName);
				_item.createdTime = _cursor.getLong(_cursorIndexOfCreatedTime);
				_item.mState = _cursor.getInt(_cursorIndexOfMState);
				_item.mConversionId = _cursor.getString(_cursorIndexOfMConversionId);
				_result.add(_item);
			}
			return _result;
		}
		finally
		{
			_cursor.close();
			_statement.release();
		}
	}
}
