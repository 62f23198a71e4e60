/*
 * Binds a list of Contact items into list rows, one inflated template_notification view per row
 * showing the item's title and message. The caller supplies the data through setNotifications,
 * which must run before the list asks for the count, because the field starts unset. Rows are
 * reused: the first pass stores a NotificationViewHolder in the view's tag and later passes read
 * it back, so findViewById runs only once per inflated view.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.Contact;

import java.util.List;

/**
 * List adapter that shows each Contact as a notification row, with its title and message.
 */
public class NotificationAdapter extends BaseAdapter{
    /**
     * Null until setNotifications runs; getCount, getItem and getView all read it directly, so the
     * data must be set before the adapter is attached.
     */
    private List<Contact> notifications;

    private LayoutInflater inflater;
    private Context context;

    public NotificationAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        NotificationViewHolder notificationViewHolder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.template_notification, null);
            notificationViewHolder = new NotificationViewHolder();

            notificationViewHolder.title = convertView.findViewById(R.id.notif_title);
            notificationViewHolder.message = convertView.findViewById(R.id.notif_message);
            convertView.setTag(notificationViewHolder);
        }else{
            notificationViewHolder = (NotificationViewHolder) convertView.getTag();
        }

        Contact notif = notifications.get(i);
        notificationViewHolder.title.setText(notif.getTitle());
        notificationViewHolder.message.setText(notif.getMessage());

        return convertView;
    }

    public void setNotifications(List<Contact> notifications) {
        this.notifications = notifications;
    }

    static class NotificationViewHolder{
        TextView title;
        TextView message;
    }
}
