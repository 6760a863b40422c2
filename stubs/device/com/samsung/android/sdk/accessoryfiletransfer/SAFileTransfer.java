// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.accessoryfiletransfer;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File transfer between phone and watch; files really are copied, synchronously. The watch's
 * storage is one temporary folder shared by all instances.
 *
 * Watch-side entry points for tests:
 * forListener(EventListener) - the latest transfer object created with that listener;
 * offerFromWatch(File) - the watch offers a file: onTransferRequested(id, name) runs;
 * receivedByWatch() / watchFolder() - files send() copied to the watch;
 * resetWatch() - forgets the received list (files stay on disk).
 */
public class SAFileTransfer {
    /** Reported as the error code when copying fails. */
    private static final int ERROR_CHANNEL_IO = 1;

    public interface EventListener {
        void onProgressChanged(int transactionId, int progress);

        void onTransferCompleted(int transactionId, String fileName, int errorCode);

        void onTransferRequested(int transactionId, String fileName);
    }

    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final List<SAFileTransfer> instances = new CopyOnWriteArrayList<>();
    private static final List<File> received = new CopyOnWriteArrayList<>();
    private static Path watchDir;

    private final EventListener listener;
    private final Map<Integer, File> pending = new ConcurrentHashMap<>();

    public SAFileTransfer(SAAgent agent, EventListener listener) {
        if (agent == null || listener == null) {
            throw new IllegalArgumentException("agent and listener are required");
        }
        this.listener = listener;
        instances.add(this);
    }

    /** Copies the phone file into the watch folder; reports completion before returning the id. */
    public int send(SAPeerAgent peerAgent, String fileUri) {
        if (peerAgent == null || fileUri == null) {
            throw new IllegalArgumentException("peerAgent and fileUri are required");
        }
        int id = nextId.getAndIncrement();
        try {
            Path source = Paths.get(fileUri);
            Path target = watchFolder().toPath().resolve(source.getFileName().toString());
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            received.add(target.toFile());
        } catch (IOException e) {
            listener.onTransferCompleted(id, fileUri, ERROR_CHANNEL_IO);
            return id;
        }
        listener.onProgressChanged(id, 100);
        listener.onTransferCompleted(id, fileUri, 0);
        return id;
    }

    /** Accepts a file the watch offered, copying it to destPath (parent folders are created). */
    public void receive(int transactionId, String destPath) {
        File source = pending.remove(transactionId);
        if (source == null) {
            throw new IllegalArgumentException("No pending transfer " + transactionId);
        }
        try {
            Path dest = Paths.get(destPath);
            if (dest.getParent() != null) {
                Files.createDirectories(dest.getParent());
            }
            Files.copy(source.toPath(), dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            listener.onTransferCompleted(transactionId, destPath, ERROR_CHANNEL_IO);
            return;
        }
        listener.onProgressChanged(transactionId, 100);
        listener.onTransferCompleted(transactionId, destPath, 0);
    }

    /** Watch side: offers source to the phone; returns the transaction id. */
    public int offerFromWatch(File source) {
        if (source == null || !source.isFile()) {
            throw new IllegalArgumentException("Not a file: " + source);
        }
        int id = nextId.getAndIncrement();
        pending.put(id, source);
        listener.onTransferRequested(id, source.getName());
        return id;
    }

    /** Watch side: the most recently created transfer object reporting to listener, or null. */
    public static SAFileTransfer forListener(EventListener listener) {
        for (int i = instances.size() - 1; i >= 0; i--) {
            if (instances.get(i).listener == listener) {
                return instances.get(i);
            }
        }
        return null;
    }

    /** Watch side: the watch's storage folder (a temporary folder, created on first use). */
    public static synchronized File watchFolder() throws IOException {
        if (watchDir == null || !Files.isDirectory(watchDir)) {
            watchDir = Files.createTempDirectory("gear-watch");
        }
        return watchDir.toFile();
    }

    /** Watch side: files send() copied to the watch, oldest first. */
    public static List<File> receivedByWatch() {
        return new ArrayList<>(received);
    }

    /** Watch side: forgets received files and transfer objects. */
    public static void resetWatch() {
        received.clear();
        instances.clear();
    }
}
