package com.dallalix.krtcdemo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mic-test level view of dialog_start_mic_test: the HorizontalEnergyView level meter, lit
 * through setWaveData.
 */
public class VoiceLineView extends HorizontalEnergyView {

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
