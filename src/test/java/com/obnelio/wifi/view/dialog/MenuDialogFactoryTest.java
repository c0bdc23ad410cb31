package com.obnelio.wifi.view.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.wifi.model.WifiConnectInfo;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.AccessPoint;
import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogFactoryTest {

    @Test
    public void aSavedPasswordNetworkAlsoOffersForget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("[Share password, Connect, Modify password]", menuOf(activity, false).toString());
        assertEquals("[Forget network, Share password, Connect, Modify password]", menuOf(activity, true).toString());
    }

    private List<String> menuOf(Activity activity, boolean saved) {
        AccessPoint ap = new AccessPoint("\"Office\"", "aa:bb:cc:dd:ee:ff", ZoomyWifiConstant.SECURITY_PSK);
        ap.wifiType = ZoomyWifiConstant.WifiType.PASSWORD_WIFI;
        ap.saved = saved;
        WifiConnectInfo info = WifiConnectInfo.create();
        info.update(ap);
        MenuDialog dialog = MenuDialogFactory.createMenuDialog(activity, info);
        dialog.show();
        assertEquals("Office", ((TextView) dialog.findViewById(R.id.tvMenuTitle)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.lvMenulist);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.tvMenuName);
            names.add(name.getText().toString());
        }
        return names;
    }
}
