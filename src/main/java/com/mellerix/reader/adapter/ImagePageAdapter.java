/*
 * Shows one page image per position with an optional subtitle image laid over it, and plays one
 * audio file per page through a single MediaPlayer. Page views are created once, kept in the views
 * array by position, and reused when the pager asks for that position again; destroyItem frees
 * their bitmaps and detaches them. playAudio swaps out the previous player and reports completion
 * to the listener when the audio ends, is missing, or fails, so the host can move to the next
 * page. The mediaPlayer and playing fields are shared by playAudio, togglePause and release.
 */
package com.mellerix.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mellerix.reader.LisbonLabsDisplayActivity;
import com.mellerix.reader.R;
import com.mellerix.reader.base.PlayablePagerAdapter;

import java.io.File;
import java.util.ArrayList;

public class ImagePageAdapter extends PlayablePagerAdapter {
    private Context context;
    private ArrayList<String> pageImagePaths;
    private String[] audioPaths;
    private String[] subtitlePaths;
    private MediaPlayer mediaPlayer;
    private CompletionListener completionListener;
    /**
     * Cache of page views indexed by position, sized once from the image list in the constructor,
     * so the list must not grow after construction.
     */
    private View[] views;
    /**
     * Set true by togglePause when it pauses and false when it resumes, matching the base class
     * rule that true means paused; release clears it.
     */
    private boolean playing;

    public ImagePageAdapter(Context context, CompletionListener completionListener, ArrayList<String> pageImagePaths, String[] audioPaths, String[] subtitlePaths) {
        this.context = context;
        this.completionListener = completionListener;
        this.pageImagePaths = pageImagePaths;
        this.audioPaths = audioPaths;
        this.subtitlePaths = subtitlePaths;
        views = new View[pageImagePaths.size()];
    }

    @Override
    public int getCount() {
        return pageImagePaths.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A cached view comes back here on later visits, so the image and click listener are set
        // again each time because destroyItem cleared the page image.
        View view = views[position];
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.ebook_lisbonlabs_item, container, false);
            views[position] = view;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LisbonLabsDisplayActivity) context).onPageTapped();
            }
        });
        ((ImageView) view.findViewById(R.id.page))
                .setImageURI(Uri.parse("file://" + pageImagePaths.get(position)));
        // subtitlePaths needs an entry for every page; an empty entry leaves the subtitle image as
        // the layout defines it.
        if (!TextUtils.isEmpty(subtitlePaths[position])) {
            ((ImageView) view.findViewById(R.id.subtitle))
                    .setImageURI(Uri.parse("file://" + subtitlePaths[position]));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cleanup runs only when the object handed back is the cached view for this position.
        if (views[position] == object) {
            ImageView imageView = (ImageView) views[position].findViewById(R.id.page);
            // The image is detached from the view before its bitmap is recycled, so the view never
            // draws a recycled bitmap.
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            imageView.setImageDrawable(null);
            Bitmap bitmap = drawable != null ? drawable.getBitmap() : null;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            imageView = (ImageView) views[position].findViewById(R.id.subtitle);
            if (imageView != null) {
                drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable != null) {
                    imageView.setImageDrawable(null);
                    bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            container.removeView(views[position]);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * With no player yet, only the flag changes, so the next lifecycle check sees the page as
     * paused.
     */
    @Override
    public void togglePause() {
        if (mediaPlayer == null) {
            playing = true;
        } else if (playing) {
            playing = false;
            mediaPlayer.start();
        } else {
            playing = true;
            mediaPlayer.pause();
        }
    }

    public void playAudio(int position) {
        if (subtitlePaths == null) {
            return;
        }
        // The completion listener is removed first so the old player can no longer report
        // completion and advance the pager after a new page is chosen.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        String filePath = audioPaths[position];
        // Missing or empty audio counts as finished at once, so the host moves straight to the
        // next page.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            if (completionListener != null) {
                completionListener.onCompleted();
            }
            return;
        }
        Uri uri = Uri.parse(filePath);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompleted();
                }
            }
        });
        // prepare runs synchronously; any failure here is reported as completion too, so pages
        // keep advancing instead of stalling.
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            if (completionListener != null) {
                completionListener.onCompleted();
            }
        }
    }
}
