/*
 * Supplies the fixed side-menu entries, each a label with an icon, to a list view using the
 * menu_items layout.
 */
package co.beltefen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.beltefen.R;

public class MenuAdapter extends BaseAdapter {
    /**
     * Labels and icons are parallel arrays read at the same position, so adding or reordering an
     * entry means changing both in step. The count comes from this array alone.
     */
    String [] menu_name={"History","My Car","Wallet","How It Works","Frequently Asked Questions","About us","Contact us"};
    int [] icons={R.drawable.ic_schedule_black_18dp,R.drawable.ic_directions_car_black_18dp,R.drawable.ic_credit_card_black_18dp,
            R.drawable.work,R.drawable.faq,R.drawable.work,R.drawable.ic_quick_contacts_dialer_black_18dp};
    @Override
    public int getCount() {
        return menu_name.length;
    }

    @Override
    public Object getItem(int potision) {
        // Returns the label string itself, not a model object.
        return menu_name[potision];
    }

    @Override
    public long getItemId(int potision) {
        return potision;
    }

    @Override
    public View getView(int potision, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_items, null);
        }

        TextView menu = (TextView) view.findViewById(R.id.menu_name);
        ImageView imageView=(ImageView)view.findViewById(R.id.menu_image);

        menu.setText(menu_name[potision]);
        imageView.setImageResource(icons[potision]);
        return view;
    }
}
