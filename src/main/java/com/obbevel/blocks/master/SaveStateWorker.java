/*
 * Uploads saved progress from a background job to the cloud: a "users_game_progress" document
 * keyed by the FirebaseUID input, plus one child document per mode. Each write is awaited in turn,
 * so the next starts only after the previous is stored. A missing uid ends the job for good, while
 * any write error asks WorkManager to run it again.
 */
package com.obbevel.blocks.master;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.obbevel.blocks.master.util.ModeProgress;
import com.obbevel.blocks.master.util.Progress;

/**
 * Writes the progress that MainActivity.createStoreData flattened into Data to the same cloud
 * documents as storeDataFirestore, when writing from the activity failed.
 */
public class SaveStateWorker extends Worker {

    public SaveStateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data d = getInputData();
        String uid = d.getString("FirebaseUID");
        // Without a uid there is no document path, so retrying cannot help.
        if (uid == null || uid.isEmpty()) {
            return Result.failure();
        }
        DocumentReference doc = FirebaseFirestore.getInstance()
                .collection("users_game_progress").document(uid);
        try {
            // The Data carries no subscription flag; nothing ever sets it.
            Tasks.await(doc.set(new Progress(d.getInt("NumberOfHints", 0), true, false,
                    d.getBoolean("PrivacyPolicyAgreeKey", false),
                    d.getString("SelectedMode"), d.getInt("SubscriptionType", 0))));
            // Keys are built from the enum name, e.g. "GameScore.HEXA"; a missing key writes 0 or
            // null.
            for (Mode mode : Mode.values()) {
                String name = mode.name();
                Tasks.await(doc.collection("mode").document(name).set(new ModeProgress(
                        d.getInt("GameLevel." + name, 0), d.getString("Level." + name),
                        d.getInt("GameScore." + name, 0))));
            }
            return Result.success();
        } catch (Exception e) {
            // set() overwrites whole documents, so a retry after a partial upload just rewrites
            // everything.
            return Result.retry();
        }
    }
}
