/*
 * Turns the first two Button children of a layout into a two-way switch: a click selects one
 * button, appends a tick to its label, restores the other's plain label, records checkedIndex (0
 * for left, 1 for right) and notifies the registered listener. The constructor needs rootView to
 * be a ViewGroup holding at least two Buttons and buttonLabels to hold at least two entries.
 * setSelected and reset change the buttons without updating checkedIndex or notifying the
 * listener, and checkedIndex starts at 0.
 */
package com.it.kattamitta.customer.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class CustomSwitch {


    private Button[] buttons;
    private String[] btnLabels;
    public int checkedIndex;
    private String tickCode = "&#x2713;";

    /**
     * Kept so the anonymous click listener can pass this switch, not itself, to the change
     * listeners.
     */
    private CustomSwitch self;

    private List<OnSelectedChangeListener> listeners;

    public CustomSwitch(View rootView, String[] buttonLabels) {
        this.listeners = new ArrayList<OnSelectedChangeListener>();
        this.btnLabels = new String[0];
        this.self = this;


        this.btnLabels = buttonLabels;

        this.buttons = new Button[2];

        int j = 0;
        // Only direct children are scanned and non-Button views are skipped; for children
        // [TextView, Button, Button], the buttons come from child indexes 1 and 2.
        for (int i = 0; i < ((ViewGroup) rootView).getChildCount() && j < 2; i++) {

            View nextChild = ((ViewGroup) rootView).getChildAt(i);
            if (nextChild instanceof Button){
                buttons[j] = (Button) nextChild;
                j++;
            }

        }

        //Common onClick listener for both buttons
        View.OnClickListener toggleListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Button btn = (Button) v;
                // Compared by reference. Any view other than the left button is treated as the
                // right one, and only these two buttons receive this listener.
                if (btn == buttons[0]) { // Left button

                    buttons[0].setSelected(true);
                    buttons[1].setSelected(false);
                    StringBuilder builder = new StringBuilder(btnLabels[0]);
                    builder.append("  \u2713");
                    buttons[0].setText(builder.toString());
                    buttons[1].setText(btnLabels[1]);
                    checkedIndex = 0;

                } else { // Right button

                    buttons[0].setSelected(false);
                    buttons[1].setSelected(true);
                    StringBuilder builder = new StringBuilder(btnLabels[1]);
                    builder.append("  \u2713");
                    buttons[1].setText(builder.toString());
                    buttons[0].setText(btnLabels[0]);
                    checkedIndex = 1;
                }

                for(OnSelectedChangeListener listener : listeners){
                    listener.OnSelectedChange(self);
                }

            }

        };

        buttons[0].setOnClickListener(toggleListener);
        buttons[1].setOnClickListener(toggleListener);

    }

    public interface OnSelectedChangeListener extends EventListener {
        public void OnSelectedChange(CustomSwitch view);
    }

    /**
     * Replaces rather than adds, so only the most recently set listener is notified.
     */
    public void setOnChangeListener(OnSelectedChangeListener listener){
        listeners.clear();
        listeners.add(listener);
    }

    /**
     * Marks and ticks only the given index and leaves the other button's state and label
     * untouched.
     */
    public void setSelected(int index){
        buttons[index].setSelected(true);
        buttons[index].setText(btnLabels[index] + "  \u2713");
    }

    /**
     * The text is not stored in btnLabels, so the next click restores the label given to the
     * constructor.
     */
    public void setTextLeft(String text){
        buttons[0].setText(text);
    }

    public void setTextRight(String text){
        buttons[1].setText(text);
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /**
     * Restores the default state with the right button selected and ticked.
     */
    public void reset(){
        buttons[0].setSelected(false);
        buttons[0].setText(btnLabels[0]);
        buttons[1].setSelected(true);
        buttons[1].setText(btnLabels[1] + "  \u2713");
    }

}
