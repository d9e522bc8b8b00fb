/*
 * Shows cities grouped under letter headings. Each outer row holds a heading and a nested vertical
 * list that has its own AlphaCityAdapter. CityViewHolder sets up that nested list once per holder,
 * and binding only hands the group's cities to it. A tap on a city in any group is forwarded
 * through the outer listener, which gets the view, the position and the city unchanged.
 */
package cn.calsaza.uikit.ui.city;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.nativeui.server.resp.SiteCityResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.widget.divider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    private final List<AlphaCity> mCityList = new ArrayList<>();
    private final Context mContext;
    private OnClickCityListener mListener;

    CityAdapter(Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_city, parent, false);
        return new CityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        // Binding replaces the inner adapter's contents, so a recycled holder shows the new
        // group's cities.
        AlphaCity alphaCity = mCityList.get(position);
        List<SiteCityResp> subCityList = alphaCity.getAlphaCityList();

        holder.alphaCityAdapter.refresh(subCityList);
        holder.alphaTV.setText(alphaCity.getAlpha());
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed list do not
     * affect the rows until the next refresh.
     */
    public void refresh(List<AlphaCity> alphaCityList) {
        mCityList.clear();
        mCityList.addAll(alphaCityList);
        notifyDataSetChanged();
    }

    void setOnClickCityListener(OnClickCityListener listener) {
        mListener = listener;
    }

    /**
     * A non-static inner class, so it can read mContext and mListener from the adapter.
     */
    class CityViewHolder extends RecyclerView.ViewHolder {
        private final TextView alphaTV;
        private final AlphaCityAdapter alphaCityAdapter;

        CityViewHolder(@NonNull View itemView) {
            super(itemView);
            alphaTV = itemView.findViewById(R.id.tv_alpha);

            RecyclerView alphaCityRecycler = itemView.findViewById(R.id.recycler_alpha_city);
            alphaCityAdapter = new AlphaCityAdapter(mContext);
            // mListener is read when the click happens, so a listener set after holders exist
            // still receives clicks, and while it is null taps are ignored.
            alphaCityAdapter.setOnAlphaCityListener((v, position, city) -> {
                if (mListener != null) {
                    mListener.onClickCity(v, position, city);
                }
            });
            alphaCityRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            // 设置分割线
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Sets the divider thickness to 1 dp, converted to pixels for the screen density.
            paint.setStrokeWidth(DensityUtil.dip2px(mContext, 1.0F));
            paint.setColor(Color.parseColor("#f8f8f8"));
            RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration
                    .Builder(mContext)
                    .paint(paint)
                    .build();
            // The decoration is added in the constructor and not in onBindViewHolder, so rebinding
            // never stacks a second divider.
            alphaCityRecycler.addItemDecoration(itemDecoration);
            alphaCityRecycler.setAdapter(alphaCityAdapter);
        }
    }

    /**
     * Receives the tapped row view, its position within its letter group, and the city it shows.
     */
    interface OnClickCityListener {
        void onClickCity(View itemView, int position, SiteCityResp city);
    }
}
