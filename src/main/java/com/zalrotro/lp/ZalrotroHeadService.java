/*
 * Shows a draggable image over other apps from a foreground service, and each start command
 * toggles it between shown and hidden while swapping the foreground notification to match. A quick
 * tap on the image starts SpeechRecognitionService2 and switches to the active drawable.
 * Recognized text comes back as a "SpeechResult2" broadcast. Its token is checked, the text is
 * normalized and looked up through DatabaseAdapter, and the stored type decides whether to open a
 * website, show or call a contact, or launch a stored intent. onCreate builds the view and
 * notifications that onStartCommand and the receiver rely on.
 */
package com.zalrotro.lp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.net.URISyntaxException;

public class ZalrotroHeadService extends Service {

    /**
     * Shared by the touch listener and the window manager: the listener edits x and y in place,
     * then pushes them with updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private ImageView ZalrotroHead;
    /**
     * Event times in milliseconds from ACTION_DOWN and ACTION_UP, used to tell a tap from a long
     * press.
     */
    long fingerOnTime;
    long fingerOffTime;
    long clickTime;
    IntentFilter intentFilter;
    /**
     * Every startForeground call uses this id, so each call replaces the one ongoing notification
     * rather than adding another.
     */
    final int FOREGROUND_CODE = 1;
    final int NOTI_CODE1= 2;
    final int NOTI_CODE2= 3;
    final int NOTI_CODE3= 4;
    Notification foreOffNoti;
    Notification foreOnNoti;
    Notification unknownNoti;
    Notification contactErrorNoti;
    Notification.Builder builder;
    NotificationManager nm;
    Notification executedNoti;
    DatabaseAdapter db;
    /**
     * Last received command, uppercased and with apostrophes replaced by "/".
     */
    String command;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Visibility decides the branch. The first start after onCreate finds the head GONE, so it
     * shows it with the "on" notification; the next start, such as a tap on that notification,
     * hides it. START_NOT_STICKY keeps the system from recreating the service after a kill unless
     * a new start arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Head is on
        if (ZalrotroHead.isShown()) {
            startForeground(FOREGROUND_CODE, foreOffNoti);
            ZalrotroHead.setVisibility(View.GONE);

        // Head is off
        } else if (!ZalrotroHead.isShown()) {
            startForeground(FOREGROUND_CODE, foreOnNoti);
            ZalrotroHead.setVisibility(View.VISIBLE);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent toggleIntent = new Intent(this, ZalrotroHeadService.class);
        // Targets this same service, so tapping either foreground notification delivers
        // onStartCommand and toggles the head.
        PendingIntent togglePendingIntent = PendingIntent.getService(this, 0, toggleIntent, 0);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);

        foreOnNoti = builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Zalrotro head is on")
                .setContentText("Tap to turn it off").setContentIntent(togglePendingIntent).build();
        foreOffNoti = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Zalrotro head is off")
                .setContentText("Tap to turn it on").setContentIntent(togglePendingIntent).build();
        // The three command notifications use auto-cancel, so tapping one dismisses it.
        unknownNoti = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Command received")
                .setContentText("Unknown command").setTicker("Unknown command").setAutoCancel(true).build();
        executedNoti = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Command received")
                .setContentText("Command executed").setTicker("Command executed").setAutoCancel(true).build();
        contactErrorNoti = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Zalrotro")
                .setContentText("Error").setTicker("Contact doesn't exist").setAutoCancel(true).build();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        ZalrotroHead = new ImageView(this);
        ZalrotroHead.setImageResource(R.drawable.head_off);
        // Hidden until the first start, which toggles it on.
        ZalrotroHead.setVisibility(View.GONE);
        // The adapter is opened and closed around each received command rather than held open.
        db = new DatabaseAdapter(this);

        // Stays registered until onDestroy unregisters it.
        intentFilter = new IntentFilter("SpeechResult2");
        registerReceiver(intentReceiver, intentFilter);

        // TYPE_PHONE lets the view float above other apps, FLAG_NOT_FOCUSABLE leaves key input
        // with the window underneath, and WRAP_CONTENT sizes the window to the image.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        params.x = 0;
        params.y = 0;

        // Added once here; later the code only changes visibility instead of adding and removing
        // the view.
        windowManager.addView(ZalrotroHead, params);
        ZalrotroHead.setOnTouchListener(new View.OnTouchListener() {

            // Window position and raw touch point captured at ACTION_DOWN; moves are measured
            // against these.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private int moveDistanceX;
            private int moveDistanceY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        fingerOnTime = event.getEventTime();
                        return true;

                    case MotionEvent.ACTION_UP:
                        fingerOffTime = event.getEventTime();
                        clickTime = fingerOffTime - fingerOnTime;
                        // A tap must last at most 800 ms without moving the window. Down at 1000
                        // and up at 1500 gives 500, which starts recognition. A wobble below the
                        // drag threshold leaves x and y unchanged, so it still counts as a tap.
                        if (clickTime <= 800 && params.x == initialX && params.y == initialY) {
                            startService(new Intent(getBaseContext(), SpeechRecognitionService2.class));
                            ZalrotroHead.setImageResource(R.drawable.head_on);
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        moveDistanceX = (int) (event.getRawX() - initialTouchX);
                        moveDistanceY = (int) (event.getRawY() - initialTouchY);
                        // Squared distance, so the threshold of 2000 is a radius of about 44.7 px.
                        // A move of 30 by 35 gives 900 + 1225 = 2125, which drags; 30 by 30 gives
                        // 1800, which does not.
                        int distance = Math.abs(moveDistanceX * moveDistanceX) + Math.abs(moveDistanceY * moveDistanceY);
                        if (distance > 2000) {
                            params.x = initialX + moveDistanceX;
                            params.y = initialY + moveDistanceY;
                            windowManager.updateViewLayout(ZalrotroHead, params);
                        }
                        return true;
                }
                // Any other action is left unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the recognition service as well, so no result arrives after the receiver is gone.
        unregisterReceiver(intentReceiver);
        stopService(new Intent(this, SpeechRecognitionService2.class));

        if (ZalrotroHead != null) {
            windowManager.removeView(ZalrotroHead);
            super.onDestroy();
        }
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only SpeechRecognitionService2's broadcasts carry this process's token.
            if (!SpeechRecognitionService.RESULT_TOKEN.equals(intent.getStringExtra("token"))) {
                return;
            }
            // Recognition has finished, so the head goes back to its idle image.
            ZalrotroHead.setImageResource(R.drawable.head_off);
            command = intent.getStringExtra("data").toUpperCase();

            // For example, "DON'T" becomes "DON/T" before the lookup.
            if (command.contains("'")) {
                command = command.replace("'", "/");
            }
            db.open();
            Cursor c = db.getCommand(command);

            // A null cursor means nothing is dispatched, but notifications are still cleared and
            // the foreground notification refreshed below.
            if (c != null) {
                c.moveToFirst();
                // Column 1 holds the type. The cases read column 4 as a website suffix, column 3
                // as a contact URI, and column 2 as an intent URI.
                String type = c.getString(1);

                switch(type) {
                    case "CUSTOM_WEBSITE":
                        String website = "http://www." + c.getString(4);
                        Uri webUri = Uri.parse(website);

                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                        // Starting an activity from a service context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(webIntent);
                        break;

                    case "CUSTOM_SHOW_CONTACT":
                        String contact = c.getString(3);
                        Uri contactUri = Uri.parse(contact);

                        Intent contactIntent = new Intent(Intent.ACTION_VIEW, contactUri);
                        contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(contactIntent);
                        break;

                    case "CUSTOM_CALL_CONTACT":
                        String phone = c.getString(3);
                        Uri phoneUri = Uri.parse(phone);
                        String[] projection = new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

                        // Reads display name and number for the stored contact URI and uses only
                        // the first row's number.
                        Cursor people = getContentResolver().query(phoneUri, projection, null, null, null);
                        try {
                            people.moveToFirst();

                            int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String number = people.getString(indexNumber);
                            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(call);

                        } catch (CursorIndexOutOfBoundsException e) {
                            nm.notify(NOTI_CODE2, contactErrorNoti);
                            if (!ZalrotroHead.isShown()) {
                                startForeground(FOREGROUND_CODE, foreOffNoti);
                            } else {
                                startForeground(FOREGROUND_CODE, foreOnNoti);
                            }
                        }

                        people.close();
                        break;

                    case "CUSTOM_SHORTCUT":
                        Intent shortCut;

                        try {
                            // Flags 0 parse the stored string as a plain intent URI; syntax errors
                            // and missing activities are swallowed.
                            shortCut = Intent.parseUri(c.getString(2), 0);
                            shortCut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(shortCut);

                        } catch (URISyntaxException | ActivityNotFoundException e) {
                            e.getMessage();
                        }
                        break;
                }
                c.close();
            }
            // Clears this app's posted notifications. The startForeground call below then re-posts
            // the ongoing one, keeping its text in step with whether the head is shown.
            nm.cancelAll();
            db.close();

            if (!ZalrotroHead.isShown()) {
                startForeground(FOREGROUND_CODE, foreOffNoti);
            } else {
                startForeground(FOREGROUND_CODE, foreOnNoti);
            }
        }
    };
}
