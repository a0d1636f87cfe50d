/*
 * Runs one pass that returns guzheng keys to rest, reading and writing GuzhengView's shared arrays
 * and fields directly. For each key from currentNumberKey to numberKeyboards, a key flagged in
 * checkCurrentNumberKey gets its vibration updated and its sound played. An unflagged key that
 * still vibrates gets reset. The pass reposts itself on the view's handler while any key changed.
 */
package com.zalveren.dantranh.guzhengsymbol;

//Phim trở về trạng thái dây đàn khi chưa tác động điều khiển được thực hiện ở trong Runnable này
public class RunnableDefaultKeyboardGuzheng implements Runnable {
    private GuzhengView guzhengView;
    RunnableDefaultKeyboardGuzheng(GuzhengView guzhengView) {
        this.guzhengView = guzhengView;
    }
    @Override
    public void run() {
        // Stays true only if no key changed in this pass, and that ends the repost chain below.
        boolean checkTrueDefault = true;
        // The loop includes numberKeyboards itself, so every array indexed here needs at least
        // numberKeyboards + 1 slots.
        for (int i = guzhengView.currentNumberKey; i <= guzhengView.numberKeyboards; i++) {
            guzhengView.listCheckVibrated[i] = false;
            if(guzhengView.checkCurrentNumberKey[i]){
                guzhengView.setValueVibrationKey(i, guzhengView.listCurrentNumberKey[i]);
                guzhengView.createValueRect(i);
                float offsetCheck = guzhengView.listCurrentNumberKey[i] - guzhengView.listOffsetVolumeKey[i];
                if(guzhengView.listCheckInputFile[i]){
                    if(guzhengView.isCheckTrue() && offsetCheck > 0){
                        if(!guzhengView.listCheckNumberKey[i]){
                            if(guzhengView.listNumberKey[i] > guzhengView.listCurrentNumberKey[i]){
                                guzhengView.listCheckNumberKey[i] = true;
                            }else{
                                guzhengView.listNumberKey[i] = guzhengView.listCurrentNumberKey[i];
                            }
                        }
                    }

                }else{
                    if(guzhengView.isCheckTrue()){
                        if(offsetCheck > 0){
                            // For a positive offset, the value falls from 15 as the offset grows.
                            // For example, offsetCheck 50 over a span of 100 gives 15 - 5 = 10.
                            guzhengView.valueOffsetKey = (int) (15 - (offsetCheck * 10.0F) / (guzhengView.rectKeyboard.bottom - 56 - 4 - guzhengView.listOffsetVolumeKey[i]));
                        }else{
                            // For a zero or negative offset, the value rises from 15. For example,
                            // offsetCheck -20 with listOffsetVolumeKey 240 gives 15 + 300/60 = 20.
                            guzhengView.valueOffsetKey = (int) ((-offsetCheck * 15.0F) / (guzhengView.listOffsetVolumeKey[i] - 180) + 15.0F);
                        }
                        // Clamped to 5..30, which bounds the delay below to between offsetValue/30
                        // and offsetValue/5.
                        if (guzhengView.valueOffsetKey < 5) {
                            guzhengView.valueOffsetKey = 5;
                        }
                        if (guzhengView.valueOffsetKey > 30) {
                            guzhengView.valueOffsetKey = 30;
                        }
                    }else{
                        guzhengView.valueOffsetKey = 15;
                    }
                }
                guzhengView.setSoundPoolGuzheng(i);
                checkTrueDefault = false;
            }else{
                if (guzhengView.listVibrationKey[i] > 0) {
                    guzhengView.resetKeyVibrations(i);
                    guzhengView.createValueRect(i);
                    checkTrueDefault = false;
                }
            }
        }
        if(guzhengView.checkIsDrawDefaultKey){
            // Uses the valueOffsetKey set by the last key in this pass, or the value left from an
            // earlier pass if no key set it.
            guzhengView.timeDelayDefaultKey = (long) (guzhengView.offsetValue / guzhengView.valueOffsetKey);
            if(!checkTrueDefault){
                guzhengView.handlerReturnDefaultKeyboardGZ.postDelayed(guzhengView.runnableReturnDefaultKeyboardGZ, guzhengView.timeDelayDefaultKey);
            }else{
                guzhengView.checkIsDrawDefaultKey = false;
            }
        }
    }
}
