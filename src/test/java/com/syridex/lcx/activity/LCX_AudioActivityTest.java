/*
 * Drives the audio stories screen against the shared AudioBinder. Three things must agree for an
 * episode to count as playing: the screen's current label, the service state and the binder's
 * current episode. The tests cover pausing, next and previous, automatic advance, the lock-screen
 * player after a screen-off broadcast, and a single story started from the story list that ends on
 * the result screen.
 */
package com.syridex.lcx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.core.activity.CommonKeepResultActivity;
import com.syridex.core.audio.AudioBinder;
import com.syridex.core.audio.AudioService;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;
import com.syridex.lcx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The audio stories island: the episodes play one after another, and the story list plays one. */
@RunWith(RobolectricTestRunner.class)
public class LCX_AudioActivityTest {

    /** The player as the service holds it (the binder holds no state of its own). */
    private final AudioBinder player = new AudioBinder();

    @Before
    public void framesKeepTheClock() {
        // Robolectric's Choreographer moves the clock a frame ahead for each frame an animation
        // asks for, so the screen's 20-second cart ride would play the episodes through while it
        // opens; paused, frames come as the clock moves, as on a phone.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Each island test signs up first, then enters island 8 through Host.island.
     */
    private static LCX_AudioActivity fromIsland() {
        Accounts.signUp();
        return Host.island(8, LCX_AudioActivity.class);
    }

    /**
     * The label text, the service's playing state and the binder's episode name must all match, so
     * a label updated before playback starts does not pass.
     */
    private boolean playing(TextView current, String episode) {
        return episode.contentEquals(current.getText()) && player.getState() == AudioService.STATE_PLAYING
                && episode.equals(player.getCurrentEpisode().episode.name);
    }

    @Test
    public void episodesPauseGoNextAndPreviousAndPlayOnOnTheirOwn() {
        LCX_AudioActivity audio = fromIsland();
        TextView current = audio.findViewById(R.id.episode_current);
        TextView next = audio.findViewById(R.id.episode_next);
        ImageView play = audio.findViewById(R.id.btn_play);
        assertTrue(Host.runUntil(() -> playing(current, "Cat wakes up"), 10000));
        assertEquals("Cat eats an apple", next.getText().toString());

        // The play button toggles: one click pauses, and the next resumes.
        play.performClick();
        assertEquals(AudioService.STATE_PAUSED, player.getState());
        play.performClick();
        assertEquals(AudioService.STATE_PLAYING, player.getState());

        audio.findViewById(R.id.btn_next).performClick();
        assertTrue(Host.runUntil(() -> playing(current, "Cat eats an apple"), 10000));
        // After moving to the next episode, the previous label shows the one just left.
        assertEquals("Cat wakes up", ((TextView) audio.findViewById(R.id.episode_pre)).getText().toString());
        audio.findViewById(R.id.btn_pre).performClick();
        // Going back waits on "Cat wakes up" first, so the following wait can only pass once
        // playback has moved on to the next episode by itself.
        assertTrue(Host.runUntil(() -> playing(current, "Cat wakes up"), 10000));
        // Each episode lasts a second here; at its end the next one plays on its own.
        assertTrue(Host.runUntil(() -> playing(current, "Cat eats an apple"), 10000));
    }

    @Test
    public void screenOffShowsTheLockScreenPlayer() {
        LCX_AudioActivity audio = fromIsland();
        TextView current = audio.findViewById(R.id.episode_current);
        assertTrue(Host.runUntil(() -> playing(current, "Cat wakes up"), 10000));
        // Playback is paused before the screen goes off, so the lock screen must appear even when
        // nothing is playing.
        audio.findViewById(R.id.btn_play).performClick();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Settling lets the broadcast receiver start the lock-screen activity before it is
        // followed.
        Host.settle(50);
        ScreenLockActivity lock = Host.follow(audio, ScreenLockActivity.class);
        TextView name = lock.findViewById(R.id.eposide_name);
        assertEquals("Cat wakes up", name.getText().toString());
        // Next on the lock screen must update both the lock screen's label and the shared player.
        lock.findViewById(R.id.btn_next).performClick();
        assertTrue(Host.runUntil(() -> "Cat eats an apple".contentEquals(name.getText()) && playing(current, "Cat eats an apple"), 10000));
    }

    @Test
    public void aStoryFromTheListPlaysAloneToTheResultScreen() {
        Accounts.signUp();
        // Nothing in the app starts the story list; it runs directly.
        LCX_BookListActivity list = Robolectric.buildActivity(LCX_BookListActivity.class).setup().get();
        Screen.tap(list, "Sunny Day");
        LCX_AudioActivity audio = Host.follow(list, LCX_AudioActivity.class);
        TextView current = audio.findViewById(R.id.episode_current);
        assertTrue(Host.runUntil(() -> playing(current, "Hello, sun"), 10000));
        // A single story hides the more button and leaves the next label invisible.
        assertEquals(View.GONE, audio.findViewById(R.id.btn_more).getVisibility());
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.episode_next).getVisibility());
        // Once the story's only episode ends, the screen finishes by itself.
        assertTrue(Host.runUntil(audio::isFinishing, 10000));
        // The default -1 tells a missing extra apart from the task_id 0 that a story from the list
        // carries.
        assertEquals(0, Host.follow(audio, CommonKeepResultActivity.class).getIntent().getIntExtra("task_id", -1));
    }
}
