/*
 * Shows candidate locations, each with a name and an address, and marks one row with a check tag.
 * refresh fills the map and checks the first location. refreshSearch fills the map and leaves
 * every row unchecked. A tap on a row moves the check to that location through refreshSelect, asks
 * for every row to be redrawn, and then reports the location to the listener.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.post.location.Location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SendLocationAdapter extends RecyclerView.Adapter<SendLocationAdapter.LocationHolder> {

    private final Context mContext;
    /**
     * LinkedHashMap keeps keys in the order they were put, so row positions follow the list order.
     * Equal locations collapse into one row.
     */
    private final Map<Location, Boolean> mLocationMap = new LinkedHashMap<>();
    private OnClickItemListener mListener;

    public SendLocationAdapter(Context context) {
        // Keeps the application context, so the adapter does not hold on to the context it was
        // given.
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public LocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_send_location, parent, false);
        return new LocationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationHolder holder, int position) {
        // Copies the keys into a list in map order, so the position picks the same location the
        // row count was based on.
        final Location location = new ArrayList<>(mLocationMap.keySet()).get(position);
        if (location == null) {
            return;
        }

        holder.locationTV.setText(location.getLocationName());
        holder.addressTV.setText(location.getAddress());

        if (mLocationMap.get(location)) {
            holder.selectTagIV.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so the text stays in place whether
            // a row is checked or not.
            holder.selectTagIV.setVisibility(View.INVISIBLE);
        }

        // The listener is rebound on every bind, so a recycled holder selects and reports its
        // current location.
        holder.view.setOnClickListener(v -> {
            refreshSelect(position);
            notifyDataSetChanged();

            if (mListener != null) {
                mListener.onClickItem(location);
            }
        });
    }

    /**
     * Turns off any checked entry, then checks the tapped one. Example: with X checked at position
     * 0, tapping position 3 leaves only the location at position 3 checked. Because put on an
     * existing key keeps its place, no row moves.
     */
    private void refreshSelect(int position) {
        for (Map.Entry<Location, Boolean> entry : mLocationMap.entrySet()) {
            if (entry.getValue()) {
                entry.setValue(false);
            }
        }
        mLocationMap.put(new ArrayList<>(mLocationMap.keySet()).get(position), true);
    }

    @Override
    public int getItemCount() {
        return mLocationMap.size();
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mListener = listener;
    }

    public void refresh(List<Location> locationList) {
        mLocationMap.clear();
        for (Location location : locationList) {
            mLocationMap.put(location, false);
        }
        // select the first location by default
        if (!mLocationMap.isEmpty()) {
            // The first entry is the list's first location. An empty list leaves nothing checked.
            mLocationMap.put(locationList.get(0), true);
        }
        // One full redraw covers both the new rows and the default check.
        notifyDataSetChanged();
    }

    /**
     * Works like refresh but checks nothing, so search results start unchecked until the user taps
     * a row.
     */
    public void refreshSearch(List<Location> locationList) {
        mLocationMap.clear();
        for (Location location : locationList) {
            mLocationMap.put(location, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Called after the check has moved and a redraw has been requested.
     */
    public interface OnClickItemListener {
        void onClickItem(Location location);
    }

    static class LocationHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView locationTV;
        private final TextView addressTV;
        private final ImageView selectTagIV;

        LocationHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            locationTV = view.findViewById(R.id.tv_location);
            addressTV = view.findViewById(R.id.tv_address);
            selectTagIV = view.findViewById(R.id.iv_select_tag);
        }
    }
}
