/*
 * Writes notifications to the notifications table and reads them all back as beans, using the
 * database handle of its parent class.
 */
package com.it.kattamitta.customer.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.it.kattamitta.customer.beans.NotificationsBean;

import java.util.ArrayList;

public class NotificationsRepo extends OrdersDBDAO{

    public NotificationsRepo(Context context){
        super(context);
    }

    public long save(NotificationsBean notificationsBean){
        ContentValues values    =   new ContentValues();
        values.put(DBHelper.NOTIFICATION_TITLE,notificationsBean.getNotificationTitle());
        values.put(DBHelper.NOTIFICATION_MESSAGE,notificationsBean.getNotificationMessage());
        values.put(DBHelper.NOTIFICATION_TIMESTAMP,notificationsBean.getNotificationTime());
        // No id is put in values, so SQLite assigns a new one and REPLACE never finds a clash;
        // each call adds a row and returns its row id.
        return database.insertWithOnConflict(DBHelper.NOTIFICATIONS_TABLE, null, values,SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<NotificationsBean> getNotifications(){
        ArrayList<NotificationsBean> listOfNotificationItems =   new ArrayList<>();
        NotificationsBean notificationItem;
        // There is no ORDER BY, so SQLite returns rows in no guaranteed order; callers that want
        // newest first have to sort.
        String query    =   "SELECT title,message,date_time FROM "+DBHelper.NOTIFICATIONS_TABLE;
        Log.e("query", query);

        try {
            Cursor cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                notificationItem        =   new NotificationsBean();
                // Indexes 0 to 2 follow the column order of the SELECT, not of the table.
                notificationItem.setNotificationTitle(cursor.getString(0));
                notificationItem.setNotificationMessage(cursor.getString(1));
                notificationItem.setNotificationTime(cursor.getString(2));
                listOfNotificationItems.add(notificationItem);
            }
            cursor.close();
        }
        catch (SQLiteException se){
            se.printStackTrace();
        }
        return listOfNotificationItems;
    }
}
