/*
 * Exercises PlaySoundActivity, reached through TopActivity's menu, with Robolectric's
 * ShadowMediaPlayer. A create listener collects every MediaPlayer the screen makes, so the newest
 * entry is the player started by the last tap. Row taps, a repeated tap, pausing the activity and
 * the volume SeekBar are each checked against the player's state, the row's image_play icon or the
 * AudioManager music stream.
 */
package jp.co.galnevia.ninpumemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.co.galnevia.ninpumemo.mytool.PlaySoundActivity;
import jp.co.galnevia.ninpumemo.top.TopActivity;

/** Crying-stop sounds: a tap loops a sound, a second tap or leaving the screen stops it; the bar sets the volume. */
public class PlaySoundTest extends AppTestSupport {

    @Test
    public void tapPlaysUntilSecondTapOrPauseAndBarSetsVolume() {
        // Gives every source 60 s of length and no preparation delay, so a player can start at
        // once and keep playing while it is checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        TopActivity top = open(TopActivity.class);
        idle(0);
        top.findViewById(R.id.top_image_menu).performClick();
        top.findViewById(R.id.top_image_sound).performClick();
        ActivityController<PlaySoundActivity> screen =
                Robolectric.buildActivity(PlaySoundActivity.class, next(top)).setup();
        ViewGroup list = screen.get().findViewById(R.id.list_container);
        // The list holds ten sound rows.
        assertEquals(10, list.getChildCount());

        list.getChildAt(1).performClick();
        MediaPlayer first = players.get(players.size() - 1);
        // Rows do not map to sounds in simple order: row 1 plays snd002, while row 6 below plays
        // snd010.
        assertEquals(R.raw.snd002, shadowOf(first).getSourceResId());
        assertTrue(first.isPlaying() && first.isLooping());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.image_play).getVisibility());

        list.getChildAt(1).performClick(); // second tap stops it
        assertFalse(shadowOf(first).isReallyPlaying());
        // The play icon is hidden as INVISIBLE, not GONE, so the row's layout does not shift.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.image_play).getVisibility());

        list.getChildAt(6).performClick();
        MediaPlayer second = players.get(players.size() - 1);
        assertEquals(R.raw.snd010, shadowOf(second).getSourceResId());
        assertTrue(second.isPlaying());
        screen.pause(); // leaving the screen stops it
        assertFalse(shadowOf(second).isReallyPlaying());

        SeekBar bar = screen.get().findViewById(R.id.seekbar_volume);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Bar progress sets the music stream volume one to one: progress 3 gives volume 3.
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
