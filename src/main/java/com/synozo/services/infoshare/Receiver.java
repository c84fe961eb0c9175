/*
 * Handles incoming infoshare broadcasts by parsing their text extra and passing the result to
 * Controller. A message starting with REQUEST=t= is a request for a type, optionally followed by
 * the requester's package. Any other message must be exactly type=t=data, and it is merged into
 * local storage.
 */
package com.synozo.services.infoshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Receiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String message = intent.getStringExtra(Intent.EXTRA_TEXT);

        if(message == null || message.isEmpty()) return;

        Log.d(Constants.LOG_TAG, "Received: " + message);

        String[] separated;
        String dataType;


        //Request - проверка на запрос
        if(message.startsWith(Constants.REQUESTKEY+Constants.TYPESEPARATOR))
        {
            // The separators contain no regex metacharacters, so split matches them literally;
            // trailing empty parts are dropped, so REQUEST=t= alone yields one part and is
            // rejected.
            separated = message.split(Constants.TYPESEPARATOR);
            if(separated.length == 2)
            {
                dataType = separated[1];
                Log.d(Constants.LOG_TAG, "Received request. Type: " + dataType);
                Controller.OnRequestReceived(context, dataType, null);
                return;
            }
            else if(separated.length == 3)
            {
                //Проверка request на принадлежность
                if(separated[2] != null && separated[2].equals(context.getApplicationInfo().packageName))
                {
                    Log.d(Constants.LOG_TAG, "Received self request.");
                    return;
                }
                Controller.OnRequestReceived(context, separated[1], separated[2]);
                return;
            }
            else
            {
                Log.d(Constants.LOG_TAG, "Received incorrect request.");
                return;
            }

        }

        //Data - получение данных
        separated = message.split(Constants.TYPESEPARATOR);
        // Data containing TYPESEPARATOR splits into more than two parts and is rejected;
        // coins=t=a=d=b passes as type coins with entries a=d=b.
        if(separated.length == 2 && !separated[0].isEmpty() && !separated[1].isEmpty())
        {
            Log.d(Constants.LOG_TAG, "Received data. Type: " + separated[0] + " Data: " + separated[1]);
            Controller.OnDataReceived(context, separated[0], separated[1]);
        }
        else
        {
            Log.d(Constants.LOG_TAG, "Received wrong data. Data: " + message);
        }
    }
}
