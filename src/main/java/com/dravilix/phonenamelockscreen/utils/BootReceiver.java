/*
 * Starts LockerService whenever this receiver gets a broadcast; it never checks the intent's
 * action, so any broadcast delivered to it starts the service.
 */
package com.dravilix.phonenamelockscreen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.phonenamelockscreen.services.LockerService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent lockerService = new Intent(context, LockerService.class);
        context.startService(lockerService);
    }
}
