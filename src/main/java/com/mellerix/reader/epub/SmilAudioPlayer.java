/*
 * Plays the media-overlay audio of one page at a time and tells a ClipEventListener when each clip
 * begins and ends. playPage posts work to the main looper that reads the page's clips from the
 * EpubParser, and startClip loads the clip's file into the single MediaPlayer. From then on, Timer
 * tasks fire onSmilEvent at each clip's begin and end offsets, measured against the player
 * position. When the list runs out, the PageDoneListener is called. clips, clipIndex,
 * currentAudioPath and clipEnded are shared between the main thread and the timer threads. Every
 * new timer is created after cancelTimers, so at most one is pending.
 */
package com.mellerix.reader.epub;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.syridex.core2.BaseApplication;

public class SmilAudioPlayer
{
	private final String TAG = SmilAudioPlayer.class.getSimpleName();
	MediaPlayer mediaPlayer;
	Timer pageTimer;
	Timer clipTimer;
	EpubParser smilProvider;
	List<SmilClip> clips;
	int currentPage = -1;
	int clipIndex = 0;
	PageDoneListener pageListener = null;
	private boolean paused;
	Runnable playRunnable;
	Handler handler;
	ClipEventListener eventListener;
	String currentAudioPath;
	boolean clipEnded = false;

	public SmilAudioPlayer(EpubParser spProvider, ClipEventListener eventListener)
	{
		this.smilProvider = spProvider;
		this.eventListener = eventListener;
		mediaPlayer = new MediaPlayer();
	}

	public boolean isPaused()
	{
		return paused;
	}

	public void togglePause()
	{
		if (paused)
		{
			paused = false;
			// Reloads the clips for currentPage when there is nothing to resume, for example after
			// stop cleared the list or the last clip ended.
			boolean loadNextPage = currentPage == -1 || clips == null || eventListener == null || clipIndex >= clips.size();
			playPage(currentPage, pageListener, true,false, loadNextPage);
		}
		else
		{
			paused = true;
			if (clips == null)
			{
				Log.d(TAG, "Stopping audio");
			}
			// Pausing drops the pending timers and stops the player; if it was playing,
			// currentAudioPath is also forgotten, so resuming reloads the file.
			cancelTimers();
			stopPlayer();
		}
	}

	public void play(final int pageNum, final PageDoneListener pageListener, final boolean soundEnabled, final boolean fromSeek)
	{
		playPage(pageNum, pageListener, soundEnabled, fromSeek, true);
	}

	public void playPage(final int pageNum, final PageDoneListener pageListener, final boolean soundEnabled, final boolean fromSeek, final boolean loadNextPage)
	{
		// Cancelling the timers and the previous runnable first means only the latest request runs
		// when calls arrive quickly.
		cancelTimers();

		if (this.handler != null)
		{
			handler.removeCallbacks(playRunnable);
		}

		playRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				Log.d(TAG, "playAudio playAudioRunnable currentPageNum = " + currentPage + ", currentSmils = " + clips + ", pageNum = " + pageNum + ", soundEnabled = " + soundEnabled + ", fromSeek = " + fromSeek);
				// On resume, the clip at clipIndex gets an end event and is skipped; skipping the
				// last clip finishes the page. togglePause only passes false when clipIndex is in range.
				if (loadNextPage== false)
				{
					eventListener.onClipEvent(clips.get(clipIndex), currentPage, 2);
					if (++clipIndex >= clips.size())
					{
						onPageFinished();
						return;
					}
				}
				else
				{
					// Sends an end event for each clip of the previous page, clearing its
					// highlights before the new list replaces it.
					if (currentPage != -1 && clips != null && eventListener != null)
					{
						for (SmilClip clip : clips)
						{
							eventListener.onClipEvent(clip, currentPage, 2);
						}
					}
					
					// The returned list is kept and later cleared in place by stop and
					// onPageFinished.
					clips = smilProvider.readAudioClips(pageNum);
					clipIndex = 0;
					currentPage = pageNum;
				}
				Log.d(TAG, "playing audio: " + pageNum + ", currentSmils = " + clips.size());
				SmilAudioPlayer.this.pageListener = pageListener;
				if (clips.isEmpty() == false)
				{
					startClip(soundEnabled, fromSeek);
				}
				else
				{
					// An empty page still reports completion: stop resets state, and one second
					// later the stop timer calls onPageFinished and then onPageDone.
					if (handler != null)
					{
						handler.removeCallbacks(playRunnable);
						handler = null;
					}
					stop();
					if (pageListener != null)
					{
						Log.d(TAG, "Empty List");
						scheduleStopTimer(1000);
					}
				}
			}
		};

		handler = new Handler(Looper.getMainLooper());

		// After a seek, the player stops at once and the page starts a second later; other calls
		// run on the next main-loop pass.
		if (fromSeek)
		{
			stopPlayer();
			handler.postDelayed(playRunnable, 1000);
		}
		else
		{
			handler.post(playRunnable);
		}

		// paused is cleared before the runnable runs, so isPaused reports false during the seek
		// delay.
		paused = false;
	}

	public void stop()
	{
		paused = true;

		if (this.handler != null)
		{
			handler.removeCallbacks(playRunnable);
		}

		// End events for all clips clear any highlighted element; the list is then emptied, which
		// makes togglePause reload the page on resume.
		if (currentPage != -1 && clips != null && eventListener != null)
		{
			for (SmilClip clip : clips)
			{
				eventListener.onClipEvent(clip, currentPage, 2);
			}
		}

		if (clips == null)
		{
			Log.d(TAG, "Stopping audio");
		}

		if (clips != null)
		{
			clips.clear();
		}
		cancelTimers();
		stopPlayer();
	}

	public void stopPlayer()
	{
		// currentAudioPath is reset only when the player was playing; a prepared but idle player
		// keeps its path, which startClip treats as the same file.
		if (mediaPlayer.isPlaying())
		{
			currentAudioPath = null;
			mediaPlayer.stop();
		}
	}

	public void cancelTimers()
	{
		try
		{
			// Timer.cancel does not interrupt a task that is already running, so when this is
			// called from a timer callback, that callback still completes.
			Log.d(TAG, "Stopping timers");
			if (pageTimer != null)
			{
				pageTimer.cancel();
				pageTimer.purge();

				pageTimer = null;
			}

			if (clipTimer != null)
			{
				clipTimer.cancel();
				clipTimer.purge();
				clipTimer = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public interface PageDoneListener
	{
		public void onPageDone();
	}

	public interface ClipEventListener
	{
		public void onClipEvent(SmilClip clip, int pageNum, int eventType);
	}

	private void onPageFinished()
	{
		Log.d(TAG, "Page finished");
		if (clips != null)
		{
			// An empty list makes any later timer event a no-op, because onSmilEvent requires
			// clipIndex to be inside the list.
			clips.clear();
		}
		cancelTimers();
		if (pageListener != null)
		{
			pageListener.onPageDone();
		}
	}

	// event types: 0 = clip start, 1 = media begin, 2 = media end
	private synchronized void onSmilEvent(int eventType, final boolean soundEnabled)
	{
		if (clipIndex < clips.size())
		{
			SmilClip clip = clips.get(clipIndex);
			switch (eventType)
			{
			// Begin: keep the clip's audio positioned and playing, report event 1, then wait for
			// the clip's end offset.
			case 1:
				startClip(soundEnabled, false);
				if (eventListener != null)
				{
					eventListener.onClipEvent(clip, currentPage, 1);
				}
				Log.d(TAG, "executing smil media begin event");
				scheduleNextEvent(1, soundEnabled);
				break;
			case 2:
				if (eventListener != null)
				{
					eventListener.onClipEvent(clip, currentPage, 2);
				}
				Log.d(TAG, "executing smil media end event");
				// End: move to the next clip and either schedule its begin or finish the page;
				// clipEnded tells startClip that the next wait is for a begin.
				clipIndex++;
				clipEnded = true;
				if (clipIndex < clips.size())
				{
					startClip(soundEnabled, false);
					scheduleNextEvent(2, soundEnabled);
				}
				else
				{
					// list ended.
					onPageFinished();
				}
				break;
			}
		}
	}

	private void scheduleNextEvent(int event, final boolean soundEnabled)
	{
		// fire the next event
		if (clipIndex < clips.size())
		{
			SmilClip clip = clips.get(clipIndex);
			int smilEventType = event;
			int timerEventType = event;
			int currentPos = mediaPlayer.getCurrentPosition();
			int delay = Integer.MAX_VALUE;

			// Worked example: take a clip spanning 5000 to 8200 ms with the player at 4800 ms. A
			// start or end event waits 200 ms for the begin; at the begin, with the player at
			// 5000, the end timer waits 3200 ms. Offsets already passed give a delay of 0.
			if (event == 0 || event == 2)
			{
				delay = Math.max(clip.beginMs - currentPos, 0);
				smilEventType = 1;
				timerEventType = 1;
			}

			if (event == 1)
			{
				delay = Math.max(clip.endMs - currentPos, 0);
				smilEventType = 2;
				timerEventType = 2;
			}

			Log.d(TAG, "        Scheduling next smil: " + delay + "event type: " + timerEventType);
			final int eventType = smilEventType; // for closure.

			TimerTask task = new TimerTask()
			{
				@Override
				public void run()
				{
					SmilAudioPlayer.this.onSmilEvent(eventType, soundEnabled);
				}
			};

			cancelTimers();

			clipTimer = new Timer();
			clipTimer.schedule(task, (long) delay);
		}
	}

	private void scheduleStopTimer(int delay)
	{
		Log.d(TAG, "Scheduling timer: " + delay);
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "stop timer");
				onPageFinished();
			}
		};

		cancelTimers();
		pageTimer = new Timer();
		pageTimer.schedule(task, (long) delay);
	}

	private void startClip(final boolean soundEnabled, final boolean fromSeek)
	{
		String nextClipAudioPath = null;

		if (clipIndex < clips.size())
		{
			nextClipAudioPath = clips.get(clipIndex).audioPath;
			// Same file and not playing: resume by seeking to the clip's begin offset instead of
			// reloading.
			if (soundEnabled && !fromSeek && currentAudioPath != null && currentAudioPath.equalsIgnoreCase(nextClipAudioPath) && !mediaPlayer.isPlaying())
			{
				mediaPlayer.seekTo(clips.get(clipIndex).beginMs);
				mediaPlayer.start();
			}
			// Same file: only the next timer is needed. clipEnded true waits for this clip's
			// begin; false waits for its end.
			if (currentAudioPath != null && currentAudioPath.equalsIgnoreCase(nextClipAudioPath) && soundEnabled)
			{
				scheduleNextEvent(clipEnded ? 2 : 1, soundEnabled);
				clipEnded = false;
			}

			// After a seek the file is reloaded even when the path matches.
			if (!fromSeek && currentAudioPath != null && currentAudioPath.equalsIgnoreCase(nextClipAudioPath))
			{
				return;
			}
		}

		try
		{
			if (TextUtils.isEmpty(nextClipAudioPath) || clipIndex >= clips.size())
			{
				return;
			}
			Log.d(TAG, "setting current datasource: " + nextClipAudioPath);
			stopPlayer();
			currentAudioPath = nextClipAudioPath;
			Uri uri = Uri.fromFile(new File(nextClipAudioPath));
			// prepare is synchronous, so the seek and the begin timer below work on a ready
			// player. With sound disabled, the clip is positioned but never started and no timer
			// is set, so no clip events follow.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(BaseApplication.instance, uri);
			mediaPlayer.prepare();
			mediaPlayer.seekTo(clips.get(clipIndex).beginMs);
			if (soundEnabled)
			{
				scheduleNextEvent(0, soundEnabled);
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "prepare smill error: " + ex.getMessage());
			// With sound on, a failed load still finishes the page, so the PageDoneListener hears
			// about it.
			currentAudioPath = null;
			if (soundEnabled)
			{
				onPageFinished();
			}
			return;
		}

		if (soundEnabled && !mediaPlayer.isPlaying())
		{
			mediaPlayer.start();
		}
	}

}
