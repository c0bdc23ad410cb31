/*
 * Shows a titled list of actions for one Wi-Fi network and carries out the chosen one. The
 * constructor stores the title, the item list and the network info, then initView binds a
 * MenuAdapter and a MenuItemClickListener to the list view. The action is chosen by each item's
 * numeric id, not its list position: 0 connects, 1 opens password entry, 2 forgets the network,
 * and 3 opens the password sharing dialog. After any tap the dialog cancels itself and the Wi-Fi
 * manager starts a new scan.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.umeng.analytics.MobclickAgent;
import com.obnelio.wifi.model.WifiConnectInfo;
import com.obnelio.wifi.view.dialog.MenuDialogFactory.MenuItem;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;

public class MenuDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private View contentView;

    private TextView titleView;

    private ListView listView;

    private MenuAdapter adapter;

    private MenuItemClickListener itemClickListener;

    /**
     * Kept by reference with no copy. The adapter and the click listener both index into it by
     * list position, so it must not change while the dialog is shown.
     */
    private ArrayList<MenuItem> items;

    private String title;

    /**
     * The network that every action works on. The click handler reads its fields with no null
     * check, so it must be non-null.
     */
    private WifiConnectInfo info;

    public MenuDialog(Context context, String title, ArrayList<MenuItem> items,
                      WifiConnectInfo info) {
        super(context, R.style.CustomDialog);

        this.context = context;
        this.items = items;
        this.title = title;
        this.info = info;
        initView();
    }

    private void initView() {

        contentView = getLayoutInflater().inflate(R.layout.dialog_menu_list,
                null);

        titleView = (TextView) contentView.findViewById(R.id.tvMenuTitle);
        listView = (ListView) contentView.findViewById(R.id.lvMenulist);

        titleView.setText(title);

        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

        // The listener reads items and info from this enclosing dialog instance; only the context
        // is passed in.
        itemClickListener = new MenuItemClickListener(context);

        listView.setOnItemClickListener(itemClickListener);
        contentView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuDialog.this.dismiss();
            }
        });
        // The superclass method installs the inflated layout as the dialog content.
        super.setContentView(contentView);
    }

    /**
     * Maps items to rows one to one: the count is the list size, and each row id is simply its
     * position.
     */
    public class MenuAdapter extends BaseAdapter {
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled. A new row is inflated only when the list passes in none, and the
            // ViewHolder stored in the tag avoids repeated findViewById calls on reused rows.
            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(context).inflate(
                        R.layout.list_item_menulist, parent, false);
                holder.iconView = (ImageView) view.findViewById(R.id.ivMenuIcon);

                holder.nameView = (TextView) view.findViewById(R.id.tvMenuName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Icon and name are set on every call, whether the row is new or reused, so a reused
            // row never keeps an earlier item's data.
            MenuItem item = items.get(position);
            holder.iconView.setImageResource(item.iconRes);
            holder.nameView.setText(item.title);

            return view;
        }

        public final class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }
    }

    /**
     * Handles a tap by fetching the item at the tapped position and switching on its id, which the
     * factory sets to a value from 0 to 3.
     */
    public class MenuItemClickListener implements AdapterView.OnItemClickListener {

        private Context context;

        public MenuItemClickListener(Context context) {
            this.context = context;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            MenuItem item = items.get(position);
            ZoomyWifiManager zoomyWifiManager = ZoomyWifiManager.getInstance(getContext());
            // An id outside 0 to 3 matches no case. It still reaches the cancel and rescan at the
            // end.
            switch (item.id) {
                case 0:
                    // connect
                    boolean isTry = false;
                    // Four types call connect with an empty password. A saved PASSWORD_WIFI reuses
                    // the stored password, while an unsaved one opens password entry instead.
                    // DOWNLOAD_PASSWORD_WIFI passes info.password to
                    // connectWithDownloadedPassword.
                    switch (info.wifiType) {
                        case ZOOMY_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_ZOOMY_WIFI");
                            isTry = zoomyWifiManager.connect(info.ssid, info.bssid, info.security,"");
                            break;
                        case AIRPORT_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_AIRPORT_WIFI");
                            isTry = zoomyWifiManager.connect(info.ssid, info.bssid, info.security,"");
                            break;
                        case WIFI_ID_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_WIFIID_WIFI");
                            isTry = zoomyWifiManager.connect(info.ssid, info.bssid, info.security,"");
                            break;
                        case OPEN_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_OPEN_WIFI");
                            isTry = zoomyWifiManager.connect(info.ssid, info.bssid, info.security,"");
                            break;
                        case PASSWORD_WIFI:
                            MobclickAgent.onEvent(getContext(),"TRY_CONNECT_PASSWORD_WIFI");
                            if(info.isSaved()) {
                                isTry = zoomyWifiManager.connectWithPassword(info.ssid, info.bssid, info.security, info.password);
                            } else {
                                // Passing a null fragment manager means the password dialog shows
                                // no auto-connect dialog after OK.
                                new PasswordInputDialog(getContext(), info.getAccessPoint(), null).show();
                            }
                            break;
                        case DOWNLOAD_PASSWORD_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_DOWNLOAD_PASSWORD_WIFI");
                            isTry = zoomyWifiManager.connectWithDownloadedPassword(info.ssid, info.bssid, info.security, info.password);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // modify password
                    new PasswordInputDialog(getContext(), info.getAccessPoint(), null).show();
                    break;
                case 2:
                    // forget net
                    if (zoomyWifiManager.forget(info.ssid, info.bssid)) {
                        zoomyWifiManager.startScan();
                    }
                    break;
                case 3:
                    ShavePasswordDialog shavePasswordDialog = new ShavePasswordDialog(getContext(), info.getAccessPoint());
                    // The window size comes from dimension resources and is set before show().
                    // getDimension returns pixels as a float, which the cast truncates.
                    shavePasswordDialog.getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.with),
                            (int) getContext().getResources().getDimension(R.dimen.hight));
                    shavePasswordDialog.show();
                    break;
            }
            // Runs after the chosen action, so any dialog opened above has already been shown.
            // Because this is cancel rather than dismiss, any cancel listener also fires.
            cancel();
            zoomyWifiManager.startScan();
        }
    }


    @Override
    public void onClick(View v) {

    }
}
