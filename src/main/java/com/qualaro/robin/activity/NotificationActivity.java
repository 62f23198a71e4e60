/*
 * Fetches the store's notifications once in onCreate and lists them, with an empty view shown
 * while the list has no items. After a successful fetch, tapping a row turns that notice's title,
 * type and value into a Property for Navigator.openProperty, with "Notification" as the source.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.Contact;
import com.qualaro.model.Property;
import com.qualaro.robin.adapter.NotificationAdapter;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.Navigator;

import java.util.List;

/**
 * The store's notices (ApiClient.fetchNotifications) in a list; a tap opens the notice's type and
 * value as any other Property would.
 */
public class NotificationActivity extends LocalizationActivity {
    ListView notificationList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        notificationList = findViewById(R.id.notification_listview);
        // The empty view also stays up when the fetch fails, since onError sets no adapter.
        notificationList.setEmptyView(findViewById(R.id.empty_textview));
        ApiClient.fetchNotifications(new ResponseCallback<List>() {
            @Override
            public void onSuccess(List notices) {
                // The untyped list from the callback is used as Contact items. The click listener
                // indexes this same list, so positions match the adapter's rows.
                final List<Contact> items = notices;
                NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this);
                adapter.setNotifications(items);
                notificationList.setAdapter(adapter);
                notificationList.setOnItemClickListener((parent, view, position, id) -> {
                    Contact notice = items.get(position);
                    Property property = new Property();
                    property.setName(notice.getTitle());
                    property.setType(notice.getType());
                    property.setValue(notice.getValue());
                    Navigator.openProperty(NotificationActivity.this, NotificationActivity.this, property, "Notification");
                });
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
