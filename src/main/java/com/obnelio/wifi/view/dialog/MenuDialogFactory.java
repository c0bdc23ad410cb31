/*
 * Builds a MenuDialog whose action list depends on the network's state and type. createMenuDialog
 * fills a shared static map of four menu items once, keyed by ids 0 to 3. It then copies entries
 * into a new list in an order chosen for each case. The title is the display name of the SSID, and
 * a null info returns null instead of a dialog.
 */
package com.obnelio.wifi.view.dialog;

import android.content.Context;
import android.net.NetworkInfo;

import com.swift.free.wifi.update.R;
import com.obnelio.wifi.model.WifiConnectInfo;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.util.WifiStateUtil;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuDialogFactory {

    /**
     * Filled lazily on first use and kept for the life of the class. Titles are resolved with the
     * context of that first call, and later calls reuse those strings.
     */
    private static HashMap<Integer, MenuItem> menuItems;

    public static MenuDialog createMenuDialog(Context context, WifiConnectInfo info) {
        MenuDialog dialog;
        if (info == null) {
            dialog = null;
        } else {

            ArrayList<MenuItem> items = new ArrayList<MenuItem>();
            ZoomyWifiManager zoomyWifiManager = ZoomyWifiManager.getInstance(context);
            // Any exception while choosing items is printed and swallowed. The dialog is still
            // built with the items added so far, which may be none.
            try {
                initMenuItems(context);
                if (info.isCurrent()) {
                    // 当前网络：分享、修改密码（满足条件时）、忘记网络

                    items.add(menuItems.get(3));

                    ZoomyWifiConstant.APCheckResult connectResult = info.checkResult;
                    // 加密网络、未在连接中且未处于已连接状态时才可以修改密码
                    NetworkInfo.State connectState = WifiStateUtil.getState(info.detailedState);
                    // Example: a network with any non-zero security that is not connecting and not
                    // CONNECTED gets modify password. An open network (security 0) or a CONNECTED
                    // one does not. The connecting check uses the SSID joined directly to the
                    // BSSID as its key.
                    if (info.security != 0 && !(zoomyWifiManager.isConnecting(info.ssid + info.bssid)) &&
                            connectState != NetworkInfo.State.CONNECTED) {
                        items.add(menuItems.get(1));
                    }
                    items.add(menuItems.get(2));
                } else {
                    // For a network that is not current, the four connect-only types get connect,
                    // followed by forget when saved. The password types list forget first when
                    // saved.
                    switch (info.wifiType) {
                        case ZOOMY_WIFI:
                            items.add(menuItems.get(0));
                            if (info.isSaved()) {
                                items.add(menuItems.get(2));
                            }
                            break;
                        case AIRPORT_WIFI:
                            items.add(menuItems.get(0));
                            if (info.isSaved()) {
                                items.add(menuItems.get(2));
                            }
                            break;
                        case WIFI_ID_WIFI:
                            items.add(menuItems.get(0));
                            if (info.isSaved()) {
                                items.add(menuItems.get(2));
                            }
                            break;
                        case OPEN_WIFI:
                            items.add(menuItems.get(0));
                            if (info.isSaved()) {
                                items.add(menuItems.get(2));
                            }
                            break;
                        // Rows appear in list order: forget (if saved), share, connect, modify
                        // password.
                        case PASSWORD_WIFI:
                            if (info.isSaved()) {
                                items.add(menuItems.get(2));
                            }
                            items.add(menuItems.get(3));
                            items.add(menuItems.get(0));
                            items.add(menuItems.get(1));
                            break;
                        // Same as PASSWORD_WIFI but without the share item.
                        case DOWNLOAD_PASSWORD_WIFI:
                            if (info.isSaved()) {
                                items.add(menuItems.get(2));
                            }
                            items.add(menuItems.get(0));
                            items.add(menuItems.get(1));
                            break;
                        // Any other type leaves the list empty, but a dialog is still created.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String title = WifiStateUtil.getDisplayName(info.ssid);
            dialog = new MenuDialog(context, title, items, info);
        }
        return dialog;
    }

    /**
     * Each map key equals its item's id, and MenuDialog's click switch relies on that id to pick
     * the action.
     */
    private static void initMenuItems(Context context) {
        if (menuItems == null) {
            menuItems = new HashMap<Integer, MenuItem>();
            MenuItem connect = new MenuItem();
            connect.id = 0;
            connect.iconRes = R.drawable.connect_ico;
            connect.title = context.getResources().getString(R.string.wifi_connect);
            menuItems.put(connect.id, connect);

            MenuItem modifyPwd = new MenuItem();
            modifyPwd.id = 1;
            modifyPwd.iconRes = R.drawable.modify_ico;
            modifyPwd.title = context.getResources().getString(
                    R.string.modify_password);
            menuItems.put(modifyPwd.id, modifyPwd);

            MenuItem forgetNet = new MenuItem();
            forgetNet.id = 2;
            forgetNet.iconRes = R.drawable.forget_ico;
            forgetNet.title = context.getResources().getString(
                    R.string.forget_network);
            menuItems.put(forgetNet.id, forgetNet);

            MenuItem sharePwd = new MenuItem();
            sharePwd.id = 3;
            sharePwd.iconRes = R.drawable.share_small_icon;
            sharePwd.title = context.getResources().getString(R.string.share_in_list);
            menuItems.put(sharePwd.id, sharePwd);

        }
    }

    /**
     * Plain holder. id selects the action in MenuDialog, iconRes is a drawable resource id, and
     * title is the label shown.
     */
    public final static class MenuItem {
        public int id;
        public String title;
        public int iconRes;
    }

}
