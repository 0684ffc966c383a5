/*
 * Adapts an array of strings that hold marker-delimited registration, make and model fields to
 * rows of list_item_log. getView cuts each field out between its start and end markers, then
 * inflates a row or reuses a recycled one through its cached ViewHolder. It shows make and model
 * joined by a space in one TextView and the registration in another.
 */
package vcam.dk.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vcam.dk.nummerplade.R;

public class CustomListViewAdapterLog extends ArrayAdapter<String> {

    Context context;

    public CustomListViewAdapterLog(Context context, int resourceId, String[] objects) {
        super(context, resourceId, objects);
        this.context = context;
    }

    private class ViewHolder {
        TextView txtReg;
        TextView txtbil;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String rowItem = getItem(position);
        String reg = "";
        String mærke = "";
        String model = "";
        if (rowItem.contains("%%REGstart%%")) {
            try {

                // 12 is the length of "%%REGstart%%". If "%%REGslut%%" does not follow, indexOf
                // returns -1, substring throws and reg falls back to empty.
                reg = rowItem.substring(rowItem.indexOf("%%REGstart%%")+12);
                reg = reg.substring(0, reg.indexOf("%%REGslut%%")).trim();
            } catch (Exception ex) {
                reg = "";
            }
        }


        if (rowItem.contains("%%MARKEStart%%")) {
            try {
                // 14 is the length of "%%MARKEStart%%"; the make ends at "%%MARKESlut%%".
                mærke = rowItem.substring(rowItem.indexOf("%%MARKEStart%%")+14);
                mærke = mærke.substring(0, mærke.indexOf("%%MARKESlut%%")).trim();
            } catch (Exception ex) {
                mærke = "";
            }
        }
        if (rowItem.contains("%%MODELstart%%")) {
            try {
                model = rowItem.substring(rowItem.indexOf("%%MODELstart%%")+14);
                // The model ends at the literal "%%MODELlut%%" as written here, so a string
                // without that exact text yields an empty model.
                model = model.substring(0, model.indexOf("%%MODELlut%%")).trim();
            } catch (Exception ex) {
                model = "";
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_log, null);
            holder = new ViewHolder();

            holder.txtbil = convertView.findViewById(R.id.textview_list_bil);
            holder.txtReg = convertView.findViewById(R.id.textview_list_reg);

            // The tag keeps the holder with the row so that recycled rows need no new lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When make and model are both empty, the row shows a single space.
        holder.txtbil.setText(mærke + " " + model);
        holder.txtReg.setText(reg);

        return convertView;
    }


}
