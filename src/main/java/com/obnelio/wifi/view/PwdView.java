/*
 * Collects a four-digit PIN one digit at a time and shows one dot image per digit in this
 * horizontal layout. addDigit appends to firstEntry and then, in setup mode, to secondEntry. On
 * the fourth digit it calls the PwdListener and sets busy, which blocks input until a delayed
 * handler message removes the dots. In verifyMode the digits are compared with correctPassword and
 * dropped; in setup, a match reports the PIN and clears both entries, while a mismatch clears only
 * the second.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;

import java.util.ArrayList;

/**
 * @description 密码输入View
 */
public class PwdView extends LinearLayout {

    /**
     * Set by the caller before input; when true, addDigit runs a single four-digit check instead
     * of the two-entry setup.
     */
    public boolean verifyMode;

    /**
     * PIN compared in verifyMode; String.equals returns false for null, so a null value fails
     * every check.
     */
    public String correctPassword;
    private Context context;
    /**
     * secondEntry starts filling only once firstEntry holds four digits.
     */
    private StringBuilder firstEntry;
    private StringBuilder secondEntry;
    /**
     * Dot images in the order they were added, kept in step with this layout's children so
     * deleteDigit can remove the last one.
     */
    private ArrayList<ImageView> dotViews;

    /**
     * When true, reset also calls onInputStart on the listener.
     */
    private boolean backEnabled;
    private PwdListener listener;

    public interface PwdListener {
        void onFirstInput(String pwd);

        void onPasswordMismatch(String pwd1, String pwd2);

        void onPasswordSet(String pwd);

        void onInputStart();

        void onVerifyResult(boolean result);
    }


    public void setListener(PwdListener listener) {
        this.listener = listener;
    }

    public void setIsBack(boolean enabled) {
        backEnabled = enabled;
    }

    public PwdView(Context context) {
        this(context, null);
    }

    public PwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();

    }

    private void init() {
        setGravity(Gravity.NO_GRAVITY);
        firstEntry = new StringBuilder();
        secondEntry = new StringBuilder();
        dotViews = new ArrayList<ImageView>();
    }

    /**
     * The child-count test blocks a fifth digit while four dots are still shown, and busy blocks
     * input during the delay after a finished entry; a listener must be set before the fourth
     * digit arrives.
     */
    public void addDigit(int number) {
        Logger.log("qgl", "pwdView  add number");
        if (getChildCount() == 4 || busy) {
            return;
        }

        if (verifyMode) {
            if (firstEntry.length() < 4) {
                firstEntry.append(number);
                addDotView();

                Logger.log("qgl", "childCount=" + (getChildCount()));
                Logger.log("qgl", "isExistPwd  length = " + firstEntry.length());

                if (firstEntry.length() == 4) {

                    // The result is reported and the entry dropped at once; the dots stay for one
                    // second, until the handler removes them and clears busy.
                    listener.onVerifyResult(firstEntry.toString().equals(correctPassword));
                    firstEntry.delete(0, firstEntry.length());
                    busy = true;
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            return;
        }

        if (firstEntry.length() < 4) {
            firstEntry.append(number);
            addDotView();
            if (firstEntry.length() == 4) {
                // firstEntry is kept for comparison with the second entry; only the dots are
                // removed, after 500 ms.
                listener.onFirstInput(firstEntry.toString());
                busy = true;
                handler.sendEmptyMessageDelayed(0, 500);
            }

        } else if (secondEntry.length() < 4) {
            secondEntry.append(number);
            addDotView();
            if (secondEntry.length() == 4) {
                busy = true;
                handler.sendEmptyMessageDelayed(0, 500);

                // A mismatch clears only secondEntry, so the next four digits are compared with
                // the same first entry.
                if (firstEntry.toString().equals(secondEntry.toString())) {
                    listener.onPasswordSet(firstEntry.toString());

                    clearEntries();

                } else {
                    listener.onPasswordMismatch(firstEntry.toString(), secondEntry.toString());
                    clearSecondEntry();
                }

            }
        }
    }

    /**
     * Removes the last digit of the entry being typed: firstEntry while it is incomplete and
     * secondEntry is empty, otherwise secondEntry once firstEntry is complete. With nothing to
     * delete it returns before touching the dots.
     */
    public void deleteDigit() {
        if (firstEntry.length() < 4 && secondEntry.length() == 0) {
            if (firstEntry.length() == 0) {
                return;
            }
            firstEntry.deleteCharAt(firstEntry.length() - 1);
        }

        if (firstEntry.length() == 4) {
            if (secondEntry.length() == 0) {
                return;
            }
            secondEntry.deleteCharAt(secondEntry.length() - 1);
        }

        Logger.log("qgl", "imagelist=" + dotViews.size());
        if (dotViews.size() > 0) {
            removeView(dotViews.get(dotViews.size() - 1));
            dotViews.remove(dotViews.get(dotViews.size() - 1));
        }
    }

    /**
     * The first test holds whenever secondEntry is empty, so a complete firstEntry with no second
     * digits is also cleared, returning to the first entry. When second digits exist, firstEntry
     * is complete, so only secondEntry is cleared.
     */
    public void reset() {
        if (firstEntry.length() >= 0 && secondEntry.length() == 0) {
            firstEntry.delete(0, firstEntry.length());
        }
        if (firstEntry.length() == 4 && secondEntry.length() >= 0) {
            secondEntry.delete(0, secondEntry.length());
        }
        dotViews.clear();
        removeAllViews();

        if (backEnabled) {
            listener.onInputStart();
        }
    }

    /**
     * Empties both entries and all dots without calling the listener or changing busy.
     */
    public void clearAll() {
        if (firstEntry != null) {
            firstEntry.delete(0, firstEntry.length());
        }
        if (secondEntry != null) {
            secondEntry.delete(0, secondEntry.length());
        }
        if (dotViews != null) {
            dotViews.clear();
        }
        removeAllViews();
    }

    public void clearSecondEntry() {
        secondEntry.delete(0, secondEntry.length());
    }

    public void clearEntries() {
        firstEntry.delete(0, firstEntry.length());
        secondEntry.delete(0, secondEntry.length());
    }

    private void addDotView() {
        ImageView dotView = new ImageView(context);
        dotView.setImageResource(R.drawable.point_ico_y);
        // The 20 px left margin spaces the dots apart.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = 20;
        dotView.setLayoutParams(params);
        dotViews.add(dotView);
        this.addView(dotView);
    }

    /**
     * Set when an entry reaches four digits and cleared by the handler below.
     */
    private boolean busy;
    /**
     * Removes every dot and lifts busy after the delay given in addDigit; the handler is bound to
     * the looper of the thread that creates the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log("qgl", "handle 清空了");
            removeAllViews();
            dotViews.clear();
            busy = false;
        }
    };


}
