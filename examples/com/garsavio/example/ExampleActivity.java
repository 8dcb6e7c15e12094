/*
 * Example app under test: one activity with a few ordinary widgets that starts the automation
 * agent, as an instrumented app does. It keeps what its widgets saw, so that a run can be checked.
 */
package com.garsavio.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsavio.android.GarsavioAndroidAutomation;

import java.util.ArrayList;
import java.util.List;

public class ExampleActivity extends Activity {

    public static final String[] ITEMS = {"Red", "Green", "Blue", "Cyan", "Magenta", "Yellow", "Black", "White"};

    public TextView status;
    public Button button;
    public EditText input;
    public CheckBox check;
    public SeekBar seekBar;
    public Spinner spinner;
    public ListView list;
    public Button bottomButton;
    public View pad;
    public final List<String> touches = new ArrayList<>();
    public int clicks = 0;
    public int longClicks = 0;
    public int resets = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GarsavioAndroidAutomation.Start(getApplication());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Ready");
        button = new Button(this);
        button.setText("Press");
        button.setOnClickListener(v -> status.setText("Clicked " + (++clicks)));
        button.setOnLongClickListener(v -> {
            status.setText("Long clicked " + (++longClicks));
            return true;
        });
        input = new EditText(this);
        input.setHint("Type here");
        check = new CheckBox(this);
        check.setText("Check");
        seekBar = new SeekBar(this);
        spinner = new Spinner(this);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ITEMS));
        list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ITEMS));
        pad = new View(this);
        pad.setBackgroundColor(Color.LTGRAY);
        pad.setOnTouchListener((v, event) -> {
            touches.add(MotionEvent.actionToString(event.getActionMasked()) + " " + (int) event.getRawX() + "," + (int) event.getRawY());
            return true;
        });
        bottomButton = new Button(this);
        bottomButton.setText("Bottom");

        layout.addView(status);
        layout.addView(button);
        layout.addView(input);
        layout.addView(check);
        layout.addView(seekBar);
        layout.addView(spinner);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
        layout.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        layout.addView(new Space(this), new LinearLayout.LayoutParams(1, 500));
        layout.addView(bottomButton);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    /**
     * Called by the agent's "invokemethod" action.
     */
    public void ResetStatus() {
        resets++;
        status.setText("Ready");
    }
}
