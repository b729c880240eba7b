/*
 * Shows the tutorial layout with a ViewPager2 and a long toast asking the user to swipe between
 * pages.
 */
package com.ixrovia.forwardingscheduler;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrovia.forwardingscheduler.ui.main.SliderAdapter;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {

    ViewPager2 VP2;
    ArrayList<ImageView> IVAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        VP2 = findViewById(R.id.vptwo);
        // SliderAdapter is constructed with the same pager it is attached to.
        VP2.setAdapter(new SliderAdapter(VP2));

        Toast.makeText(this, R.string.tutorial_swipe, Toast.LENGTH_LONG).show();
    }
}
