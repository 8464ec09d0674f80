/*
 * Turns one of two kinds of list into Android list and drop-down rows: server entries held as
 * String arrays, or network entries held as JSONObjects. The constructor picked at compile time
 * sets viewType and data once, and every later method branches on viewType. getView and
 * getDropDownView both delegate to createItemView. That method inflates a new row and fills its
 * text and icon by testing a lowercased or uppercased string against decoded substrings in a fixed
 * order, where the first match wins. getCount, getItem and getPosition read either the raw data
 * list or the ArrayAdapter superclass, depending on the mode.
 */
package app.adapters;

import util.StringDecoder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.master.fastone.vpn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Raw ArrayAdapter, so items are plain Objects and each mode casts them to its own element type.
 */
public class ServerAdapter extends ArrayAdapter {

    /**
     * Same list reference handed to the superclass; in network mode it is cast to List<JSONObject>
     * on every access.
     */
    public Object data;
    public Context context;
    /**
     * Either 1 (server rows) or 0 (network rows). It is final, so one adapter never switches
     * between modes.
     */
    public final int viewType;

    /**
     * Chosen only when the argument's static type is ArrayList. Each element must be a String
     * array whose first entry is the server label.
     */
    public ServerAdapter(Context context, ArrayList servers) {
        super(context, R.layout.server_item, servers);
        this.viewType = 1;
        this.data = servers;
        this.context = context;
    }

    /**
     * Chosen when the argument is typed as List, even if it is an ArrayList at runtime. Elements
     * must be JSONObjects.
     */
    public ServerAdapter(Context context, List networkList) {
        super(context, R.layout.network_item, networkList);
        this.viewType = 0;
        this.data = networkList;
        this.context = context;
    }

    /**
     * Inflates a fresh row on every call and fills it from the item at position. Network mode
     * reads JSON fields; server mode reads element 0 of a String array.
     */
    public View createItemView(int position, ViewGroup parent) {
        String serverName;
        String mccMnm;
        // Starts at 0, and each branch below overwrites it before it is used as a drawable id.
        int flag = 0;
        switch (viewType) {
            case 0:
                // Passing false for attachToRoot lets the list attach the row itself; the parent
                // is used only for layout params.
                View view = LayoutInflater.from(context).inflate(R.layout.network_item, parent, false);
                TextView network_name = view.findViewById(R.id.network_item_name);
                TextView network_info = view.findViewById(R.id.network_item_info);
                ImageView network_icon = view.findViewById(R.id.network_item_icon);
                // Any JSON lookup failure, such as an absent key, lands in the empty catch. The
                // row is then returned with only the fields set before the failure.
                try {
                    // Reads from data directly rather than through getItem, so an out-of-range
                    // position throws IndexOutOfBoundsException outside the per-field handling.
                    JSONObject jsonObject = ((List<JSONObject>) data).get(position);
                    String name = jsonObject.getString(StringDecoder.decode("", ""));
                    // If the name contains the decoded marker, only the text before the first
                    // match of a decoded regex is shown. For example, if that pattern matched a
                    // space, "one two" would show "one". Otherwise the whole field is shown.
                    network_name.setText(name.contains(StringDecoder.decode("", ""))
                            ? jsonObject.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]
                            : jsonObject.getString(StringDecoder.decode("", "")));
                    // Shown unchanged as the second line of the row.
                    String network_provider_mccmnc = jsonObject.getString(StringDecoder.decode("", ""));
                    network_info.setText(network_provider_mccmnc);
                    // Lowercased once so that every substring test below compares against the same
                    // form.
                    mccMnm = jsonObject.getString(StringDecoder.decode("", "")).toLowerCase();
                    // Tests run top to bottom and stop at the first hit. A value containing two
                    // markers therefore gets the icon of the earlier branch, so reordering
                    // branches changes which icon appears.
                    if (mccMnm.contains(StringDecoder.decode("", "")) || mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_data;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_etisalat;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_du;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_operator_c9;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_stc;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_mobily;
                    } else if (mccMnm.contains(StringDecoder.decode("", "")) || mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_operator_c4;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_operator_c5;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_operator_b8;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_dhiraagu;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_lebera;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_operator_ac;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_operator_9c;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_operator_a5;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_starhub;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_imagin;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_whatsapp;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_facebook;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_twitter;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_youtube;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_wechat;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_netflix;
                    } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                        flag = R.drawable.ic_tiktok;
                    } else {
                        // default icon
                        flag = R.drawable.ic_default;
                    }
                    // Reached only when every lookup above succeeded, so a failure leaves the
                    // layout's own icon in place.
                    network_icon.setImageResource(flag);
                } catch (Exception e) {
                }
                // Returned even after a caught exception, so the list always gets a row view.
                return view;
            default:
                // Uses getContext(), the context the superclass stored, rather than the context
                // field. Both hold the constructor argument.
                view = LayoutInflater.from(getContext()).inflate(R.layout.server_item, parent, false);
                TextView server_type = view.findViewById(R.id.server_item_type);
                TextView server_location = view.findViewById(R.id.servers);
                TextView server_name = view.findViewById(R.id.server_item_name);
                ImageView server_flag = view.findViewById(R.id.server_item_icon);
                // Fetched through the superclass, not the getItem override. A non-array item
                // throws ClassCastException, and an empty array throws
                // ArrayIndexOutOfBoundsException; neither is caught here.
                String[] serverCountry = (String[]) super.getItem(position);
                // Uppercased copy used only for matching, while the row title shows the original
                // element unchanged.
                mccMnm = serverCountry[0].toUpperCase();
                // Each branch sets both the flag drawable and the location text, so both stay in
                // step. As with the network chain, the first matching substring decides, so order
                // matters when markers overlap.
                if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_kr;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_de;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_ph;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_nl;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_fr;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_ge;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_cr;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_cl;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_pl;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_ru;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_tr;
                    serverName = StringDecoder.decode("", "");
                } else if (!mccMnm.contains(StringDecoder.decode("", "")) && mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_se;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_it;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_id;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_my;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_th;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_vn;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_hk;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_tw;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_il;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_ke;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_br;
                    serverName = StringDecoder.decode("", "essedWuntlA=\n");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_ca;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_lv;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_au;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_la;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_cz;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_ro;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", "")) || mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_gb;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_bg;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", "")) || mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_sg;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_nf;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_us;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_jp;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_in;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_bd;
                    serverName = StringDecoder.decode("", "");
                } else if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    flag = R.drawable.flag_sa;
                    serverName = StringDecoder.decode("", "");
                } else {
                    // default icon
                    flag = R.drawable.ic_default;
                    // No marker matched, so the generic icon is shown and the app name string
                    // resource is used as the location text.
                    serverName = getContext().getString(R.string.app_name);
                }
                server_location.setText(serverName);
                // Shows the raw first element with its case preserved, not the uppercased copy.
                server_name.setText(serverCountry[0]);
                String type;
                // Decided by its own substring test on the same uppercased value, independently of
                // which flag branch matched.
                if (mccMnm.contains(StringDecoder.decode("", ""))) {
                    type = StringDecoder.decode("", "");
                } else {
                    type = StringDecoder.decode("", "");
                }
                server_type.setText(type);
                // Set last, after all text fields. flag is always assigned by the chain above,
                // either a country drawable or the default.
                server_flag.setImageResource(flag);
                return view;
        }
    }

    /**
     * In network mode the count is the size of the data list; for three JSONObjects it returns 3
     * and valid positions are 0 to 2.
     */
    @Override
    public int getCount() {
        switch (viewType) {
            case 0:
                return ((List<JSONObject>) data).size();
            default:
                // Server mode defers to ArrayAdapter, which counts the list given to super.
                return super.getCount();
        }
    }

    /**
     * Both branches build the same row as getView, so the drop-down and the closed view look
     * identical.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (viewType) {
            case 0:
                return createItemView(position, parent);
            default:
                return createItemView(position, parent);
        }
    }

    @Override
    public Object getItem(int position) {
        // Network mode indexes data directly, so an invalid position throws
        // IndexOutOfBoundsException just as the superclass would.
        switch (viewType) {
            case 0:
                return ((List<JSONObject>) data).get(position);
            default:
                return super.getItem(position);
        }
    }

    @Override
    public int getPosition(Object item) {
        switch (viewType) {
            case 0:
                // The cast throws ClassCastException for a non-null item that is not a JSONObject.
                // A null item passes the cast, and the superclass then looks it up in its list.
                return super.getPosition((JSONObject) item);
            default:
                return super.getPosition(item);
        }
    }

    /**
     * The convertView handed in by the list is not passed on, so every call inflates a new row
     * through createItemView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (viewType) {
            case 0:
                return this.createItemView(position, parent);
            default:
                return createItemView(position, parent);
        }
    }
}
