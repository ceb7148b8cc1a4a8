/*
 * Shows a short help screen as a vertical list of three illustrated steps and a closing item, and
 * records in preferences that help was opened. Each Slide carries a title, message and drawable
 * id. SlideAdapter shows the step layout for slides with an id and the closing layout for the one
 * marked -1. The Done menu action and gotItClicked both leave through onBackPressed.
 */
package com.midatec.videodownloader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midatec.videodownloader.R;

import java.util.ArrayList;

public class HowToActivity extends BaseActivity {


    private RecyclerView recycler;
    private ArrayList<Slide> slides = new ArrayList<>();


    /**
     * Takes a View so it can serve as a click handler; leaves the screen the same way as the Done
     * action.
     */
    public void gotItClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());

        recycler = findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        getSupportActionBar().setTitle("How to use?");

        // Written as true on every open; apply saves it asynchronously.
        prefs.edit().putBoolean("help_screen_opened",true).apply();


        slides.add(new Slide("Step 1:", "Go to website.", R.drawable.slide1));
        slides.add(new Slide("Step 2:", "Play the video", R.drawable.slide2));
        slides.add(new Slide("Step 3:", "Click the download button", R.drawable.slide3));
        // the last entry without an image shows the closing layout
        slides.add(new Slide("", "", -1));
        recycler.setAdapter(new SlideAdapter(slides));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.how_to_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            onBackPressed();
        }
        // super still runs after Done, so menu items other than Done reach the base handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds one help step; an imageResId of -1 marks the closing slide.
     */
    class Slide {

        private String title;
        private String message;
        private int imageResId;

        public Slide(String title, String message, int imageResId) {
            this.title = title;
            this.message = message;
            this.imageResId = imageResId;
        }

        public String getMessage() {
            return message;
        }

        public int getImageResId() {
            return imageResId;
        }

        public String getTitle() {
            return title;
        }
    }


    private class SlideAdapter extends RecyclerView.Adapter<HowToActivity.SlideAdapter.SlideViewHolder> {

        private ArrayList<Slide> slides;

        public SlideAdapter(ArrayList<Slide> slides) {
            this.slides = slides;
        }

        @Override
        public void onBindViewHolder(HowToActivity.SlideAdapter.SlideViewHolder holder, final int position) {
            final Slide slide = slides.get(position);
            // -1 marks the closing slide: it hides the step layout and shows the bottom layout.
            // Both branches set both visibilities because a recycled holder may still show the
            // other layout.
            if(slide.getImageResId()!=-1) {
                holder.bottomLayout.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.titleText.setText(slide.getTitle());
                holder.messageText.setText(slide.getMessage());
                holder.imageIcon.setImageResource(slide.getImageResId());

            }else{
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);

            }
        }

        @Override
        public int getItemCount() {
            return slides.size();
        }

        @Override
        public HowToActivity.SlideAdapter.SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(HowToActivity.this).inflate(R.layout.how_to_activity_items, parent, false);
            return new HowToActivity.SlideAdapter.SlideViewHolder(v);
        }

        /**
         * Holds both layouts of the item view; binding shows one and hides the other.
         */
        class SlideViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText, messageText;
            public ImageView imageIcon;
            public RelativeLayout topLayout;
            public LinearLayout bottomLayout;

            public SlideViewHolder(View v) {
                super(v);

                topLayout = v.findViewById(R.id.topLayout);
                bottomLayout = v.findViewById(R.id.bottomLayout);
                imageIcon = v.findViewById(R.id.image_icon);
                titleText = v.findViewById(R.id.title_text);
                messageText = v.findViewById(R.id.message_text);
            }
        }
    }

}
