package com.cydelor.slideplayersdk.param;

public class SPAudioParam extends SPResParam {
    @Override
    public int getResType() {
        // 3 is the audio type in SPResParam's numbering.
        return 3;
    }
}
