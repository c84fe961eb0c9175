/*
 * Puts a message into the text extra of a broadcast intent for the given action and sends it,
 * either to every receiver of that action or only to one package.
 */
package com.synozo.services.infoshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Sender
{
    public static void SendMessage(String message, String infoshareAction, Activity context, String logTag, String toPackage)
    {
        SendMessage(message, infoshareAction, (Context) context, logTag, toPackage);
    }

    public static void SendMessage(String message, String infoshareAction, Context context, String logTag, String toPackage)
    {
        Intent intent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps that are in the stopped
        // state.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(infoshareAction);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // A null or empty toPackage leaves the intent open to every receiver of the action.
        if(toPackage != null && !toPackage.isEmpty())
            intent.setPackage(toPackage);

        context.sendBroadcast(intent);

        Log.d(logTag, "Sent message: " + message);
    }
}
