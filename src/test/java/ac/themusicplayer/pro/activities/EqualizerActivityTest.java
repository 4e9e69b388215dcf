/*
 * Tests the equalizer screen on the effects held in LoadEqualizer's static fields. setUp clears
 * those fields, fills the media store, starts the music service and plays the first song. Each
 * test first writes preferences, then calls open, which loads the effects and gives Robolectric's
 * Equalizer three presets and a level range of -1500 to 1500. The assertions read slider, switch
 * and spinner state from the activity and band levels, presets and strengths from the effects. The
 * sliders hold a level plus 1500, so a level of -400 shows as progress 1100.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.helpers.LoadEqualizer;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    private Context context;
    private PreferencesUtility preferences;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferencesUtility.getInstance(context);
        // The effects live in static fields, which outlast each test's application.
        LoadEqualizer.mEqualizer = null;
        // Resets the enabled flag together with the equalizer, so no test starts with effects
        // marked on.
        LoadEqualizer.isEqualizerEnabled = false;
        Host.mediaStore();
        Host.musicService();
        // The queue holds only the first song and starts at position 0.
        MusicPlayer.playAll(context, new long[]{SongLoader.getAllSongs(context).get(0).id}, 0, -1,
                TimberUtils.IdType.NA, false);
    }

    /**
     * Opens the screen as the drawer and the panel do. Robolectric's Equalizer has no presets and
     * no level range, so it is given them, as a device's has.
     */
    private EqualizerActivity open() {
        // setUp nulls mEqualizer, so the first open in each test always loads the effects and
        // reads their values.
        if (LoadEqualizer.equalizer_loaded_check == 0 || LoadEqualizer.mEqualizer == null) {
            LoadEqualizer.setupVisualizerFxAndUI();
            LoadEqualizer.getEqualizerValues();
        }
        LoadEqualizer.mEqualizer.setParameter(Equalizer.PARAM_GET_NUM_OF_PRESETS, (short) 3);
        LoadEqualizer.mEqualizer.setParameter(Equalizer.PARAM_LEVEL_RANGE, ByteBuffer.allocate(4)
                .order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array());
        return Robolectric.buildActivity(EqualizerActivity.class).setup().get();
    }

    /**
     * Robolectric's effects on SDK 35 don't keep their audio session, so only their loading is
     * seen here.
     */
    @Test
    public void opensWithTheEffectsLoadedOnTheSavedState() {
        // These are the saved levels for band four and the saved spinner position that opening
        // must show.
        preferences.setseek_bar_position_array_four(-400);
        preferences.setpreset_pros(2);
        EqualizerActivity activity = open();
        // Opening enables the equalizer but not the bass boost.
        assertTrue(LoadEqualizer.mEqualizer.getEnabled());
        assertFalse(LoadEqualizer.bassBoost.getEnabled());
        SeekBar band = (SeekBar) activity.findViewById(R.id.band_four);
        assertEquals(-400, band.getProgress() - 1500);
        // The spinner shows the saved position 2 as it is.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.preset_spinner)).getSelectedItemPosition());
    }

    @Test
    public void switchingOnAppliesTheSavedBandsAndOffTurnsTheEffectsOff() {
        preferences.setseek_bar_position_array_two(300);
        preferences.setbass_strength(700);
        EqualizerActivity activity = open();
        Switch equalizerSwitch = (Switch) activity.findViewById(R.id.equalizer_switch);
        // The switch starts off, and the equalizer kept here is checked for release after
        // switching on.
        assertFalse(equalizerSwitch.isChecked());
        Equalizer opened = LoadEqualizer.mEqualizer;

        equalizerSwitch.performClick();
        Equalizer equalizer = LoadEqualizer.mEqualizer;
        // The effects it replaced are released, and the state is saved as it is.
        assertFalse(ShadowAudioEffect.getAudioEffects().contains(opened));
        assertTrue(preferences.getEqualizerState());
        assertTrue(equalizer.getEnabled());
        // The level saved for band two is read from band index 1.
        assertEquals(300, equalizer.getBandLevel((short) 1));
        assertEquals(700, LoadEqualizer.bassBoost.getRoundedStrength());
        assertTrue(LoadEqualizer.bassBoost.getEnabled());

        // Off releases every effect.
        equalizerSwitch.performClick();
        assertTrue(ShadowAudioEffect.getAudioEffects().isEmpty());
        assertFalse(preferences.getEqualizerState());
    }

    @Test
    public void switchingOnAppliesTheSavedPreset() {
        preferences.setpreset_pros(2);
        EqualizerActivity activity = open();
        ((Switch) activity.findViewById(R.id.equalizer_switch)).performClick();
        // Saved position 2 becomes preset 1 on the equalizer, one below the spinner position.
        assertEquals(1, LoadEqualizer.mEqualizer.getCurrentPreset());
    }

    @Test
    public void movedBandAndChosenPresetAreReadBack() {
        EqualizerActivity activity = open();
        ((Switch) activity.findViewById(R.id.equalizer_switch)).performClick();
        SeekBar band = (SeekBar) activity.findViewById(R.id.band_three);
        // Switching on rebuilt the equalizer; the sliders keep the range they opened with.
        shadowOf(band).getOnSeekBarChangeListener().onProgressChanged(band, 200 + 1500, true);
        assertEquals(200, LoadEqualizer.mEqualizer.getBandLevel((short) 2));

        ((Spinner) activity.findViewById(R.id.preset_spinner)).setSelection(3);
        // The spinner reports a selection through the main looper, so the looper is idled before
        // the preset is read. Position 3 becomes preset 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, LoadEqualizer.mEqualizer.getCurrentPreset());

        // Both fields are cleared so the values checked below can only come from
        // getEqualizerValues.
        LoadEqualizer.seekbarpos = new int[5];
        LoadEqualizer.presetPos = 0;
        LoadEqualizer.getEqualizerValues();
        assertEquals(200, LoadEqualizer.seekbarpos[2]);
        // The read-back preset is the spinner position 3, not the equalizer's preset 2.
        assertEquals(3, LoadEqualizer.presetPos);
    }
}
