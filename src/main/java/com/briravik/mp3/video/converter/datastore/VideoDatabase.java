package com.briravik.mp3.video.converter.datastore;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's database: one table of conversion jobs. Room builds VideoDatabase_Impl (written by
 * hand, since no annotation processor runs). One instance serves the whole app.
 */
@Database(entities = {VideoConverterDbParams.class}, version = 1, exportSchema = false)
public abstract class VideoDatabase extends RoomDatabase
{
	private static final String DB_NAME = "video_converter.db";

	private static VideoDatabase sInstance;

	public abstract VideoMetaDao videoMetaDao();

	public static synchronized VideoDatabase getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = Room.databaseBuilder(context.getApplicationContext(), VideoDatabase.class, DB_NAME).build();
		}
		return sInstance;
	}
}
