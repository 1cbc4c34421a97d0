package app.ralnodor.forwhatsapp.sticker.king;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

/** Test helper: the stand-in server on a copy of stubs/data (once per JVM), and waiting on the main looper. */
final class StandIn {

    /**
     * Set by start when the class first initializes; every test in the JVM shares this folder.
     */
    static final File DATA = start();

    private static File start() {
        try {
            if (System.getProperty("standin.copy") == null) {
                Path copy = Files.createTempDirectory("standin");
                // Relative to the JVM's working directory, so the tests must run from the project
                // folder; the copy keeps the original data untouched when tests edit it.
                copyTree(new File("stubs/data").toPath(), copy);
                StandInServer.start(copy.toFile());
                System.setProperty("standin.copy", copy.toString());
            }
            return new File(System.getProperty("standin.copy"));
        } catch (IOException e) {
            // Turns a failed copy or start into an error while the class initializes, so every
            // test that uses it fails.
            throw new IllegalStateException(e);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                // Files.walk gives a folder before its contents, so each folder exists before its
                // files are copied into it.
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // REPLACE_EXISTING lets the same pack be copied again without failing.
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Puts a pack's files where a finished download leaves them. */
    static void downloaded(Context context, int id) throws IOException {
        copyTree(new File(DATA, "sticker_packs/" + id).toPath(), new File(context.getFilesDir(), "stickerpacks/" + id).toPath());
    }

    /** Waits until the app's provider has the server's packs. */
    static void providerLoaded(Context context) {
        idleUntil(() -> {
            try (Cursor cursor = context.getContentResolver().query(StickerContentProvider.metadataUri, null, null, null, null)) {
                // Done when the metadata query gives four rows; any other count keeps it waiting
                // until the timeout, and each poll closes its cursor.
                return cursor.getCount() == 4;
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) {
        // Uses the wall clock rather than the looper's clock, since the work awaited runs on other
        // threads in real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Runs whatever is due on the main looper, then sleeps ten milliseconds so other
            // threads can move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
