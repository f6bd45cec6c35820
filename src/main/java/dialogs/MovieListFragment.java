/*
 * Shows the list that setMovies stored as a three-column grid. setMovies has to be called before
 * the view is created, because onCreateView hands that list to the adapter only once.
 */
package dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import adapters.MovieAdapter;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.listeners.MovieClickListener;
import ralledex.com.ralledex.models.Movie;

/**
 * One tab of SearchResultsActivity: the movies it is given, as a grid of MovieAdapter cards. A
 * click goes to the activity, which opens the title.
 */
public class MovieListFragment extends Fragment {

    ArrayList<Movie> movies = new ArrayList<>();

    public void setMovies(ArrayList<Movie> movies) {
        // Keeps a reference to the caller's list, not a copy.
        this.movies = movies;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The activity is cast to MovieClickListener, so a host that does not implement it throws
        // ClassCastException here.
        recyclerView.setAdapter(new MovieAdapter(getActivity(), movies, getActivity(), 0, (MovieClickListener) getActivity()));
        return view;
    }
}
