/*
 * Copies, deletes and creates files and folders on external storage through one of two routes
 * chosen by StorageMode: the Storage Access Framework with a stored tree URI, or MediaStore
 * content URIs. getDocumentFile maps a File path onto the granted document tree. It cuts off the
 * volume root and walks each path segment, creating missing ones when asked. createDirectory first
 * tries File.mkdir. On the MediaStore route it instead registers an album art entry whose data
 * path lies inside the wanted folder, using a file copied from raw resources, then deletes that
 * entry again. Most failures are logged and reported as false.
 */
package app.ads;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.extractor.StorageUtils;

import com.midatec.videodownloader.R;
import com.midatec.videodownloader.activity.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public final class SafFileUtils {

    private static DocumentFile getDocumentFile(final File file, final boolean isDirectory, final boolean createDirectories)
    {
        // The stored tree URI is the root of the granted tree; without one there is nothing to
        // walk, so the lookup returns null.
        final String baseFolder = app.extractor.StoragePrefs.getStorageTestExternalUri();

        if (TextUtils.isEmpty(baseFolder))
        {
            return null;
        }
        Uri uri = Uri.parse(baseFolder);

        DocumentFile document = DocumentFile.fromTreeUri(MyApplication.getAppContext(), uri);
        if (document == null)
        {
            return null;
        }
        String fullPath;
        try
        {
            fullPath = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            return null;
        }
        // The stored root path is used only when the file lies under it. Otherwise the root is
        // looked up among the external storage roots.
        String baseTrunk = app.extractor.StoragePrefs.getStorageTestRoot();
        if (baseTrunk == null || !fullPath.startsWith(baseTrunk))
        {
            baseTrunk = null;
        }
        if (baseTrunk == null)
        {
            baseTrunk = findVolumeRoot(file);
        }
        if (baseTrunk == null)
        {
            return null;
        }
        // The +1 skips the separator after the root. Example: root /storage/AB12 and file
        // /storage/AB12/Movies/a.mp4 give Movies/a.mp4, which splits into Movies and a.mp4.
        String relativePath = fullPath.substring(baseTrunk.length() + 1);

        String[] split = relativePath.split("/");

        for (int i = 0; i < split.length; i++)
        {
            // Each segment is looked up under the current document, and an existing entry is
            // followed whether it is a file or a folder.
            DocumentFile nextDocument = document.findFile(split[i]);

            if (nextDocument != null)
            {
                document = nextDocument;
            }
            else
            {
                // A missing segment before the last one must be a folder. It is created only when
                // createDirectories is set; otherwise the lookup returns null.
                if (i < split.length - 1)
                {
                    if (createDirectories)
                    {
                        document = document.createDirectory(split[i]);
                    }
                    else
                    {
                        return null;
                    }
                }
                else
                {
                    // The last segment is created as a folder or a file according to isDirectory,
                    // so this lookup also creates the target when it is missing.
                    if (isDirectory)
                    {
                        document = document.createDirectory(split[i]);
                    }
                    else
                    {
                        document = document.createFile("image", split[i]);
                    }
                }
            }
        }



        return document;
    }

    /**
     * Copies both raw resources into the app's external files dir but returns only the silence
     * track, which createDirectory uses to find an album id. Returns null if either copy throws.
     */
    private static File prepareDummyFiles()
    {
        try
        {
            // Copy dummy files to external files dir
            copyRawResource(R.raw.albumart, "mkdirFiles", "albumart.jpg");

            return copyRawResource(R.raw.silence, "mkdirFiles", "silence.mp3");

        }
        catch (IOException e)
        {
            Log.e("MyApplication", "Could not copy dummy files.", e);
        }
        return null;
    }

    /**
     * Returns null when the external files dir is unavailable. An existing file is returned as it
     * is, without being copied again.
     */
    private static File copyRawResource(final int resourceId, final String dataDir, final String fileName) throws IOException
    {
        File file = MyApplication.getAppContext().getExternalFilesDir(dataDir);
        if (file == null)
        {
            return null;
        }
        file = new File(file, fileName);

        // Copy dummy files to external files dir
        if (!file.exists())
        {
            InputStream in = null;
            OutputStream out = null;
            try
            {
                in = MyApplication.getAppContext().getResources().openRawResource(resourceId);
                out = new FileOutputStream(file);
                // Streams in 4 KB chunks until read returns -1 at the end of the stream.
                final byte[] buff = new byte[4096];
                int read;
                while ((read = in.read(buff)) != -1)
                {
                    out.write(buff, 0, read);
                }
            }
            finally
            {
                // Each stream is closed in its own try, so a failing close on the input does not
                // skip closing the output; errors from close are ignored.
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        return file;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String findVolumeRoot(final File file)
    {
        // Returns the first root that prefixes the canonical path, in the set's iteration order.
        // Returns null when no root matches or the path cannot be resolved.
        final HashSet<String> paths = StorageUtils.getExternalStorageRoots(MyApplication.getAppContext());
        try
        {
            for (final String path : paths)
            {
                final String fullPath = file.getCanonicalPath();
                if (fullPath.startsWith(path))
                {
                    return path;
                }
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return null;
    }

    /**
     * On the document tree route, success is the document's own delete result; on the other routes
     * it is the file no longer existing.
     */
    public static boolean deleteFile(final File file, final FileManager.ProgressListener progressListener)
    {
        if (StorageMode.usesDocumentTree())
        {
            // Storage Access Framework
            if (progressListener != null)
            {
                // Progress is reported once, with 0 bytes, before the delete.
                progressListener.onProgress(file.toString(), 0);
            }
            // createDirectories is true, so any missing parents and the target itself are created
            // in order to be found; the entry found is then deleted.
            final DocumentFile documentFile = getDocumentFile(file, file.isDirectory(), true);
            return documentFile != null && documentFile.delete();
        }
        else if (StorageMode.usesMediaStore())
        {
            if (file.isFile())
            {
                final ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
                try
                {
                    final Uri uri = MediaStoreUtils.getContentUri(file.getAbsolutePath());

                    if (uri != null)
                    {
                        // When no content URI is found, nothing is deleted, and the result depends
                        // only on whether the file still exists.
                        resolver.delete(uri, null, null);
                    }
                    return !file.exists();
                }
                catch (Exception e)
                {
                    Log.e("MyApplication", "Error when deleting file " + file.getAbsolutePath(), e);
                    return false;
                }
            }
            else
            {
                // Delete the created entry, such that content provider will delete the file
                final ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The delete matches on the DATA path column of the general files table, which
                // also covers the row just inserted through the images table.
                resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?",
                                new String[] { file.getAbsolutePath() });
            }
        }

        return !file.exists();
    }

    /**
     * Streams the source into the target opened through the active storage route. Returns true
     * once the copy loop ends, including when FileManager.aborted stops it early. Returns false
     * when no output stream could be opened or an exception is thrown.
     */
    public static boolean copyFile(final File source, final File target, final FileManager.ProgressListener progressListener)
    {
        FileInputStream inStream = null;
        OutputStream outStream = null;
        try
        {
            inStream = new FileInputStream(source);

            if (StorageMode.usesDocumentTree())
            {
                // Storage Access Framework
                final DocumentFile targetDocument = getDocumentFile(target, false, true);
                if (targetDocument != null)
                {
                    final ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
                    outStream = resolver.openOutputStream(targetDocument.getUri());
                }
            }
            else if (StorageMode.usesMediaStore())
            {
                // Storage Access via MediaStore API
                final Uri contentUri = MediaStoreUtils.getContentUri(target.getAbsolutePath());

                final ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
                outStream = resolver.openOutputStream(contentUri);
            }

            if (outStream != null)
            {
                // Both for SAF and for MediaStore, write to output stream.
                final byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inStream.read(buffer)) != -1)
                {
                    outStream.write(buffer, 0, bytesRead);
                    if (progressListener != null)
                    {
                        // Each call reports only the bytes of this chunk, not a running total.
                        progressListener.onProgress(source.getName(), bytesRead);
                    }
                    // Checked after each chunk, so an abort takes effect after at most one more 4
                    // KB write, and onComplete is still called.
                    if (FileManager.aborted)
                    {
                        break;
                    }
                }

                if (progressListener != null)
                {
                    progressListener.onComplete();
                }
                return true;
            }

        }
        catch (Exception e)
        {
            Log.e("MyApplication", "Error when copying file from " + source.getAbsolutePath() + " to " + target.getAbsolutePath(), e);
            return false;
        }
        finally
        {
            try
            {
                inStream.close();
                outStream.close();
            }
            catch (Exception e)
            {
            }
        }

        return false;
    }

    /**
     * Returns true when a folder exists at the path afterwards; an existing non-directory at the
     * path gives false.
     */
    public static boolean createDirectory(final File file)
    {
        // Try the normal way
        if (file.exists())
        {
            return file.isDirectory();
        }
        else
        {
            // mkdir creates only the last level, so it succeeds only when the parent folders
            // already exist; the routes below handle the rest.
            if (file.mkdir())
            {
                return true;
            }
        }

        if (StorageMode.usesDocumentTree())
        {
            // Storage Access Framework
            final DocumentFile targetDocument = getDocumentFile(file, true, true);
            return targetDocument != null && targetDocument.exists();
        }
        else if (StorageMode.usesMediaStore())
        {
            // Storage Access via MediaProvider API
            final ContentResolver resolver = MyApplication.getAppContext().getContentResolver();

            // The dummy path lies inside the target folder. Registering it as the data path of an
            // album art entry is what this route relies on to bring the folder into being.
            final File dummyFile = new File(file, "dummyImage.jpg");
            final File dummySrcFile = prepareDummyFiles();

            // Register the dummy file as album art inside the target directory
            final int albumId = MediaStoreUtils.getAlbumId(dummySrcFile);
            // The dummy source file's album selects the art row that gets updated.
            final Uri artworkUri = Uri.parse("content://media/external/audio/albumart/" + albumId);
            final ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, dummyFile.getAbsolutePath());
            values.put("album_id", albumId);
            // update returns the number of rows changed. Zero means no art row exists for this
            // album yet, so one is inserted with the same values.
            int albumCount = resolver.update(artworkUri, values, null, null);

            if (albumCount == 0)
            {
                // We may need to insert the audio album artwork
                resolver.insert(Uri.parse("content://media/external/audio/albumart"), values);
            }

            // Finally, we have the albumart, check if we can open it
            try
            {
                // Only whether opening succeeds matters, and the descriptor is closed at once. An
                // exception here makes the method return false.
                final ParcelFileDescriptor fd = resolver.openFileDescriptor(artworkUri, "r");
                if (fd != null)
                {
                    fd.close();
                }
            }
            catch (Exception e)
            {
                Log.e("MyApplication", "Could not open file", e);
                return false;
            }
            finally
            {
                // Remove the dummy file again
                deleteFile(dummyFile, null);
            }
            // By this point the finally block has already removed the dummy entry; that happens on
            // both the success and the failure path.
            return true;
        }
        return false;
    }
}
