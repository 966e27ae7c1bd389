/*
 * Declares the Room data access methods for the VideoConverterDbParams table: single and list
 * inserts, a State update and a delete keyed by ConversionId, and two reads ordered newest first
 * by CreatedTime.
 */
package com.briravik.mp3.video.converter.datastore;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VideoMetaDao
{
	@Insert
	void insert(VideoConverterDbParams videoDbParams);

	@Insert
	void insertAll(List<VideoConverterDbParams> videoDbParams);

	@Query("UPDATE VideoConverterDbParams SET State = :state WHERE ConversionId = :conversionId")
	void update(String conversionId, int state);

	@Query("DELETE FROM VideoConverterDbParams WHERE ConversionId = :conversionId")
	void delete(String conversionId);

	@Query("Select * from VideoConverterDbParams ORDER BY CreatedTime DESC")
	List<VideoConverterDbParams> getAll();

	/**
	 * The implementation returns an empty list, not null, when no row has State 0 or 1.
	 */
	@Query("Select * from VideoConverterDbParams where State == 0 OR State == 1  ORDER BY CreatedTime DESC")
	List<VideoConverterDbParams> getActiveVideos();
}
