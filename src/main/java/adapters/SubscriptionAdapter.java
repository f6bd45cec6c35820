/*
 * Shows subscribed titles in a RecyclerView list, one row per SubscriptionItem, each with a poster
 * loaded by Picasso and the title text. onCreateViewHolder and onBindViewHolder forward to
 * inflateViewHolder and bindSubscription, which also attach the row's listeners. Tapping the
 * poster opens SerieSeasonsActivity for that title. The remove button asks for confirmation,
 * stores the item's index in selectedPosition and calls unsubscribe. unsubscribe sends a Volley
 * GET and, on a "success" reply, deletes the item from the local database, then from the shared
 * items list, then from the view.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import ralledex.com.ralledex.App;
import ralledex.com.ralledex.R;
import ralledex.com.ralledex.activities.SerieSeasonsActivity;
import ralledex.com.ralledex.models.SubscriptionItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class SubscriptionAdapter extends RecyclerView.Adapter{


    int delayMillis = 200;
    int intervalMillis = 100;
    int durationMillis = 300;
    int startIndex = 0;


    Activity activity;

    /**
     * This is the position picked for removal, and -1 means none. It is set when the user confirms
     * and read when the request is built.
     */
    int selectedPosition = -1;

    /**
     * Holds the very list passed to the constructor, so removals made here also change the
     * caller's list, and getItemCount follows its size.
     */
    ArrayList<SubscriptionItem> items;
    private Context context;


    public SubscriptionAdapter(Context context,ArrayList items,
                               Activity activity){
        this.context = context;
        this.items = items;

        this.activity = activity;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the row's poster, title and remove button views, found once per inflated row, plus the
     * item bound last, which the listeners read when they fire rather than the position seen at
     * bind time.
     */
    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        ImageView posterView;
        public final TextView titleView;
        ImageButton removeButton;
        SubscriptionItem item;

        public SubscriptionViewHolder(View view) {
            super(view);
            itemView = view;
            posterView = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.title);

            removeButton = (ImageButton) view.findViewById(R.id.remove_but);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }


    /**
     * Inflates the row without attaching it, because the RecyclerView attaches rows itself.
     */
    public SubscriptionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscription_item_view,
                        parent, false);

        return new SubscriptionViewHolder(view);
    }

    /**
     * Fills a possibly recycled holder for the given position and sets all its listeners anew, so
     * a holder reused for another row acts on its new item.
     */
    public void bindSubscription(final SubscriptionViewHolder holder, int position) {
       holder.item = items.get(position);

        holder.titleView.setText(holder.item.getTitle());

        // The image is fitted to the poster view and center-cropped, with a placeholder until it
        // arrives; an OutOfMemoryError while starting the load is only logged, so binding goes on.
        try {
            Picasso.with(context).load(items.get(position).getImageUrl()).fit()
                    .placeholder(R.drawable.no_icon).centerCrop().into(holder.posterView);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();

        }

        holder.posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle("Unsubscribe");
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                // The title is upper-cased only for the message text; the item keeps its own
                // title.
                alertDialog.setMessage("Do You really want to stop following "+
                        holder.item.getTitle().toUpperCase() + " ?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES UNSUBSCRIBE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {

                                    // The index is looked up again at confirm time because rows
                                    // may have moved or gone since binding; -1 means the item is
                                    // no longer in the list and no request is sent.
                                    selectedPosition = items.indexOf(holder.item);

                                    if(selectedPosition != -1) {
                                        unsubscribe();
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });

                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();
            }
        });


        // A view keeps only one click listener, so this one replaces the empty listener set above.
        holder.posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Picks a random server index, falling back to 1 when out of range
                    String[] sers = new String[]{"7","8","5","10","12","15"};
                    Random r = new Random();
                    // nextInt(6) returns 0 to 5, one index for each of the six entries; for
                    // example 3 picks the fourth entry.
                    int r1 = r.nextInt(6);
                    int r2 = r.nextInt(6);
                    int ii = r.nextInt(6);

                    if(ii >= 0 && ii < sers.length) {

                    }else{
                        ii = 1;
                    }

                    // The seasons screen gets the title as its query, the picked server number
                    // such as "10", and the poster URL.
                    final Intent i = new Intent(activity, SerieSeasonsActivity.class);
                    i.putExtra("query", holder.item.getTitle());
                    i.putExtra("server", sers[ii]);
                    i.putExtra("img_url",holder.item.getImageUrl());
                    activity.startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SubscriptionViewHolder h = (SubscriptionViewHolder) holder;
        bindSubscription(h,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }



    /**
     * Reads the item at selectedPosition, so the caller must set it to a valid index first. The
     * item is captured in s when the request is built, so the reply acts on that item even if
     * selectedPosition changes before it arrives.
     */
    private void unsubscribe(){

        final SubscriptionItem s = items.get(selectedPosition);

        // The guid comes from App's shared preferences, with an empty string when none is stored,
        // and goes into the query as is, while the item's simple name is URL-encoded.
        final String guid = App.getInstance().prefs.getString("guid","");
        String url = App.baseUrl + "/projects/scripts/api/subscribe_by_id.php?guid="
                +guid+"&movie_id="+URLEncoder.encode(s.getSimpleName())+"&action=remove";

        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a body equal to success after trimming surrounding whitespace
                        // counts; any other body shows the retry toast and leaves everything
                        // unchanged.
                        if(response.trim().equals("success")) {
                            Toast.makeText(activity.getBaseContext(), "Subscription removed", Toast.LENGTH_SHORT).show();

                            // Removal looks up the requested item's position when the reply arrives.
                            // The item is deleted from the database first, then from the list,
                            // then the view is notified. An exception stops the later steps and
                            // leaves the list as it is.
                            final int removedPosition = items.indexOf(s);
                            // -1 means the item left the list while the request was pending, so
                            // nothing is removed.
                            if(removedPosition != -1) {

                                try {
                                    SubscriptionItem ss = items.get(removedPosition);
                                    App.getInstance().dbHelper.removeSubscription(ss);
                                    items.remove(removedPosition);
                                    notifyItemRemoved(removedPosition);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            Toast.makeText(activity.getBaseContext(), "An Error occured.Please retry later", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here and only show a toast; the list and the
                // database stay as they were.
                Toast.makeText(activity.getBaseContext(), "An Error occured.Please retry later", Toast.LENGTH_SHORT).show();

            }
        });

        // The request goes to App's shared request queue under this tag string.
        App.getInstance().addToRequestQueue(stringRequest,"MOVIES_FCM_SUBSCRIBE_ADAPTER");

    }


}
