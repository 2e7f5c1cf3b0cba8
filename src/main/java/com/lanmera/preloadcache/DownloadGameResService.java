package com.lanmera.preloadcache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Background service that downloads game resources: the tasks it is started with are queued to
 * its DownloadWorker, which broadcasts their progress and outcome.
 */
public class DownloadGameResService extends Service {

    private static final String EXTRA_TASKS = "extra_download_tasks";

    private DownloadWorker worker;

    /**
     * Queues one download task.
     */
    public static void enqueue(DownloadTask task, Context context) {
        ArrayList<DownloadTask> tasks = new ArrayList<>(1);
        tasks.add(task);
        enqueue(tasks, context);
    }

    /**
     * Queues the download tasks in their order. The service keeps its own copy of the list, so the
     * caller may clear or reuse its own.
     */
    public static void enqueue(ArrayList<DownloadTask> tasks, Context context) {
        Intent intent = new Intent(context, DownloadGameResService.class);
        intent.putParcelableArrayListExtra(EXTRA_TASKS, new ArrayList<>(tasks));
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new DownloadWorker(this);
        worker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<DownloadTask> tasks = intent != null ? intent.<DownloadTask>getParcelableArrayListExtra(EXTRA_TASKS) : null;
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                worker.enqueue(task);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
