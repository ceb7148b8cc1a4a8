/*
 * Copies, moves and deletes files and directory trees. Paths under the StoragePrefs storage test
 * root go through SafFileUtils, and all other paths go through java.io.File. moveFile first tries
 * a rename; if that fails it falls back to the recursive copyPath, which reaches copyFile for each
 * plain file, and then calls deletePath on the source. The static aborted flag is shared by every
 * instance; it stops a byte copy between chunks and keeps moveFile from deleting its source.
 * Methods returning int use 0 for success and -1 for failure.
 */
package app.ads;

import app.extractor.StoragePrefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
    /**
     * Public and static, so one abort request affects every FileManager; it is read after each
     * chunk in copyFile and before moveFile deletes its source, and this class never resets it.
     */
    public static boolean aborted = false;
    private ProgressListener listener;

    /**
     * Each progress call gets the byte count of that chunk, not a running total; for example,
     * reads of 4096, 4096 and 1808 bytes give three calls with those counts. Any exception from
     * opening, reading or writing prints the stack trace and returns -1.
     */
    private int copyFile(File source, File dest, ProgressListener progressListener) {
        byte[] buffer = new byte[4096];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
             InputStream in = new BufferedInputStream(new FileInputStream(source))) {
            while (true) {
                int count = in.read(buffer);
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
                if (progressListener != null) {
                    progressListener.onProgress(source.getName(), (long) count);
                }
                // Checked after the chunk is written, so an abort leaves a shortened dest and
                // still calls onComplete and returns 0.
                if (aborted) {
                    break;
                }
            }
            if (progressListener != null) {
                progressListener.onComplete();
            }
            out.flush();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Copies `from` into the folder `to` under the given name; a directory's children keep theirs.
     */
    private int copyPath(String from, String to, String name) {
        File fromDir = new File(from);
        File toDir = new File(to);
        if (fromDir.isFile() && toDir.isDirectory()) {
            File destFile = new File(to, name);
            // Paths under the storage test root are written through SafFileUtils
            if (StoragePrefs.hasStorageTestRoot() && to.startsWith(StoragePrefs.getStorageTestRoot())) {
                // Maps the boolean result from SafFileUtils onto the 0/-1 convention used by
                // copyFile.
                return !SafFileUtils.copyFile(fromDir, destFile, this.listener) ? -1 : 0;
            }
            return copyFile(fromDir, destFile, this.listener);
        }
        if (fromDir.isDirectory() && toDir.isDirectory() && fromDir.list() != null) {
            String[] files = fromDir.list();
            // The target folder is created before any child is copied; mkdir fails when the folder
            // already exists, so copying onto an existing folder of that name returns -1.
            String targetPath = to + "/" + name;
            int len = files.length;
            if (StoragePrefs.hasStorageTestRoot()) {
                if (to.startsWith(StoragePrefs.getStorageTestRoot())) {
                    if (!SafFileUtils.createDirectory(new File(targetPath))) {
                        return -1;
                    }
                } else if (!new File(targetPath).mkdir()) {
                    return -1;
                }
            } else if (!new File(targetPath).mkdir()) {
                return -1;
            }
            for (int i = 0; i < len; i++) {
                // The first child that fails stops the walk with -1, and children copied before it
                // stay in place.
                if (copyPath(from + "/" + files[i], targetPath, files[i]) != 0) {
                    return -1;
                }
            }
        } else if (!toDir.canWrite()) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns whether the folder was created; a folder that already exists gives false from
     * mkdirs.
     */
    public static boolean makeDirs(File destDir) {
        if (StoragePrefs.hasStorageTestRoot()) {
            if (destDir.toString().startsWith(StoragePrefs.getStorageTestRoot())) {
                return SafFileUtils.createDirectory(destDir);
            } else {
                return destDir.mkdirs();
            }
        } else {
            return destDir.mkdirs();
        }
    }

    public int deletePath(String path) {
        File file = new File(path);
        if (StoragePrefs.hasStorageTestRoot() && path.startsWith(StoragePrefs.getStorageTestRoot())) {
            // The result of SafFileUtils.deleteFile is not read, so this branch returns 0 in every
            // case.
            SafFileUtils.deleteFile(file, this.listener);
            return 0;
        } else if (file.exists() && file.isFile() && file.canWrite()) {
            file.delete();
            return 0;
        } else if (!file.exists() || !file.isDirectory() || !file.canRead()) {
            return -1;
        } else {
            String[] fileList = file.list();
            if (fileList != null && fileList.length == 0) {
                file.delete();
                return 0;
            } else if (fileList != null && fileList.length > 0) {
                for (String filePath : fileList) {
                    File delFile = new File(file.getAbsolutePath() + "/" + filePath);
                    if (delFile.isDirectory()) {
                        // The result of the recursive call is ignored; a failure inside it only
                        // shows up when deleting this folder fails below.
                        deletePath(delFile.getAbsolutePath());
                    } else if (delFile.isFile()) {
                        delFile.delete();
                        if (this.listener != null) {
                            // Progress for a deleted file always reports 0 bytes.
                            this.listener.onProgress(delFile.toString(), 0);
                        }
                    }
                }
            }
            // The folder is deleted last, once its children are gone; if any child is left, delete
            // fails and the result is -1.
            if (!file.exists() || !file.delete()) {
                return -1;
            }
            return 0;
        }
    }

    public boolean moveFile(File from, File dest) {
        // The size is read before the rename because, after a successful rename, from no longer
        // exists and length would give 0.
        long fileSize = from.length();
        if (from.renameTo(dest)) {
            if (this.listener != null) {
                this.listener.onProgress(from.getName(), fileSize);
                this.listener.onComplete();
            }
            return true;
        }
        // Passing dest's parent and name makes copyPath recreate dest exactly, whether from is a
        // file or a folder.
        int copyResult = copyPath(from.getAbsolutePath(), dest.getParent(), dest.getName());
        // The source is removed only after a full copy; after an abort copyFile still returns 0,
        // so moveFile returns true but keeps the source.
        if (copyResult == 0 && !aborted) {
            deletePath(from.getAbsolutePath());
        }
        return copyResult == 0;
    }

    public interface ProgressListener {
        void onComplete();

        void onProgress(String name, long bytes);
    }
}
