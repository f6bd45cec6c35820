/*
 * Shows a bottom sheet with a grid of episodes, marks the one now playing, and hands a tapped
 * episode back to the activity that opened it. setEpisodes must run before setupDialog, because
 * setupDialog reads episodes, selectedEpisode and host right away. A null list, or an index
 * outside it, throws there. A tap stores the position, asks the host to play it and closes the
 * sheet. Swiping the sheet hidden also closes it, through sheetCallback.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.OLDPlayerActivityCartoon;
import ralledex.com.ralledex.models.Episode;

import java.util.ArrayList;

public class AnimeEpisodeSheet extends BottomSheetDialogFragment {
    GridView grid;
    TextView playingLabel;
    /**
     * Index into episodes of the episode shown as playing. It is set by setEpisodes and
     * overwritten on each tap.
     */
    int selectedEpisode = 0;
    ArrayList<Episode> episodes;
    private ArrayAdapter<Episode> episodeAdapter;
    /**
     * The tap handler casts this to OLDPlayerActivityCartoon. If the cast fails, the exception is
     * caught and printed before dismiss() is reached, so the sheet stays open.
     */
    Activity host;
    /**
     * Only stores the references; nothing is drawn until setupDialog runs. ind must be a valid
     * index into eps.
     */
    public void setEpisodes(ArrayList<Episode> eps, int ind, Activity act) {
        host = act;
        episodes = eps;
        selectedEpisode = ind;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // An exception from the base setup is printed and swallowed, so the custom content below
        // is still installed.
        try {
            super.setupDialog(dialog, style);
        } catch (Exception e) { e.printStackTrace(); }
        View contentView = View.inflate(getContext(), R.layout.anime_player_bottom_sheet, null);


        grid = (GridView) contentView.findViewById(R.id.listview);

        playingLabel = (TextView) contentView.findViewById(R.id.playing_episode_label);
        // Throws if selectedEpisode is outside the list.
        playingLabel.setText(episodes.get(selectedEpisode).title);

        grid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedEpisode = position;

                    view.setSelected(true);

                    ((OLDPlayerActivityCartoon)host).playEpisode(position);

                    // Reached only when playEpisode returned without throwing.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        int gridItem = R.layout.simple_gridview_row;
        // The ArrayAdapter fills rowTextView in each row with each Episode's toString() text. It
        // works on the episodes list itself, so later changes to that list show after
        // notifyDataSetChanged.
        episodeAdapter = new android.widget.ArrayAdapter<Episode>(getActivity(), gridItem, R.id.rowTextView, episodes);
        grid.setAdapter(episodeAdapter);
        // Single choice mode is what lets setItemChecked mark the playing episode; setSelection
        // then scrolls to it.
        grid.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);

        grid.setItemChecked(selectedEpisode, true);
        grid.setSelection(selectedEpisode);
        grid.requestFocus();
        dialog.setContentView(contentView);

        // The content view only has a parent after setContentView, so the behavior is read after
        // it.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The peek height is 500 pixels, and the callback only reacts when the sheet reaches
        // STATE_HIDDEN.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setPeekHeight(500);
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }
    }

    // Dismisses the dialog once the sheet has been swiped away.
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

}
