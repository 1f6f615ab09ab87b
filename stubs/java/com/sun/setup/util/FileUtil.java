// Stand-in for the install-wizard framework's file helpers.
package com.sun.setup.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    /** Copies a file, replacing the target; missing target directories are created. */
    public static void CopyFile(File from, File to) throws IOException {
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
                   StandardCopyOption.COPY_ATTRIBUTES);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
