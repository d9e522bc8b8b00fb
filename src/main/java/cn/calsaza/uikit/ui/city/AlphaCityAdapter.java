/*
 * Binds a list of cities to rows that show each city's name, and reports a row click to one
 * optional listener. refresh copies the given cities into the adapter's own list and asks the
 * RecyclerView to rebind every row. onCreateViewHolder inflates a row and caches its name TextView
 * in the holder. onBindViewHolder fills that TextView from the city at the position and sets the
 * click handler.
 */
package cn.calsaza.uikit.ui.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.nativeui.server.resp.SiteCityResp;
import cn.calsaza.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Nested list of one letter group's cities, shown by name.
 */
public class AlphaCityAdapter extends RecyclerView.Adapter<AlphaCityAdapter.AlphaCityHolder> {

    /**
     * The adapter's own copy. Only refresh clears and refills it, so later changes to the caller's
     * list stay hidden until the next refresh.
     */
    private final List<SiteCityResp> mCityList = new ArrayList<>();
    private final Context mContext;
    private OnClickAlphaCityListener mListener;

    public AlphaCityAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public AlphaCityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_alpha_city, parent, false);
        return new AlphaCityHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AlphaCityHolder holder, int position) {
        final SiteCityResp city = mCityList.get(position);
        holder.nameTV.setText(city.getName());
        // Position and city are captured at bind time and stay current because refresh rebinds
        // every row. The listener is read at click time, so one set after binding still gets
        // clicks.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClickAlphaCity(view, position, city);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    public void refresh(List<SiteCityResp> cityList) {
        mCityList.clear();
        mCityList.addAll(cityList);
        notifyDataSetChanged();
    }

    public void setOnAlphaCityListener(OnClickAlphaCityListener listener) {
        mListener = listener;
    }

    static class AlphaCityHolder extends RecyclerView.ViewHolder {
        private final TextView nameTV;

        AlphaCityHolder(@NonNull View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.tv_city_name);
        }
    }

    public interface OnClickAlphaCityListener {
        void onClickAlphaCity(View itemView, int position, SiteCityResp city);
    }
}
