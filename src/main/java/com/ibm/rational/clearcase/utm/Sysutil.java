package com.ibm.rational.clearcase.utm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class Sysutil {
    // File system/OS utilities

    private Sysutil() {}

    static String hostname = null;
    static String OS = System.getProperty("os.name").toUpperCase();

    // Force the file state out to disk. Assumption is that data is already
    // written to the file. This method flushes kernel buffers to disk.
    public static void fsync(RandomAccessFile file) throws IOException {
        FileChannel fChannel = file.getChannel();
        fChannel.force(true);
    }

    // Force the file state out to disk. Assumption is that data is already
    // written to the file via FileOutputStream. This method flushes kernel
    // buffers to disk.
    public static void fsync(FileOutputStream file) throws IOException {
        FileChannel fChannel = file.getChannel();
        // Flush the stream before force(true) so its bytes reach the channel. The true argument
        // also writes file metadata.
        file.flush();
        fChannel.force(true);
    }

    private static String NFS_LOCK_FILENAME = ".nfs_lock_file";

    // This method performs a fruitless locking operation on the host to flush pending file I/Os
    // to disk.
    public static void nfsFlush(File fileOrDir) {
        File tmpfile = null;
        if (fileOrDir == null)
            return;

        // A path that does not exist yet is first flushed at its parent, and so on up the tree.
        if (!fileOrDir.exists()) nfsFlush(fileOrDir.getParentFile()); // go up to the parent

        try {
            tmpfile = File.createTempFile(NFS_LOCK_FILENAME, "", fileOrDir);
            // The lock is taken and released at once; only the round trip to the file server
            // matters. tryLock returns null if another process holds the lock, and
            // try-with-resources skips closing a null resource.
            try (FileOutputStream fos = new FileOutputStream(tmpfile);
                 FileChannel fc = fos.getChannel();
                 FileLock lck = fc.tryLock();) {
            }
            catch (IOException e) {
                // do nothing, try best to flush outstanding file I/Os in the directory
            }
        } catch (IOException e) {
            // do nothing, try best to flush outstanding file I/Os in the directory
        }
        finally {
            // The temp file is removed even when locking failed, so lock files do not pile up.
            if (tmpfile != null)
                tmpfile.delete();
        }

    }

}
