/*
 * Copies content from a Uri into a uniquely named file under the app cache directory. It resolves
 * the file's display name and extension from the content resolver or the path, and it deletes file
 * trees. It also computes upload size limits in bytes, first from an IBusinessAccountRepository
 * obtained through Koin and otherwise from FileLimits cached in CacheUtils; there, a user type of
 * 2 selects the plain limits. getUserTypeForLimits produces the 1 or 2 that this lookup takes.
 */
package com.meldatra.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.meldatra.core.core.VChatCore;
import com.meldatra.core.entity.kotlin.FileLimits;
import com.meldatra.core.repository.contract.IBusinessAccountRepository;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public abstract class FileUtils {
    /**
     * Failures are printed and thrown to the caller, so a partly copied file is not taken as
     * complete. The output stream is closed on both paths.
     */
    public static void copyStreamToFile(InputStream inputStream, File file) throws IOException {
        try {
            OutputStream outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
            try {
                // Copies in 1024-byte chunks until read reports the end of the stream.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    } else {
                        outputStream.write(buffer, 0, read);
                    }
                }
            } catch (Throwable e) {
                try {
                    outputStream.close();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            outputStream.close();
        } catch (Exception e) {
            // This catch also receives failures from opening the FileOutputStream, such as a
            // missing parent directory, and rethrows them after printing.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * createCacheFile places files in a cache_file subdirectory and appends the current
     * milliseconds, plus a dot and the extension when one is given; report with extension pdf
     * becomes report_<millis>.pdf. Any existing file of that name is deleted and an empty one is
     * created.
     */
    public static File createCacheFile(Context context, String str, String str2) throws IOException {
        File file = new File(context.getCacheDir(), "cache_file");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (str2 == null || str2.isEmpty()) {
            str = str + "_" + System.currentTimeMillis();
        } else {
            str = str + "_" + System.currentTimeMillis() + "." + str2;
        }
        // Replacing path separators with underscores keeps the name a single entry inside
        // cache_file, so a name like a/b cannot reach another directory.
        str = str.replace(File.separatorChar, '_').replace('/', '_');
        File file2 = new File(file, str);
        if (file2.exists()) {
            file2.delete();
        }
        file2.createNewFile();
        return file2;
    }

    /**
     * deleteRecursively removes children before their directory and stops at the first failure,
     * returning false and leaving the remaining entries in place. A null path, or one that is
     * neither a directory nor a file, returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            for (String str : file.list()) {
                if (!deleteRecursively(new File(file, str))) {
                    return false;
                }
            }
            return file.delete();
        }
        if (file == null || !file.isFile()) {
            return false;
        }
        return file.delete();
    }

    public static int getFileSizeLimitBytes(FILE_TYPE fileType, int userType) {
        int imageFileLimit;
        try {
            // The repository is asked first, and a positive value wins. A lookup failure or a
            // non-positive value falls through to the cached limits.
            long maxFileSizeBytes = ((IBusinessAccountRepository) KoinJavaComponent.get(IBusinessAccountRepository.class)).getMaxFileSizeBytes(fileType, 0);
            if (maxFileSizeBytes > 0) {
                // Clamped to Integer.MAX_VALUE because the method returns int; a byte count above
                // about 2 GiB would otherwise overflow.
                return (int) Math.min(maxFileSizeBytes, 2147483647L);
            }
        } catch (Exception e) {
            Timber.d("FileUtils: BusinessAccountRepository not available, falling back to legacy");
        }
        FileLimits fileLimits = CacheUtils.getObject(VChatCore.Companion.getContext(), "SP_FILE_LIMITS", FileLimits.class);
        int limit = 0;
        // With no cached FileLimits the limit stays 0, so the method returns 0. The stored value
        // is scaled by 1048576L as a long: 25 becomes 26214400, while 4096 gives 4294967296, which
        // is capped at 2147483647.
        if (fileLimits != null) {
            switch (fileType) {
                case FILE:
                    // User type 2 reads the plain limits and any other type reads the
                    // user-prefixed limits; HEAD ignores the type.
                    if (userType != 2) {
                        imageFileLimit = fileLimits.getUserFileLimit();
                    } else {
                        imageFileLimit = fileLimits.getFileLimit();
                    }
                    limit = imageFileLimit;
                    break;
                case VIDEO:
                    if (userType != 2) {
                        imageFileLimit = fileLimits.getUserVideoFileLimit();
                    } else {
                        imageFileLimit = fileLimits.getVideoFileLimit();
                    }
                    limit = imageFileLimit;
                    break;
                case AUDIO:
                    if (userType != 2) {
                        imageFileLimit = fileLimits.getUserAudioFileLimit();
                    } else {
                        imageFileLimit = fileLimits.getAudioFileLimit();
                    }
                    limit = imageFileLimit;
                    break;
                case IMAGE:
                    if (userType != 2) {
                        imageFileLimit = fileLimits.getUserImageFileLimit();
                    } else {
                        imageFileLimit = fileLimits.getImageFileLimit();
                    }
                    limit = imageFileLimit;
                    break;
                case HEAD:
                    limit = fileLimits.getHeadImageFileLimit();
                    break;
            }
        }
        // Limits are stored in megabytes
        return (int) Math.min(limit * 1048576L, 2147483647L);
    }

    /**
     * Returns null when the resolver gives no type or the type has no known extension.
     */
    public static String getMimeExtension(Context context, Uri uri) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
    }

    /**
     * copyUriToCache returns the absolute path of the cache copy, or null if any step throws.
     */
    public static String copyUriToCache(Context context, Uri uri) {
        try {
            String name = getDisplayName(context, uri);
            String mimeExtension = getMimeExtension(context, uri);
            // When the MIME type yields no extension, the text after the last dot of the display
            // name becomes the extension: photo.jpg splits into photo and jpg.
            if (mimeExtension == null && name != null) {
                int dotIndex = name.lastIndexOf(46);
                if (dotIndex != -1) {
                    mimeExtension = name.substring(dotIndex + 1);
                    name = name.substring(0, dotIndex);
                }
            }
            File file = createCacheFile(context, name, mimeExtension);
            String absolutePath = file.getAbsolutePath();
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // When the resolver opens no stream, the empty cache file is kept and its path is
            // still returned.
            if (inputStream != null) {
                try {
                    copyStreamToFile(inputStream, file);
                } catch (Throwable e) {
                    try {
                        inputStream.close();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return absolutePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getDisplayName prefers the _display_name column for content Uris and otherwise takes the
     * text after the last slash of the path: /docs/a/b.txt gives b.txt.
     */
    public static String getDisplayName(Context context, Uri uri) {
        Cursor cursor;
        String lastPathSegment = null;
        if (uri.getScheme().equals("content") && (cursor = context.getContentResolver().query(uri, null, null, null, null)) != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_display_name");
                    if (columnIndex != -1) {
                        lastPathSegment = cursor.getString(columnIndex);
                    }
                }
            } catch (Throwable e) {
                try {
                    cursor.close();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            cursor.close();
        }
        if (lastPathSegment != null) {
            return lastPathSegment;
        }
        String path = uri.getPath();
        int slashIndex = path.lastIndexOf(47);
        return slashIndex != -1 ? path.substring(slashIndex + 1) : path;
    }

    /**
     * getUserTypeForLimits returns 1 when the repository cannot be obtained. When the legacy
     * fallback is allowed, forceElevated gives 2 and otherwise the cached user type is returned.
     * In all other cases only an effective type of 2 gives 2, and any other value, including null,
     * gives 1.
     */
    public static int getUserTypeForLimits(boolean forceElevated) {
        IBusinessAccountRepository iBusinessAccountRepository;
        try {
            iBusinessAccountRepository = (IBusinessAccountRepository) KoinJavaComponent.get(IBusinessAccountRepository.class);
        } catch (Exception e) {
            return 1;
        }
        if (iBusinessAccountRepository.allowsLegacyUserTypeFallback()) {
            return forceElevated ? 2 : CacheUtils.getUserType();
        }
        Integer num = (Integer) iBusinessAccountRepository.getEffectiveUserType().getValue();
        return (num != null && num.intValue() == 2) ? 2 : 1;
    }

    public enum FILE_TYPE {
        VIDEO,
        AUDIO,
        IMAGE,
        FILE,
        HEAD;

        /**
         * Builds a new array on every call in declaration order, so a caller may modify it without
         * affecting other callers.
         */
        public static FILE_TYPE[] all() {
            return new FILE_TYPE[]{VIDEO, AUDIO, IMAGE, FILE, HEAD};
        }
    }
}
