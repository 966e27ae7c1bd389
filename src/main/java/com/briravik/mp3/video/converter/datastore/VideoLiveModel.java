/*
 * Exposes the video conversion repository to the UI layer with a lifetime tied to the application.
 * The constructor builds one Repository and caches its three LiveData streams, and the getters
 * hand back those same objects. Every other method forwards straight to the repository.
 */
package com.briravik.mp3.video.converter.datastore;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.briravik.mp3.video.converter.events.VideoConverterParams;

import java.util.List;

public class VideoLiveModel extends AndroidViewModel
{
	Repository mRepo;
	private LiveData<Integer> insertResult;
	private LiveData<List<VideoConverterDbParams>> videoDataList;
	private LiveData<Pair<VideoConverterParams, Integer>> updateResult;


	public VideoLiveModel(@NonNull Application application)
	{
		super(application);
		mRepo = new Repository(application.getApplicationContext());
		insertResult = mRepo.getInsertResult();
		videoDataList = mRepo.getVideoMetaList();
		updateResult = mRepo.getUpdateData();
	}

	public void insert(VideoConverterDbParams videoDbParams)
	{
		mRepo.insert(videoDbParams);
	}

	public void insertAll(List<VideoConverterDbParams> videoDbParams)
	{
		mRepo.insertAll(videoDbParams);
	}

	/**
	 * Returns nothing; it only asks the repository to load every stored row.
	 */
	public void getAllVideoData()
	{
		mRepo.getAllVideoMetaList();
	}

	/**
	 * Returns nothing; it only asks the repository for its active-video load.
	 */
	public void getActiveVideoData()
	{
		mRepo.getActiveVideo();
	}

	public LiveData<Integer> getInsertResult()
	{
		return insertResult;
	}

	public LiveData<List<VideoConverterDbParams>> getVideoDataResult()
	{
		return videoDataList;
	}

	public LiveData<Pair<VideoConverterParams,Integer>> getUpdateData()
	{
		return updateResult;
	}

	public void delete(String conversionId)
	{
		mRepo.delete(conversionId);
	}

}
