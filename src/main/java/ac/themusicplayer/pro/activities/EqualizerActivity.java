/*
 * Drives LoadEqualizer's shared effects from one screen: the switch, five band sliders, the preset
 * list, the bass slider and the reverb list start from LoadEqualizer's static fields. Each change
 * is written back to those fields, saved in the preferences and, when the effect exists, applied
 * to it at once. LoadEqualizer.mEqualizer must already exist when onCreate runs, because its level
 * range and presets are read without a null check. setBandLevel and setPreset keep the band
 * sliders and the preset list in step with each other.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.helpers.LoadEqualizer;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer screen. It works on LoadEqualizer's effects, which its callers load first, and
 * saves every change where LoadEqualizer.getEqualizerValues reads it back.
 */
public class EqualizerActivity extends AppCompatActivity {

    /**
     * Told when the equalizer is switched on or off; ACApp sets it to LoadEqualizer.
     */
    public static onCheckChangedListener mCallback;

    public interface onCheckChangedListener {
        void onCheckChanged(boolean isChecked);
    }

    private static final int[] BAND_IDS = {R.id.band_one, R.id.band_two, R.id.band_three,
            R.id.band_four, R.id.band_five};

    private PreferencesUtility mPreferences;
    /**
     * One slider per entry of BAND_IDS, so only bands 0 to 4 are shown.
     */
    private SeekBar[] bands = new SeekBar[BAND_IDS.length];
    private Spinner presetSpinner;
    /**
     * The lowest band level in millibels; a slider's progress counts up from it.
     */
    private short minLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        mPreferences = PreferencesUtility.getInstance(this);
        // The saved values are loaded, so switching on applies them.
        LoadEqualizer.isEqualizerReloaded = true;

        Switch equalizerSwitch = (Switch) findViewById(R.id.equalizer_switch);
        equalizerSwitch.setChecked(LoadEqualizer.isEqualizerEnabled);
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCallback.onCheckChanged(isChecked);
                // The listener hears of the change before it is saved for the next load.
                mPreferences.setEqualizerState(isChecked);
            }
        });

        // The range is [lowest, highest] in millibels; for example -1500 to 1500 gives every
        // slider a max of 3000, with 0 mB at progress 1500.
        short[] range = LoadEqualizer.mEqualizer.getBandLevelRange();
        minLevel = range[0];
        for (int i = 0; i < bands.length; i++) {
            // A final copy of i gives each slider's listener its own band number.
            final short band = (short) i;
            bands[i] = (SeekBar) findViewById(BAND_IDS[i]);
            bands[i].setMax(range[1] - range[0]);
            bands[i].setProgress(LoadEqualizer.seekbarpos[i] - minLevel);
            bands[i].setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setPreset moves the sliders with fromUser false, so showing a preset's
                    // levels never saves them as custom levels or resets the preset list.
                    if (fromUser) {
                        // With minLevel -1500, progress 1800 sets the band to 300 mB.
                        setBandLevel(band, progress + minLevel);
                    }
                }
            });
        }

        List<String> presets = new ArrayList<>();
        // Custom comes first, so a device preset's index is its list position minus 1.
        presets.add(getString(R.string.preset_custom));
        for (short i = 0; i < LoadEqualizer.mEqualizer.getNumberOfPresets(); i++) {
            presets.add(LoadEqualizer.mEqualizer.getPresetName(i));
        }
        presetSpinner = (Spinner) findViewById(R.id.preset_spinner);
        presetSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, presets));
        // The saved preset is selected before the listener is attached, and without animation.
        presetSpinner.setSelection(LoadEqualizer.presetPos, false);
        presetSpinner.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setPreset(position);
            }
        });

        SeekBar bassStrength = (SeekBar) findViewById(R.id.bass_strength);
        bassStrength.setMax(1000);
        // Max 1000 matches BassBoost's strength range; a negative saved value starts the slider at
        // 0.
        bassStrength.setProgress(Math.max(LoadEqualizer.bassStrength, 0));
        bassStrength.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LoadEqualizer.bassStrength = (short) progress;
                mPreferences.setbass_strength(progress);
                if (LoadEqualizer.bassBoost != null) {
                    LoadEqualizer.bassBoost.setStrength((short) progress);
                }
            }
        });

        // The entries are in PresetReverb's order, so a position is its preset number.
        Spinner reverbSpinner = (Spinner) findViewById(R.id.reverb_spinner);
        // A negative saved preset falls back to position 0, PresetReverb's no-reverb preset.
        reverbSpinner.setSelection(Math.max(LoadEqualizer.reverbPreset, 0), false);
        reverbSpinner.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LoadEqualizer.reverbPreset = (short) position;
                mPreferences.setreverb_preset(position);
                if (LoadEqualizer.presetReverb != null) {
                    LoadEqualizer.presetReverb.setPreset((short) position);
                }
            }
        });
    }

    /**
     * Moving a band leaves any device preset for the user's own levels.
     */
    private void setBandLevel(short band, int level) {
        LoadEqualizer.seekbarpos[band] = level;
        switch (band) {
            case 0:
                mPreferences.setseek_bar_position_array_one(level);
                break;
            case 1:
                mPreferences.setseek_bar_position_array_two(level);
                break;
            case 2:
                mPreferences.setseek_bar_position_array_three(level);
                break;
            case 3:
                mPreferences.setseek_bar_position_array_four(level);
                break;
            default:
                mPreferences.setseek_bar_position_array_five(level);
                break;
        }
        // With a device preset selected, moving a band switches the list to custom, and
        // setPreset(0) reapplies every saved band level, including the one just stored.
        if (LoadEqualizer.presetPos != 0) {
            presetSpinner.setSelection(0);
            setPreset(0);
        }
        if (LoadEqualizer.mEqualizer != null) {
            LoadEqualizer.mEqualizer.setBandLevel(band, (short) level);
        }
    }

    /**
     * Position 0 is the user's own levels; position n is the device's preset n-1.
     */
    private void setPreset(int position) {
        // The choice is stored and saved even when no equalizer exists to apply it.
        LoadEqualizer.presetPos = position;
        mPreferences.setpreset_pros(position);
        if (LoadEqualizer.mEqualizer == null) {
            return;
        }
        // Position 3, for example, applies the device's preset 2.
        if (position != 0) {
            LoadEqualizer.mEqualizer.usePreset((short) (position - 1));
        }
        // For custom, the saved levels go to the effect first; then each slider is set from the
        // level the effect actually reports, as that level minus minLevel.
        for (short i = 0; i < bands.length; i++) {
            if (position == 0) {
                LoadEqualizer.mEqualizer.setBandLevel(i, (short) LoadEqualizer.seekbarpos[i]);
            }
            bands[i].setProgress(LoadEqualizer.mEqualizer.getBandLevel(i) - minLevel);
        }
    }

    /**
     * Base listener classes with empty callbacks, so the listeners above override only the one
     * callback they use.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private abstract static class SpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
