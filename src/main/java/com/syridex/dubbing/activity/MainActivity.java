/*
 * Defines a worker thread that runs an audio pipeline on a test WAV file under external storage:
 * decode to PCM, resample from 16000 to 44100 Hz, widen mono to stereo, then encode to AAC. Each
 * step names its output by appending a suffix to the previous path, so a mono input ends as
 * 130069.wav.pcm.44100.pcm.pcm.aac. Results are written to the debug log.
 */
package com.syridex.dubbing.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.syridex.dubbing.R;
import com.syridex.dubbing.audio.AudioUtils;
import com.syridex.dubbing.audio.core.codec.AudioDecoder;
import com.syridex.dubbing.audio.converter.pcm.resampling.rate.core.AudioConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    /**
     * Test folder path, built once from the external storage root when the activity is
     * constructed.
     */
    String audioDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/peiqi/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 测试用的转换线程，创建后未启动
        new Thread() {
            @Override
            public void run() {
                // Returns below API 16, the level convertPcm is annotated to require.
                if (Build.VERSION.SDK_INT < 16) {
                    return;
                }
                String testAudioFileName = "130069.wav";
                //原始文件
                String innerSourceFile = audioDir + testAudioFileName;
                //pcm文件
                String outerSourcePcm = innerSourceFile + ".pcm";

                //1.将文件全部解码为pcm存在sd卡上
                AudioDecoder.PcmData data =
                        AudioUtils.decode(innerSourceFile, outerSourcePcm);
                int sourceChannelCount = data.channels;

                Log.d("123", "rawAudioInfo = " + data.toString());
                //1.5 align sampleRate
                String alignSamplePcm = outerSourcePcm + ".44100.pcm";
                convertPcm(outerSourcePcm, alignSamplePcm, 16000, 44100, 1);

                // Only 1 or 2 source channels are handled; any other count is logged and the
                // thread stops before encoding.
                String mixChannelPcm;
                if (sourceChannelCount == 1) {//单声道转立体声
                    mixChannelPcm = alignSamplePcm + ".pcm";
                    AudioUtils.convertFile(alignSamplePcm, mixChannelPcm);
                } else if (sourceChannelCount == 2) {//立体声无需转换
                    mixChannelPcm = alignSamplePcm;
                } else {
                    Log.e("123", "sourceChannelCount = " + sourceChannelCount);
                    return;
                }

                //3.将pcm编码
                //获得输出目标文件名
                String outerTargetFile = mixChannelPcm + ".aac";

                // Encodes at 44100 Hz with 2 channels, matching the resampled stereo PCM.
                AudioUtils.convert(mixChannelPcm, outerTargetFile, 44100, 2);

                Log.d("123", "audioInfo = " + AudioUtils.getAudioInfo(outerTargetFile).toString());

                Log.d("123", "end");
            }
        };
    }

    /**
     * Opens both files and passes the streams to AudioConverter with the input and output rates. A
     * missing file or an I/O error is printed, and the method returns without output.
     */
    @RequiresApi(api = 16)
    private void convertPcm(String inputFile, String outputFile, int insampleRate,
                            int outsampleRate, int outputChannelCount) {

        File sourceFile = new File(inputFile);
        File targetFile = new File(outputFile);
        try {
            FileInputStream inputStream = new FileInputStream(sourceFile);
            FileOutputStream outputStream = new FileOutputStream(targetFile);
            //采样率转换
            new AudioConverter(inputStream, outputStream, insampleRate,
                    outsampleRate, 2, 2, outputChannelCount,
                    Integer.MAX_VALUE, 0.0, 0, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
