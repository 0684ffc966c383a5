/*
 * Adapts an array of preformatted strings to list rows, cutting a date, an approval text, a
 * mileage and a registration number out of each string by searching for fixed labels. getView
 * extracts all four fields first, then inflates list_item or reuses a recycled row whose
 * ViewHolder tag caches the TextViews, and sets their texts. A field whose label is absent, or
 * whose end delimiter is missing, is shown empty.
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

public class CustomListViewAdapter extends ArrayAdapter<String> {

    Context context;

    public CustomListViewAdapter(Context context, int resourceId, String[] objects) {
        super(context, resourceId, objects);
        this.context = context;
    }

    private class ViewHolder {
        TextView txtTitle;
        TextView txtDato;
        TextView txtGodkendt;
        TextView txtKm;
        TextView txtReg;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String rowItem = getItem(position);

        String dato = "";
        // The date runs from after "Dato: " up to the next space, so "Dato: 12-03 Km" gives
        // "12-03". With no space after it, indexOf returns -1, substring throws and the catch
        // falls back to an empty date.
        if (rowItem.contains("Dato: ")) {
            try {
                dato = rowItem.substring(rowItem.indexOf("Dato: ")+6);
                dato = dato.substring(0, dato.indexOf(" ")).trim();
            } catch (Exception ex) {
                dato = "";
            }
        }
        String godkendt = "";
        // Takes the text after the first "-  " up to the next newline; without a following newline
        // it becomes empty.
        if (rowItem.contains("-  ")) {
            try {

                godkendt = rowItem.substring(rowItem.indexOf("-  ")+3);
                godkendt = godkendt.substring(0, godkendt.indexOf("\n")).trim();
            } catch (Exception ex) {
                godkendt = "";
            }
        }
        String km = "";
        if (rowItem.contains("Km-stand: ")) {
            try {
                // 10 is the length of "Km-stand: ", so the value starts right after the label.
                km = rowItem.substring(rowItem.indexOf("Km-stand: ")+10);
                km = km.substring(0, km.indexOf("\n")).trim();
            } catch (Exception ex) {
                km = "";
            }
        }
        String reg = "";
        if (rowItem.contains("Reg. nr:  ")) {
            try {
                // The registration is the whole remainder of the string after the label, with no
                // end delimiter and no trimming.
                reg = rowItem.substring(rowItem.indexOf("Reg. nr:  ")+10);
            } catch (Exception ex) {

            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();

            holder.txtDato = convertView.findViewById(R.id.textview_list_dato);
            holder.txtGodkendt = convertView.findViewById(R.id.textview_list_godkendt);
            holder.txtKm = convertView.findViewById(R.id.textview_list_km);
            holder.txtReg = convertView.findViewById(R.id.textview_list_reg);

            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtDato.setText(dato);
        holder.txtGodkendt.setText(godkendt);
        holder.txtKm.setText(km);
        holder.txtReg.setText(reg);

        return convertView;
    }


}
