/*
 * A RecyclerView adapter for the recent orders list, built from OrderItem rows of three kinds:
 * order, separator and ad placeholder. The caller owns the list and calls refresh after changing
 * it, which redraws every row. Tapping an order row passes its full URL to the UrlClickListener.
 */
package app.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bravatia.sifresizbegeni.R;

import java.util.ArrayList;

public class LastOrderAdapter extends RecyclerView.Adapter<LastOrderAdapter.LastOrderViewHolder> {

    /**
     * The constructor keeps the caller's list reference, so the caller's changes show here after
     * refresh.
     */
    private final ArrayList<OrderItem> items;
    private final LayoutInflater inflater;
    private final UrlClickListener listener;

    public LastOrderAdapter(Context context, ArrayList<OrderItem> items, UrlClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LastOrderViewHolder holder, int position) {
        OrderItem current = items.get(position);
        // Ad and separator rows both clear the click listener, because a recycled holder may still
        // carry one from an order row. A separator hides its four views with INVISIBLE, which
        // keeps their space; an ad row removes three with GONE and shows emptyView.
        if (current.isAd() || current.isSeparator()) {
            holder.layout.setOnClickListener(null);
            if (current.isSeparator()) {
                holder.emojiView.setVisibility(View.INVISIBLE);
                holder.urlView.setVisibility(View.INVISIBLE);
                holder.divider.setVisibility(View.INVISIBLE);
                holder.emptyView.setVisibility(View.INVISIBLE);
            } else {
                holder.emojiView.setVisibility(View.GONE);
                holder.urlView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Every visibility is set again here for the same reason: the holder may last have
            // shown a separator or ad row.
            holder.emojiView.setVisibility(View.VISIBLE);
            holder.urlView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            // Text is the emoji, a space, then the status, e.g. an emoji followed by " done".
            holder.emojiView.setText(current.getEmoji() + " " + current.getStatus());
            holder.urlView.setText(current.getDomain());
            // With a null listener, order rows get no click handler and the list is display-only.
            if (listener != null) {
                holder.layout.setOnClickListener(v -> onItemClicked(current, v));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LastOrderAdapter.LastOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_last_order, parent, false);
        return new LastOrderViewHolder(itemView);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    private void onItemClicked(OrderItem item, View view) {
        // Passes the stored full URL, not the shortened domain shown in the row.
        listener.onUrlSelected(item.getUrl());
    }

    public interface UrlClickListener {
        void onUrlSelected(String url);
    }

    static class LastOrderViewHolder extends RecyclerView.ViewHolder {

        private final TextView emojiView;
        private final TextView urlView;
        private final TextView emptyView;
        private final ConstraintLayout layout;
        private final View divider;

        public LastOrderViewHolder(View itemView) {
            super(itemView);
            emojiView = itemView.findViewById(R.id.post_emoji);
            urlView = itemView.findViewById(R.id.post_url);
            emptyView = itemView.findViewById(R.id.no_data);
            layout = itemView.findViewById(R.id.main_layout);
            divider = itemView.findViewById(R.id.view);
        }

    }

}
