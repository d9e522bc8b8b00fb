/*
 * Shows chat friends as rows with a round avatar and a name, and keeps at most one row highlighted
 * as selected. refresh fills the map with every friend unselected. A tap on a row calls
 * refreshSelect to move the highlight to that friend, asks for every row to be redrawn, and then
 * hands the friend to the listener. onBindViewHolder finds each row's friend by its position in
 * the map's key order and picks the background color from that friend's flag.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.ChatFriendInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

    /**
     * Keys are the friends and values say whether that row is selected. LinkedHashMap keeps
     * keys in the order they were put, so row positions follow the list order. Equal items
     * collapse into one row.
     */
    private final Map<ChatFriendInfo, Boolean> chatFriendInfoMap = new LinkedHashMap<>();
    private final Context mContext;
    private OnClickItemListener mListener;

    public FriendAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public FriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_friend, parent, false);
        return new FriendHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendHolder holder, int position) {
        // The position indexes the map's keys in their list order.
        final ChatFriendInfo info = new ArrayList<>(chatFriendInfoMap.keySet()).get(position);
        if (info == null) {
            return;
        }

        // Loads the avatar through GlideUtils as a circle at a fixed 46 by 46 size, with
        // img_holder_avatar as the default drawable.
        GlideUtils.loadCircle(mContext,
                info.getAvatar(),
                46,
                46,
                GlideUtils.SCALE_FIT_CENTER,
                R.drawable.img_holder_avatar,
                holder.avatarIV);
        holder.nameTV.setText(info.getName());

        // The click listener is set again on every bind, so a recycled holder reports the friend
        // it now shows rather than the one it showed before.
        holder.view.setOnClickListener(view -> {
            refreshSelect(position);
            // A full redraw is needed because the row that was highlighted before, wherever it
            // sits, must also lose its color.
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onClickItem(info);
            }
        });

        // Both branches set a color, so a recycled row never keeps the highlight of the friend it
        // showed before.
        if (chatFriendInfoMap.get(info)) {
            holder.itemBackgroundLayout.setBackgroundColor(ResourceUtils.getColor(mContext, R.color.color_f5f5f7));
        } else {
            holder.itemBackgroundLayout.setBackgroundColor(ResourceUtils.getColor(mContext, R.color.color_ffffff));
        }

    }

    /**
     * Clears every true flag, then marks the friend at the given position. Example: with friends
     * A, B, C and B selected, tapping position 2 sets B to false and C to true.
     */
    private void refreshSelect(int position) {
        for (Map.Entry<ChatFriendInfo, Boolean> entry : chatFriendInfoMap.entrySet()) {
            if (entry.getValue()) {
                entry.setValue(false);
            }
        }
        // Calling put on an existing key does not move it in a LinkedHashMap, so row positions
        // stay the same after a selection.
        chatFriendInfoMap.put(new ArrayList<>(chatFriendInfoMap.keySet()).get(position), true);
    }

    @Override
    public int getItemCount() {
        return chatFriendInfoMap.size();
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces all rows, with none highlighted. Duplicates collapse, so [A, B, A] gives 2 rows,
     * and getItemCount can be smaller than the list.
     */
    public void refresh(List<ChatFriendInfo> infoList) {
        chatFriendInfoMap.clear();
        for (ChatFriendInfo info : infoList) {
            chatFriendInfoMap.put(info, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per holder so that binding does not search the view tree
     * again.
     */
    static class FriendHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final ImageView avatarIV;
        private final LinearLayout itemBackgroundLayout;
        private final TextView nameTV;

        FriendHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            itemBackgroundLayout = view.findViewById(R.id.layout_item_bg);
            avatarIV = view.findViewById(R.id.iv_avatar);
            nameTV = view.findViewById(R.id.tv_name);
        }
    }

    public interface OnClickItemListener {
        void onClickItem(ChatFriendInfo info);
    }
}
