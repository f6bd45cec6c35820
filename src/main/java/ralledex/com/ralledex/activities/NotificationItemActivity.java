/*
 * Reads a Movie from the intent and fills the poster, title and plot views from it. The movie is
 * kept in a field so the button can pass the same object on to MovieDetailActivity.
 */
package ralledex.com.ralledex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.models.Movie;

/**
 * The movie a notification is about (extra "movie", from the notification tray or the
 * notifications list): poster, title and plot, and a button that opens the movie's detail screen.
 */
public class NotificationItemActivity extends AppCompatActivity {

    Movie movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_item);
        movie = (Movie) getIntent().getSerializableExtra("movie");
        // Without a movie there is nothing to show; returning here stops the view setup below,
        // which would dereference it.
        if (movie == null) {
            finish();
            return;
        }
        setTitle(movie.getTitle());
        ((TextView) findViewById(R.id.movie_title)).setText(movie.getTitle());
        ((TextView) findViewById(R.id.plot)).setText(movie.getPlot());
        ImageView poster = findViewById(R.id.poster);
        // Names the poster for a shared-element transition with a view of the same transition name
        // in the calling screen.
        poster.setTransitionName("poster");
        try {
            // no_cover shows until the image loads. An exception thrown while starting the load is
            // printed, and the rest of the screen still works.
            Picasso.with(this).load(movie.getImageUrl()).placeholder(R.drawable.no_cover).into(poster);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.watch_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationItemActivity.this, MovieDetailActivity.class);
                intent.putExtra("movie", movie);
                startActivity(intent);
            }
        });
    }
}
