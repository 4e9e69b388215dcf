/*
 * Holds the app's audio effects as shared static state: an equalizer, a bass boost and a preset
 * reverb, all built on the player's audio session, plus the saved settings to apply to them.
 * getEqualizerValues copies stored preferences into the static fields. setupVisualizerFxAndUI
 * rebuilds the effects from those fields when isEqualizerEnabled is set, and sets band levels or a
 * preset only when isEqualizerReloaded is also set. onCheckChanged follows the on/off switch: on
 * rebuilds and reapplies, off disables and frees everything. Saved values reach the effects only
 * if they were loaded into the fields before an apply step runs.
 */
package ac.themusicplayer.pro.helpers;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.activities.EqualizerActivity;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;

public class LoadEqualizer implements EqualizerActivity.onCheckChangedListener {

    /**
     * Read once, when the class is first loaded; a different preferences object set on the
     * singleton later is not picked up here.
     */
    private static PreferencesUtility mPreferences = ACApp.getInstance().getSingletonValues()
            .getPreferencesUtility();
    public static Equalizer mEqualizer;
    public static BassBoost bassBoost;
    public static PresetReverb presetReverb;
    public static MediaPlayer mMediaPlayer;
    private static LoadEqualizer loadEqualizer;
    /**
     * A presetPos of 0 means custom band levels taken from seekbarpos; any other value n selects
     * equalizer preset n - 1.
     */
    public static int presetPos, themeColor;
    /**
     * Set to 1 only after all three effects were created without a RuntimeException; otherwise it
     * is 0.
     */
    public static int equalizer_loaded_check = 0;
    public static boolean isEqualizerEnabled = false, isEqualizerReloaded = false;
    /**
     * Saved levels for bands 0 to 4, passed to setBandLevel in that order when presetPos is 0.
     */
    public static int[] seekbarpos = new int[5];
    /**
     * -1 means no saved value; bass then uses strength 52 and reverb uses PRESET_NONE.
     */
    public static short reverbPreset = -1, bassStrength = -1;

    public LoadEqualizer() {

        // Each new instance replaces the one getInstance returns; before the first construction
        // getInstance returns null.
        loadEqualizer = this;
    }


    public static LoadEqualizer getInstance() {
        return loadEqualizer;

    }

    /**
     * Releases the effects of an earlier setup, builds new ones on the current audio session at
     * priority 0, then applies saved settings only when the equalizer is enabled. If creation
     * fails, the later steps throw on the missing effects; those exceptions are caught and printed.
     */
    public static void setupVisualizerFxAndUI() {

        int audioSessionId = MusicPlayer.getAudioSessionId();
        try {
            // Frees the effects from the previous setup before new ones are attached to the
            // session.
            releaseEffects();
            mMediaPlayer = new MediaPlayer();

            mEqualizer = new Equalizer(0, audioSessionId);
            mEqualizer.setEnabled(true);

            bassBoost = new BassBoost(0, audioSessionId);
            bassBoost.setEnabled(false);
            // The current settings are copied through their string form so that only the strength
            // changes, here to 52 on the 0 to 1000 bass boost scale.
            BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
            BassBoost.Settings bassBoostSetting = new BassBoost.Settings(
                    bassBoostSettingTemp.toString());
            bassBoostSetting.strength = 52;
            bassBoost.setProperties(bassBoostSetting);
            mMediaPlayer.setAuxEffectSendLevel(1.0f);

            presetReverb = new PresetReverb(0, audioSessionId);
            presetReverb.setPreset(PresetReverb.PRESET_NONE);
            presetReverb.setEnabled(false);
            mMediaPlayer.setAuxEffectSendLevel(1.0f);
            equalizer_loaded_check = 1;

        } catch (RuntimeException e) {
            // Creation stops at the first failing step; effects created before the failure stay
            // assigned.
            equalizer_loaded_check = 0;
        }
        if (isEqualizerEnabled) {
            try {
                bassBoost.setEnabled(true);
                BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
                BassBoost.Settings bassBoostSetting = new BassBoost.Settings(
                        bassBoostSettingTemp.toString());
                // With nothing saved (-1) the strength becomes 52; a saved value such as 300 is
                // used as is.
                if (bassStrength == -1)
                    bassBoostSetting.strength = 52;
                else
                    bassBoostSetting.strength = bassStrength;
                bassBoost.setProperties(bassBoostSetting);

                presetReverb.setEnabled(true);
                if (reverbPreset == -1)
                    presetReverb.setPreset(PresetReverb.PRESET_NONE);
                else
                    presetReverb.setPreset(reverbPreset);
                mMediaPlayer.setAuxEffectSendLevel(1.0f);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isEqualizerEnabled && isEqualizerReloaded) {
            try {
                // For example, a presetPos of 3 calls usePreset(2); 0 falls through to the five
                // custom band levels.
                if (presetPos != 0)
                    mEqualizer.usePreset((short) (presetPos - 1));
                else {
                    for (short i = 0; i < 5; i++) {
                        mEqualizer.setBandLevel(i, (short) seekbarpos[i]);
                    }
                }
                mMediaPlayer.setAuxEffectSendLevel(1.0f);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees the native effects and the player; the fields still point at them.
     */
    private static void releaseEffects() {
        if (mEqualizer != null) mEqualizer.release();
        if (bassBoost != null) bassBoost.release();
        if (presetReverb != null) presetReverb.release();
        if (mMediaPlayer != null) mMediaPlayer.release();
    }


    /**
     * Copies saved settings into the static fields without touching the effects. An exception
     * stops the copy, so fields after the failing read keep their old values.
     */
    public static void getEqualizerValues() {
        try {
            presetPos = mPreferences.getpreset_pros();

            // The casts to short keep only the low 16 bits of each stored value.
            reverbPreset = (short) mPreferences.getreverb_preset();
            bassStrength = (short) mPreferences.getbass_strength();

            seekbarpos[0] = (int) mPreferences.getseek_bar_position_array_one();
            seekbarpos[1] = (int) mPreferences.getseek_bar_position_array_two();
            seekbarpos[2] = (int) mPreferences.getseek_bar_position_array_three();
            seekbarpos[3] = (int) mPreferences.getseek_bar_position_array_four();
            seekbarpos[4] = (int) mPreferences.getseek_bar_position_array_five();


        } catch (Exception ignored) {
        }

    }


    /**
     * Enabling rebuilds every effect. Disabling switches them off, releases them and drops the
     * references, so effect calls made before the next enable throw and are absorbed by the outer
     * catch.
     */
    @Override
    public void onCheckChanged(boolean isChecked) {
        try {
            if (isChecked) {

                // When isEqualizerEnabled is already true, this call has applied the saved values
                // once before the steps below apply them again.
                setupVisualizerFxAndUI();
                mEqualizer.setEnabled(true);
                try {
                    bassBoost.setEnabled(true);
                    BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
                    BassBoost.Settings bassBoostSetting = new BassBoost.Settings(
                            bassBoostSettingTemp.toString());
                    if (bassStrength == -1)
                        bassBoostSetting.strength = 52;
                    else
                        bassBoostSetting.strength = bassStrength;
                    bassBoost.setProperties(bassBoostSetting);

                    presetReverb.setEnabled(true);
                    if (reverbPreset == -1)
                        presetReverb.setPreset(PresetReverb.PRESET_NONE);
                    else
                        presetReverb.setPreset(reverbPreset);
                    mMediaPlayer.setAuxEffectSendLevel(1.0f);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isEqualizerReloaded) {
                    try {
                        if (presetPos != 0)
                            mEqualizer.usePreset((short) (presetPos - 1));
                        else {
                            for (short i = 0; i < 5; i++) {
                                mEqualizer.setBandLevel(i, (short) seekbarpos[i]);
                            }
                        }
                        mMediaPlayer.setAuxEffectSendLevel(1.0f);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Rereads the preferences and marks the equalizer enabled, so the next
                        // rebuild also applies them. The apply steps below then run again with the
                        // fresh values. When isEqualizerReloaded is false, this reread and flag
                        // change are skipped.
                        getEqualizerValues();
                        isEqualizerEnabled = true;

                        if (presetPos != 0)
                            mEqualizer.usePreset((short) (presetPos - 1));
                        else {
                            for (short i = 0; i < 5; i++) {
                                mEqualizer.setBandLevel(i, (short) seekbarpos[i]);
                            }
                        }
                        // Sets the strength directly and leaves the effect unchanged when no value
                        // is saved (-1).
                        if (bassStrength != -1) {
                            bassBoost.setEnabled(true);
                            bassBoost.setStrength(bassStrength);
                        }
                        if (reverbPreset != -1) {
                            presetReverb.setEnabled(true);
                            presetReverb.setPreset(reverbPreset);
                        }
                        mMediaPlayer.setAuxEffectSendLevel(1.0f);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    mEqualizer.setEnabled(false);
                    bassBoost.setEnabled(false);
                    presetReverb.setEnabled(false);
                    // Cleared before release so that a later setup skips applying the saved
                    // settings.
                    isEqualizerEnabled = false;
                    mMediaPlayer.setAuxEffectSendLevel(1.0f);
                    releaseEffects();

                    // The references are dropped so the next releaseEffects does not release these
                    // objects a second time.
                    mEqualizer = null;
                    bassBoost = null;
                    presetReverb = null;
                    mMediaPlayer = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException ignored) {

        }
    }
}
