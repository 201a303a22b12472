/*
 * Displays a list of JSON server or route entries as RecyclerView rows. Each row is inflated from
 * server_item. When a row is bound it gets a title and an icon from two string fields of its
 * entry, a selected state, and a click handler that passes the entry to the public listener, which
 * may be set at any time after construction.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import crypto.StringDecryptor;

import helpers.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import tunnel.entclass.vpn.R;

/** Rows of servers or routes: name and icon; a tap hands the row to the listener. */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.Holder> {
    public interface OnServerSelectedListener {
        void onSelected(JSONObject server);
    }

    private final Context context;
    private final JSONObject selected;
    public ArrayList<JSONObject> items;
    public OnServerSelectedListener listener;

    public ServerAdapter(Context context, JSONObject selected, ArrayList<JSONObject> items) {
        this.context = context;
        this.selected = selected;
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            title = v.findViewById(R.id.title);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.server_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        JSONObject item = items.get(position);
        // The field is looked up under the key that StringDecryptor yields; an entry without that
        // field shows an empty title.
        holder.title.setText(item.optString(StringDecryptor.decrypt(""), ""));
        AppUtils.loadIcon(context, holder.icon, item.optString(StringDecryptor.decrypt(""), ""));
        // Compared by reference: a row is marked only when its entry is the very object passed in
        // as selected, not an equal copy.
        holder.itemView.setSelected(item == selected);
        holder.itemView.setOnClickListener(v -> {
            // A click before any listener is set does nothing.
            if (listener != null) listener.onSelected(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
