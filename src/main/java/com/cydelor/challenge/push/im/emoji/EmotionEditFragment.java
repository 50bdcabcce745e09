/*
 * Builds the chat input bar and passes every user action to an OnEditFragmentListener, which must
 * be set before the view receives touches. Emoji buttons insert text at the cursor, and the send
 * button hands over non-blank text and clears the field. Holding the record button drives a
 * RecordManager. Going down starts the recording and a once-a-second tick on the main thread,
 * moving far enough up flags the take as cancelled, and lifting or cancelling the touch ends it.
 * The tick also stops the recording at MAX_TIME, and endRecord then reports a finished file, a
 * cancel or an error.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.push.im.record.RecordManager;

import java.io.File;

/**
 * The input bar of the chat page: text with an emoji panel, the photo button, and a button to hold
 * while a voice message is recorded (slide up to cancel).
 */
public class EmotionEditFragment extends BaseFragment {
    /**
     * Each entry is a Unicode code point. Values above 0xFFFF become two-char surrogate pairs
     * through Character.toChars.
     */
    private static final int[] EMOJIS = {0x1F600, 0x1F602, 0x1F60D, 0x1F618, 0x1F622, 0x1F44D, 0x2764, 0x1F389};

    /**
     * The handler is bound to the main looper, so the ticks run on the UI thread where the
     * listener updates views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RecordManager mRecordManager = new RecordManager();
    private OnEditFragmentListener mListener;
    private View mContentView;
    private String mFileTag = "";
    private EditText etInput;
    private LinearLayout llEmoji;
    /**
     * Rewritten on every ACTION_MOVE and read when the recording ends or ticks. Moving back down
     * clears it again.
     */
    private boolean mIsCancel;

    /**
     * While recording: tells the page the time each second, and ends at the longest time.
     */
    private final Runnable mRecordTick = new Runnable() {
        @Override
        public void run() {
            // The time comes from RecordManager's clock, not from counting ticks, so drift between
            // the posts does not change what is shown. On the tick where 30 seconds have passed,
            // the recording is ended instead of reported.
            int time = mRecordManager.getTime();
            if (time >= RecordManager.MAX_TIME) {
                endRecord();
            } else {
                mListener.onRecording(time, mIsCancel);
                // The next tick is scheduled only after this one runs, so removeCallbacks stops
                // the chain.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The page's content: the keyboard is hidden from its window.
     */
    public void bindToContentView(View contentView) {
        mContentView = contentView;
    }

    /**
     * Voice files are named after tag.
     */
    public void setFileTag(String tag) {
        mFileTag = tag;
    }

    public void setListener(OnEditFragmentListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_emotion_edit, container, false);
        etInput = (EditText) root.findViewById(R.id.et_input);
        llEmoji = (LinearLayout) root.findViewById(R.id.ll_emoji);
        for (int emoji : EMOJIS) {
            TextView item = (TextView) inflater.inflate(R.layout.item_emoji, llEmoji, false);
            item.setText(new String(Character.toChars(emoji)));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection start is -1 when the field has no cursor. Clamping it to 0
                    // inserts the emoji at the front instead of throwing.
                    etInput.getText().insert(Math.max(0, etInput.getSelectionStart()), ((TextView) v).getText());
                }
            });
            llEmoji.addView(item);
        }
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch always hides the panel. Returning false lets the EditText still take
                // focus, place its cursor and open the keyboard.
                llEmoji.setVisibility(View.GONE);
                mListener.onEditTextTouch();
                return false;
            }
        });
        root.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etInput.getText().toString();
                // Whitespace-only text is ignored, but accepted text is sent untrimmed. The field
                // is cleared only after onSend has returned.
                if (!TextUtils.isEmpty(text.trim())) {
                    mListener.onSend(text);
                    etInput.setText("");
                }
            }
        });
        root.findViewById(R.id.tv_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel state is read before the keyboard is hidden, so the button toggles the
                // panel: open closes it, closed opens it.
                boolean show = llEmoji.getVisibility() != View.VISIBLE;
                hideKeyboard();
                llEmoji.setVisibility(show ? View.VISIBLE : View.GONE);
                mListener.onEmojiClick();
            }
        });
        root.findViewById(R.id.tv_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onImageClick();
            }
        });
        root.findViewById(R.id.tv_record).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Above the button means cancel.
                        mIsCancel = event.getY() < -v.getHeight();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        endRecord();
                        break;
                }
                // Consuming every event keeps the MOVE, UP and CANCEL events coming to this button
                // after DOWN.
                return true;
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tick is removed so no listener call arrives after the view is gone, and a running
        // take is cancelled so its file is deleted.
        mHandler.removeCallbacks(mRecordTick);
        if (mRecordManager.isRecording()) {
            mRecordManager.cancel();
        }
    }

    private void startRecord() {
        // The flag is reset so a cancel from the previous take does not carry over.
        mIsCancel = false;
        mListener.onRecordCreate();
        if (mRecordManager.start(mFileTag)) {
            mListener.onRecordStart();
            // The first tick comes one second after a successful start. A failed start posts
            // nothing, and endRecord later returns early.
            mHandler.postDelayed(mRecordTick, 1000);
        } else {
            mListener.onRecordFail(RecordManager.ERROR_START);
        }
    }

    private void endRecord() {
        // This guard covers a finger lifted after a failed start, and a lift after the tick has
        // already ended the take at MAX_TIME.
        if (!mRecordManager.isRecording()) {
            return;
        }
        mHandler.removeCallbacks(mRecordTick);
        if (mIsCancel) {
            mRecordManager.cancel();
            mListener.onRecordCanceled();
            return;
        }
        // The duration is read before stop, so the time stop takes is not counted.
        int time = mRecordManager.getTime();
        File file = new File(mRecordManager.stop());
        // A take of 800 ms gives time 0 and is reported as too short even if audio was written. A
        // take of a second or more with an empty file reports no audio. In both cases the file is
        // deleted.
        if (time < 1 || file.length() == 0) {
            file.delete();
            mListener.onRecordFail(time < 1 ? RecordManager.ERROR_TOO_SHORT : RecordManager.ERROR_NO_AUDIO);
        } else {
            mListener.onRecordEnd(time, file.getPath());
        }
    }

    private void hideKeyboard() {
        if (mContentView != null) {
            InputMethodManager manager = (InputMethodManager) mContentView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token of the page content picks the window whose keyboard is hidden.
            // Without bindToContentView, nothing happens.
            manager.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
        }
    }

    /**
     * Closes the keyboard and the emoji panel; true when the panel was open, so that Back has
     * done its work.
     */
    public boolean isInterceptBackPress() {
        // The keyboard is hidden even when the result is false.
        hideKeyboard();
        if (llEmoji != null && llEmoji.getVisibility() == View.VISIBLE) {
            llEmoji.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public interface OnEditFragmentListener {
        void onSend(String text);

        void onImageClick();

        void onEditTextTouch();

        void onEmojiClick();

        /**
         * The finger went down on the record button.
         */
        void onRecordCreate();

        void onRecordStart();

        /**
         * Each second of a recording; isCancel while the finger is above the button.
         */
        void onRecording(int time, boolean isCancel);

        /**
         * One of RecordManager's errors.
         */
        void onRecordFail(int error);

        void onRecordCanceled();

        /**
         * A recording of time seconds in file.
         */
        void onRecordEnd(int time, String file);
    }
}
