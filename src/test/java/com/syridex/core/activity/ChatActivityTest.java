/*
 * Opens ChatActivity from the main screen for a new account and feeds results to Robolectric's
 * recogniser. Each Chinese sentence heard must show in the input box, come back translated, show
 * below it and be spoken. A last round hears nothing and checks that the failure leaves the last
 * translation on screen and speaks nothing more.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.syridex.core.R;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.host.Accounts;
import com.syridex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice chat from the main screen: what is said is recognised, translated, typed and spoken. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** Taps the microphone, and the platform's recogniser hears `said` (nothing when empty). */
    private static ShadowSpeechRecognizer say(ChatActivity chat, String... said) {
        // The tap starts a recogniser; the latest one is taken, and the end of speech is reported
        // to it before its results.
        chat.findViewById(R.id.btn_record).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        recognizer.triggerOnEndOfSpeech();
        recognizer.triggerOnResults(results);
        return recognizer;
    }

    @Test
    public void saidSentencesAreTranslatedTypedAndSpoken() {
        Accounts.signUp();
        HimiMainActivity main = Robolectric.buildActivity(HimiMainActivity.class).setup().get();
        main.findViewById(com.syridex.english.R.id.iv_himi).performClick();
        ChatActivity chat = Host.follow(main, ChatActivity.class);
        // Waits 300 ms so that anything requested on opening has had time to answer.
        Host.settle(300);
        assertNull("no failure shows on opening", ShadowToast.getTextOfLatestToast());
        TextView input = chat.findViewById(R.id.tv_input);
        TextView translated = chat.findViewById(R.id.tv_trans);

        String[][] sentences = {{"你好", "Hello"}, {"谢谢", "Thank you"}};
        for (String[] sentence : sentences) {
            ShadowSpeechRecognizer recognizer = say(chat, sentence[0]);
            // Every tap must ask the recogniser for Chinese.
            assertEquals("zh-cn", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
            assertEquals(sentence[0], input.getText().toString());
            // Speech follows the server's reply, so this waits up to 10 seconds for the
            // translation to be spoken.
            assertTrue(Host.runUntil(() -> sentence[1].equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                    .getLastSpokenText()), 10000));
            assertEquals(sentence[1], translated.getText().toString());
        }

        // Nothing heard: the empty text goes to the server, which refuses it; the last reply stays.
        int spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size();
        say(chat);
        assertEquals("", input.getText().toString());
        assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // Allows another half second for a late reply that could still change the text or speak.
        Host.settle(500);
        assertEquals("Thank you", translated.getText().toString());
        assertEquals(spoken, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size());
    }
}
