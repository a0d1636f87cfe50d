/*
 * Steps each key of a GuzhengView2 from currentNumberKey through numberKeyboards back toward rest.
 * Keys flagged in checkCurrentNumberKey get their vibration value and rect recomputed, a return
 * step valueOffsetKey chosen and their sound set, while unflagged keys that still vibrate are
 * reset. All state lives on the view. While drawing is on and some key was handled, it posts
 * runnableReturnDefaultKeyboardGZ again, otherwise it clears checkIsDrawDefaultKey.
 */
package com.zalveren.dantranh.guzhengsymbol;

public class RunnableDefaultKeyboardGuzheng2 implements Runnable{
	private GuzhengView2 guzhengView;
	
	RunnableDefaultKeyboardGuzheng2(GuzhengView2 guzhengView){
		this.guzhengView= guzhengView;
	}

	@Override
	public void run() {
		boolean checkKeyboardDefault=true;
		
		// The bound is inclusive, so every per-key array needs numberKeyboards + 1 entries.
		for (int i=guzhengView.currentNumberKey;i<=guzhengView.numberKeyboards;i++){
			guzhengView.listCheckVibrated[i]=false;
			
			if (guzhengView.checkCurrentNumberKey[i]){
				 
					guzhengView.setValueVibrationKey(i, guzhengView.listCurrentNumberKey[i]);
					guzhengView.createValueRect(i);

				// Positive o_y means the key sits past its offset volume position.
				float o_y = guzhengView.listCurrentNumberKey[i] - guzhengView.listOffsetVolumeKey[i];
				if ( guzhengView.listCheckInputFile[i]){
						if (guzhengView.isCheckTrue())
						if (o_y > 0) {
							// Track the furthest position reached until the key starts moving back
							if (!guzhengView.listCheckNumberKey[i]) {
								if (guzhengView.listNumberKey[i] > guzhengView.listCurrentNumberKey[i]) {
									guzhengView.listCheckNumberKey[i] = true;
								} else {
									guzhengView.listNumberKey[i] = guzhengView.listCurrentNumberKey[i];
								}
							}
						}
					
				}else{
					if (guzhengView.isCheckTrue())
					 {
						if (o_y > 0) {
							 // The step falls linearly from 15 at o_y 0 to 5 when o_y reaches
							 // rectKeyboard.bottom - 60 - offset.
							 guzhengView.valueOffsetKey = (int) (15 - 10
									* o_y
									/ (guzhengView.rectKeyboard.bottom - 56
											- 4
											- guzhengView.listOffsetVolumeKey[i]));
						} else {
							 // Here the step grows from 15 toward 30 as -o_y nears offset - 180.
							 guzhengView.valueOffsetKey = (int) (15 * (-o_y) / (guzhengView.listOffsetVolumeKey[i] - 180) + 15);
						}
					
						// Keep the return step within [5, 30]
						if (guzhengView.valueOffsetKey < 5)
							guzhengView.valueOffsetKey = 5;
						if (guzhengView.valueOffsetKey > 30)
							guzhengView.valueOffsetKey = 30;
					}
					else{
						// Without isCheckTrue every key returns at the fixed middle step.
						guzhengView.valueOffsetKey = 15;
					}
				}
				guzhengView.setSoundPoolGuzheng(i);

				// Any key still moving keeps the loop alive.
				checkKeyboardDefault=false;
			}else if (guzhengView.listVibrationKey[i] > 0)
			{
				
				guzhengView.resetKeyVibrations(i);
				guzhengView.createValueRect(i);
				
				checkKeyboardDefault=false;
			}
		}
		if (guzhengView.checkIsDrawDefaultKey){
			// For example, offsetValue 300 with step 15 gives a 20 ms delay.
			guzhengView.timeDelayDefaultKey = (long) (guzhengView.offsetValue / guzhengView.valueOffsetKey);
			if (!checkKeyboardDefault)
				guzhengView.handlerReturnDefaultKeyboardGZ.postDelayed(guzhengView.runnableReturnDefaultKeyboardGZ,
						guzhengView.timeDelayDefaultKey);
			else
				guzhengView.checkIsDrawDefaultKey=false;	
		}
	}

}
