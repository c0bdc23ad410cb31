/*
 * Keeps one shared number keypad whose input widget can be configured for entry or verification.
 * createView inflates a fresh keypad on each call, rebinds the fields to it and gives all twelve
 * keys one click listener that forwards digits to the PwdView. createView must run before
 * setVerifyMode, setPassword, setPwdListener, shakeNumberLine, resetState or clearPassword,
 * because those use the fields it sets. reset resets the PwdView and drops the inflated view, but
 * keeps pwdView and numberLine, so the setters still reach the previous keypad.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;

public class NumberPadView {
    /**
     * Created once when the class loads; getInstance always returns this same object.
     */
    private static NumberPadView instance = new NumberPadView();
    private PwdView pwdView;
    private View numberView;
    private ImageView numberLine;
    private RelativeLayout numberPanel;
    private TextView key1;
    private TextView key2;
    private TextView key3;
    private TextView key4;
    private TextView key5;
    private TextView key6;
    private TextView key7;
    private TextView key8;
    private TextView key9;
    private TextView key0;
    private TextView cancelKey;
    private ImageView deleteKey;
    private static Object lock = new Object();

    private NumberPadView(){

    }

    // 每次调用都返回同一个实例
    public static NumberPadView getInstance() {
        return instance;
    }

    public View createView(){
        // Inflated without a parent from the application context, so the caller must attach the
        // returned view. Each call replaces the references held from any earlier call.
        numberView = View.inflate(AppContext.getContext(), R.layout.numberview, null);
        pwdView = (PwdView) numberView.findViewById(R.id.numberPwd);
        numberLine = (ImageView) numberView.findViewById(R.id.ivNumberLine);
        numberPanel = (RelativeLayout) numberView.findViewById(R.id.rlNumber);
        key0 = (TextView) numberView.findViewById(R.id.tv0);
        key1 = (TextView) numberView.findViewById(R.id.tv1);
        key2 = (TextView) numberView.findViewById(R.id.tv2);
        key3 = (TextView) numberView.findViewById(R.id.tv3);
        key4 = (TextView) numberView.findViewById(R.id.tv4);
        key5 = (TextView) numberView.findViewById(R.id.tv5);
        key6 = (TextView) numberView.findViewById(R.id.tv6);
        key7 = (TextView) numberView.findViewById(R.id.tv7);
        key8 = (TextView) numberView.findViewById(R.id.tv8);
        key9 = (TextView) numberView.findViewById(R.id.tv9);
        cancelKey = (TextView) numberView.findViewById(R.id.tvCancel);
        deleteKey = (ImageView) numberView.findViewById(R.id.tvDel);
        PadKeyListener listener = new PadKeyListener();
        key0.setOnClickListener(listener);
        key1.setOnClickListener(listener);
        key2.setOnClickListener(listener);
        key3.setOnClickListener(listener);
        key4.setOnClickListener(listener);
        key5.setOnClickListener(listener);
        key6.setOnClickListener(listener);
        key7.setOnClickListener(listener);
        key8.setOnClickListener(listener);
        key9.setOnClickListener(listener);
        cancelKey.setOnClickListener(listener);
        deleteKey.setOnClickListener(listener);
        return numberView;
    }

    public void setVerifyMode(boolean verifyMode){
        pwdView.verifyMode = verifyMode;
    }

    public void setPassword(String pwd){
        pwdView.correctPassword = pwd;
    }

    public void setPwdListener(PwdView.PwdListener pwdListener){
        pwdView.setListener(pwdListener);
    }

    public void shakeNumberLine() {
        // Same shake as in LockTopView: with getLeft() = 100 the line passes through 80, 120, 80
        // and 120 and settles back at 100 over 300 ms.
        int startX = numberLine.getLeft();
        ValueAnimator animator = ValueAnimator.ofFloat(startX - 20, startX + 20, startX - 20,
                startX + 20, startX);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                numberLine.setX(value);
            }
        });
        animator.start();
    }

    public void reset(){
        // The null check covers a reset that comes before any createView.
        if(pwdView != null)
            pwdView.reset();
        numberView = null;
    }

    public void resetState(){
        pwdView.clearAll();
    }

    public void clearPassword(){
        pwdView.clearEntries();
    }

    private class PadKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv1:
                    pwdView.addDigit(1);
                    break;
                case R.id.tv2:
                    pwdView.addDigit(2);
                    break;
                case R.id.tv3:
                    pwdView.addDigit(3);
                    break;
                case R.id.tv4:
                    pwdView.addDigit(4);
                    break;
                case R.id.tv5:
                    pwdView.addDigit(5);
                    break;
                case R.id.tv6:
                    pwdView.addDigit(6);
                    break;
                case R.id.tv7:
                    pwdView.addDigit(7);
                    break;
                case R.id.tv8:
                    pwdView.addDigit(8);
                    break;
                case R.id.tv9:
                    pwdView.addDigit(9);
                    break;
                case R.id.tvCancel:
                    // Cancel clears the entry here rather than leaving the screen as the overlay's
                    // own keypad does.
                    pwdView.clearAll();
                    break;
                case R.id.tv0:
                    pwdView.addDigit(0);
                    break;
                case R.id.tvDel:
                    pwdView.deleteDigit();
                    break;
            }
        }
    }
}
