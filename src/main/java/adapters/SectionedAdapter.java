/*
 * Presents a wrapped adapter's rows with header rows inserted, mapping every list position either
 * to a header or to a position in the wrapped adapter. setSections sorts the headers, gives each
 * one its list position and stores them in a SparseArray keyed by that position. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all check that map first; otherwise they delegate to the
 * wrapped adapter with a translated position and a view type shifted by one. Nothing in this class
 * recomputes the headers when the wrapped adapter's items change, so setSections must be called
 * again when they do.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps another RecyclerView adapter and puts a header row (the section layout, its title in the
 * given text view) before the item at each section's first position.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header rows use type 0; the wrapped adapter's types are shifted up by one so that none of
     * them equals it.
     */
    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionResourceId;
    private final int textResourceId;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Keyed by each header's list position (sectionedPosition). SparseArray keeps its keys in
     * ascending order, and sectionedPositionToPosition relies on that when it walks them by index.
     */
    private final SparseArray<Section> sections = new SparseArray<>();

    public SectionedAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
    }

    /** A header titled title, shown before the wrapped adapter's item at firstPosition. */
    public static class Section {
        int firstPosition;
        /**
         * List position of the header, set by setSections: firstPosition plus the number of
         * headers before it.
         */
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    /**
     * Sorts the given array in place by firstPosition, then gives each header a list position: its
     * firstPosition plus the count of earlier headers. Example: firstPositions 3 and 0 sort to 0
     * and 3 and get list positions 0 and 4, so the rows are header, items 0 to 2, header, then
     * item 3 onward. Two sections with the same firstPosition get consecutive positions and show
     * as two headers in a row.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        Arrays.sort(newSections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        int offset = 0;
        for (Section section : newSections) {
            section.sectionedPosition = section.firstPosition + offset;
            // Keys arrive in increasing order after the sort, so append only adds at the end.
            sections.append(section.sectionedPosition, section);
            offset++;
        }
        // The row count and every position mapping may have changed, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /** The wrapped adapter's position of the row at this list position. */
    int sectionedPositionToPosition(int sectionedPosition) {
        // Subtracts one for every header at or before this list position. Example with headers at
        // 0 and 4: position 5 passes both, so it maps to 3; position 3 passes only the first, so
        // it maps to 2. A header position gives no real item, which is why callers test
        // isSectionHeaderPosition first.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public int getItemCount() {
        // Each header adds one row on top of the wrapped adapter's items.
        return baseAdapter.getItemCount() + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view, textResourceId);
        }
        // Removes the +1 that getItemViewType added before asking the wrapped adapter.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position that getItemViewType reported as a header was given a SectionViewHolder by
        // onCreateViewHolder, so the cast below holds.
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }
}
