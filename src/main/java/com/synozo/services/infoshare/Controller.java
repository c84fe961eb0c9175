/*
 * Keeps per-type lists of text entries, shares them with other apps by broadcast and answers their
 * requests. Each type's entries are joined with DATASEPARATOR, cached in a static map and stored
 * in a private file named INFOSHAREFILENAME plus the type. Every public operation first calls
 * ReadSavedData, which loads the type from its file into the map if it is absent. AddData then
 * merges new entries and rewrites the file, while Sender and Receiver carry the
 * TYPESEPARATOR-delimited messages.
 */
package com.synozo.services.infoshare;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Controller
{
    /**
     * Cache keyed by data type; once a key is present it is not reread from its file, so file
     * changes made elsewhere are not seen while the process lives.
     */
    private static Map<String, String> savedDataAsDict = new HashMap<String, String>();


    public static void OnRequestReceived(Context context, String dataType, String toPackage)
    {
        // A request that names this app as the requester is its own and gets no answer.
        if(toPackage != null && toPackage.equals(context.getApplicationInfo().packageName))
            return;

        //Читаем данные
        ReadSavedData(context, dataType);

        //Проверяем, что данные есть
        if(!savedDataAsDict.containsKey(dataType))
        {
            Log("Can not send request response. No data for '" + dataType + "'.");
            return;
        }

        // The reply carries the whole merged value, e.g. type coins with entries a and b gives
        // coins=t=a=d=b, addressed only to toPackage when it is set.
        String data = dataType + Constants.TYPESEPARATOR + savedDataAsDict.get(dataType);

        Log("Send request response. Type: " + dataType + "  Data: " + savedDataAsDict.get(dataType));

        Sender.SendMessage(data, Constants.INFOSHAREACTION, context, Constants.LOG_TAG, toPackage);
    }

    public static void OnDataReceived(Context context, String dataType, String data)
    {
        // Merges the incoming entries into the stored ones and rewrites the file when any entry
        // was new.
        boolean newData = AddData(context, true, dataType, data);

        if(newData)
            Log("Received data are saved. Type: " + dataType + "  Data: " + data);
        else
            Log("Received old data. Type: " + dataType + "  Data: " + data);
    }

    public static void SendData(Activity context, String dataType, String data, String toPackage)
    {
        SendData((Context) context, dataType, data, toPackage);
    }

    public static void SendData(Context context, String dataType, String data, String toPackage)
    {
        //Запишем данные, если они новые
        boolean newData = AddData(context, true, dataType, data);

        // Nothing is broadcast when every entry was already stored, so repeating the same SendData
        // call sends only once.
        if(!newData)
            return;

        //Отправляем данные
        String message = dataType + Constants.TYPESEPARATOR + data;
        Sender.SendMessage(message, Constants.INFOSHAREACTION, context, Constants.LOG_TAG, toPackage);
    }

    public static void SendRequest(Activity context, String dataType)
    {
        SendRequest((Context) context, dataType);
    }

    public static void SendRequest(Context context, String dataType)
    {
        if(context == null)
            return;

        // Format REQUEST=t=type=t=ownPackage; the package lets answering apps address their reply
        // and lets this app's Receiver skip its own request. It is sent with no target package, so
        // every receiver of the action gets it.
        String message = Constants.REQUESTKEY + Constants.TYPESEPARATOR + dataType + Constants.TYPESEPARATOR + context.getApplicationInfo().packageName;
        Sender.SendMessage(message, Constants.INFOSHAREACTION, context, Constants.LOG_TAG, null);
    }

    public static String[] GetData(Activity context, String dataType)
    {
        return GetData((Context) context, dataType);
    }

    public static String[] GetData(Context context, String dataType)
    {
        if(context == null || dataType == null || dataType.isEmpty())
            return null;

        //Читаем сохраненные данные
        ReadSavedData(context, dataType);

        //Проверяем, что данные есть
        if(savedDataAsDict.isEmpty() || !savedDataAsDict.containsKey(dataType))
            return null;

        String data = savedDataAsDict.get(dataType);

        if(data == null || data.isEmpty())
            return null;

        // A stored value a=d=b becomes the array [a, b].
        return data.split(Constants.DATASEPARATOR);
    }

    public static void CleanData(Activity context, String dataType)
    {
        CleanData((Context) context, dataType);
    }

    public static void CleanData(Context context, String dataType)
    {
        if(context == null || dataType == null || dataType.isEmpty())
            return;

        //Читаем сохраненные данные
        ReadSavedData(context, dataType);

        //Проверяем, что данные есть
        if(savedDataAsDict.isEmpty() || !savedDataAsDict.containsKey(dataType))
            return;

        // Both the cache entry and the file are removed, so a later ReadSavedData finds nothing to
        // load.
        savedDataAsDict.remove(dataType);
        FileWorker.DeleteFile(context, Constants.INFOSHAREFILENAME + dataType);
    }




    //Вспомогательные
    private static void Log(String message)
    {
        Log.d(Constants.LOG_TAG, message);
    }

    /**
     * Loads a type into the cache only when it is absent; an empty or missing file leaves the key
     * absent, which callers treat as no data.
     */
    private static void ReadSavedData(Context context, String dataType)
    {
        if(dataType == null || dataType.isEmpty())
            return;

        //Если в словаре уже есть нужные данные, то выходим
        if(savedDataAsDict.containsKey(dataType))
        {
            Log("ReadSavedData: stopped. Key is in the dictionary.");
            return;
        }

        //Читаем данные из файла
        String data = FileWorker.ReadFromFile(context, Constants.INFOSHAREFILENAME + dataType);

        if(data.isEmpty())
        {
            Log(" '" + Constants.INFOSHAREFILENAME + dataType + "' file is empty or not exist.");
            return;
        }

        Log("Reading file '" + Constants.INFOSHAREFILENAME + dataType + "'. Data: " + data);

        //Запись данных в словарь
        savedDataAsDict.put(dataType, data);
    }

    private static void SaveDataToFile(Context context, String dataType)
    {
        // Overwrites the file with the full merged value for the type.
        FileWorker.WriteToFile(context, savedDataAsDict.get(dataType), Constants.INFOSHAREFILENAME + dataType);
        Log("File path: " + context.getFileStreamPath(Constants.INFOSHAREFILENAME + dataType) + "  Filename: " + Constants.INFOSHAREFILENAME + dataType);
    }

    /**
     * Returns true when anything new was stored. Example: stored a=d=b and incoming b=d=c skips b
     * and appends c, giving a=d=b=d=c and true; incoming a alone gives false and no write.
     */
    private static boolean AddData(Context context, boolean writeIntoFile, String type, String data)
    {
        //Если параметры пришли некорректные, то выходим из метода
        if(type == null || type.isEmpty() || data == null || data.isEmpty())
            return false;

        //Считываем данные
        ReadSavedData(context, type);

        //Проверка на необходимость записи данных
        boolean addRecord = false;

        if(!savedDataAsDict.containsKey(type))
        {
            //Если нет записи, то создаем ее
            savedDataAsDict.put(type, data);
            addRecord = true;

            if(writeIntoFile)
                SaveDataToFile(context, type);
        }
        else
        {
            //Пополняем данные
            String oldData = savedDataAsDict.get(type);
            // Each incoming entry is compared against this list of entries that were stored before
            // the call.
            List<String> oldEntries = Arrays.asList(oldData.split(Constants.DATASEPARATOR));
            String[] newData = data.split(Constants.DATASEPARATOR);
            StringBuilder dataToStore = new StringBuilder(oldData);

            for(String tmp : newData)
            {
                // Empty pieces, such as those from a leading or doubled separator, are skipped.
                if(tmp == null || tmp.isEmpty())
                    continue;

                if(oldEntries.contains(tmp)) //Если такая запись уже есть, то не записываем ее
                    continue;

                addRecord = true;
                dataToStore.append(Constants.DATASEPARATOR).append(tmp);
            }

            if(addRecord) //Если есть новые данные, то записываем их
            {
                savedDataAsDict.put(type, dataToStore.toString());
                if(writeIntoFile)
                    SaveDataToFile(context, type);
            }
            else
            {
                Log("Try to add old data. Type: " + type + "  Data: " + data);
                return false;
            }
        }

        if(addRecord)
            Log((writeIntoFile ? "Adding is complete. Saving file. " : "Adding is complete. No saving file. ") +  "Type: " + type + "  Data: " + data);

        return true;
    }
}
