/*
 * Shows a bottom sheet where the user first picks a server from a spinner and then an episode from
 * that server's grid. The choice is forwarded to whichever player activity opened the sheet.
 * setSources must run first, because setupDialog reads servers, both indexes and host. The spinner
 * listener refills the shared episodes list from the chosen ServerGroup. The grid tap handler
 * chooses the host's playEpisode or selectPart by the host's runtime type, passes selectedServer
 * along, and then closes the sheet. Swiping the sheet hidden also closes it.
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
import android.widget.LinearLayout;
import android.widget.Spinner;

import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.PlayerActivity;
import ralledex.com.ralledex.activities.PlayerActivityAnime;
import ralledex.com.ralledex.activities.PlayerActivityAnimeKiss;
import ralledex.com.ralledex.activities.PlayerActivityBundleSeries;
import ralledex.com.ralledex.activities.PlayerActivityFSeries;
import ralledex.com.ralledex.activities.PlayerActivitySeriesSolarST;
import ralledex.com.ralledex.activities.PlayerActivityWWE;
import ralledex.com.ralledex.activities.PlayerActivityXSeries;
import ralledex.com.ralledex.models.Episode;
import ralledex.com.ralledex.models.ServerGroup;

import java.util.ArrayList;

public class EpisodeSourcesSheet extends BottomSheetDialogFragment {
    ArrayList<ServerGroup> servers;
    Spinner serverSpinner;
    GridView episodeGrid;
    /**
     * Index into servers. A value of -1, or one at or past the end, is reset to 0 in setupDialog.
     */
    int selectedServer = 0;
    /**
     * Index into the current server's episodes; it is marked as checked when the sheet opens.
     */
    int selectedEpisode = 0;
    /**
     * A single list object shared with episodeAdapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps showing it.
     */
    ArrayList<Episode> episodes = new ArrayList<Episode>();
    private ArrayAdapter<Episode> episodeAdapter;
    Activity host;
    /**
     * Only stores the values; nothing is read until setupDialog runs.
     */
    public void setSources(ArrayList<ServerGroup> groups, int serverIndex, int episodeIndex, Activity activity) {
        host = activity;
        servers = groups;
        selectedServer = serverIndex;
        selectedEpisode = episodeIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        try {
            super.setupDialog(dialog, style);
        } catch (Exception e) { e.printStackTrace(); }
        View contentView = View.inflate(getContext(), R.layout.series_botton_sheet_with_sources_anime, null);
        serverSpinner = (android.widget.Spinner) contentView.findViewById(R.id.spinner_servers);
        final LinearLayout linear_layout_episodes = (LinearLayout) contentView.findViewById(R.id.linear_layout_episodes);
        linear_layout_episodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the surrounding row opens the spinner's dropdown, as if the spinner
                // itself had been tapped.
                serverSpinner.performClick();
            }
        });
        // Spinner labels follow the order of servers, so a spinner position is also an index into
        // servers.
        String[] items = new String[servers.size()];
        for (int i = 0; i < servers.size(); i++) {
            items[i] = servers.get(i).name;
        }
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(host, android.R.layout.simple_spinner_dropdown_item, items);
        serverSpinner.setAdapter(adapter);
        // For example, with three servers, an index of 3 or -1 falls back to server 0.
        if (selectedServer != -1 && selectedServer < servers.size()) {
            serverSpinner.setSelection(selectedServer);
        } else {
            selectedServer = 0;
            serverSpinner.setSelection(0);
        }
        // A Spinner usually reports its initial selection once it is laid out, so this also runs
        // at start. It then refills the list with the same server's episodes.
        serverSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // Clears and refills the shared list in place, so the grid shows the chosen
                // server's episodes. selectedServer is updated afterwards and is passed along with
                // the next episode tap.
                episodes.clear();
                episodeAdapter.notifyDataSetChanged();
                episodes.addAll(servers.get(i).episodes);
                episodeAdapter.notifyDataSetChanged();
                selectedServer = i;
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });

        episodeGrid = (GridView) contentView.findViewById(R.id.listview);
        episodeGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedEpisode = position;

                    view.setSelected(true);

                    // The first branch whose type matches wins, so the order only matters where
                    // one listed class extends another. A host that matches none of them just gets
                    // the sheet dismissed.
                    if (host instanceof PlayerActivityAnimeKiss) {
                        ((PlayerActivityAnimeKiss)host).playEpisode(position, selectedServer);
                    } else if (host instanceof PlayerActivityBundleSeries) {
                        ((PlayerActivityBundleSeries)host).playEpisode(position, selectedServer);
                    } else if (host instanceof PlayerActivity) {
                        ((PlayerActivity)host).playEpisode(position, selectedServer);
                    } else if (host instanceof PlayerActivitySeriesSolarST) {
                        ((PlayerActivitySeriesSolarST)host).playEpisode(position, selectedServer);
                    } else if (host instanceof PlayerActivityFSeries) {
                        ((PlayerActivityFSeries)host).playEpisode(position, selectedServer);
                    } else if (host instanceof PlayerActivityXSeries) {
                        ((PlayerActivityXSeries)host).playEpisode(position, selectedServer);
                    } else if (host instanceof PlayerActivityAnime) {
                        ((PlayerActivityAnime)host).playEpisode(position, selectedServer);
                    } else if (host instanceof PlayerActivityWWE) {
                        // this player counts episodes from 1
                        ((PlayerActivityWWE)host).selectPart(position+1);
                    }

                    // Reached only when the call above did not throw.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Fills the list with the initially selected server's episodes before the adapter is
        // built, so the grid opens on them.
        episodes.addAll(servers.get(selectedServer).episodes);

        int gridItem = R.layout.simple_gridview_row_series;
        // PlayerActivityAnime hosts use the plain row layout and every other host uses the series
        // row. Both branches build the same kind of adapter over episodes.
        if (host instanceof PlayerActivityAnime) {
            gridItem = R.layout.simple_gridview_row;
            episodeAdapter = new android.widget.ArrayAdapter<Episode>(getActivity(), gridItem, R.id.rowTextView, episodes);
        } else {
            episodeAdapter = new android.widget.ArrayAdapter<Episode>(getActivity(), gridItem, R.id.rowTextView, episodes);
        }
        episodeGrid.setAdapter(episodeAdapter);
        // Single choice mode lets setItemChecked highlight selectedEpisode; setSelection then
        // scrolls to it.
        episodeGrid.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);

        episodeGrid.setItemChecked(selectedEpisode, true);
        episodeGrid.setSelection(selectedEpisode);
        episodeGrid.requestFocus();
        dialog.setContentView(contentView);

        // The content view only has a parent after setContentView, so this has to come after it.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // A 350-pixel peek height. sheetCallback dismisses the sheet once it is swiped hidden.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setPeekHeight(350);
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
