/*
 * An ArrayAdapter for coin packages that tracks one selected position. It keeps every row layout
 * it inflates, each tagged with the position it currently shows, so a click can restyle all
 * created rows at once. Binding the selected row reports its package id through onAutoSelect; a
 * tap reports through onClick and moves the selection.
 */
package app.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravatia.sifresizbegeni.R;

import java.util.ArrayList;

public class PackageAdapter extends ArrayAdapter<PackageItem> {

    private final ArrayList<PackageItem> items;
    private final LayoutInflater inflater;
    private final PackageListener listener;
    private final Context context;
    /**
     * Grows by one per newly inflated row and never shrinks; recycled views are already in it.
     */
    private final ArrayList<ConstraintLayout> rows;
    // The third row starts out selected
    private int selected = 2;

    public PackageAdapter(Context mainActivityContext, ArrayList<PackageItem> items, PackageListener listener) {
        super(mainActivityContext, 0, items);
        context = mainActivityContext;
        this.items = items;
        inflater = LayoutInflater.from(mainActivityContext);
        this.listener = listener;
        rows = new ArrayList<>();
    }

    @Override
    public PackageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode; PackageItem does not override it, so ids follow object
        // identity.
        return items.get(position).hashCode();
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "UseCompatLoadingForDrawables", "ResourceType"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_packages, null);
            holder.coinText = convertView.findViewById(R.id.coin_text);
            holder.coinPrice = convertView.findViewById(R.id.coin_price);
            holder.layout = convertView.findViewById(R.id.main_layout);
            holder.coinImage = convertView.findViewById(R.id.coin_image);
            rows.add(holder.layout);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // A recycled row is bound anew, and knows the position it now shows.
        holder.layout.setTag(R.id.main_layout, position);
        PackageItem item = items.get(position);
        // Ad rows hide the coin views and drop the border and click handler.
        if (item.isAdItem()) {
            holder.adsFrame = convertView.findViewById(R.id.ads_frame_layout);
            bindAdFrame(holder.adsFrame);
            holder.coinText.setVisibility(View.GONE);
            holder.coinPrice.setVisibility(View.GONE);
            holder.coinImage.setVisibility(View.GONE);
            holder.layout.setBackground(null);
            holder.layout.setOnClickListener(null);
        } else {
            holder.coinText.setVisibility(View.VISIBLE);
            holder.coinPrice.setVisibility(View.VISIBLE);
            holder.coinImage.setVisibility(View.VISIBLE);
            holder.coinText.setText(item.getCoinText());
            holder.coinPrice.setText(item.getPrice());
            // The border is reset on each bind, so a recycled row that last showed the selection
            // loses it unless it is at the selected position.
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.d_packages_border));
            if (listener != null) {
                holder.layout.setOnClickListener(v -> onPackageClicked(item, position, v));
            }
            // This runs on every bind of the selected row, including rebinds while scrolling, so
            // the listener can receive the same id more than once.
            if (position == selected) {
                if (listener != null) {
                    listener.onAutoSelect(items.get(position).getPackageId());
                }
                holder.layout.setBackground(context.getResources().getDrawable(R.drawable.d_packages_selected));
            }
        }
        return convertView;
    }

    /**
     * Reports the id, moves the selection, then walks every created row by its position tag. Rows
     * whose position is in range and not an ad get the selected or border background; e.g. rows
     * showing 0 to 3 with a click on 1 leave row 1 selected and the rest bordered.
     */
    private void onPackageClicked(PackageItem item, int index, View v) {
        listener.onClick(item.getPackageId());
        selected = index;
        for (int i = 0; i < rows.size(); i++) {
            ConstraintLayout layout = rows.get(i);
            int shown = (int) layout.getTag(R.id.main_layout);
            if (shown < items.size() && !items.get(shown).isAdItem()) {
                layout.setBackground(context.getResources().getDrawable(index == shown ? R.drawable.d_packages_selected : R.drawable.d_packages_border));
            }
        }
    }

    private void bindAdFrame(FrameLayout frame) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Stored in the row's tag so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        private TextView coinText, coinPrice;
        private ConstraintLayout layout;
        private ImageView coinImage;
        private FrameLayout adsFrame;
    }

    /**
     * Both callbacks receive the package id: onAutoSelect when the selected row is bound, onClick
     * when the user taps a row.
     */
    public interface PackageListener {
        void onAutoSelect(String coinValue);
        void onClick(String coinValue);
    }

}
