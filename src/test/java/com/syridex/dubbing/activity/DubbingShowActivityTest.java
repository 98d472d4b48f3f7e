/*
 * Runs the dubbing flow end to end under Robolectric: island, album, clip detail, dubbing screen,
 * recording each line, mixing, uploading, and the detail screen that then plays and shares the
 * published file. phoneMedia fills the shadow media extractor and AudioRecord with synthetic PCM,
 * so decoding and recording work without hardware. created records every activity controller it
 * builds so that close can pause, stop and destroy them after each test, newest first. A second
 * test backs out after one recorded line and checks that the drafts are removed.
 */
package com.syridex.dubbing.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.syridex.dubbing.R;
import com.syridex.dubbing.util.StoragePaths;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Dubbing a clip as a new member would, from the dubbing island. The host gives what a phone's
 * media framework would: the course audio decoded (dub_bg.m4a is 33024 frames of 16 kHz stereo),
 * the recordings decoded back to the samples the microphone gave, and the microphone's samples at
 * their real pace.
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingShowActivityTest {

    /**
     * Clip id used in every storage path and in the expected upload name.
     */
    private static final int DUBBING = 101;
    /**
     * 16 kHz sample rate shared by all synthetic tracks and by the microphone pacing.
     */
    private static final int RATE = 16000;

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Builds frames * channels 16-bit little-endian samples, all equal to value; for example,
     * pcm(16000, 1, 3000) is 32000 bytes, one second of mono.
     */
    private static byte[] pcm(int frames, int channels, short value) {
        ByteBuffer buffer = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            buffer.putShort(value);
        }
        return buffer.array();
    }

    /** The decoded course audio and recordings of the clip, and a microphone giving a steady voice. */
    private static void phoneMedia() {
        short voice = 3000;
        // The course audio path decodes to 33024 stereo frames of constant 1000.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(StoragePaths.getAudioPath(DUBBING)),
                MediaFormat.createAudioFormat("audio/mp4a-latm", RATE, 2), pcm(33024, 2, (short) 1000));
        // Each line's draft recording (draft path plus line index 0 or 1) decodes to one second of
        // mono voice.
        for (int line = 0; line < 2; line++) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(StoragePaths.getDraftPath(DUBBING) + line),
                    MediaFormat.createAudioFormat("audio/raw", RATE, 1), pcm(RATE, 1, voice));
        }
        // start and given are captured by the source below; given is a one-element array so the
        // anonymous class can update it.
        long start = System.nanoTime();
        long[] given = new long[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Blocks until the elapsed wall time covers the bytes already given plus this
                // request, at ms * 16000 * 2 / 1000 = 32 bytes per millisecond, so a 3200-byte
                // read waits for 100 ms more; an interrupt returns 0 bytes.
                while ((System.nanoTime() - start) / 1000000 * RATE * 2 / 1000 < given[0] + size) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
                given[0] += size;
                // Fills the request with size / 2 voice samples, matching the bytes counted in
                // given.
                System.arraycopy(pcm(size / 2, 1, voice), 0, data, offset, size);
                return size;
            }
        });
    }

    /**
     * Polls up to 10 s for an item showing title, failing with the title as the message, then
     * looks the item up again because the lambda cannot return it.
     */
    private static View cell(RecyclerView list, String title) {
        assertTrue(title, Host.runUntil(() -> Screen.item(list, title) != null, 10000));
        return Screen.item(list, title);
    }

    private static View line(DubbingShowActivity show, int index) {
        // Returns null while no holder is bound at that adapter position, so callers can poll with
        // runUntil.
        RecyclerView.ViewHolder holder = ((RecyclerView) show.findViewById(R.id.list)).findViewHolderForAdapterPosition(index);
        return holder == null ? null : holder.itemView;
    }

    private static View line(DubbingShowActivity show, int index, int id) {
        View card = line(show, index);
        return card == null ? null : card.findViewById(id);
    }

    /** Taps the line's card, then its record button, and waits until the recording plays back. */
    private static void record(DubbingShowActivity show, int index) {
        line(show, index).performClick();
        // After the card is clicked, the record button is awaited up to 5 s, and a further 600 ms
        // settle passes before it is tapped.
        assertTrue(Host.runUntil(() -> line(show, index, R.id.btn_record) != null, 5000));
        Host.settle(600);
        line(show, index, R.id.btn_record).performClick();
        // Recording is done for the line once its play button exists and is visible, within 10 s.
        assertTrue(Host.runUntil(() -> line(show, index, R.id.btn_play) != null
                && line(show, index, R.id.btn_play).getVisibility() == View.VISIBLE, 10000));
    }

    /** Hands the finished activity's result to the one that started it, as Android does. */
    private static void returnResult(Activity caller, Activity finished) {
        // Robolectric does not deliver results between activities, so the finished activity's
        // result code and intent are handed to the caller by hand.
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Creates the activity that `from` asked for, as Host.follow does; it is closed after the test. */
    private <T extends Activity> ActivityController<T> created(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // Inserted at the front so close destroys the newest activity first.
        opened.add(0, controller);
        return controller;
    }

    /**
     * A clip's detail that `from` started, in portrait as the manifest asks, whose video has the
     * 1000 ms a phone finds when it prepares it.
     */
    private DubbingDetailActivity followDetail(Activity from) {
        // The qualifiers and the shadow VideoView duration are set before start and resume, so the
        // screen begins in portrait with a 1000 ms video.
        RuntimeEnvironment.setQualifiers("+w360dp-h640dp-port");
        ActivityController<DubbingDetailActivity> controller = created(from, DubbingDetailActivity.class);
        Shadows.shadowOf((VideoView) controller.get().findViewById(R.id.videoView)).setDuration(1000);
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Leaving the screens stops their timers, as on a phone. */
    @After
    public void close() {
        // Runs pause, stop and destroy for each controller in list order, newest first.
        opened.forEach(controller -> controller.pause().stop().destroy());
    }

    /** Dubbing island → album "Say Hello" → clip "Hello, Tom" → Dub. */
    private DubbingShowActivity openDubbing(DubbingDetailActivity[] detailOut) {
        AlbumListActivity albums = Host.island(2, AlbumListActivity.class);
        cell(albums.findViewById(R.id.recycler), "Say Hello").performClick();
        AlbumDetailActivity album = Host.follow(albums, AlbumDetailActivity.class);
        cell(album.findViewById(R.id.recycler), "Hello, Tom").performClick();
        DubbingDetailActivity detail = followDetail(album);
        TextView desc = detail.findViewById(R.id.tv_desc);
        // The detail fills in asynchronously; the description text arriving shows the clip data is
        // present before Dub is tapped.
        assertTrue(Host.runUntil(() -> "Tom says hello.".contentEquals(desc.getText()), 10000));
        detail.findViewById(R.id.btn_dubbing).performClick();
        DubbingShowActivity show = created(detail, DubbingShowActivity.class).start().postCreate(null).resume().visible().get();
        assertTrue("lines shown", Host.runUntil(() -> line(show, 1, R.id.subtitleEN) != null, 20000));
        // detailOut is a one-element array so the caller also gets the detail, which later
        // receives the dubbing screen's result.
        detailOut[0] = detail;
        return show;
    }

    @Test
    public void dubbedClipIsPublishedAndItsDetailShowsPlaysAndSharesIt() throws Exception {
        Accounts.signUp();
        phoneMedia();
        DubbingDetailActivity[] detail = new DubbingDetailActivity[1];
        DubbingShowActivity show = openDubbing(detail);
        assertEquals("Nice to meet you.", ((TextView) line(show, 1, R.id.subtitleEN)).getText().toString());
        record(show, 0);
        record(show, 1);
        line(show, 1, R.id.done).performClick();
        // The preview layout becomes shown once the mix is ready, within 20 s.
        assertTrue("mixed", Host.runUntil(() -> show.findViewById(R.id.layout_preview).isShown(), 20000));

        show.findViewById(R.id.button_saveandshare).performClick();
        assertTrue("uploaded", Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 20000));
        // WeChat on the share board; the phone has no WeChat, so sharing fails and the page closes.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The page must already be finishing before its result is handed to the detail.
        assertTrue(show.isFinishing());
        returnResult(detail[0], show);

        TextView score = detail[0].findViewById(R.id.tv_score);
        // The score text reaching 91 shows that the detail refreshed after the dubbing screen
        // returned.
        assertTrue("detail reloaded", Host.runUntil(() -> "91".contentEquals(score.getText()), 10000));
        detail[0].findViewById(R.id.card_mydubbing).performClick();
        DubbingDetailActivity mine = followDetail(detail[0]);
        VideoView video = mine.findViewById(R.id.videoView);
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(video).getVideoURIString() != null, 10000));
        assertTrue(video.isPlaying());
        String url = Shadows.shadowOf(video).getVideoURIString();
        // The URL must carry the clip id under the user-dubbing path; the served bytes must then
        // equal the local output file, so the upload sent the mix unchanged.
        assertTrue(url, url.contains("/oss/user-dubbing/dubbing" + DUBBING + "_"));
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(new File(StoragePaths.getOutputPath() + DUBBING).toPath()), served);

        // Now with WeChat on the phone, the published dubbing is shared from its detail.
        Host.install("com.tencent.mm");
        mine.findViewById(R.id.btn_share).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingHalfDoneAsksThenCleansUp() {
        Accounts.signUp();
        phoneMedia();
        DubbingShowActivity show = openDubbing(new DubbingDetailActivity[1]);
        record(show, 0);
        File recording = new File(StoragePaths.getDraftPath(DUBBING) + 0);
        assertTrue(recording.length() > 0);

        show.findViewById(R.id.back).performClick();
        DubNoticeActivity notice = Host.follow(show, DubNoticeActivity.class);
        assertEquals("您还没有完成配音，是否继续配音？", ((TextView) notice.findViewById(R.id.notice_text)).getText().toString());
        notice.findViewById(R.id.no).performClick();
        returnResult(show, notice);
        assertTrue(show.isFinishing());
        assertFalse(recording.exists());
        assertFalse(new File(StoragePaths.getVideoPath(DUBBING) + "_ex").exists());
    }
}
