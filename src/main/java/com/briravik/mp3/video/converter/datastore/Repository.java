package com.briravik.mp3.video.converter.datastore;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.briravik.mp3.video.converter.events.VideoConverterParams;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Access to the conversion rows. Callers are on the main thread, where Room refuses to run, so
 * every DAO call goes to one background thread shared by all instances (calls therefore run in the
 * order they were made), and results come back through this instance's LiveData.
 */
public class Repository
{
	private static final ExecutorService sDbThread = Executors.newSingleThreadExecutor(runnable ->
	{
		Thread thread = new Thread(runnable, "Repository-db");
		thread.setDaemon(true);
		return thread;
	});

	private static Repository sInstance;

	private final VideoMetaDao mDao;
	private final MutableLiveData<List<VideoConverterDbParams>> mVideoMetaList = new MutableLiveData<>();
	private final MutableLiveData<Integer> mInsertResult = new MutableLiveData<>();
	private final MutableLiveData<Pair<VideoConverterParams, Integer>> mUpdateData = new MutableLiveData<>();

	public Repository(Context context)
	{
		mDao = VideoDatabase.getInstance(context).videoMetaDao();
	}

	/**
	 * The instance the screens and the worker share.
	 */
	public static synchronized Repository getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new Repository(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Posts 1 to getInsertResult() once the row is stored.
	 */
	public void insert(VideoConverterDbParams videoDbParams)
	{
		sDbThread.execute(() ->
		{
			mDao.insert(videoDbParams);
			mInsertResult.postValue(1);
		});
	}

	/**
	 * Posts the number of rows stored to getInsertResult().
	 */
	public void insertAll(List<VideoConverterDbParams> videoDbParams)
	{
		sDbThread.execute(() ->
		{
			mDao.insertAll(videoDbParams);
			mInsertResult.postValue(videoDbParams.size());
		});
	}

	/**
	 * Sets the state of the row whose ConversionId is the params' session, then posts the params
	 * and the new state to getUpdateData().
	 */
	public void update(VideoConverterParams params, int state)
	{
		sDbThread.execute(() ->
		{
			mDao.update(params.getmSession(), state);
			mUpdateData.postValue(new Pair<>(params, state));
		});
	}

	public void delete(String conversionId)
	{
		sDbThread.execute(() -> mDao.delete(conversionId));
	}

	/**
	 * Posts every row, newest first, to getVideoMetaList().
	 */
	public void getAllVideoMetaList()
	{
		sDbThread.execute(() -> mVideoMetaList.postValue(mDao.getAll()));
	}

	/**
	 * Posts the rows in state 0 or 1, newest first, to getVideoMetaList().
	 */
	public void getActiveVideo()
	{
		sDbThread.execute(() -> mVideoMetaList.postValue(mDao.getActiveVideos()));
	}

	public LiveData<List<VideoConverterDbParams>> getVideoMetaList()
	{
		return mVideoMetaList;
	}

	public LiveData<Integer> getInsertResult()
	{
		return mInsertResult;
	}

	public LiveData<Pair<VideoConverterParams, Integer>> getUpdateData()
	{
		return mUpdateData;
	}
}
