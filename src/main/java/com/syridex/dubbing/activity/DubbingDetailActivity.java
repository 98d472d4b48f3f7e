/*
 * Shows one dubbing item. It reads an id and a type from the launching intent, requests the detail
 * from the server, fills the description, the member grid and the user's own result, then streams
 * the chosen video in a VideoView. A main-thread Handler is the meeting point for background work:
 * a Timer posts progress updates every 200 ms while the video plays, and a delayed message hides
 * the controller four seconds after the last interaction. One click dispatcher drives play and
 * pause, fullscreen, recording and share. The back key leaves fullscreen before closing. Type 1
 * plays the user's recorded video instead of the source clip and hides the card that would open
 * it.
 */
package com.syridex.dubbing.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;
import com.syridex.file.ResourceUtils;
import com.syridex.file.ScreenUtils;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.ImageLoader;
import com.syridex.dubbing.R;
import com.syridex.dubbing.bean.DubbingDetail;
import com.syridex.dubbing.util.DateFormatter;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 配音详情页
 */
public class DubbingDetailActivity  
		extends BaseActivity implements OnClickListener{


    /**
     * Values of the "type" intent extra; TYPE_USER_DUBBING makes the page play the user's own
     * recording and send from=user_dubbing with the detail request.
     */
    public static final int TYPE_DUBBING = 0;
	public static final int TYPE_USER_DUBBING = 1;
	
	/**
	 * Message codes for handler; removeCallbacksAndMessages(null) clears every pending message on
	 * that handler, not only a pending hide.
	 */
	private final int MSG_HIDE_CONTROLS = 0;
	private final int MSG_UPDATE_PROGRESS = 1;
	private final int MSG_SHOW_THUMB = 2;
	
	
	private int dubbingId;	// 配音id
	private int type;		// 0.配音 1.用户配音
	/**
	 * URL of the video to play, chosen in showDetail from the source clip or the user's recording
	 * depending on type; also read by the thumbnail thread.
	 */
	private String videoUrl;
	/**
	 * Server response; stays null until a request succeeds, which is why share and the dubbing
	 * button check it first.
	 */
	private DubbingDetail detail;
	private RelativeLayout videoContainer;
	private RelativeLayout controllerLayout;
	private RelativeLayout myDubbingCard;
	private ImageView thumbView;
	private VideoView videoView;
	/**
	 * Posts progress updates from its own thread every 200 ms; replaced on each startPlayback and
	 * cancelled in onDestroy.
	 */
	private Timer progressTimer;
	private ImageView playButton;
	private ImageView zoomButton;
	private ImageView dubbingButton;
	private ImageView playIcon;
	private ImageView himiImage;
	private SeekBar seekBar;
	/**
	 * Written by the thumbnail thread and read on the main thread only after MSG_SHOW_THUMB
	 * arrives.
	 */
	private Bitmap thumbnail;
	private TextView currentTimeText;
	private TextView durationText;
	private TextView descText;
	private TextView difficultyText;
	private TextView memberNumText;
	private TextView ellipsisText;
	private TextView userDubbingText;
	private TextView scoreText;
	private TextView emptyTipsText;
	private GridView memberGrid;
	private MemberAdapter adapter;
	/**
	 * Sent as the "from" request parameter; stays empty for the plain dubbing page.
	 */
	private String from = "";
	/**
	 * True while the landscape full-size layout is active; flipped only inside toggleFullscreen.
	 */
	private boolean fullscreen;
	private String unusedText;

	/**
	 * Views must be bound before loadDetail, because the response callback writes straight into
	 * them. Missing extras default to id 0 and type 0, which is TYPE_DUBBING.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_dubbing_detail);
		dubbingId = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 0);
		if (type == TYPE_USER_DUBBING) {
			from = "user_dubbing";
		}
		initViews();
		loadDetail(dubbingId);
	}
	
	/**
	 * Binds views, routes every registered clickable view to onClick, and installs the player and
	 * seek bar listeners.
	 */
	private void initViews() {
		videoContainer = (RelativeLayout) findView(R.id.rl_video);
		controllerLayout = (RelativeLayout) findView(R.id.rl_videoController);
		thumbView = (ImageView) findView(R.id.video_thumb);
		videoView = (VideoView) findView(R.id.videoView);
		playButton = (ImageView) findView(R.id.btn_play);
		zoomButton = (ImageView) findView(R.id.btn_zoom);
		dubbingButton = (ImageView) findView(R.id.btn_dubbing);
		playIcon = (ImageView) findView(R.id.iv_play);
		himiImage = (ImageView) findView(R.id.iv_himi);
		seekBar = (SeekBar) findView(R.id.seekBar);
		currentTimeText = (TextView) findView(R.id.current);
		durationText = (TextView) findView(R.id.duration);
		descText = (TextView) findView(R.id.tv_desc);
		descText.setMovementMethod(ScrollingMovementMethod.getInstance());
		difficultyText = (TextView) findView(R.id.tv_difficulty);
		memberNumText = (TextView) findView(R.id.tv_member_num);
		userDubbingText = (TextView) findView(R.id.tv_userdub);
		scoreText = (TextView) findView(R.id.tv_score);
		emptyTipsText = (TextView) findView(R.id.tv_empty_tips);
		memberGrid = (GridView) findView(R.id.grid_member);
		ellipsisText = (TextView) findView(R.id.tv_ellipsis);
		myDubbingCard = (RelativeLayout) findView(R.id.card_mydubbing);
		findView(R.id.btn_back).setOnClickListener(this);
		findView(R.id.btn_share).setOnClickListener(this);
		videoContainer.setOnClickListener(this);
		playButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		dubbingButton.setOnClickListener(this);
		myDubbingCard.setOnClickListener(this);
		videoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(final MediaPlayer mp) {
				// The first buffering update is taken as the sign that real data has arrived: it
				// hides the thumbnail and spinner that startPlayback showed, and it refreshes both
				// time labels from the prepared player.
				mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						thumbView.setVisibility(View.INVISIBLE);
						findView(R.id.progressBar).setVisibility(View.INVISIBLE);
						durationText.setText(formatTime(mp.getDuration()));
						currentTimeText.setText(formatTime(mp.getCurrentPosition()));
					}
					
				});
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds and resets the controls to the stopped state, so the next tap replays
				// from zero.
				videoView.seekTo(0);
				seekBar.setProgress(0);
				currentTimeText.setText("00:00");
				playButton.setImageResource(R.mipmap.dub2_button_start);
				playIcon.setVisibility(View.VISIBLE);
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Remembers whether the video was playing when the drag began, so releasing the thumb
			// resumes playback only in that case.
			boolean wasPlaying;
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekBar.setProgress(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				wasPlaying = videoView.isPlaying();
				videoView.pause();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is read as a percentage of the duration: progress 25 on a 120000 ms
				// clip seeks to 30000 ms and shows "00:30".
				currentTimeText.setText(formatTime(seekBar.getProgress() * videoView.getDuration() / 100));
				videoView.seekTo(seekBar.getProgress() * videoView.getDuration() / 100);
				if (wasPlaying) {
					videoView.start();
				}
			}
			
		});
	}

	@Override
	protected boolean isFullscreenEnabled() {
		return false;
	}

	/**
	 * Sends action=dubbing_detail with the id and from, without cache, parsed as DubbingDetail
	 * behind a loading indicator. It is called again from onActivityResult so the page refreshes
	 * after a recording.
	 */
	private void loadDetail(int dubbingId) {
		ApiRequest.create(1, ApiConfig.HIMI_URL)
		.setCache(false)
		.setResponseType(new TypeToken<DubbingDetail> () {}.getType())
		.addParams(
				"action", "dubbing_detail",
				"id", String.valueOf(dubbingId),
				"from", from
				)
		.subscribe(new RxSubscriber() {

			@Override
			public void onNext(Object object) {
				onDetailLoaded((DubbingDetail) object);
			}
			
			// Stores the result on the activity and renders only when it is non-null, so a null
			// body leaves the page unchanged.
			public void onDetailLoaded(DubbingDetail detail) {
				super.onNext(detail);
				DubbingDetailActivity.this.detail = detail;
				if (DubbingDetailActivity.this.detail != null) {
					showDetail();
				}
			}
			
			
		}.setShowLoading(true));
		
	}

	/**
	 * Fills every detail view and then starts the video. It needs detail.dubbing and detail.users
	 * to be present, and for type 1 it also reads detail.user_dubbing. The member count shows the
	 * full list size, and the ellipsis appears once there are 7 or more members.
	 */
	private void showDetail() {
		adapter = new MemberAdapter(detail.users);
		memberGrid.setAdapter(adapter);
		descText.setText(detail.dubbing.desc);
		difficultyText.setText("难度：" + detail.dubbing.difficulty);
		memberNumText.setText(String.valueOf(detail.users.size()));
		if (detail.users.size() >= 7) {
			ellipsisText.setVisibility(View.VISIBLE);
		}
		if (detail.user_dubbing == null) {
			himiImage.setImageResource(R.mipmap.dub2_image_himi1);
			emptyTipsText.setVisibility(View.VISIBLE);
		} else {
			himiImage.setImageResource(R.mipmap.dub2_image_himi2);
			emptyTipsText.setVisibility(View.INVISIBLE);
			userDubbingText.setVisibility(View.VISIBLE);
			// ts is in seconds; multiplying by 1000L yields the milliseconds as a long, so
			// 1500000000 becomes 1500000000000 without int overflow.
			userDubbingText.setText(DateFormatter.formatTime(detail.user_dubbing.ts * 1000L) + "  完成配音");
			scoreText.setVisibility(View.VISIBLE);
			scoreText.setText(String.valueOf(detail.user_dubbing.total_score));
		}
		if (type == TYPE_DUBBING) {
			videoUrl = detail.dubbing.video;
		} else {
			videoUrl = detail.user_dubbing.user_video_url;
			myDubbingCard.setVisibility(View.INVISIBLE);
			findView(R.id.tv_share_tips).setVisibility(View.VISIBLE);
		}
		// Playback starts on its own only when a URL exists; an empty or null URL leaves the
		// player idle.
		if (!TextUtils.isEmpty(videoUrl)) {
			setVideoSource();
			startPlayback();
		}
	}
	
	/**
	 * The labels are set right after setVideoURI, before the player is prepared; the buffering
	 * listener later overwrites them with real values.
	 */
	private void setVideoSource() {
		videoView.setVideoURI(Uri.parse(videoUrl));
		currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
		durationText.setText(formatTime(videoView.getDuration()));
	}

	/**
	 * Extracts a frame on a separate thread, since MediaMetadataRetriever reads the remote file,
	 * then posts MSG_SHOW_THUMB so the bitmap is applied on the UI thread.
	 */
	private void loadThumbnail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				thumbnail = extractFrame(videoUrl, -1, ScreenUtils.dpToPx(200));
				handler.sendEmptyMessage(MSG_SHOW_THUMB);
			}
		}.start();
	}

	/**
	 * Created on the main thread, so the timer task and the thumbnail thread route all view
	 * changes through here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_HIDE_CONTROLS) {
				hideControls();
			} else if (msg.what == MSG_UPDATE_PROGRESS) {
				int currentPosition = videoView.getCurrentPosition();
				int duration = videoView.getDuration();
				currentTimeText.setText(formatTime(currentPosition));
				// Scales the position to the bar's max: 30000 of 120000 ms with max 100 gives 25.
				seekBar.setProgress(currentPosition * seekBar.getMax() / duration);
			} else if (msg.what == MSG_SHOW_THUMB) {
				thumbView.setImageBitmap(thumbnail);
			}
		};
	};
	
	/**
	 * Returns the frame chosen by the no-argument getFrameAtTime, or null when the source cannot
	 * be read. Retriever exceptions are swallowed, and release runs in finally whatever happens.
	 */
	private Bitmap extractFrame(String path, int timeUs, int size) {
		Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        	// The overload with a header map accepts a URL from API 14 onward; older releases use
        	// the single-argument form.
        	if (Build.VERSION.SDK_INT >= 14) {
        		retriever.setDataSource(path, new HashMap<String, String>());
        	} else {
        		retriever.setDataSource(path);
        	}
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
            	retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

	/**
	 * Formats milliseconds as MM:SS, or as H:MM:SS once an hour is reached, truncating partial
	 * seconds: 75000 ms gives "01:15" and 3725000 ms gives "1:02:05".
	 */
	private String formatTime(int timeMs) {
		StringBuilder mFormatBuilder;
    	Formatter mFormatter;
    	mFormatBuilder = new StringBuilder();
    	mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	    int totalSeconds = timeMs / 1000;
	    
	    int seconds = totalSeconds % 60;
	    int minutes = (totalSeconds / 60) % 60;
	    int hours   = totalSeconds / 3600;

	    mFormatBuilder.setLength(0);
	    return hours > 0 ?
	    		mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
	        : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}
	
	/**
	 * Starts the video and shows the thumbnail and spinner until the first buffering update. It
	 * also restarts the progress timer and arms the 4-second hide.
	 */
	private void startPlayback() {
		videoView.start();
		thumbView.setVisibility(View.VISIBLE);
		findView(R.id.progressBar).setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.INVISIBLE);
		playButton.setImageResource(R.mipmap.dub2_button_paused);
		// Cancelling the old timer first keeps a single progress task alive across repeated taps.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
        			// The catch keeps the timer thread running if the player call throws
        			// IllegalStateException; updates are posted only while playing.
        			if (videoView.isPlaying()) {
        				handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        			} 
        		} catch (IllegalStateException e) {
        			e.printStackTrace();
        		}
			}
		}, 0, 200);
		// Clears any pending handler message, including queued progress updates, before re-arming
		// the 4-second hide.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000);
	}
	
	/**
	 * Also called from onPause, so leaving the screen stops the video and shows the play icon.
	 */
	private void pausePlayback() {
		videoView.pause();
		playButton.setImageResource(R.mipmap.dub2_button_start);
		playIcon.setVisibility(View.VISIBLE);
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000);
	}
	
	/**
	 * Shows the controller and restarts its 4-second hide countdown; the null checks cover calls
	 * before views or the handler exist.
	 */
	private void showControls() {
		if (controllerLayout != null && handler != null) {
			controllerLayout.setVisibility(View.VISIBLE);
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000);
		}
	}
	
	private void hideControls() {
		if (controllerLayout != null) {
			controllerLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Switches between a landscape layout, where the video fills the parent and the other cards
	 * are gone, and a portrait layout where the video is 200 dp tall. The container and the
	 * VideoView receive the same params object.
	 */
	private void toggleFullscreen() {
		if (!fullscreen) {
			zoomButton.setImageResource(R.mipmap.dub2_button_normal);
			findView(R.id.rl_bottom).setVisibility(View.GONE);
			findView(R.id.card_desc).setVisibility(View.GONE);
			findView(R.id.card_mydubbing).setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoContainer.setLayoutParams(params);
			videoView.setLayoutParams(params);
			fullscreen = true;
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000);
		} else {
			zoomButton.setImageResource(R.mipmap.dub2_button_fullscreen);
			findView(R.id.rl_bottom).setVisibility(View.VISIBLE);
			findView(R.id.card_desc).setVisibility(View.VISIBLE);
			findView(R.id.card_mydubbing).setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					ScreenUtils.dpToPx(200));
			videoContainer.setLayoutParams(params);
			videoView.setLayoutParams(params);
			fullscreen = false;
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000);
		}
	}
	
	/**
	 * Picks the link fields by type: plain dubbing uses url, title and desc, while the user's
	 * recording uses the publish_* variants. The launcher icon serves as the thumbnail, and a
	 * toast reports when no detail has loaded yet.
	 */
	private void share() {
		if (detail == null) {
			ToastUtils.showToast("分享失败，请刷新页面重试");
			return;
		}
		String url = detail.share_info.url;
		String title = detail.share_info.title;
		String desc = detail.share_info.desc;
		if (type != TYPE_DUBBING) {
			url = detail.share_info.publish_url;
			title = detail.share_info.publish_title;
			desc = detail.share_info.publish_desc;
		}
		ShareAction action = new ShareAction(this);
		UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setThumb(new UMImage(
				getApplicationContext(),
				((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap()));
		web.setDescription(desc);
		action.withMedia(web)
		.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE)
		.setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			@Override
			public void onResult(SHARE_MEDIA platform) {
				ToastUtils.showToast("分享成功");
			}
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				ToastUtils.showToast("分享失败");
			}
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtils.showToast("分享取消");
			}
		}).open();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pausePlayback();
	}

	/**
	 * Cancelling and purging stops the timer from posting progress messages after the views are
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
	}

	/**
	 * With fullscreen on, the first back press only restores the portrait layout; the next one
	 * closes the page.
	 */
	@Override
	public void onBackPressed() {
		if (fullscreen) {
			toggleFullscreen();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * The requestCode is not checked: resultCode 200 reloads the detail so a new result shows up,
	 * and 400 closes this page too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200) {
			loadDetail(dubbingId);
		} else if (resultCode == 400) {
			finish();
		}
	}

	/**
	 * Tapping the video area shows the controls and toggles play; btn_play toggles without showing
	 * them; iv_play always starts playback.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.rl_video) {
			showControls();
			if (videoView.isPlaying()) {
				pausePlayback();
			} else {
				startPlayback();
			}
		} else if (v.getId() == R.id.btn_play) {
			if (videoView.isPlaying()) {
				pausePlayback();
			} else {
				startPlayback();
			}
		} else if (v.getId() == R.id.iv_play) {
			startPlayback();
		} else if (v.getId() == R.id.btn_zoom) {
			toggleFullscreen();
		} else if (v.getId() == R.id.btn_dubbing) {
			if (detail != null) {
				AnalyticsEvents.logEvent(this, "island_dub_record");
				Intent intent = new Intent(this, DubbingShowActivity.class);
	            intent.putExtra("dubbing_detail", detail);
	            startActivityForResult(intent, 0);
			}
		} else if (v.getId() == R.id.card_mydubbing) {
			AnalyticsEvents.logEvent(this, "island_dub_myvideo");
			if (detail != null && detail.user_dubbing != null) {
				Intent intent = new Intent(this, DubbingDetailActivity.class);
				intent.putExtra("id", dubbingId);
				intent.putExtra("type", TYPE_USER_DUBBING);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_share) {
			if (type == TYPE_DUBBING) {
				AnalyticsEvents.logEvent(this, "island_dub_share");
			} else {
				AnalyticsEvents.logEvent(this, "island_myrecord_share");	
			}
			share();
		}
	}

	/**
	 * Grid adapter over the member list; a null list counts as zero items, and each recycled cell
	 * keeps its holder in the view tag.
	 */
	class MemberAdapter extends BaseAdapter {
		
		private ArrayList<DubbingDetail.User> members;
		
		public MemberAdapter(ArrayList<DubbingDetail.User> members) {
			this.members = members;
		}

		@Override
		public int getCount() {
			return members == null ? 0 : members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder;
			if (convertView == null) {
				convertView = ResourceUtils.getLayoutInflater().inflate(R.layout.member_grid_item, parent, false);
				holder = new MemberViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			// The photo is reloaded on every bind, because a recycled cell still shows the
			// previous member's image.
			ImageLoader.loadImageUri(members.get(position).photo, holder.getPhoto());
			return convertView;
		}
		
		private class MemberViewHolder {
			public View itemView;
			public ImageView photoView;
			
			public MemberViewHolder(View view) {
				itemView = view;
			}
			
			/**
			 * Looks up the image view on first use and caches it in the holder.
			 */
			public ImageView getPhoto() {
				if (photoView == null) {
					photoView = (ImageView) itemView.findViewById(R.id.photo);
					
				}
				return photoView;
			}
		}
	}

}
