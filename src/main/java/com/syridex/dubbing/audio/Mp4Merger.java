/*
 * Builds new MP4 files from the tracks of existing ones with the mp4parser Movie and Track model.
 * Tracks are picked from input movies by handler type ("vide" for video, "soun" for sound), put
 * into a new Movie and written by DefaultMp4Builder. Every writer opens the target with
 * RandomAccessFile and truncates it to zero, so no bytes of an older, longer file remain; it then
 * writes the container through the file's FileChannel. addAudioTrack and splitTracks report
 * failure as false, while mixAudioFiles and concatMp4Files pass exceptions to the caller.
 * getAudioInfo instead reads the first audio track's format with MediaExtractor.
 */
package com.syridex.dubbing.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.syridex.dubbing.audio.core.log.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Mp4Merger {

    /**
     * Builds a movie from the AAC stream in audio plus the video tracks of video, so the video's
     * own sound is dropped; returns false after printing any exception.
     */
    public static boolean addAudioTrack(String video, String audio, String target) {
        boolean result = true;
        try {
            Movie in = new Movie();
            Track audioTrack = new AACTrackImpl(new FileDataSourceImpl(audio));
            in.addTrack(audioTrack);

            Movie out = MovieCreator.build(video);
            List<Track> tracks = out.getTracks();
            for (Track track : tracks) {
                if (track.getHandler().equals("vide")) {
                    in.addTrack(track);
                }
            }
            Container container = new DefaultMp4Builder().build(in);
            FileChannel fc = new RandomAccessFile(String.format(target), "rw").getChannel();
            fc.truncate(0);
            container.writeContainer(fc);
            fc.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Puts video tracks into one movie and sound tracks into another, and writes each only when
     * its path is non-empty, so either output can be skipped. If the source has no track of a
     * kind, that movie is written with no tracks. Returns false after printing any exception.
     */
    public static boolean splitTracks(String src, String dstVideo, String dstAudio) {
        boolean result = true;
        try {
            Movie out = MovieCreator.build(src);

            Movie videoTrack = new Movie();
            Movie audioTrack = new Movie();

            List<Track> tracks = out.getTracks();
            for (Track track : tracks) {
                if (track.getHandler().equals("vide")) {
                    videoTrack.addTrack(track);
                }
                if (track.getHandler().equals("soun")) {
                    audioTrack.addTrack(track);
                }
            }

            if (!TextUtils.isEmpty(dstVideo)) {
                Container videoContainer = new DefaultMp4Builder().build(videoTrack);
                FileChannel fc = new RandomAccessFile(String.format(dstVideo), "rw").getChannel();
                fc.truncate(0);
                videoContainer.writeContainer(fc);
                fc.close();
            }

            if (!TextUtils.isEmpty(dstAudio)) {
                Container audioContainer = new DefaultMp4Builder().build(audioTrack);
                FileChannel fc = new RandomAccessFile(String.format(dstAudio), "rw").getChannel();
                fc.truncate(0);
                audioContainer.writeContainer(fc);
                fc.close();
            }

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The output audio is the clips' AAC tracks played back to back in list order, paired with the
     * source's video track; if several tracks share a handler, the last one found is used. The
     * source's sound track only supplies sample durations and a timescale for the per-clip walk,
     * whose indices are only logged. Returns true whenever it finishes; failures reach the caller
     * as exceptions.
     */
    public static boolean mixAudioFiles(String video, List<MixAudioFile> mixAudioFiles, String target) throws Exception {
        Track audioTrack = null;
        Track videoTrack = null;
        // We want a mp4 container
        Movie in = MovieCreator.build(video);
        for (Track t : in.getTracks()) {
            if (t.getHandler().equals("vide")) {
                videoTrack = t;
            }
            if (t.getHandler().equals("soun")) {
                audioTrack = t;
            }
        }

        List<Track> tracks = new LinkedList<>();
        List<Sample> sampleList = audioTrack.getSamples();
        long sampleTotalSize  = 0;
        for (int i = 0; i < sampleList.size(); i++) {
            sampleTotalSize += sampleList.get(i).getSize();
        }
        long[] sampleDurations = audioTrack.getSampleDurations();
        long curDuration = 0;
        int startDuration = 0;
        int fromSampleIndex = 0;
        int toSampleIndex = 0;
        long timeScale = audioTrack.getTrackMetaData().getTimescale();

        for (int i = 0; i < mixAudioFiles.size(); i++) {
            MixAudioFile mixAudioFile = mixAudioFiles.get(i);
            AACTrackImpl track = new AACTrackImpl(new FileDataSourceImpl(mixAudioFile.path));
            tracks.add(track);

            int startTime = mixAudioFile.startTime;
            int endTime = mixAudioFile.endTime;
            Log.d("123", "begin i # " + i
                    + ", mixAudioFile.audioPath = " + mixAudioFile.path
                    + ", startDuration = " + startTime
                    + ", endDuration = " + endTime
                    + ", fromSampleIndex = " + fromSampleIndex
                    + ", toSampleIndex = " + toSampleIndex
                    + ", curDuration = " + curDuration);

            //空白部分执行
            while (startTime > startDuration) {
                curDuration += sampleDurations[toSampleIndex];
                startDuration = (int) (curDuration / timeScale * 1000f);
                toSampleIndex++;
            }
            Log.d("123", "空白部分处理完成"
                    + " fromSampleIndex = " + fromSampleIndex
                    + ", toSampleIndex = " + toSampleIndex
                    + ", curDuration = " + curDuration
            );
            fromSampleIndex = toSampleIndex;
        }
        if (toSampleIndex < sampleDurations.length) {
        }


        Movie out = new Movie();
        // AppendTrack plays the clips one after another; their start and end times do not move
        // them.
        out.addTrack(new AppendTrack(tracks.toArray(new Track[tracks.size()])));
        out.addTrack(videoTrack);

        // Muxer to write the mp4
        Container container = new DefaultMp4Builder().build(out);
        FileChannel fc = new RandomAccessFile(String.format(target), "rw").getChannel();
        fc.truncate(0);
        container.writeContainer(fc);
        fc.close();
        return true;
    }

    /**
     * Joins files in list order: all sound tracks are appended into one track and all video tracks
     * into another, and a kind is added only if some file has a track of it. Each file's tracks
     * are taken in that file's track order, so a file with two sound tracks adds both in sequence.
     */
    public static void concatMp4Files(List<String> srcFiles, String target) throws IOException {

        //把本地mp4文件转换为Movie
        List<Movie> list = new ArrayList<Movie>();
        for (String file : srcFiles) {
            Movie movie = MovieCreator.build(file);
            list.add(movie);
        }

        //分别把视频和音频抽出来放在一起
        List<Track> videoTracks = new LinkedList<Track>();
        List<Track> audioTracks = new LinkedList<Track>();

        for (Movie m : list) {
            for (Track t : m.getTracks()) {
                if (t.getHandler().equals("soun")) {
                    audioTracks.add(t);
                }
                if (t.getHandler().equals("vide")) {
                    videoTracks.add(t);
                }
            }
        }

        //创建一个mp4对象
        Movie result = new Movie();
        if (audioTracks.size() > 0) {
            result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }
        if (videoTracks.size() > 0) {
            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }

        Container out = new DefaultMp4Builder().build(result);
        FileChannel fc = new RandomAccessFile(String.format(target), "rw").getChannel();
        fc.truncate(0);
        out.writeContainer(fc);
        fc.close();
    }


    /**
     * Same lookup as AudioUtils.getAudioInfo, but the extractor is created inside the try and
     * released only if it was created; returns null when no track is audio or when IOException is
     * thrown.
     */
    @RequiresApi(api = 16)
    public static Mp4AudioInfo getAudioInfo(String path) {
        Mp4AudioInfo result = null;
        MediaExtractor extractor = null;

        try {
            // Extractor to extract audio from inputfile
            extractor = new MediaExtractor();
            extractor.setDataSource(path);

            // Select the first track whose mime type is audio.
            int trackCount = extractor.getTrackCount();
            MediaFormat inputFormat = null;
            for (int trackNo = 0; trackNo < trackCount; trackNo++) {
                MediaFormat trackFormat = extractor.getTrackFormat(trackNo);
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(trackNo);
                    inputFormat = trackFormat;
                    break;
                }
            }
            // No audio track found.
            if (inputFormat == null) {
                Logger.warn("not a valid file with audio track..");
                return result;
            }

            Mp4AudioInfo audioInfo = new Mp4AudioInfo();
            audioInfo.sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            audioInfo.channelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            audioInfo.path = path;
            result = audioInfo;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        return result;
    }

    /**
     * Result of getAudioInfo; that method never sets bitRate, so it stays 0.
     */
    public static final class Mp4AudioInfo {
        public long sampleRate;
        public int channelCount;
        public int bitRate;
        public String path;
        public String toString() {
            return new StringBuilder(path).append(", sampleRate = ").append(sampleRate)
                    .append(", bitRate = ").append(bitRate)
                    .append(", channel = ").append(channelCount)
                    .toString();
        }
    }
}
