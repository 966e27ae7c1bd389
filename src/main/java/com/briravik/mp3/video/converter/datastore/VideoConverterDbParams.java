package com.briravik.mp3.video.converter.datastore;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One conversion job as stored in the database. State: 0 queued, 1 converting, 2 converted,
 * -1 failed. The fields are declared in column order, which VideoDatabase_Impl's CREATE TABLE and
 * VideoMetaDao_Impl's INSERT follow.
 */
@Entity(tableName = "VideoConverterDbParams")
public class VideoConverterDbParams
{
	@PrimaryKey(autoGenerate = true)
	public long id;

	@ColumnInfo(name = "SourceUri")
	public String mSourceUri;

	@ColumnInfo(name = "DestUri")
	public String mDestUri;

	@ColumnInfo(name = "JobId")
	public String mJobId;

	@ColumnInfo(name = "Quality")
	public int mQuality;

	@ColumnInfo(name = "Duration")
	public String mDuration;

	@ColumnInfo(name = "Extension")
	public String mExtension;

	@ColumnInfo(name = "MetaData")
	public String mMetadata;

	@ColumnInfo(name = "StartTime")
	public String mStartTime;

	@ColumnInfo(name = "EndTime")
	public String mEndTime;

	/** Path of the file the job writes. */
	@ColumnInfo(name = "OutputFile")
	public String mOutputFileName;

	/** Milliseconds since the epoch; lists are ordered newest first by it. */
	@ColumnInfo(name = "CreatedTime")
	public long createdTime;

	@ColumnInfo(name = "State")
	public int mState;

	/** The job's session id, by which update and delete find the row. */
	@ColumnInfo(name = "ConversionId")
	public String mConversionId;
}
