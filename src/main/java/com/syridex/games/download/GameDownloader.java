/*
 * Downloads the audio and image files a mole or memory game needs into the per-game cache,
 * skipping files already on disk. After each file it posts a DownloadProgressEvent with the total,
 * the done count, the game id and a success flag. loadGame chooses the plan by activity type and
 * queues OkHttp calls into pending. DownloadCallback handles each answer by writing the body to
 * the cache path, and on any failure it cancels the rest.
 */
package com.syridex.games.download;

import com.syridex.file.FileUtils;
import com.syridex.event.RxBus;
import com.syridex.games.bean.Games;
import com.syridex.games.event.DownloadProgressEvent;
import com.syridex.net.ApiCalls;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a game's media into GameCacheManager's folder and reports progress as
 * DownloadProgressEvent on RxBus. downloadedCount and pending are shared by every load, so
 * starting another load resets the count; OkHttp answers the downloads on several threads at once,
 * so they change them one at a time.
 */
public class GameDownloader{
	
	
	private int downloadedCount = 0;
	
	private List<Call> pending = new ArrayList<Call>();

	/**
	 * Queuing runs under the instance lock, so a callback that answers early waits until every
	 * call is in pending and the count is set. An unknown activity type queues nothing and posts
	 * no event.
	 */
	public synchronized void loadGame(Games.GameBean bean){
		switch (bean.getActivity_type()){
			case "mole":
				downloadMole(bean);
				break;
			case "memory":
				downloadMemory(bean);
				break;
			default:
				break;
		}
	}
	
	private void downloadMemory(Games.GameBean bean) {
		downloadedCount = 0;
		int count = Math.min(bean.getWords().size(), 10);	//10表示最多载入的图片
		for (int i=0; i<count; i++){
			Games.GameBean.WordsBean word = bean.getWords().get(i);
			//图片
			String fileName = word.getRes().getImage();
			File file = GameCacheManager.getInstance().getFile(bean.getId(), fileName);
			// Text words have no image to fetch, so they count as done, like cached files. The
			// zero-progress event is posted only when the first word needs a fetch. For example,
			// with three words where only the second is missing, listeners first hear 1 of 3.
			if (!file.exists() && !"text".equals(word.getType())){
				if (i==0){
					RxBus.getInstance().post(new DownloadProgressEvent(count, 0, bean.getId(), true));
				}
				Call call = ApiCalls.enqueue(fileName, null, new DownloadCallback(count, bean.getId(), fileName));
				pending.add(call);
			}else{
				downloadedCount++;
				RxBus.getInstance().post(new DownloadProgressEvent(count, downloadedCount, bean.getId(), true));
			}
		}
	}
	
	private void downloadMole(Games.GameBean bean) {
		downloadedCount = 0;
		boolean show_audio = "audio".equals(bean.getShow_type());
		
		int step;
		if (show_audio){
			step=1;
		}else{
			step=2;
		}
		// Audio-only games fetch one file per word; others fetch both the audio and the image. So
		// step is both the number of files per word and the loop stride. With 3 words and step 2,
		// count is 6, i takes 0, 2, 4, and i/step visits words 0, 1, 2.
		int count = bean.getWords().size()*step;
		// Unlike the memory plan, this plan always posts the zero-progress event first.
		RxBus.getInstance().post(new DownloadProgressEvent(count, 0, bean.getId(), true));
		for (int i=0; i<count; i += step){
			Games.GameBean.WordsBean word = bean.getWords().get(i/step);
			//声音
			String fileName = word.getRes().getAudio();
			File file = GameCacheManager.getInstance().getFile(bean.getId(), fileName);
			if (file.exists()) {
				downloadedCount++;
				RxBus.getInstance().post(new DownloadProgressEvent(count, downloadedCount, bean.getId(), true));
			}else{
				Call call = ApiCalls.enqueue(fileName, null, new DownloadCallback(count, bean.getId(), fileName));
				pending.add(call);
			}
			if (!show_audio){
				//图片
				fileName = word.getRes().getImage();
				file = GameCacheManager.getInstance().getFile(bean.getId(), fileName);
				if (file.exists()) {
					downloadedCount++;
					RxBus.getInstance().post(new DownloadProgressEvent(count, downloadedCount, bean.getId(), true));
				}else {
					Call call = ApiCalls.enqueue(fileName, null, new DownloadCallback(count, bean.getId(), fileName));
					pending.add(call);
				}
			}
		}
	}

	/**
	 * Each callback removes its own call before doing anything else, so this cancels only calls
	 * still in flight. The callbacks call it while holding the same lock, which Java monitors
	 * allow because they are reentrant.
	 */
	public synchronized void cancelAll(){
		for (int i = 0; i<pending.size(); i++){
			Call call = pending.get(i);
			if (call != null) {
				if (!call.isCanceled()) {
					call.cancel();
				}
			}
		}
		pending.clear();
	}
	
	private class DownloadCallback implements Callback {

		/**
		 * Copied when the call is queued, so each answer reports against the count of the plan
		 * that queued it.
		 */
		private int total;
		private int gameId;
		private String fileName;
		
		public DownloadCallback(int count, int id, String fileName) {
			this.total = count;
			this.gameId = id;
			this.fileName = fileName;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			synchronized (GameDownloader.this) {
			// One failed file stops the whole load: the remaining calls are cancelled, and a
			// failure event reports how many files finished.
			pending.remove(call);
			cancelAll();
			RxBus.getInstance().post(new DownloadProgressEvent(total, downloadedCount, gameId, false));
			}
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			synchronized (GameDownloader.this) {
			pending.remove(call);
			// An error status or a missing or zero Content-Length counts as a failure. A non-numeric
			// value throws NumberFormatException here.
			int length = Integer.parseInt(response.header("Content-Length", "0"));
			if (length == 0 || !response.isSuccessful()) {
				cancelAll();
				RxBus.getInstance().post(new DownloadProgressEvent(total, downloadedCount, gameId, false));
			} else {
				//存到指定目录
				String fname = GameCacheManager.getInstance().getFilePath(gameId, fileName);
				// The copy happens inside the lock, so answers that arrive together are written
				// one after another.
				FileUtils.copyStreamToFile(response.body().byteStream(), fname);
				downloadedCount++;
				// For example, with four memory words of which one was cached, the count starts at
				// 1 and the third successful download makes it 4. pending is then emptied before
				// the last success event is posted.
				if (downloadedCount == total) {
					cancelAll();
				}
				RxBus.getInstance().post(new DownloadProgressEvent(total, downloadedCount, gameId, true));
			}
			}
		}
	}
}
