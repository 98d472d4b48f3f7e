/*
 * Shows a book two spine items at a time on each pager page, each side rendered in its own web
 * view, and drives synchronized audio through SmilAudioPlayer. instantiateItem builds a frame
 * holding a ClickDetectLayout row and starts a PageLoader thread for each non-empty side; on the
 * first pre-draw it sizes both web views from the viewport that parseViewport read. The loaders,
 * threads and viewListeners maps are keyed by spine URL, so clip events and destroyItem can find a
 * page's loaders. Clip events from the player become highlight scripts that are passed on the UI
 * thread to the loader of the matching spine item.
 */
package com.mellerix.reader.epub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mellerix.reader.base.PlayablePagerAdapter;
import com.mellerix.reader.base.ReaderActivity;
import com.mellerix.reader.util.XmlUtils;
import com.mellerix.reader.view.ClickDetectLayout;
import com.syridex.core2.BaseApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EpubPagerAdapter extends PlayablePagerAdapter {

    private EpubParser parser;
    /**
     * Audio player for media-overlay clips; its clip events drive the highlighting, and loadPage
     * chains its playback from the left side of a page to the right.
     */
    private SmilAudioPlayer reader;
    private Document document;
    private Activity activity;
    /**
     * Viewport size from the meta tag of spine item 1, or -1 when no viewport meta is found.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Computed on the first pre-draw of any page and reused for every later page; zero means not
     * yet computed.
     */
    private int scaledWidth;
    private int scaledHeight;
    private EpubBook book;
    private CompletionListener listener;
    /**
     * Every page currently instantiated, so clearAll can reach them.
     */
    private ArrayList<ViewGroup> pages;
    /**
     * Keyed by spine URL; a missing right side is stored under the empty string.
     */
    private HashMap<String, Thread> threads;
    private HashMap<String, PageLoader> loaders;
    /**
     * Pre-draw listeners keyed by the left spine URL, kept so destroyItem can detach one that has
     * not fired yet.
     */
    HashMap<String, ViewTreeObserver.OnPreDrawListener> viewListeners;

    /**
     * Static, so it is shared by every PageLoader of every adapter instance.
     */
    static ReentrantLock loadLock = new ReentrantLock();

    /**
     * Opens the book folder synchronously on the calling thread and wires up the audio player.
     * parseViewport runs last because it needs book to be set.
     */
    public EpubPagerAdapter(final Activity activity, String folderPath, CompletionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.parser = new EpubParser();
        this.book = this.parser.open(folderPath);
        this.reader = new SmilAudioPlayer(this.parser, new SmilAudioPlayer.ClipEventListener() {
            @Override
            public void onClipEvent(SmilClip clip, int spine, int eventType) {
                // A clip event carries a spine index, and the loader is found by that item's URL,
                // so only pages that are currently instantiated get highlighting.
                if (EpubPagerAdapter.this.book != null) {
                    String spineHref = EpubPagerAdapter.this.book.getSpineHref(spine);
                    if (EpubPagerAdapter.this.loaders.containsKey(spineHref)) {
                        final PageLoader pageLoader = EpubPagerAdapter.this.loaders.get(spineHref);
                        // eventType 1 adds the active class to the clip's fragment, and any other
                        // value removes it.
                        final String script = eventType == 1 ?
                                MediaOverlayScripts.addActiveClassScript(clip) :
                                MediaOverlayScripts.removeActiveClassScript(clip);
                        // setText may call loadUrl on the web view, which has to happen on the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pageLoader.setText(script);
                            }
                        });
                    }
                }
            }
        });

        this.threads = new HashMap<>();
        this.loaders = new HashMap<>();
        this.viewListeners = new HashMap<>();
        this.pages = new ArrayList<>();

        this.parseViewport();
    }

    /**
     * Parses a viewport content value of the form width=W,height=H. The width is the text between
     * the first '=' and the first ',', and the height is everything after the last '='; e.g.
     * "width=600,height=800" gives 600 and 800.
     */
    private void parseViewport() {

        if (this.book != null) {

            String opfPath = this.book.getSpineHref(1).replace("file://", "");

            pageHeight = pageWidth = -1;

            if (document == null) {
                document = XmlUtils.parseXml(opfPath);
                NodeList nodes = document.getElementsByTagName("meta");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node meta = nodes.item(i);

                    if (meta.getAttributes() != null && meta.getAttributes().getNamedItem("name") != null &&
                            meta.getAttributes().getNamedItem("name").getNodeValue().equalsIgnoreCase("viewport")) {
                        String content = meta.getAttributes().getNamedItem("content").getNodeValue();
                        String width = content.substring(content.indexOf('=', 0) + 1, content.indexOf(',', 0));
                        String height = content.substring(content.lastIndexOf('=') + 1);
                        pageWidth = Integer.valueOf(width);
                        pageHeight = Integer.valueOf(height);
                    }

                }
            }
        }

    }

    @Override
    public int getCount() {
        // Two spine items per pager page; e.g. 7 items give 4 pages, the last holding only item 6.
        return book != null ? ((book.spine.size() + 1) / 2) : 0;
    }

    /**
     * The object handed to the pager is the outer FrameLayout itself.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Builds one pager page: an outer FrameLayout that fills the pager, a centered horizontal row
     * that wraps its content, and two PageLoaders. The web views are attached later, in the
     * pre-draw listener, once the window size is known.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final FrameLayout layout = new FrameLayout(BaseApplication.instance);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ClickDetectLayout row = new ClickDetectLayout(BaseApplication.instance);
        row.setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsFrame.gravity = Gravity.CENTER;
        row.setLayoutParams(paramsFrame);

        layout.addView(row);

        // Both layers forward taps. The row's ClickDetectLayout calls performClick for a touch
        // that did not move, so taps over the web views also reach onPageTapped.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderActivity) activity).onPageTapped();
            }
        });

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderActivity) activity).onPageTapped();
            }
        });

        // each pager page shows two spine items side by side
        final String leftUrl = book.getSpineHref(position * 2);
        // On the last page of an odd-length spine this index is past the end, so the URL is "".
        final String rightUrl = book.getSpineHref((position * 2) + 1);

        final PageLoader left = new PageLoader(leftUrl, null);
        final PageLoader right = new PageLoader(rightUrl, null);

        final Thread leftThread = new Thread(left);

        final Thread rightThread = new Thread(right);

        // A loader with an empty URL never starts, so its ready flag stays false and setText only
        // stores scripts for it.
        if (!leftUrl.isEmpty()) {
            leftThread.start();
        }

        if (!rightUrl.isEmpty()) {
            rightThread.start();
        }

        ViewTreeObserver observer = layout.getViewTreeObserver();
        // Drops its map entry and detaches itself first, so inserting the web views is not
        // repeated on later frames.
        final ViewTreeObserver.OnPreDrawListener predrawer = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                EpubPagerAdapter.this.viewListeners.remove(leftUrl);
                row.getViewTreeObserver().removeOnPreDrawListener(this);

                // The scale fits two viewport-wide pages side by side inside the decor view. E.g.
                // a 1000x800 window and a 600x800 viewport give widthScale 0.833 and heightScale
                // 1.0; the smaller one wins, so each side is 500x666.
                if (scaledWidth == 0) {
                    int maxWidth = EpubPagerAdapter.this.activity.getWindow().getDecorView().getWidth();
                    int maxHeight = EpubPagerAdapter.this.activity.getWindow().getDecorView().getHeight();
                    float widthScale = maxWidth / (pageWidth * 2f);
                    float heightScale = maxHeight / (pageHeight * 1f);
                    float scale = widthScale > heightScale ? heightScale : widthScale;

                    scaledWidth = (int) (pageWidth * scale);
                    scaledHeight = (int) (pageHeight * scale);
                }

                // Both web views share one LayoutParams object with the scaled size, centered
                // vertically in the row.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        scaledWidth, scaledHeight);
                params2.gravity = Gravity.CENTER_VERTICAL;

                // getReader returns the PageWebView created in each PageLoader's constructor, so
                // both sides exist here even if a thread never started.
                WebView leftView = left.getReader().getWebView();
                WebView rightView = right.getReader().getWebView();

                // A view can have only one parent, and addView throws if the child is still
                // attached elsewhere, so any old parent is detached first.
                if (leftView.getParent() != null) {
                    ((ViewGroup) leftView.getParent()).removeView(leftView);
                }

                if (rightView.getParent() != null) {
                    ((ViewGroup) rightView.getParent()).removeView(rightView);
                }

                // Indices 0 and 1 keep the left view before the right one.
                row.addView(leftView, 0, params2);
                row.addView(rightView, 1, params2);

                // Returning true lets the current frame go on drawing.
                return true;
            }
        };

        // The listener is registered on the layout's observer and recorded under the left URL.
        // Loaders and threads are recorded under each side's own URL.
        observer.addOnPreDrawListener(predrawer);
        this.viewListeners.put(leftUrl, predrawer);
        this.loaders.put(leftUrl, left);
        this.loaders.put(rightUrl, right);
        this.threads.put(leftUrl, leftThread);
        this.threads.put(rightUrl, rightThread);

        // The page is added to the container here because the pager expects instantiateItem to
        // attach the view it returns.
        container.addView(layout);
        this.pages.add(layout);

        return layout;
    }

    /**
     * An exception anywhere in this sequence is printed and skips the steps after it.
     */
    @Override
    public void destroyItem(final ViewGroup container, int position, final Object object) {
        try {
            if (this.book != null) {
                // position*2 and position*2+1 rebuild the keys used in instantiateItem; e.g.
                // position 3 gives spine items 6 and 7.
                final String leftUrl = book.getSpineHref(position * 2);
                final String rightUrl = book.getSpineHref((position * 2) + 1);

                removeWebViews(object);

                if (object instanceof FrameLayout) {
                    // The listener is still registered only if this page was never drawn, and in
                    // that case it is removed from the frame's observer.
                    if (this.viewListeners.containsKey(leftUrl)) {
                        ((FrameLayout) object).getViewTreeObserver().removeOnPreDrawListener(this.viewListeners.get(leftUrl));
                    }
                    this.viewListeners.remove(leftUrl);
                }

                this.pages.remove(object);
                // PageLoader.run never checks the interrupt flag; loading is cancelled through
                // each loader's stop() below.
                this.threads.get(leftUrl).interrupt();
                if (this.threads.containsKey(rightUrl)) {
                    this.threads.get(rightUrl).interrupt();
                }
                // Each loader is stopped before removal so its web view cancels its load.
                if (this.loaders.containsKey(leftUrl)) {
                    this.loaders.get(leftUrl).stop();
                    this.loaders.remove(leftUrl);
                }
                if (this.loaders.containsKey(rightUrl)) {
                    this.loaders.get(rightUrl).stop();
                    this.loaders.remove(rightUrl);
                }
                this.threads.remove(leftUrl);
                this.threads.remove(rightUrl);
                container.removeView((View) object);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts each tracked thread and empties every collection; views are not removed from
     * their containers here.
     */
    public void clearAll() {
        for (Object view: pages) {
            removeWebViews(view);
        }
        pages.clear();
        // The iterator's remove deletes each entry right after its thread is interrupted.
        for(Iterator<Map.Entry<String, Thread>> it = threads.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Thread> entry = it.next();
            entry.getValue().interrupt();
            it.remove();
        }
        threads.clear();
        loaders.clear();
        viewListeners.clear();
    }

    public int getPageLimit() {
        return 2;
    }

    private void removeWebViews(final Object object) {

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (object instanceof ClickDetectLayout) {
                    ClickDetectLayout row = (ClickDetectLayout) object;
                    int sub = row.getChildCount();
                    for (int s = 0; s < sub; s++) {
                        View child = row.getChildAt(s);
                        if (child instanceof FrameLayout) {
                            FrameLayout frame = (FrameLayout) child;
                            int fl = frame.getChildCount();
                            for (int l = 0; l < fl; l++) {
                                View wv = frame.getChildAt(s);
                                if (wv instanceof WebView) {
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Plays the clips of spine item index. When it finishes, an even (left) index continues with
     * index+1 and restart false, and an odd (right) index fires onCompleted. E.g. loadPage(4, ...)
     * plays item 4, then item 5, then notifies the listener.
     */
    public void loadPage(final int index, final boolean autoPlay, final boolean restart) {
        this.reader.play(index, new SmilAudioPlayer.PageDoneListener() {
            @Override
            public void onPageDone() {
                if ((index % 2) == 0) {
                    loadPage(index + 1, autoPlay, false);
                }
                else {
                    if (listener != null) {
                        listener.onCompleted();
                    }
                }
            }
        }, autoPlay, restart);
    }

    @Override
    public void release() {
        this.reader.stop();
    }

    @Override
    public void togglePause() {
        this.reader.togglePause();
    }

    @Override
    public boolean isPlaying() {
        return this.reader.isPaused();
    }

    /**
     * Owns one side's PageWebView and a pending script. run() posts the first load to the main
     * looper and sets ready; after that, setText sends scripts straight to the web view instead of
     * only storing them.
     */
    private class PageLoader implements Runnable {

        PageWebView reader;
        String text;
        String extra;
        boolean ready;

        Date lastUpdate;
        Date startTime;

        int index;

        /**
         * text is the page URL; extra starts out null, so the first load runs without a script.
         */
        public PageLoader(String text, String extra) {
            this.ready = false;
            this.text = text;
            this.extra = extra;
            this.reader = new PageWebView(text, null);
        }

        /**
         * Cancels the web view and clears ready, so later setText calls only store the script.
         */
        public void stop() {
            this.reader.cancel();
            this.ready = false;
        }

        public PageWebView getReader() {
            return this.reader;
        }

        @Override
        public void run() {
            try {
            // The lock is held only while the load is posted. The load itself runs later on the
            // main thread, so this lock does not serialize the loads themselves.
            loadLock.lock();
            startTime = new Date();
            index = 0;

            lastUpdate = new Date();
            // Reads extra when it runs on the main thread, so a setText call made before then
            // still reaches the first load.
            final Runnable r = new Runnable() {
                public void run() {
                    lastUpdate = new Date();
                    reader.loadWithScript(extra);
                }
            };
            new Handler(Looper.getMainLooper()).post(r);

            long end = new Date().getTime();
            long start = startTime.getTime();
            loadLock.unlock();

            // ready is set right after posting, possibly before the posted load has run.
            this.ready = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Always stores the script for the next load, and also sends it at once when ready is set.
         */
        public void setText(String extra) {
            this.extra = extra;

            if (this.ready) {
                this.reader.loadUrl(extra);
            }
        }
    }

}
