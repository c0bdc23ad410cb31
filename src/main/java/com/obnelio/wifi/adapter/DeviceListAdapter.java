/*
 * Shows a list of network devices, one row per entry of the list given at construction, with each
 * device's host name and IP address. Rows reuse a view holder stored in the row's tag, and the
 * first row's name gets the localized "your device" text appended.
 */
package com.obnelio.wifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.wifi.bean.DeviceBean;

import java.util.ArrayList;

  public class DeviceListAdapter extends BaseAdapter {
  // 设备列表数据
  private ArrayList<DeviceBean> devices;
  // 上下文
  private Context context;
 
  public DeviceListAdapter(ArrayList<DeviceBean> data, Context c) {
    this.context = c;
    this.devices = data;
  }
 
  @Override
  public int getCount() {
    // Reads the constructor's list directly, so that list must be non-null before the view asks
    // for a count.
    return devices.size();
  }
 
  @Override
  public Object getItem(int position) {
    return getDevice(position);
  }

  public DeviceBean getDevice(int position) {
    return devices.get(position);
  }
 
  @Override
  public long getItemId(int position) {
    return position;
  }
 
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DeviceViewHolder holder;
    // 如果缓存convertView为空，则需要创建View
    if (convertView == null) {
      // 根据自定义的Item布局加载布局
    	holder = new DeviceViewHolder();
        // Inflated without a parent, and only when no recycled view is offered; otherwise the
        // cached holder is reused.
        convertView = View.inflate(context, R.layout.layout_devices_item, null);
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_wifi_name);
        holder.ipText = (TextView) convertView.findViewById(R.id.tv_wifi_ip);
        convertView.setTag(holder);
    } else {
        holder = (DeviceViewHolder) convertView.getTag();
    }
    // Position 0 is labelled as this device: a host name "pixel" shows as "pixel" followed by the
    // yourdevice string.
    if (position==0){
    	holder.nameText.setText(devices.get(position).hostName+context.getResources().getString(R.string.yourdevice));
    }else {
    	holder.nameText.setText(devices.get(position).hostName);
	}
    // The IP text is set on every bind, so a recycled row never shows the previous device's
    // address.
    holder.ipText.setText(devices.get(position).ip);
    return convertView;
  }

    public class DeviceViewHolder {
        public ImageView iconView;
        public TextView nameText;
        public TextView ipText;
    }
}
