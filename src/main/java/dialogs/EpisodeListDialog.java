/*
 * Lets EpisodeSourcesSheet build the sheet. Then, only when the host is PlayerPageSeriesHDO, it
 * replaces the episode grid's click handling with one that records the pick, plays it through that
 * player with the selected server and dismisses the sheet.
 */
package dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import ralledex.com.ralledex.activities.PlayerPageSeriesHDO;

/**
 * Episode picker the series players open from their menu: the EpisodeSourcesSheet list of servers
 * and episodes (filled with setSources). A pick plays the episode in the host player and closes
 * the sheet; PlayerPageSeriesHDO, which the parent sheet does not know, is served here.
 */
public class EpisodeListDialog extends EpisodeSourcesSheet {

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Must run first: the parent sets up episodeGrid and its own click listener, which the
        // call below replaces.
        super.setupDialog(dialog, style);
        if (host instanceof PlayerPageSeriesHDO) {
            episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // If playEpisode throws, the stack trace is printed and the sheet stays open,
                    // because dismiss is skipped.
                    try {
                        selectedEpisode = position;
                        view.setSelected(true);
                        ((PlayerPageSeriesHDO) host).playEpisode(position, selectedServer);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
