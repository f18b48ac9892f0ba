/*
 * Builds its layout in code: a result text above a hold-to-talk button. The recognizer comes from
 * ISpeechAssistant's creator; if creating it throws, the reason is shown and the button disabled.
 * Pressing the button starts listening with a fresh ResultListener, releasing it calls onActionUp,
 * and the listener writes recognized text into the result view. The recognizer is destroyed with
 * the fragment.
 */
package com.quaviro.sled.speechassistant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.util.ISpeechAssistant;

import java.util.List;

/**
 * 语音助手页面：按住说话，识别出的文字显示在上方。识别由speech_recognition插件提供，
 * 插件未安装时页面说明原因。
 */
public class SpeechAssistantFragment extends Fragment {
    /**
     * Stays null when creation failed, which onDestroy checks.
     */
    protected ISpeechAssistant speechAssistant;
    protected TextView resultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        resultView = new TextView(getContext());
        Button talkView = new Button(getContext());
        talkView.setText("Hold to talk");
        // Height 0 with weight 1 gives the result text all the height the button leaves.
        root.addView(resultView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(talkView);
        try {
            // Catching Throwable also covers errors, not only exceptions, during creation.
            speechAssistant = ISpeechAssistant.Companion.getCreator().invoke();
        } catch (Throwable e) {
            e.printStackTrace();
            resultView.setText("Speech recognition is not installed: " + e.getMessage());
            talkView.setEnabled(false);
            return root;
        }
        talkView.setOnTouchListener((v, event) -> {
            // Only down and up are handled; other actions, including cancel, reach neither call.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                speechAssistant.startListening(new ResultListener());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                speechAssistant.onActionUp();
            }
            // Returning false leaves the event to the button as well, so its pressed look still
            // works.
            return false;
        });
        return root;
    }

    protected class ResultListener implements ISpeechAssistant.RecognizerListener {
        @Override
        public void onResult(String recognizerResult, List<String> participle, boolean isLast, Object extra) {
            // Results are appended, so text builds up over several calls; onBeginOfSpeech clears
            // it first.
            resultView.append(recognizerResult);
        }

        @Override
        public void onError(String errorMsg) {
            // An error replaces any text shown so far.
            resultView.setText(errorMsg);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
        }

        @Override
        public void onBeginOfSpeech() {
            resultView.setText("");
        }

        @Override
        public void onEndOfSpeech(String audioFilePath) {
        }
    }

    @Override
    public void onDestroy() {
        if (speechAssistant != null) speechAssistant.destroy();
        super.onDestroy();
    }
}
